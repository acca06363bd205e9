package game;

/**
 *
 * This enum contains a list of assumable resources.
 */
public enum KnownResources {
    GOLD,
    PLATINUM,
    LEAD,
    ANTIMATTER,
    WATER,
    AIR,
    SPICE,
    DIAMONDS,
    CARBON
}
