package game.messages.deal;

import pelvonia.UdpChannel;

/** A Message which contains a BUY offer (=> yub). */
public class YubMessage extends AbstractDealMessage {
    public final static String NAME = "YUB";

    /**
     * Constructs a YubMessage
     * @param messageArray the array which arose by splitting a message with the " " delimiter
     * @param receiverChannel the channel of the receiver
     */
    public YubMessage(final String[] messageArray, final UdpChannel receiverChannel) {
        // The array must have at least four elements, and elements 2 and 3 must parse as integers.
        super(messageArray, receiverChannel);
    }
}
