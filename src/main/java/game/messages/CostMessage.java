/*
 * Parses and builds COST requests, whose parts are split by '#': first "COST" and the first path,
 * then the second path, then the good. The sent form "COST nick # route name # good" makes the
 * sender's nick the first entry of the receiver's first path.
 */
package game.messages;

import game.ExternalPlanet;
import game.ReceiverHandler;

import java.util.Collections;
import java.util.LinkedList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class CostMessage extends AbstractGameMessage {

	// COST # PATHONE [PLANET.PLANET.PLANET] # PATHTWO [PLANET] # GOOD.EXPIRATION
	private final LinkedList<String> pathOne;
	private final LinkedList<String> pathTwo;
	private final String good;
	
	public final static String NAME = "COST";

	public CostMessage(String message, UdpChannel receiverChannel) {
		super(receiverChannel);

		// COST # PATHONE [PLANET.PLANET.PLANET] # PATHTWO [PLANET] # GOOD.EXPIRATION
		String[] tmpSplit = message.split("#");
		// Every word is decoded before it goes into a path, so names with encoded spaces come back
		// whole.
		pathOne = new LinkedList<String>();
		pathTwo = new LinkedList<String>();

		// _pathOne
		Collections.addAll(pathOne,decode(tmpSplit[0].trim().split(" ")));
		// We remove the message name so only the path remains.
		pathOne.remove(0);

		// _pathTwo
		Collections.addAll(pathTwo, decode(tmpSplit[1].trim().split(" ")));

		// Good
		good = ReceiverHandler.decode(tmpSplit[2].trim());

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

	public String getGood() {
		return good;
	}

	/**
	 * The route and the planet's name form the second path, so the planet's name ends up last in
	 * it.
	 */
	public static void sendMessage(final ExternalPlanet externalPlanet,
			final String nick, final String good) {
		
		String messageToSend = "COST " + encode(nick) + " # ";

		final LinkedList<String> path = externalPlanet.getPath();
		for (String pathElement : path) {
			messageToSend += encode(pathElement) + " ";
		}
		messageToSend += encode(externalPlanet.getName());
		messageToSend += " # " + encode(good);

		externalPlanet.getChannel().send(new ByteArrayMessage(messageToSend));
	}

	/**
	 * Sends the given elements after "COST " with no '#' added, so any separators the receiver
	 * splits on must already be in the list.
	 */
	public static void forwardMessage(final LinkedList<String> path, final UdpChannel channel) {
		String message = "COST ";
		
		for (String element : path) {
			message += encode(element) + " ";
		}
		
		channel.send(new ByteArrayMessage(message));
	}
}
