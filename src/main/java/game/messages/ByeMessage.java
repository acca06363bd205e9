/*
 * Parses and builds BYE: the received form keeps the sender's nick as word 1, and the sent form is
 * "BYE nick" with the nick percent-encoded so a space in it stays inside one word.
 */
package game.messages;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class ByeMessage extends AbstractGameMessage {

	private final String _srcName;

	public final static String NAME = "BYE";

	public ByeMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		// Needs at least two words; word 0 is the message name.
		this._srcName = messageArray[1];
	}

	public String getSrcName() {
		return _srcName;
	}

	public static void sendMessage(final UdpChannel receiverChannel, final String nick) {
		
		receiverChannel.send(new ByteArrayMessage("BYE " + encode(nick)));
	}
}
