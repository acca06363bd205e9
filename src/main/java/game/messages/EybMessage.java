/*
 * Parses and builds EYB, the answer to BYE: word 1 of the received form is the sender's nick, and
 * the sent form is "EYB nick" with the nick encoded.
 */
package game.messages;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class EybMessage extends AbstractGameMessage {

	private final String _srcName;
	
	public final static String NAME = "EYB";

	public EybMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		// Needs at least two words; word 0 is the message name.
		this._srcName = messageArray[1];
	}

	public String getSrcName() {
		return _srcName;
	}

	public static void sendMessage(final UdpChannel receiverChannel, final String nick) {
		
		receiverChannel.send(new ByteArrayMessage("EYB " + encode(nick)));
	}
}
