package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Stacks of resources, and the stock and prices of a planet. */
class PlanetTest {

    /**
     * The checks rely on a new Resource being empty, so the stack holds exactly size.
     */
    private static Resource stack(KnownResources name, int size) {
        Resource resource = new Resource(name);
        resource.increaseStack(size);
        return resource;
    }

    @Test
    void stacksAppendAndSplitBySameName() {
        Resource gold = stack(KnownResources.GOLD, 10);
        assertTrue(gold.appendStack(stack(KnownResources.GOLD, 5)));
        assertFalse(gold.appendStack(stack(KnownResources.WATER, 5)));
        assertEquals(15, gold.getCurrentSize());
        // Asking for more than is held returns null and leaves the stack whole; taking all of it
        // empties it.
        assertNull(gold.getPartialStack(16));
        assertEquals(15, gold.getPartialStack(15).getCurrentSize());
        assertEquals(0, gold.getCurrentSize());
    }

    @Test
    void planetGivesAndTakesStock() {
        // Starts with 50 WATER: after 20 are taken, 31 is more than the 30 left.
        Planet planet = new Planet(KnownResources.WATER, 1, 1, new KnownResources[0], 10, 50, 5000);
        assertEquals(20, planet.getResourceStack(KnownResources.WATER, 20).getCurrentSize());
        assertNull(planet.getResourceStack(KnownResources.WATER, 31));
        // A resource the planet does not stock gives null.
        assertNull(planet.getResourceStack(KnownResources.GOLD, 1));
        assertTrue(planet.addResourceStack(stack(KnownResources.WATER, 5)));
        assertEquals(35, planet.getResource("WATER").getCurrentSize());
    }

    @Test
    void firstTickPricesWithholdMainResourceBelowReserve() throws Exception {
        Planet planet = new Planet(KnownResources.WATER, 1, 1, new KnownResources[] {KnownResources.CARBON}, 10, 50, 5000);
        // A daemon, so the planet thread does not outlive the test JVM.
        planet.setDaemon(true);
        planet.start();
        long deadline = System.currentTimeMillis() + 10000;
        // CARBON is mined into the last stack, whose buy amount is set last.
        while (planet.getResource("CARBON") == null || planet.getResource("CARBON").getBuyAmout() == 0) {
            assertTrue(System.currentTimeMillis() < deadline, "no prices");
            Thread.sleep(50);
        }
        // 50 WATER less 10 eaten is under the reserve of 11 ticks of 10: not for sale, and bought
        // at the base price 500 - 60 * (int) ln(40) = 320 times the 10 - 40 / 10 ticks missing.
        Resource water = planet.getResource("WATER");
        assertEquals(-1, water.getSellPrice());
        assertEquals(0, water.getSellAmount());
        // 320 * 6 = 1920.
        assertEquals(1920, water.getBuyPrice());
        assertEquals(Integer.MAX_VALUE, water.getBuyAmout());
        // 4990 SPICE: base price 500 - 60 * 8 = 20, sold at twice that.
        Resource spice = planet.getResource("SPICE");
        assertEquals(40, spice.getSellPrice());
        assertEquals(4990, spice.getSellAmount());
        assertEquals(20, spice.getBuyPrice());
        // Only what is for sale is in the current stack: water, priced -1, is left out.
        assertFalse(planet.getCurrentResourceStack().contains(water));
        assertTrue(planet.getCurrentResourceStack().contains(spice));
    }
}
