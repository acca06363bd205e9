package game.messages.deal;

import game.messages.AbstractGameMessage;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

/**
 * A Message which contains a trade offer.
 */
public abstract class AbstractDealMessage extends AbstractGameMessage {
    /** The name of the good for this Trade. */
    private final String _goodName;
    /** The price of this Trade. */
    private final Integer _price;
    /** The amount of this Trade. */
    private final Integer _amount;

    /**
     * Cronstructs a new AbstractDealMessage
     * @param messageArray the array which arose by splitting a message with the " " delimiter
     * @param receiverChannel the channel of the receiver
     */
    public AbstractDealMessage(final String[] messageArray, final UdpChannel receiverChannel) {
        // Element 0 is not read here. Elements 1 to 3 must exist, or an
        // ArrayIndexOutOfBoundsException is thrown.
        super(receiverChannel);
        this._goodName = messageArray[1];
        // The amount comes before the price, in the same order that sendMessage writes them.
        // Non-numeric text throws a NumberFormatException.
        this._amount = Integer.valueOf(messageArray[2]);
        this._price = Integer.valueOf(messageArray[3]);
    }

    public String getGoodName() {
        return _goodName;
    }

    public Integer getAmount() {
        return _amount;
    }

    public Integer getPrice() {
        return _price;
    }

    /**
     * Sends an AbstractDealMessage to the receiver, separated to deals: BUY, SELL, LLES and YUB.
     * @param receiverChannel the channel of the receiver
     * @param name the NAME of the deal's message class
     * @param good the name of the good
     * @param amount the amount
     * @param price the price
     */
    public static void sendMessage(final UdpChannel receiverChannel, final String name, final String good, final String amount, final String price) {
        // The fields are joined with single spaces so that splitting on " " gives back the
        // constructor's array.
        receiverChannel.send(new ByteArrayMessage(name + " " + encode(good) + " " + encode(amount) + " " + encode(price)));
    }
}
