/*
 * Parses and builds TSOC, the answer to COST. A received TSOC has five '#'-separated parts: "TSOC"
 * and the first path, the second path, the good, the producer values and the consumer values. The
 * two value parts are flattened into one list of producer values, "#", then consumer values.
 */
package game.messages;

import java.util.Collections;
import java.util.LinkedList;

import pelvonia.UdpChannel;

import braraVo.ByteArrayMessage;

public class TsocMessage extends AbstractGameMessage {

	private final LinkedList<String> _pathOne;
	private final LinkedList<String> _pathTwo;
	private final String _good;
	private final LinkedList<String> _dealValues;

	public final static String NAME = "TSOC";
	
	public TsocMessage(String message, final UdpChannel receiverChannel) {
		super(receiverChannel);

		// TSOC # PATHONE [PLANET.PLANET.PLANET] # PATHTWO [PLANET]  # GOOD # [VALUE,PRODUCER]  # [VALUE,CONSUMER]
		String[] tmpSplit = message.split("#");
		
		_pathOne = new LinkedList<String>();
		_pathTwo = new LinkedList<String>();

		// _pathOne
		Collections.addAll(_pathOne, decode(tmpSplit[0].trim().split(" ")));
		// We remove the message name so only the path remains.
		_pathOne.remove(0);

		// _pathTwo
		Collections.addAll(_pathTwo, decode(tmpSplit[1].trim().split(" ")));

		// Good (only trimmed, not decoded)
		_good = tmpSplit[2].trim();
		
		// Deal values: producer values # consumer values, "_" if missing
		_dealValues = new LinkedList<String>();
		
		// Extract produce value
		String[] sellValues = decode(tmpSplit[3].trim().split(" "));
		// Only a part with exactly two words counts; an empty part splits to one empty word and,
		// like any other count, becomes "_".
		if (sellValues.length == 2) {
			_dealValues.add(sellValues[0]);
			_dealValues.add(sellValues[1]);
		} else {
			_dealValues.add("_");
		}
		
		// Extract consume value
		String[] buyValues = decode(tmpSplit[4].trim().split(" "));
		// The "#" marker keeps producer and consumer values apart, e.g. "10 P" with an empty
		// consumer part gives [10, P, #, _].
		_dealValues.add("#");
		if (buyValues.length == 2) {
			_dealValues.add(buyValues[0]);
			_dealValues.add(buyValues[1]);
		} else {
			_dealValues.add("_");
		}
	}

	/*
	 * Getters
	 */
	public LinkedList<String> getPathOne() {
		return _pathOne;
	}

	public LinkedList<String> getPathTwo() {
		return _pathTwo;
	}
	
	public String getGood() {
		return _good;
	}
	
	public LinkedList<String> getDealValues(){
		return _dealValues;
	}

	/**
	 * Writes only "TSOC nick # path", each element followed by a space; any further parts must
	 * already be in the list.
	 */
	public static void sendMessage(final LinkedList<String> path, final String nick, final UdpChannel channel){
		String messageToSend = "TSOC " + encode(nick) + " # ";

		for (String pathElement : path) {
			messageToSend += encode(pathElement) + " ";
		}

		channel.send(new ByteArrayMessage(messageToSend));
	}

	/**
	 * Elements are encoded one by one and sent after "TSOC " with no '#' added.
	 */
	public static void forwardMessage(final LinkedList<String> path, final UdpChannel channel) {
		String message = "TSOC ";
		
		for (String element : path) {
			message += encode(element) + " ";
		}
		
		channel.send(new ByteArrayMessage(message));
	}

}
