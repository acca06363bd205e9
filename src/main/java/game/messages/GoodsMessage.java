package game.messages;

import game.ExternalPlanet;
import game.ExternalResource;

import java.util.ArrayList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

/**
 * Tokens are "GOODS", nick, "#", then NAME.TTL entries.
 */
public class GoodsMessage extends AbstractGameMessage {

	private final String[] _messageArray;
	private final ArrayList<ExternalResource> _receivedGoods = new ArrayList<ExternalResource>();
	private final String _srcName;

	public final static String NAME = "GOODS";
	
	public GoodsMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		this._messageArray = messageArray;
		// We set the srcName
		this._srcName = messageArray[1];
			
		// Write received goods
		for (int i = 3; i < _messageArray.length; i++) {
			String tmpValue = _messageArray[i];
			// GOLD.5 will be Name = GOLD, TTL = 4

			String goodName = tmpValue.split("\\.")[0];
			int goodTtl = Integer.parseInt(tmpValue.split("\\.")[1]) - 1;
			// We only add the Good as received if TTL is positive (received Request TTL = 0)
			if (goodTtl > 0) {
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
	public static void sendMessage(final ExternalPlanet externalPlanet, final String nick, final ArrayList<ExternalResource> extRes) {
		// Nick and names go out unencoded. An empty list gives "GOODS nick #".
		String messageToSend = "GOODS " + nick + " #";
		for (ExternalResource extR : extRes) {
			messageToSend += " " + extR.getName() + "." + extR.getTTL();
		}
		externalPlanet.getChannel().send(new ByteArrayMessage(messageToSend));
	}
}
