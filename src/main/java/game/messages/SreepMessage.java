package game.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

/**
 * A SREEP answer: path one, path two and the list of peers, separated by "#".
 */
public class SreepMessage extends AbstractGameMessage {

	// SREEP # PATHONE [PLANET.PLANET.PLANET] # PATHTWO [PLANET] # peers [PLANET] ... [PLANET] 
	private final LinkedList<String> pathOne;
	private final LinkedList<String> pathTwo;
	private final ArrayList<String> peers;
	
	public final static String NAME = "SREEP";

	public SreepMessage(final String message, final UdpChannel receiverChannel) {
		super(receiverChannel);

		// SREEP # PATHONE [PLANET.PLANET.PLANET] # PATHTWO [PLANET] # peers [PLANET] ... [PLANET] 
		final String[] tmpSplit = message.split("#");
		pathOne = new LinkedList<String>();
		pathTwo = new LinkedList<String>();
		peers = new ArrayList<String>();

		// _pathOne
		Collections.addAll(pathOne, decode(tmpSplit[0].trim().split(" ")));
		// We remove the message name so only the path remains.
		pathOne.remove(0);

		// _pathTwo
		Collections.addAll(pathTwo, decode(tmpSplit[1].trim().split(" ")));
		
		// Peers
		Collections.addAll(peers, decode(tmpSplit[2].trim().split(" ")));

	}

	/*
	 * Getters
	 */
	public LinkedList<String> getPathOne() {
		return pathOne;
	}

	public LinkedList<String> getPathTwo() {
		return pathTwo;
	}
	
	public ArrayList<String> getPeers() {
		return peers;
	}

	/**
	 * The routing list is written as given, encoded, so any "#" markers must already be elements
	 * in it.
	 */
	public static void sendMessage(final ArrayList<String> routingList, final UdpChannel channel) {
		String message = "SREEP ";
		for (String element : routingList) {
			message += encode(element) + " ";
		}
		
		channel.send(new ByteArrayMessage(message));
	}
}
