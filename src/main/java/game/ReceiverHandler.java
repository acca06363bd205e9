/*
 * Receives UDP messages on one local port and hands each to the matching handler of the game node,
 * chosen by the message's first word. run starts two threads. The receiver thread waits on a fresh
 * channel bound to the local port, dispatches that channel's first message, then adds the channel
 * to the shared listening list and opens a new one for the next sender. The nodeHandler thread
 * polls every listed channel every two seconds and dispatches any pending message the same way.
 * Game node handlers can therefore run on either thread.
 */
package game;

import game.messages.ByeMessage;
import game.messages.CostMessage;
import game.messages.EybMessage;
import game.messages.GoodsMessage;
import game.messages.HelloMessage;
import game.messages.OllehMessage;
import game.messages.PeersMessage;
import game.messages.SdoogMessage;
import game.messages.SiohwMessage;
import game.messages.SreepMessage;
import game.messages.TsocMessage;
import game.messages.WhoisMessage;
import game.messages.deal.BuyMessage;
import game.messages.deal.LlesMessage;
import game.messages.deal.SellMessage;
import game.messages.deal.YubMessage;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pelvonia.UdpChannel;
import pelvonia.UdpChannelFactory;

import braraVo.Message;

/**
 *  This class handles all incoming messages for the corresponding GameNode.
 */
public class ReceiverHandler extends Thread {
  /**
   * This list is read by the nodeHandler thread and changed by the receiver thread and by
   * removeChannel, so every access is synchronized.
   */
  private final List<UdpChannel> _listeningChannels = Collections.synchronizedList(new LinkedList<>());

  private int _localPort = -1;
  private final GameNode _gameNode;

  public ReceiverHandler(int localPort, GameNode gameNode) {
    super("receiver");
    _localPort = localPort;
    _gameNode = gameNode;
  }

  @Override
  public void run() {
    // The receiver thread is started before the poller, and this thread ends as soon as both are
    // running.
    receiver.start();
    nodeHandler.start();
  }

  /**
   * Channels the node opens itself are registered here so that nodeHandler polls them as well.
   */
  public void addChannel(UdpChannel channel) {
    _listeningChannels.add(channel);
  }

  /**
   * Stops polling a channel; PlanetNode's BYE handler calls this before it closes the channel.
   */
  public void removeChannel(UdpChannel channel) {
    _listeningChannels.remove(channel);
  }

  private final Thread nodeHandler = new Thread("nodeHandler " + _localPort) {
    @Override
    public void run() {

      String message;
      //noinspection InfiniteLoopStatement
      while (true) {
        // Check all channels every 2 seconds.
        try {
          sleep(2000);
        } catch (InterruptedException ignored) {
        }

        // size() is read again on each pass, so a channel added during a sweep is polled in that
        // same sweep.
        for (int i = 0; i < _listeningChannels.size(); i++) {
          if (_listeningChannels.get(i).hasMessage()) {
            // Starts empty so that a null recv still dispatches "", which splits to [""], matches
            // no name and is logged as unknown.
            message = "";
            Message m = _listeningChannels.get(i).recv();
            if (m != null) {
              message = m.toString();
            }
            handleMessage(message, _listeningChannels.get(i));
          }
        }
      }
    }
  };

  private final Thread receiver = new Thread("receiver " + _localPort) {

    @Override
    public void run() {
      // _localPort is read when the thread runs, after the constructor has assigned it.
      UdpChannel receiverChannel = UdpChannelFactory.newUdpChannel(_localPort);

      //noinspection InfiniteLoopStatement
      while (true) {
        Message m = receiverChannel.recv();
        if (m != null) {
          handleMessage(m.toString(), receiverChannel);

          // The channel is listed only after its first message is handled, so later messages from
          // the same peer are picked up by the poller.
          _listeningChannels.add(receiverChannel);

          // A new channel is opened so the next peer's first message arrives on its own channel.
          receiverChannel = UdpChannelFactory.newUdpChannel(_localPort);
        } else if (receiverChannel.hasBeenClosed()) {
          System.err.println("RECV CHANNEL CLOSED");
          return;
        } else {
          System.err.println("receiver error!");
        }
      }
    }
  };

  /**
   * Handles the incoming messages and pass them to the GameNode.
   *
   * @param message         The message that should be handled.
   * @param receiverChannel The recvChannel the message was recived.
   */
  private void handleMessage(String message, UdpChannel receiverChannel) {
    String messageArray[] = message.split(" ");
    // split drops trailing empty strings, so the length is zero only when the message is made up
    // of spaces alone, e.g. "  ".
    if (messageArray.length == 0) {
      System.err.println("GOT UNKNOWN MESSAGE: " + message);
      return;
    }

    // Each field is decoded after splitting, so an encoded space inside a field such as
    // "New%20Terra" stays in one field and becomes "New Terra".
    for (int i = 0; i < messageArray.length; i++) {
      messageArray[i] = decode(messageArray[i]);
    }

    // The logged text is the raw message, before decoding.
    System.out.println("GOT " + message);

    if (messageArray[0].equals("HELLO")) {
      _gameNode.handleHelloMessage(new HelloMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("OLLEH")) {
      _gameNode.handleOllehMessage(new OllehMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("PEERS")) {
      _gameNode.handlePeersMessage(new PeersMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("SREEP")) {
      // SREEP, COST and TSOC are built from the raw, undecoded string; the other message types get
      // the decoded array.
      _gameNode.handleSreepMessage(new SreepMessage(message, receiverChannel));
    } else if (messageArray[0].equals("GOODS")) {
      _gameNode.handleGoodsMessage(new GoodsMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("SDOOG")) {
      _gameNode.handleSdoogMessage(new SdoogMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("COST")) {
      _gameNode.handleCostMessage(new CostMessage(message, receiverChannel));
    } else if (messageArray[0].equals("TSOC")) {
      _gameNode.handleTsocMessage(new TsocMessage(message, receiverChannel));
    } else if (messageArray[0].equals("BYE")) {
      _gameNode.handleByeMessage(new ByeMessage(messageArray, receiverChannel));
    } else if (messageArray[0].equals("EYB")) {
      _gameNode.handleEybMessage(new EybMessage(messageArray, receiverChannel));
    } else if (messageArray[0].equals("WHOIS")) {
      _gameNode.handleWhoisMessage(new WhoisMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals("SIOHW")) {
      _gameNode.handleSiohwMessage(new SiohwMessage(messageArray,
              receiverChannel));
    } else if (messageArray[0].equals(BuyMessage.NAME)) {
      _gameNode.handleBuyMessage(new BuyMessage(messageArray, receiverChannel));
    } else if (messageArray[0].equals(YubMessage.NAME)) {
      _gameNode.handleYubMessage(new YubMessage(messageArray, receiverChannel));
    } else if (messageArray[0].equals(SellMessage.NAME)) {
      _gameNode.handleSellMessage(new SellMessage(messageArray, receiverChannel));
    } else if (messageArray[0].equals(LlesMessage.NAME)) {
      _gameNode.handleLlesMessage(new LlesMessage(messageArray, receiverChannel));
    } else {
      System.err.println("GOT UNKNOWN MESSAGE: " + message);
    }
  }

  /**
   * Decode the encoded message.
   *
   * @param s The message to decode.
   * @return The decoded message.
   */
  public static String decode(String s) {
    // %20 is replaced before %25, so the field "%2520" becomes the literal "%20" rather than a
    // space.
    s = s.replace("%20", " ");
    return s.replace("%25", "%");
  }

}
