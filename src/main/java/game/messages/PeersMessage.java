/*
 * Builds and holds PEERS messages used to explore the network. sendMessage writes "PEERS nick #
 * route name" using the route and name stored on an ExternalPlanet; forwardMessage sends a
 * ready-made list instead.
 */
package game.messages;

import game.ExternalPlanet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class PeersMessage extends AbstractGameMessage {

	// availableExits: PEERS + # + PLANET
	private final ArrayList<String> _messageArray = new ArrayList<String>();

	public final static String NAME = "PEERS";
	
	public PeersMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		// Every received word is kept undecoded, including "PEERS" itself at index 0.
		Collections.addAll(_messageArray, messageArray);
	}

	/*
	 * Getters
	 */
	public ArrayList<String> getMessageList(){
		return _messageArray;
	}
	
	/*
	 * Send message... 
	 */
	public static void sendMessage(final ExternalPlanet externalPlanet, final String nick) {
		String messageToSend = "PEERS " + encode(nick) + " # ";

		final LinkedList<String> path = externalPlanet.getPath();
		for (String pathElement : path) {
			// Each route entry is followed by a space, so the target's name comes straight after
			// the last one.
			messageToSend += encode(pathElement) + " ";
		}
		messageToSend += encode(externalPlanet.getName());

		externalPlanet.getChannel().send(new ByteArrayMessage(messageToSend));
	}

	/**
	 * Elements are encoded one by one and sent with no '#' added, so separators must already be in
	 * the list.
	 */
	public static void forwardMessage(final ArrayList<String> routingList, final ExternalPlanet externalPlanet) {
		String message = "PEERS ";
		for (String element : routingList) {
			message += encode(element) + " ";
		}
		
		externalPlanet.getChannel().send(new ByteArrayMessage(message));
	}
}
