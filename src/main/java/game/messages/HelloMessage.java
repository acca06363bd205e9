package game.messages;

import game.ReceiverHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;

import pelvonia.UdpChannel;
import pelvonia.UdpChannelFactory;

import braraVo.ByteArrayMessage;

public class HelloMessage extends AbstractGameMessage {

	private final String _srcName;
	
	public final static String NAME = "HELLO";

	public HelloMessage(String[] messageArray, final UdpChannel receiverChannel) {
		super(receiverChannel);
		this._srcName = messageArray[1];
	}

	public String getSrcName() {
		return _srcName;
	}
	
	/**
	 * Creates a sender channel to the given address, registers it at the
	 * receiver handler and sends HELLO over it.
	 */
	public static void sendMessage(final String ip, final int port, final int localPort, final String nick, final ReceiverHandler receiverHandler){
		try {
			System.out.println("Creating sender channel: " + localPort + " -> " + ip + ":" + port);
			UdpChannel senderChannel = UdpChannelFactory.newUdpChannel(localPort, InetAddress
					.getByName(ip), port);
			
			try {
				// We wait 2 seconds before sending hello message.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// The channel is added before HELLO goes out. ShipNode adopts the channel that
			// receives OLLEH as its new link.
			receiverHandler.addChannel(senderChannel);

			senderChannel.send(new ByteArrayMessage("HELLO " + encode(nick)));
		} catch (UnknownHostException e1) {
			
		}
	}
}
