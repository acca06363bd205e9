/*
 * Parses and builds SDOOG, the answer to GOODS. Words 0 to 2 are "SDOOG", the nick and "#", and
 * each later word is "NAME.TTL". Each TTL is lowered by one on receipt, and an entry is kept only
 * while that result is zero or more.
 */
package game.messages;

import game.ExternalResource;

import java.util.ArrayList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class SdoogMessage extends AbstractGameMessage {

	private final String[] _messageArray;
	private final ArrayList<ExternalResource> _receivedGoods = new ArrayList<ExternalResource>();
	private final String _srcName;

	public final static String NAME = "SDOOG";
	
	public SdoogMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		this._messageArray = messageArray;
		// We set the srcName
		this._srcName = messageArray[1];
			
		// Write received goods
		for (int i = 3; i < _messageArray.length; i++) {
			// Each entry must contain a '.', or reading index 1 of the split fails.
			String tmpValue = _messageArray[i];
			// GOLD.5 will be Name = GOLD, TTL = 4

			String goodName = tmpValue.split("\\.")[0];
			
			int goodTtl = Integer.parseInt(tmpValue.split("\\.")[1]) - 1;
			// We only add the Good as received if TTL is not negative
			if (goodTtl > -1) {
				ExternalResource extRes = new ExternalResource(goodName, goodTtl);
				// Add ExternalResource
				_receivedGoods.add(extRes);
			}
		}
	}

	/*
	 * Getters
	 */
	public ArrayList<ExternalResource> getReceivedGoods() {
		return _receivedGoods;
	}
	
	public String getSrcName() {
		return _srcName;
	}

	/*
	 * Send message
	 */
	public static void sendMessage(final UdpChannel channel, final String nick, final ArrayList<ExternalResource> resources) {
		// Names and TTLs go out unencoded as "SDOOG nick # GOLD.3 ...", and the line is echoed to
		// the console before sending.
		String messageToSend = "SDOOG " + nick + " #";
		for (ExternalResource extR : resources) {
			messageToSend += " " + extR.getName() + "." + extR.getTTL();
		}
		
		System.out.println("SDOOG message is: " + messageToSend);
		channel.send(new ByteArrayMessage(messageToSend));
	}
}
