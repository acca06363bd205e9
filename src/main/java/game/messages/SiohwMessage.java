/*
 * Parses and builds SIOHW, the answer to WHOIS. The sent form is "SIOHW nick # ip port"; a
 * received form with more than three words carries an address and port at words 3 and 4.
 */
package game.messages;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class SiohwMessage extends AbstractGameMessage {

	private final String _srcName;
	private String _srcIp = null;
	private Integer _srcPort;

	public final static String NAME = "SIOHW";

	public SiohwMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		this._srcName = messageArray[1];

		// With three words or fewer the address stays null and the port unset; the caller tests
		// getIp for null before asking for the port.
		if (messageArray.length > 3) {
			this._srcIp = messageArray[3];
			// A non-numeric port throws NumberFormatException from this constructor.
			this._srcPort = Integer.valueOf(messageArray[4]);
		}

	}

	public String getSrcName() {
		return _srcName;
	}

	public String getIp() {
		return _srcIp;
	}

	public int getPort() {
		return _srcPort;
	}

	public static void sendMessage(final UdpChannel receiverChannel,
			final String nick, final String ip, final String port) {
		
		// SIOHW Sigma-Z # Delta-Lambda 666

		receiverChannel.send(new ByteArrayMessage("SIOHW " + encode(nick) + " # "
				+ ip + " " + port));
	}
}
