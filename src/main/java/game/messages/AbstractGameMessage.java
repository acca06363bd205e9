package game.messages;

import game.ReceiverHandler;

import pelvonia.UdpChannel;

/**
 * Base of all game messages. It keeps the channel the message arrived on, so a reply can go back
 * the same way.
 */
public abstract class AbstractGameMessage {

	// Our local receiver channel
	private final UdpChannel _channel;

	// @CONSTRUCTOR: ------------------------------------------------------------------------

	public AbstractGameMessage(final UdpChannel receiverChannel) {
		_channel = receiverChannel;
	}

	// @getReceiverChannel: -----------------------------------------------------------------

	public UdpChannel getReceiverChannel() {
		return _channel;
	}

	// @Coder--Decoder Helper: --------------------------------------------------------------------------

	/**
	 * Encodes the given String and returns it.
	 * 
	 * @param param
	 *            The String to be encoded.
	 * @return The encoded String.
	 */
	protected static String encode(final String param) {
		// "%" must be replaced first. Otherwise the "%" in "%20" would turn into "%2520". Example:
		// "50% off" becomes "50%25%20off".
		return param.replace("%", "%25").replace(" ", "%20");
	}

	/**
	 * Decodes the given String-Array and returns it.
	 * 
	 * @param messagePart
	 *            The String-Array to be decoded.
	 * @return The decoded String-Array.
	 */
	protected static String[] decode(final String[] messagePart) {
		// Decodes into a new array and leaves the input array unchanged.
		final String[] newPart = new String[messagePart.length];
		for (int i = 0; i < messagePart.length; i++)
			newPart[i] = ReceiverHandler.decode(messagePart[i]);

		return newPart;
	}
}
