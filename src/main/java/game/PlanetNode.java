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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import pelvonia.UdpChannel;

/**
 * A Planet-Node which extends the {@link GameNode} and implements all methods
 * {@link GameNode}
 */
public class PlanetNode extends GameNode {

  // The _neighbors keeps track of nearby planets.
  // <Nick,ExternalPlanet>
  private final HashMap<String, ExternalPlanet> _neighbors = new HashMap<>();

  // The _connectedShips keep track of the ships docked on this planet.
  // <Nick,UdpChannel>
  private final HashMap<String, UdpChannel> _connectedShips = new HashMap<>();

  // The planet belonging to this node.
  private final Planet _planet;

  /**
   * Creates a new PlanetNode.
   */
  public PlanetNode() {
    // Each new node rolls its own resources and planet parameters, so two planets in one run
    // almost never match.
    Random r = new Random();

    // creating a random stack of resources for the planet.
    ArrayList<KnownResources> canMine = new ArrayList<>();
    // Each known resource is included with a one-in-two chance, so the list may start empty before
    // the three required entries are added.
    for (KnownResources res : KnownResources.values()) {
      if (r.nextBoolean()) {
        canMine.add(res);
      }
    }

    // must have min 3 resources.
    if (!canMine.contains(KnownResources.CARBON)) {
      // Carbon, spice and water are always present, so every planet has at least three minable
      // resources whatever the random draw gave.
      canMine.add(KnownResources.CARBON);
    }
    if (!canMine.contains(KnownResources.SPICE)) {
      canMine.add(KnownResources.SPICE);
    }
    if (!canMine.contains(KnownResources.WATER)) {
      canMine.add(KnownResources.WATER);
    }

    KnownResources[] canMineArray = new KnownResources[canMine.size()];
    // The two small values fall in 1..9, the middle one in 1..99 and the last two in 1000..1999;
    // for example nextInt(9) returning 0 gives 1.
    _planet = new Planet(KnownResources.WATER, (1 + r.nextInt(9)),
            (1 + r.nextInt(9)), canMine.toArray(canMineArray),
            (1 + r.nextInt(99)), (1000 + r.nextInt(1000)),
            (1000 + r.nextInt(1000)));
    // The planet is started only after every field is set, so it never runs with a partly built
    // resource list.
    _planet.start();
  }

  // OVERRIDDEN

  /**
   * Query all possible planets.
   *
   * @param input The user input.
   */
  @Override
  protected void explore(String input) {
    System.out.print("Starting carthography of universe ");

    // One PEERS request goes to each direct neighbor; the replies come back as SREEP messages and
    // are handled in handleSreepMessage.
    for (ExternalPlanet planet : _neighbors.values()) {
      PeersMessage.sendMessage(planet, _nick);
    }

  }

  /**
   * Print out all the neighbors.
   *
   * @param input The user input.
   */
  @Override
  protected void showNeighbors(String input) {
    System.out.println(_neighbors.toString());
    System.out.println(_connectedShips.toString());
  }

  // NO ACTION

  @Override
  protected void updateNick() {
    // The nick is the node name plus a hash, and it must not contain "!", because that character
    // is how ships are told apart from planets.
    _nick = getNodeName() + "." + createHash();
  }

  @Override
  protected void sell(String input) {
    System.out.println("We are planet. We cannot sell!");
  }

  @Override
  protected void buy(String input) {
    System.out.println("We are planet. We cannot buy!");
  }

  @Override
  protected void travel(String input) {
    System.out.println("We are planet. We cannot travell!");
  }

  @Override
  protected void goods(String input) {
    System.out.println("We are planet. We cannot call goods!");
  }

  // INCOMMING MESSAGES

  /**
   * Handles the incoming hello message.
   *
   * @param helloMessage The message to handle.
   */
  @Override
  protected void handleHelloMessage(HelloMessage helloMessage) {
    String srcName = helloMessage.getSrcName();
    UdpChannel receiverChannel = helloMessage.getReceiverChannel();

    // A "!" anywhere in the nick marks a ship; ships are kept apart from planets, so they are
    // never used as routing neighbors.
    if (srcName.indexOf("!") != -1) {
      //is a ship
      _connectedShips.put(srcName, receiverChannel);
    } else {
      //is no shp
      ExternalPlanet externalPlanet = new ExternalPlanet(srcName,
              receiverChannel);
      _neighbors.put(srcName, externalPlanet);
      _knownNodes.put(srcName, externalPlanet);
    }
    System.out.println("NICK@" + receiverChannel.getRemoteAddress() + ":"
            + receiverChannel.getRemotePort() + " IS: " + srcName);
    // The OLLEH reply is sent on the channel the HELLO came in on, so the sender learns our nick
    // on the same link.
    OllehMessage.sendMessage(receiverChannel, _nick);
  }

  /**
   * Handles the incoming olleh message.
   *
   * @param ollehMessage The message to handle.
   */
  @Override
  protected void handleOllehMessage(OllehMessage ollehMessage) {
    String srcName = ollehMessage.getSrcName();
    UdpChannel udpChannel = ollehMessage.getReceiverChannel();
    System.out.println("NICK@" + udpChannel.getRemoteAddress().getHostAddress()
            + ":" + udpChannel.getRemotePort() + " IS: " + srcName);

    // An OLLEH means the other side answered our HELLO, so it is recorded as a neighbor planet;
    // ships are not checked for here.
    ExternalPlanet externalPlanet = new ExternalPlanet(srcName, udpChannel);
    _neighbors.put(srcName, externalPlanet);
    _knownNodes.put(srcName, externalPlanet);
  }

  /**
   * Handles the incoming peers message.
   *
   * @param peersMessage The message to handle.
   */
  @Override
  protected void handlePeersMessage(PeersMessage peersMessage) {
    ArrayList<String> routingList = peersMessage.getMessageList();

    boolean error = true;
    int index = routingList.indexOf(_nick);
    // We are the target only if our nick is the last entry; a nick that appears earlier in the
    // list means we only forward the message.
    if (index != -1 && index == routingList.size() - 1) {
      System.out.print("We are last in routing list. ");
      // Remove first entry
      routingList.remove(0);
      // Reverse List
      Collections.reverse(routingList);
      // Add # and Neigbors
      routingList.add("#");
      // The reply list has the form reversed-path "#" neighbor-nicks, and the neighbors are what
      // the requesting node is exploring for.
      routingList.addAll(_neighbors.keySet());

      // Send SREEP to the list entry at index 2
      if (routingList.size() > 2) {
        // Index 2 is the next hop. For example, the list [A,B,#,C] arriving at C becomes [C,#,B,A]
        // after removing the first entry and reversing, so entry 2 is B on a two-hop path.
        String srcName = routingList.get(2);
        UdpChannel channel = channelFor(srcName);
        if (channel != null) {
          System.out.println("Sending SREEP to: " + srcName);
          SreepMessage.sendMessage(routingList, channel);
          error = false;
        }
      }
    } else if (index > 0) {
      // index > 0 also rules out a list whose only entry is our own nick, which could not be
      // forwarded.
      System.out.println("We are not last in rounting list. Forwarding to: "
              + routingList.get(index + 1));
      ExternalPlanet externalPlanet = _neighbors.get(routingList.get(index
              + 1));

      if (externalPlanet != null) {
        //removing stuff:
        routingList.remove(index - 1);
        routingList.add(index, "#");
        routingList.remove(0);

        PeersMessage.forwardMessage(routingList, externalPlanet);
        error = false;
      }
    }

    if (error) {
      System.err.println("Error in routing list. Message was: " + routingList);
    }
  }

  /**
   * Handles the incoming bye message.
   *
   * @param byeMessage The message to handle.
   */
  @Override
  protected void handleByeMessage(ByeMessage byeMessage) {
    // Removing the ship first means a repeated BYE from the same ship reaches the unknown-ship
    // branch instead of closing the channel twice.
    UdpChannel channel = _connectedShips.remove(byeMessage.getSrcName());
    if (channel == null) {
      System.err.println("Got BYE from unknown ship: " + byeMessage.getSrcName());
      return;
    }
    // The EYB must go out before the channel is closed, or the ship would never receive the
    // acknowledgement.
    EybMessage.sendMessage(channel, _nick);
    receiverHandler.removeChannel(channel);
    channel.close();
  }

  /**
   * Handles the incoming eyb message.
   *
   * @param eybMessage The message to handle.
   */
  @Override
  protected void handleEybMessage(EybMessage eybMessage) {
    System.err.println("We do not handle eyb messages on planets");
  }

  /**
   * Handles the incoming sreep message.
   *
   * @param sreepMessage The message to handle.
   */
  @Override
  protected void handleSreepMessage(SreepMessage sreepMessage) {
    LinkedList<String> pathOne = sreepMessage.getPathOne();
    LinkedList<String> pathTwo = sreepMessage.getPathTwo();
    ArrayList<String> peers = sreepMessage.getPeers();

    if (pathTwo.isEmpty()) {
      System.err.println("Error in routing list of sreep message.");
      return;
    }

    // The last entry of pathTwo is the final target; reaching it means the peer list is ours to
    // use.
    if (pathTwo.getLast().equals(_nick)) {
      // Im end. Save Peers in known list
      // The way back to the peers is path one reversed; the path must be set before sending PEERS
      // so the message can be forwarded
      Collections.reverse(pathOne);
      for (String peer : peers) {
        // Already known nodes and our own nick are skipped, so exploration does not send PEERS
        // again to nodes it has already found.
        if (!_knownNodes.containsKey(peer) && !peer.equalsIgnoreCase(_nick)) {
          ExternalPlanet externalPlanet = new ExternalPlanet(peer,
                  sreepMessage.getReceiverChannel());
          _knownNodes.put(peer, externalPlanet);
          externalPlanet.setPath(pathOne);
          PeersMessage.sendMessage(externalPlanet, _nick);
        }
      }
    } else {
      // Create new SREEP MESSAGE
      ArrayList<String> sendList = new ArrayList<>();
      // One hop moves from the remaining path into the visited path before forwarding, so pathTwo
      // shrinks by one entry at every node.
      pathOne.add(pathTwo.removeFirst());
      sendList.addAll(pathOne);
      sendList.add("#");
      sendList.addAll(pathTwo);
      sendList.add("#");
      sendList.addAll(peers);

      // An empty pathTwo after the move means the list had no hop left for us to forward to.
      UdpChannel channel = pathTwo.isEmpty() ? null : channelFor(pathTwo.getFirst());
      if (channel == null) {
        System.err.println("Error in routing list of sreep message.");
        return;
      }
      SreepMessage.sendMessage(sendList, channel);
    }
  }

  /**
   * Handles the incoming whois message.
   *
   * @param whoisMessage The message to handle.
   */
  @Override
  protected void handleWhoisMessage(WhoisMessage whoisMessage) {
    String srcName = whoisMessage.getSrcName();
    UdpChannel receiverChannel = whoisMessage.getReceiverChannel();
    ExternalPlanet externalPlanet = _neighbors.get(srcName);
    if (externalPlanet == null) {
      // An unknown nick is answered with empty address and port, so the asker always gets a SIOHW
      // reply.
      SiohwMessage.sendMessage(receiverChannel, srcName, "", "");
    } else {
      UdpChannel channel = externalPlanet.getChannel();
      SiohwMessage.sendMessage(receiverChannel, srcName,
              channel.getRemoteAddress().getHostAddress(),
              String.valueOf(channel.getRemotePort()));
    }
  }

  /**
   * Handles the incoming siohw message.
   *
   * @param siohwMessage The message to handle.
   */
  @Override
  protected void handleSiohwMessage(SiohwMessage siohwMessage) {
    System.err.println("We do not handle siohw messages on planets");
  }

  /**
   * Handles the incoming goods message.
   *
   * @param goodsMessage The message to handle.
   */
  @Override
  protected void handleGoodsMessage(GoodsMessage goodsMessage) {
    ArrayList<ExternalResource> tmpReceivedGoods = goodsMessage.getReceivedGoods();
    ArrayList<ExternalResource> knownGoods = new ArrayList<>();

    // Our own goods are seeded with TTL 10, so a neighbor entry for the same good replaces ours
    // only if its TTL is above 10.
    for (int i = 0; i < _planet.getCurrentResourceStack().size(); i++) {
      knownGoods.add(new ExternalResource(_planet.getCurrentResourceStack().get(i).getName().name(), 10));
    }

    boolean isShip = false;
    if (goodsMessage.getSrcName().indexOf("!") != -1) {
      //is a ship
      isShip = true;
    }

    if (!isShip) {
      // GOODS from a planet that is not a direct neighbor is dropped, since there would be no
      // neighbor entry to store the data in.
      if (!_neighbors.containsKey(goodsMessage.getSrcName())) {
        System.err.println("Got GOODS from unknown planet: " + goodsMessage.getSrcName());
        return;
      }
      //set resources of planet received goods is from
      _neighbors.get(goodsMessage.getSrcName()).setResources(tmpReceivedGoods);
      // The sender is marked to receive an SDOOG answer once every neighbor's data is fresh
      // enough.
      _neighbors.get(goodsMessage.getSrcName()).setToWaitingForSDOOG();
    }

    //new Resource analyse
    boolean sendSDOOG = true;    //set to false when information is to old
    for (ExternalPlanet extP : _neighbors.values()) {
      if (extP.toOld()) {
        // A single stale neighbor holds back every SDOOG reply; the GOODS sent at the end of this
        // method refresh that neighbor first.
        sendSDOOG = false;
        System.out.println("Information of " + extP.getName() + " is to old");
      } else {
        for (ExternalResource extRes : extP.getResources()) {
          // contains and equals on ExternalResource decide what counts as the same good, so only
          // one entry per good is kept.
          if (knownGoods.contains(extRes)) {
            for (int i = 0; i < knownGoods.size(); i++) {
              if (knownGoods.get(i).equals(extRes)) {
                //own knownGoods has Resource
                if (knownGoods.get(i).getTTL() < extRes.getTTL()) {
                  //External Ressources has more aktual informations about this Resource
                  knownGoods.remove(i);
                  // The fresher entry is removed and appended rather than replaced in place, which
                  // is safe only because the loop breaks right after.
                  knownGoods.add(extRes);
                }
                break;
              }
            }
          } else {
            //Res is not in knownGoods
            knownGoods.add(extRes);
          }
        }
      }
    }

    //send goods
    if (sendSDOOG) {
      System.out.println("Sending SDOOG");
      for (ExternalPlanet extP : _neighbors.values()) {
        if (extP.isWaitingForSDOOG()) {
          System.out.println("Sending SDOOG to : " + extP.getName());
          SdoogMessage.sendMessage(extP.getChannel(), _nick, knownGoods);
          extP.setNotWaitingForSDOOG();
        }
      }
      // Docked ships get the merged list on every successful round, whether or not they asked for
      // it.
      for (UdpChannel channel : _connectedShips.values()) {
        SdoogMessage.sendMessage(channel, _nick, knownGoods);
      }
    }
    // Stale neighbors are queried again with GOODS carrying our merged view, which lets a later
    // SDOOG round succeed.
    for (ExternalPlanet extP : _neighbors.values()) {
      if (extP.toOld()) {
        GoodsMessage.sendMessage(extP, _nick, knownGoods);
      }
    }
  }

  /**
   * Handles the incoming cost message.
   *
   * @param costMessage The message to handle.
   */
  @Override
  protected void handleCostMessage(CostMessage costMessage) {
    LinkedList<String> pathOne = costMessage.getPathOne();
    LinkedList<String> pathTwo = costMessage.getPathTwo();
    String good = costMessage.getGood();

    if (pathTwo.isEmpty()) {
      System.err.println("Error in routing list of cost message.");
      return;
    }

    if (pathTwo.getLast().equals(_nick)) {
      // Im end. Create Cost Message!

      int sellPrice = -1;
      int sellAmount = -1;
      int buyPrice = -1;
      int buyAmount = -1;

      Resource resource = _planet.getResource(good);
      if (resource != null) {
        sellPrice = resource.getSellPrice();
        sellAmount = resource.getSellAmount();
        buyPrice = resource.getBuyPrice();
        buyAmount = resource.getBuyAmout();
      }


      // The reversed visited path leads back to the asker; its first entry is the first hop of the
      // reply.
      Collections.reverse(pathOne);
      pathOne.add("#");
      pathOne.add(good);
      pathOne.add("#");
      if (sellPrice == -1 && sellAmount == -1) {
        pathOne.add("_");
      } else {
        pathOne.add(String.valueOf(sellPrice));
        pathOne.add(String.valueOf(sellAmount));
      }
      pathOne.add("#");
      if (buyPrice == -1 && buyAmount == -1) {
        pathOne.add("_");
      } else {
        pathOne.add(String.valueOf(buyPrice));
        pathOne.add(String.valueOf(buyAmount));
      }


      // The reply goes to the head of the reversed path, which is the node the COST came from.
      UdpChannel channel = channelFor(pathOne.getFirst());
      if (channel == null) {
        System.err.println("Error in routing list of cost message.");
        return;
      }
      TsocMessage.sendMessage(pathOne, _nick, channel);
    } else {
      // Create new COST MESSAGE
      pathOne.add(pathTwo.removeFirst());
      pathOne.add("#");
      pathOne.addAll(pathTwo);
      pathOne.add("#");
      pathOne.add(good);

      // COST is forwarded to neighbor planets only, never to ships, unlike SREEP and TSOC, which
      // use channelFor.
      ExternalPlanet nextPlanet = pathTwo.isEmpty() ? null : _neighbors.get(pathTwo.getFirst());
      if (nextPlanet == null) {
        System.err.println("Error in routing list of cost message.");
        return;
      }
      UdpChannel channel = nextPlanet.getChannel();
      CostMessage.forwardMessage(pathOne, channel);
    }
  }

  /**
   * Handles the incoming tsoc message.
   *
   * @param tsocMessage The message to handle.
   */
  @Override
  protected void handleTsocMessage(TsocMessage tsocMessage) {
    LinkedList<String> pathOne = tsocMessage.getPathOne();
    LinkedList<String> pathTwo = tsocMessage.getPathTwo();
    String good = tsocMessage.getGood();

    if (pathTwo.isEmpty()) {
      System.err.println("Error in routing list of tsoc message.");
      return;
    }

    if (pathTwo.getLast().equals(_nick)) {
      // At end. Print Values!
      String srcName = pathOne.peekFirst();
      System.out.println(srcName + " : " + good + " " + tsocMessage.getDealValues());
    } else {
      // Create new TSOC MESSAGE
      pathOne.add(pathTwo.removeFirst());
      pathOne.add("#");
      pathOne.addAll(pathTwo);
      pathOne.add("#");
      pathOne.add(good);
      pathOne.add("#");
      pathOne.addAll(tsocMessage.getDealValues());

      UdpChannel channel = pathTwo.isEmpty() ? null : channelFor(pathTwo.getFirst());
      if (channel == null) {
        System.err.println("Error in routing list of tsoc message.");
        return;
      }
      TsocMessage.forwardMessage(pathOne, channel);
    }
  }

  /**
   * Handles the incoming sdoog message.
   *
   * @param sdoogMessage The message to handle.
   */
  @Override
  protected void handleSdoogMessage(SdoogMessage sdoogMessage) {
    ArrayList<ExternalResource> tmpReceivedGoods = sdoogMessage.getReceivedGoods();

    //set resources of planet received goods is from
    ExternalPlanet tmpExtPlanet = _neighbors.get(sdoogMessage.getSrcName());
    if (tmpExtPlanet == null) {
      System.err.println("Got SDOOG from unknown planet: " + sdoogMessage.getSrcName());
      return;
    }
    // Only direct neighbors are accepted; SDOOG from any other node is dropped before it can
    // change the merged data.
    tmpExtPlanet.setResources(tmpReceivedGoods);
    _neighbors.put(tmpExtPlanet.getName(), tmpExtPlanet);


    //new Resource analyse
    boolean sendSDOOG = true;    //set to false when information is to old
    ArrayList<ExternalResource> knownGoods = new ArrayList<>();
    for (int i = 0; i < _planet.getCurrentResourceStack().size(); i++) {
      knownGoods.add(new ExternalResource(_planet.getCurrentResourceStack().get(i).getName().name(), 10));
    }
    for (ExternalPlanet extP : _neighbors.values()) {
      // As in handleGoodsMessage, a stale neighbor has no data to merge and stops the replies.
      if (extP.toOld()) {
        sendSDOOG = false;
        continue;
      }
      for (ExternalResource extRes : extP.getResources()) {
        if (knownGoods.contains(extRes)) {
          for (int i = 0; i < knownGoods.size(); i++) {
            if (knownGoods.get(i).equals(extRes)) {
              //own knownGoods has Resource
              if (knownGoods.get(i).getTTL() < extRes.getTTL()) {
                //External Ressources has more aktual informations about this Resource
                knownGoods.remove(i);
                knownGoods.add(extRes);
              }
              break;
            }
          }
        } else {
          //Res is not in knownGoods
          knownGoods.add(extRes);
        }
      }
    }

    //send goods
    if (sendSDOOG) {
      for (ExternalPlanet extP : _neighbors.values()) {
        if (extP.isWaitingForSDOOG()) {
          SdoogMessage.sendMessage(extP.getChannel(), _nick, knownGoods);
          extP.setNotWaitingForSDOOG();
          _neighbors.put(extP.getName(), extP);
        }
      }
      for (UdpChannel channel : _connectedShips.values()) {
        SdoogMessage.sendMessage(channel, _nick, knownGoods);
      }
    }
  }

  /**
   * Sells the good when it is on offer, the price is at least our sell price and the amount at
   * most our sell amount; answers YUB with the amount sold, 0 if refused.
   *
   * @param buyMessage The message to handle.
   */
  @Override
  protected void handleBuyMessage(BuyMessage buyMessage) {
    int amount = 0;
    Resource resource = _planet.getResource(buyMessage.getGoodName());
    if (resource != null && resource.getSellPrice() > 0
            && buyMessage.getPrice() >= resource.getSellPrice()
            && buyMessage.getAmount() <= resource.getSellAmount()
            && _planet.getResourceStack(resource.getName(), buyMessage.getAmount()) != null) {
      amount = buyMessage.getAmount();
    }
    YubMessage.sendMessage(buyMessage.getReceiverChannel(), YubMessage.NAME, buyMessage.getGoodName(),
            String.valueOf(amount), String.valueOf(buyMessage.getPrice()));
  }

  @Override
  protected void handleYubMessage(YubMessage yubMessage) {
    System.err.println("We do not handle yub messages on planets");
  }

  /**
   * Buys the good when we hold a stack of it, the price is at most our buy price and the amount at
   * most our buy amount; answers LLES with the amount bought, 0 if refused.
   *
   * @param sellMessage The message to handle.
   */
  @Override
  protected void handleSellMessage(SellMessage sellMessage) {
    int amount = 0;
    Resource resource = _planet.getResource(sellMessage.getGoodName());
    if (resource != null && sellMessage.getPrice() <= resource.getBuyPrice()
            && sellMessage.getAmount() <= resource.getBuyAmout()) {
      Resource goods = new Resource(resource.getName());
      goods.increaseStack(sellMessage.getAmount());
      _planet.addResourceStack(goods);
      amount = sellMessage.getAmount();
    }
    LlesMessage.sendMessage(sellMessage.getReceiverChannel(), LlesMessage.NAME, sellMessage.getGoodName(),
            String.valueOf(amount), String.valueOf(sellMessage.getPrice()));
  }

  @Override
  protected void handleLlesMessage(LlesMessage llesMessage) {
    System.err.println("We do not handle lles messages on planets");
  }

  /**
   * Looks up the channel of a docked ship or a neighbor planet.
   *
   * @param name The nick of the node.
   * @return The channel or null if the node is unknown.
   */
  private UdpChannel channelFor(String name) {
    // The same "!" rule as in handleHelloMessage decides whether to look in the ship table or the
    // neighbor table.
    if (name.indexOf("!") != -1) {
      //is a ship
      return _connectedShips.get(name);
    }
    //is no ship
    ExternalPlanet planet = _neighbors.get(name);
    return planet == null ? null : planet.getChannel();
  }
}
