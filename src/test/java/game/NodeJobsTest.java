/*
 * Drives one to three game.runNode processes through Node, typing commands at their prompts and
 * matching the lines they print. Each test starts its own nodes inside try-with-resources, so the
 * processes are killed even when an assertion fails. Nodes that talk to each other listen on ports
 * that no other test here uses, and the expected texts are matched exactly, including the marks
 * that follow a nick.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The jobs of one to three nodes, each node a game.runNode process typed into at its prompts. */
class NodeJobsTest {
    /**
     * A ship's gold before any trade, as the Gold left lines are expected to show it; held as a
     * long so the sums with prices below can't overflow int.
     */
    private static final long GOLD = Integer.MAX_VALUE;

    @Test
    void selectsPlanetOrShipOrExits() throws Exception {
        try (Node wrong = new Node(); Node planet = new Node(); Node ship = new Node()) {
            // 5 is no menu choice, so the node prints a new prompt, and 0 then ends the process
            // with exit code 0.
            wrong.type("5");
            wrong.expect("Wrong value.");
            wrong.type("0");
            wrong.expect("Finish selection");
            assertEquals(0, wrong.exitCode());
            planet.type("1");
            // run waits for the prompt after NICK, so the whole reply is there before contains
            // checks it.
            assertTrue(planet.run("NICK").contains("No nick set yet"));
            assertEquals(1, planet.lines("Planet selected").size());
            ship.type("2");
            assertTrue(ship.run("NICK").contains("No nick set yet"));
            assertEquals(1, ship.lines("Ship selected").size());
        }
    }

    @Test
    void setsNickOnce() throws Exception {
        try (Node planet = new Node()) {
            planet.type("1");
            // A missing nick and one with "!" are refused; letters, digits, "-" and "_" are
            // accepted, and a second SETNICK is refused even when its nick is valid.
            assertTrue(planet.run("SETNICK").contains("Nick not valid."));
            assertTrue(planet.run("SETNICK bad!nick").contains("Nick not valid."));
            assertTrue(planet.run("SETNICK Hoth-2_b").contains("Nick set to: 'Hoth-2_b'."));
            assertTrue(planet.run("SETNICK Other").contains("Nick already set."));
            assertTrue(planet.run("NICK").contains("Nick is: Hoth-2_b"));
        }
    }

    @Test
    void listensOnOnePort() throws Exception {
        try (Node planet = new Node()) {
            planet.type("1");
            // Order is enforced: LISTEN before SETNICK and CONNECT before LISTEN are both refused.
            assertTrue(planet.run("LISTEN 41301").contains("A nick has to be set first."));
            planet.run("SETNICK Hoth");
            assertTrue(planet.run("CONNECT 127.0.0.1 41302").contains("A port has to be set first."));
            assertTrue(planet.run("LISTEN").contains("Illegal input. Syntax is: 'LISTEN yyyyy'."));
            assertTrue(planet.run("PORT").contains("Not connected."));
            // 70000 is above the largest UDP port, 65535.
            assertTrue(planet.run("LISTEN 70000").contains("70000 is out of range. Port not set."));
            String listen = planet.run("LISTEN 41301");
            assertTrue(listen.contains("Now listening on port: 41301") && listen.contains("Starting receiver..."));
            assertTrue(planet.run("LISTEN 41302").contains("Port has already been set to: 41301."));
            assertTrue(planet.run("PORT").contains("Listening on Port: 41301."));
            assertTrue(planet.run("IP").contains(InetAddress.getLocalHost().getHostAddress()));
        }
    }

    @Test
    void connectsPlanetsAndShip() throws Exception {
        try (Node a = Node.start("1", "A", 41401); Node b = Node.start("1", "B", 41402);
                Node ship = Node.start("2", "S", 41409)) {
            // A datagram of spaces is no message and leaves B greeting the nodes after it.
            try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                socket.send(new DatagramPacket(new byte[] {' ', ' '}, 2, InetAddress.getLoopbackAddress(), 41402));
            }
            // 127.0.0.1.1 has five parts, so it is refused as bad syntax.
            assertTrue(a.run("CONNECT 127.0.0.1.1 41402").contains("Illegal input. Syntax is: 'CONNECT xxx.xxx.xxx.xxx yyyyy'."));
            a.run("CONNECT 127.0.0.1 41402");
            // nickIn keeps the mark that ends the line, so bNick is "B." and aNick "A."; the
            // NEIGHBORS texts below are built with those marks.
            String bNick = Node.nickIn(a.expect("NICK@127.0.0.1:41402 IS: B."));
            // B prints A's address with a leading slash, while A prints B's without one.
            String aNick = Node.nickIn(b.expect("NICK@/127.0.0.1:41401 IS: A."));
            // START takes a host name, here localhost, and docks the ship at B.
            ship.run("START localhost 41402");
            ship.expect("NICK@127.0.0.1:41402 IS: " + bNick);
            // In these lines a ship's nick ends in "!" where a planet's ends in ".".
            String shipNick = Node.nickIn(b.expect("NICK@/127.0.0.1:41409 IS: S!"));
            String neighbors = b.run("NEIGHBORS");
            assertTrue(neighbors.contains(aNick + "=Planet: " + aNick + " over []"), neighbors);
            // The ship's entry is checked only by its key.
            assertTrue(neighbors.contains(shipNick + "="), neighbors);
            assertTrue(a.run("NEIGHBORS").contains(bNick + "=Planet: " + bNick + " over []"));
            // The text is matched exactly as the node prints it.
            assertTrue(ship.run("NEIGHBORS").contains("connectet to: Planet: " + bNick + " over []"));
        }
    }

    @Test
    void presetsConnectLocalUniverse() throws Exception {
        try (Node alderaan = new Node(); Node dagobah = new Node(); Node ship = new Node()) {
            alderaan.type("1");
            // AUTO needs a preset number from 1 to 6.
            assertTrue(alderaan.run("AUTO").contains("Illegal input. Syntax is: 'AUTO 1-6'."));
            String auto = alderaan.run("AUTO 1");
            assertTrue(auto.contains("Nick set to: 'Alderaan'.") && auto.contains("Now listening on port: 2223"));
            dagobah.type("1");
            // Preset 3 is the planet Dagobah on port 2345, and it greets Alderaan on 2223 by
            // itself.
            dagobah.run("AUTO 3");
            String alderaanNick = Node.nickIn(dagobah.expect("NICK@127.0.0.1:2223 IS: Alderaan."));
            alderaan.expect("NICK@/127.0.0.1:2345 IS: Dagobah.");
            ship.type("2");
            // Preset 6 is the ship TomTOm on port 1111, docking at Dagobah.
            ship.run("AUTO 6");
            ship.expect("NICK@127.0.0.1:2345 IS: Dagobah.");
            dagobah.expect("NICK@/127.0.0.1:1111 IS: TomTOm!");
            assertTrue(dagobah.run("NEIGHBORS").contains(alderaanNick));
        }
    }

    @Test
    void shipTravelsToNeighborPlanet() throws Exception {
        try (Node a = Node.start("1", "A", 41901); Node b = Node.start("1", "B", 41902);
                Node ship = Node.start("2", "S", 41909)) {
            b.run("CONNECT 127.0.0.1 41901");
            // Matching only "IS: A." is enough, since each planet has one neighbor here.
            String aNick = Node.nickIn(b.expect("IS: A."));
            String bNick = Node.nickIn(a.expect("IS: B."));
            ship.run("CONNECT 127.0.0.1 41901");
            ship.expect("IS: " + aNick);
            ship.run("TRAVELL Nowhere");
            ship.expect("Unknown Planet 'Nowhere' to travel");
            ship.run("TRAVELL " + bNick);
            // The ship reports A's answer before it greets B.
            ship.expect("GOT EYB " + aNick);
            ship.expect("NICK@127.0.0.1:41902 IS: " + bNick);
            b.expect("NICK@/127.0.0.1:41909 IS: S!");
            // After the ship has left, A's NEIGHBORS output ends with an empty {}.
            assertTrue(a.run("NEIGHBORS").endsWith("{}\n"));
            assertTrue(ship.run("NEIGHBORS").contains("connectet to: Planet: " + bNick));
            // The port difference, 1, is the fare; a refused BUY shows the gold left.
            ship.run("BUY CARBON 0 1");
            // 41902 - 41901 = 1, so the gold shown is 2147483647 - 1 = 2147483646.
            ship.expect("Gold left: " + (GOLD - 1));
        }
    }

    @Test
    void shipTradesWithItsPlanet() throws Exception {
        try (Node planet = Node.start("1", "P", 42001); Node ship = Node.start("2", "S", 42009)) {
            // A planet refuses BUY and SELL at its own prompt.
            assertTrue(planet.run("BUY CARBON 1 1").contains("We are planet. We cannot buy!"));
            assertTrue(planet.run("SELL CARBON 1 1").contains("We are planet. We cannot sell!"));
            ship.run("CONNECT 127.0.0.1 42001");
            ship.expect("IS: P.");
            ship.run("COURSE CARBON");
            // Of the five values on the COURSE line, group 1 is taken as the price the planet
            // sells at and group 2 as the price it buys at, on either side of the # marker.
            Matcher prices = Pattern.compile("CARBON \\[(\\d+), \\d+, #, (\\d+), \\d+\\]")
                    .matcher(ship.expect(" : CARBON ["));
            assertTrue(prices.find());
            int sellPrice = Integer.parseInt(prices.group(1));
            int buyPrice = Integer.parseInt(prices.group(2));

            assertTrue(ship.run("BUY CARBON x 1").contains("Illegal input. Syntax is: 'BUY good amount price'."));
            assertTrue(ship.run("SELL CARBON 1").contains("Illegal input. Syntax is: 'SELL good amount price'."));
            // 2000000000 of CARBON at 2 each costs 4000000000, more than 2147483647, so the
            // command is refused at once.
            assertTrue(ship.run("BUY CARBON 2000000000 2").contains("No money left to buy"));
            // One below the planet's sell price is refused, and the gold is unchanged.
            ship.run("BUY CARBON 2 " + (sellPrice - 1));
            ship.expect("Planet refused to sell CARBON");
            ship.expect("Gold left: " + GOLD);
            ship.run("BUY CARBON 2 " + sellPrice);
            ship.expect("Bought 2 CARBON for " + sellPrice + " each");
            // For example, with sellPrice 40 the gold becomes 2147483647 - 80 = 2147483567.
            ship.expect("Gold left: " + (GOLD - 2L * sellPrice));
            // One above the planet's buy price is refused.
            ship.run("SELL CARBON 2 " + (buyPrice + 1));
            ship.expect("Planet refused to buy CARBON");
            ship.run("SELL CARBON 2 " + buyPrice);
            ship.expect("Sold 2 CARBON for " + buyPrice + " each");
            ship.expect("Gold left: " + (GOLD - 2L * sellPrice + 2L * buyPrice));
        }
    }

    @Test
    void exitsWithGoodbye() throws Exception {
        // Each exit word, lower-case exit included, gets a fresh process because the last one has
        // ended.
        for (String word : new String[] {"EXIT", "QUIT", "exit"}) {
            try (Node ship = new Node()) {
                ship.type("2");
                // FLY is unknown: the reply lists the supported commands, and the exit word as an
                // argument does not end the node.
                String unknown = ship.run("FLY " + word);
                assertTrue(unknown.contains("'FLY' is not a supported command!"), unknown);
                assertTrue(unknown.contains("SETNICK, CONNECT, PEERS, EXPLORE"), unknown);
                ship.type(word);
                ship.expect("Goodbye");
                assertEquals(0, ship.exitCode());
            }
        }
    }
}
