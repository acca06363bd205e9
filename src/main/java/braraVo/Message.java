package braraVo;

/**
 * A Message which can be send or received by a channel.
 */
public interface Message {
    /**
     * Callers should read the payload through these accessors.
     */
    int getLength();

    byte[] getData();
}
