package braraVo;

import java.nio.charset.StandardCharsets;

/**
 * A Message which holds the bytes of a text.
 */
public class ByteArrayMessage implements Message {
    private final byte[] _data;

    /**
     * Creates a message from a text.
     * @param text the text to send
     */
    public ByteArrayMessage(String text) {
        // Encoded as UTF-8, the charset toString decodes with, so getLength counts bytes: "né"
        // gives 3.
        _data = text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int getLength() {
        return _data.length;
    }

    @Override
    public byte[] getData() {
        // Hands out the array itself, so changes by a caller show in this message.
        return _data;
    }

    /**
     * Returns the text of this message.
     */
    @Override
    public String toString() {
        return new String(_data, StandardCharsets.UTF_8);
    }
}
