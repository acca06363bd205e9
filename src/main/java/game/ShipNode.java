/*
 * Runs the ship side of the game: console commands become protocol messages sent to the one planet
 * the ship is docked at, and incoming messages arrive through the overridden GameNode handlers.
 * The docked planet is set only when an OLLEH reply arrives, so every command method needs that
 * reply to have come first. Travel is split over two calls: the travel command sends WHOIS, and
 * the SIOHW answer pays for the move, says BYE to the old planet and sends HELLO to the new one.
 * Gold is the shared state: buying and travelling lower it, selling raises it. Handlers for
 * message types a ship does not act on just print to standard error.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import pelvonia.UdpChannel;

public class ShipNode extends GameNode {

	// Our connected planet
	private ExternalPlanet _connectedPlanet;
	/**
	 * Starts at Integer.MAX_VALUE; buy compares a deal's cost against it and handleSiohwMessage
	 * charges travel from it.
	 */
	private int _gold = Integer.MAX_VALUE;
	private final int _maxCapacity = Integer.MAX_VALUE;

	// @explore - implementation --------------------------------------------------
	protected void explore(final String input) {
		System.out.print("Starting carthography of universe ");
		// We start sending PEERS to the planet that we're connected with.
		PeersMessage.sendMessage(_connectedPlanet, _nick);
	}

	// @showNeighbors - implementation --------------------------------------------
	protected void showNeighbors(final String input) {
		System.out.println("Ship can not have neighbors but is connectet to: "
				+ _connectedPlanet);
	}

	// @updateNick ----------------------------------------------------------------
	@Override
	protected void updateNick() {
		// The nick is the node name, "!" and the hash; it goes into every outgoing message and is
		// matched against path ends in handleSreepMessage and handleTsocMessage.
		_nick = getNodeName() + "!" + createHash();
	}
	
	/**
	 * Offers goods to the planet we're docked at: SELL good amount price
	 */
	protected void sell(final String input) {
		// A null result means dealInput has already printed the syntax, so nothing is sent.
		final String[] inputArray = dealInput(input);
		if (inputArray != null) {
			// Words 1 to 3 are good, amount and price, passed on as typed; gold changes only when
			// the LLES answer arrives.
			SellMessage.sendMessage(_connectedPlanet.getChannel(), SellMessage.NAME, inputArray[1], inputArray[2], inputArray[3]);
		}
	}
	
	/**
	 * Asks the planet we're docked at for goods: BUY good amount price
	 */
	protected void buy(final String input) {
		final String[] inputArray = dealInput(input);
		if (inputArray == null) {
			return;
		}
		// amount * price as long, so a big deal can't wrap around
		if ((long) Integer.parseInt(inputArray[2]) * Integer.parseInt(inputArray[3]) > _gold) {
			System.out.println("No money left to buy");
		} else {
			BuyMessage.sendMessage(_connectedPlanet.getChannel(), BuyMessage.NAME, inputArray[1], inputArray[2], inputArray[3]);
		}
	}

	/**
	 * Returns the words of a BUY or SELL command, or null after printing the
	 * syntax unless amount and price are whole numbers.
	 */
	private String[] dealInput(final String input) {
		// Splitting on a single space means a doubled space yields an empty word and fails the
		// length check.
		final String[] inputArray = input.split(" ");
		try {
			// Needs exactly four words with amount and price as non-negative ints, zero allowed; a
			// non-number throws, the exception is swallowed and control falls through to the
			// syntax message, e.g. "BUY GOLD x 5".
			if (inputArray.length == 4 && Integer.parseInt(inputArray[2]) >= 0
					&& Integer.parseInt(inputArray[3]) >= 0) {
				return inputArray;
			}
		} catch (NumberFormatException nfe) {
		}
		// Word 0 is the command as the user typed it, so the hint echoes BUY or SELL; split always
		// returns at least one element.
		System.out.println("Illegal input. Syntax is: '" + inputArray[0] + " good amount price'.");
		return null;
	}

	// @travel --------------------------------------------------------------------
	protected void travel(final String input) {

		final String[] inputArray = input.split(" ");
		// Only the planet name is required; words after it are ignored.
		if (inputArray.length < 2) {
			System.out.println("Illegal input. Syntax is: 'TRAVELL planet'.");
			return;
		}
		final String planet = inputArray[1];

		// WHOIS asks the docked planet for the target's address; the move itself happens when the
		// SIOHW answer reaches handleSiohwMessage.
		WhoisMessage.sendMessage(_connectedPlanet.getChannel(), planet);
	}

	// @goods ---------------------------------------------------------------------
	protected void goods(final String input) {
		// The list is empty, so the GOODS message carries only our nick and "#".
		final ArrayList<ExternalResource> placeHolder = new ArrayList<ExternalResource>(); // Place holder for STATUS-Resource list
		GoodsMessage.sendMessage(_connectedPlanet, _nick, placeHolder);
	}

	// @handleHello----------------------------------------------------------------------------------
	@Override
	protected void handleHelloMessage(final HelloMessage helloMessage) {
		System.err.println("We do not handle hello messages on ships");
	}

	// @handleOlleh
	@Override
	protected void handleOllehMessage(final OllehMessage ollehMessage) {
		// we received OLLEH so we setup our ExternalPlanet.
		String srcName = ollehMessage.getSrcName();
		// we use the channel that received the OLLEH
		UdpChannel udpChannel = ollehMessage.getReceiverChannel();

		// Prints the remote address and port of the channel the OLLEH came in on, together with
		// the name the planet gave.
		System.out.println("NICK@"
				+ udpChannel.getRemoteAddress().getHostAddress() + ":"
				+ udpChannel.getRemotePort() + " IS: " + srcName);

		// Each OLLEH replaces the docked planet, so after a trip all commands go to the new one;
		// it is also stored in _knownNodes under the sender's name.
		_connectedPlanet = new ExternalPlanet(srcName,
				udpChannel);
		_knownNodes.put(srcName, _connectedPlanet);
	}

	// @handlePeers---------------------------------------------------------------------------------
	@Override
	protected void handlePeersMessage(PeersMessage peersMessage) {
		System.err.println("We do not handle peers messages on ships");
	}

	// @handleBye------------------------------------------------------------------
	@Override
	protected void handleByeMessage(ByeMessage byeMessage) {
		System.err.println("We do not handle bye messages on ships");
	}

	// @handleEyb--------------------------------------------------------------------
	@Override
	protected void handleEybMessage(EybMessage eybMessage) {
		// we remove the channel that received EYB from the receiverhandler.
		receiverHandler.removeChannel(eybMessage.getReceiverChannel());
		// we also close the channel
		eybMessage.getReceiverChannel().close();
	}

	// @handleSreep--------------------------------------------------------------------
	@Override
	protected void handleSreepMessage(SreepMessage sreepMessage) {
		
		// A SREEP is for this ship only when the last name of the second path is our nick; the
		// first path, reversed, becomes the route stored on each new peer.
		final LinkedList<String> pathOne = sreepMessage.getPathOne();
		final LinkedList<String> pathTwo = sreepMessage.getPathTwo();
		final ArrayList<String> peers = sreepMessage.getPeers();

		if (pathTwo.getLast().equals(_nick)) {

			// The way back to the peers is path one reversed
			Collections.reverse(pathOne);
			for (String peer : peers) {
				// Only peers not yet in _knownNodes and not ourselves, compared without case, are
				// added; each gets the channel the SREEP came in on and is sent PEERS, so
				// exploring spreads one hop per answer.
				if (!_knownNodes.containsKey(peer)
						&& !peer.equalsIgnoreCase(_nick)) {
					ExternalPlanet externalPlanet = new ExternalPlanet(peer,
							sreepMessage.getReceiverChannel());
					_knownNodes.put(peer, externalPlanet);
					externalPlanet.setPath(pathOne);
					// PEERS sends our nick, the stored route and the peer's name, separated as
					// "PEERS nick # route name".
					PeersMessage.sendMessage(externalPlanet, _nick);
				}
			}
		} else {
			System.err
					.println("Received illegal SREEP. We are not last in routing list, but ships don't forward SREEPs.");
		}

	}

	// @handleWhois---------------------------------------------------------------------------------
	@Override
	protected void handleWhoisMessage(final WhoisMessage whoisMessage) {
		System.err.println("We do not handle whois messages on ships");
	}

	// @handleSiohw---------------------------------------------------------------------------------
	@Override
	protected void handleSiohwMessage(SiohwMessage siohwMessage) {
		// getIp is null when the SIOHW had three words or fewer, which is the planet's way of
		// saying it does not know the target. Otherwise travel costs the distance between the old
		// and new port, e.g. from 5000 to 5003 costs 3 gold.
		if (siohwMessage.getIp() != null) {
			// get port to travel
			int port = siohwMessage.getPort();
			// get old port 
			int oldPort = _connectedPlanet.getChannel().getRemotePort();
			// find absolute value out of the difference between old and new port
			int diff = Math.abs(port - oldPort);
			// if difference is higher than our money, we can not travel
			if(diff > _gold){
				// Gold is left unchanged and the ship stays docked where it is.
				System.out.println("No money left to travel");
			}
			else{
				// money = money - diff
				_gold = _gold - diff;
				// kill old connection..
				ByeMessage.sendMessage(_connectedPlanet.getChannel(), _nick);
				// Send HELLO to destination
				HelloMessage.sendMessage(siohwMessage.getIp(),siohwMessage.getPort(), _localPort, _nick, receiverHandler);
			}
		} else {
			System.out
					.println("Unknown Planet '" + siohwMessage.getSrcName() + "' to travel");
		}
	}

	// @handleGoods---------------------------------------------------------------------------------
	@Override
	protected void handleGoodsMessage(GoodsMessage goodsMessage) {
		System.err.println("We don't handle GOODS messages on ships");
	}

	// @handleCost---------------------------------------------------------------------------------
	@Override
	protected void handleCostMessage(CostMessage costMessage) {
		System.err.println("We don't handle COST messages on ships");
	}

	// @handleTsoc---------------------------------------------------------------------------------
	@Override
	protected void handleTsocMessage(TsocMessage tsocMessage) {
		final LinkedList<String> pathOne = tsocMessage.getPathOne();
		final LinkedList<String> pathTwo = tsocMessage.getPathTwo();
		final String good = tsocMessage.getGood();

		// Same destination check as for SREEP: only a TSOC whose second path ends in our nick is
		// printed.
		if (pathTwo.getLast().equals(_nick)) {
			// The first name in the first path is shown as the node that answered.
			String srcName = pathOne.getFirst();
			// The deal values print as a list, e.g. "[10, P, #, _]" for a producer value and no
			// consumer value.
			System.out.println(srcName + " : " + good + " " + tsocMessage.getDealValues());
		} else {
			System.err.println("Received illegal TSOC. We are not last in routing list, but ships don't forward TSOCs.");
		}
	}

	// @handleSdoog---------------------------------------------------------------------------------
	@Override
	protected void handleSdoogMessage(SdoogMessage sdoogMessage) {		
		System.out.println(sdoogMessage.getReceivedGoods());
	}

	// @handleBuy---------------------------------------------------------------------------------
	@Override
	protected void handleBuyMessage(BuyMessage buyMessage) {
		System.err.println("We don't handle BUY messages on ships");
	}

	// @handleYub---------------------------------------------------------------------------------
	@Override
	protected void handleYubMessage(YubMessage yubMessage) {
		// An amount of zero or less is the planet's refusal, and gold is then left as it was.
		if (yubMessage.getAmount() > 0) {
			// Gold drops by amount times price, e.g. 3 at 5 lowers it by 15.
			_gold -= yubMessage.getAmount() * yubMessage.getPrice();
			System.out.println("Bought " + yubMessage.getAmount() + " " + yubMessage.getGoodName() + " for " + yubMessage.getPrice() + " each");
		} else {
			System.out.println("Planet refused to sell " + yubMessage.getGoodName());
		}
		System.out.println("Gold left: " + _gold);
	}

	// @handleSell---------------------------------------------------------------------------------
	@Override
	protected void handleSellMessage(SellMessage sellMessage) {
		System.err.println("We don't handle SELL messages on ships");
	}

	// @handleLles---------------------------------------------------------------------------------
	@Override
	protected void handleLlesMessage(LlesMessage llesMessage) {	
		// A positive amount means the planet bought; selling 4 at 10 adds 40 gold, up to the cap
		// below.
		if (llesMessage.getAmount() > 0) {
			// our gold never wraps past Integer.MAX_VALUE
			_gold = (int) Math.min(_gold + (long) llesMessage.getAmount() * llesMessage.getPrice(), Integer.MAX_VALUE);
			System.out.println("Sold " + llesMessage.getAmount() + " " + llesMessage.getGoodName() + " for " + llesMessage.getPrice() + " each");
		} else {
			System.out.println("Planet refused to buy " + llesMessage.getGoodName());
		}
		System.out.println("Gold left: " + _gold);
	}	
}
