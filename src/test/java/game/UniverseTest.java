/*
 * Starts five planets and two ships once for all the tests and links them into the chain P1-P2-P3
 * with P4 and P5 off P3, with S1 docked at P1 and S2 at P3. The tests then send EXPLORE, UNIVERSE,
 * COURSE and GOODS and match the paths and lists the nodes print. The node lists, the nicks and
 * the set of explored nodes are static and shared, so a test may find a node already explored by
 * another and must not depend on test order.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Five planets P1-P2-P3, P3-P4 and P3-P5, ship S1 docked at P1 and ship S2 at P3, each a
 * game.runNode process.
 */
class UniverseTest {
    /** A ship's list of goods: its planet's own at TTL 9, those from farther planets lower. */
    private static final String GOODS = "\\[([A-Z]+ \\d, )*[A-Z]+ \\d\\]";
    /**
     * Planet i sits at index i - 1 and listens on 42100 + i.
     */
    private static final List<Node> _planets = new ArrayList<>();
    /**
     * Nicks as nickIn returns them, with their trailing period, indexed like _planets.
     */
    private static final List<String> _nicks = new ArrayList<>();
    /**
     * Nodes already sent EXPLORE, kept across tests.
     */
    private static final Set<Node> _explored = new HashSet<>();
    private static Node _s1;
    private static Node _s2;

    @BeforeAll
    static void connectUniverse() throws Exception {
        for (int i = 1; i <= 5; i++) {
            _planets.add(Node.start("1", "P" + i, 42100 + i));
        }
        _s1 = Node.start("2", "S1", 42111);
        _s2 = Node.start("2", "S2", 42112);
        // Each pair {from, to} makes planet from CONNECT to the port of planet to.
        int[][] links = {{2, 1}, {3, 2}, {4, 3}, {5, 3}};
        for (int[] link : links) {
            planet(link[0]).run("CONNECT 127.0.0.1 " + (42100 + link[1]));
        }
        _s1.run("CONNECT 127.0.0.1 42101");
        _s2.run("CONNECT 127.0.0.1 42103");
        // Each link shows an IS line on both of its planets.
        for (int[] link : links) {
            planet(link[0]).expect("IS: P" + link[1] + ".");
            planet(link[1]).expect("IS: P" + link[0] + ".");
        }
        // For planet i, a neighbor that has already printed its greeting: P1 is seen by P2, P2 by
        // P3, P3 by P4, and P4 and P5 by P3.
        int[] seenBy = {2, 3, 4, 3, 3};
        for (int i = 1; i <= 5; i++) {
            _nicks.add(Node.nickIn(planet(seenBy[i - 1]).expect("IS: P" + i + ".")));
        }
        // Each ship sees the nick of the planet it docked at.
        _s1.expect("IS: " + nick(1));
        _s2.expect("IS: " + nick(3));
    }

    @AfterAll
    static void endUniverse() {
        _planets.forEach(Node::close);
        _s1.close();
        _s2.close();
    }

    private static Node planet(int i) {
        return _planets.get(i - 1);
    }

    private static String nick(int i) {
        return _nicks.get(i - 1);
    }

    /** Explores once from the node and returns its UNIVERSE when it lists that many planets. */
    private static String universe(Node node, int planets) throws InterruptedException {
        // add returns false for a node explored before, so EXPLORE is sent at most once per node.
        if (_explored.add(node)) {
            node.run("EXPLORE");
        }
        long deadline = System.currentTimeMillis() + Node.DEADLINE_MS;
        while (System.currentTimeMillis() < deadline) {
            String universe = node.run("UNIVERSE");
            // With limit -1 split keeps trailing empty pieces, so pieces - 1 counts the
            // occurrences: "x Planet: Planet: a Planet: Planet: b" splits into 3 pieces, which
            // makes 2 planets.
            if (universe.split("Planet: Planet: ", -1).length - 1 == planets) {
                return universe;
            }
            // Polls once a second until the answers have spread or DEADLINE_MS has passed.
            Thread.sleep(1000);
        }
        fail("universe not explored");
        // fail throws, so this return is never reached.
        return null;
    }

    private static String over(int planet, int... path) {
        List<String> hops = new ArrayList<>();
        for (int hop : path) {
            hops.add(nick(hop));
        }
        // For example, over(4, 2, 3) gives "Planet: Planet: P4. over [P2., P3.]" followed by a
        // newline.
        return "Planet: Planet: " + nick(planet) + " over " + hops + "\n";
    }

    @Test
    void exploresFromPlanet() throws Exception {
        // From P1 the other four planets are listed, each with the planets in between; P1 itself
        // is not.
        String universe = universe(planet(1), 4);
        assertTrue(universe.contains(over(2)), universe);
        assertTrue(universe.contains(over(3, 2)), universe);
        assertTrue(universe.contains(over(4, 2, 3)), universe);
        assertTrue(universe.contains(over(5, 2, 3)), universe);
    }

    @Test
    void exploresFromShip() throws Exception {
        // The ship lists all five planets, its own P1 with an empty path.
        String universe = universe(_s1, 5);
        assertTrue(universe.contains(over(1)), universe);
        assertTrue(universe.contains(over(2, 1)), universe);
        assertTrue(universe.contains(over(3, 1, 2)), universe);
        assertTrue(universe.contains(over(4, 1, 2, 3)), universe);
        assertTrue(universe.contains(over(5, 1, 2, 3)), universe);
    }

    @Test
    void shipGetsCourseOfEveryPlanet() throws Exception {
        universe(_s1, 5);
        assertTrue(_s1.run("COURSE").contains("Illegal input. Syntax is: 'COURSE good'."));
        _s1.run("COURSE CARBON");
        _s1.run("COURSE NOTHING");
        // Waits for five answers to each COURSE, one from each planet.
        _s1.expect(" : CARBON [", 5);
        _s1.expect(" : NOTHING [", 5);
        for (int i = 1; i <= 5; i++) {
            // NOTHING is no good: each planet answers [_, #, _], exactly once.
            assertEquals(1, _s1.lines(nick(i) + " : NOTHING [_, #, _]").size(), nick(i));
            String carbon = _s1.lines(nick(i) + " : CARBON [").get(0);
            assertTrue(carbon.matches(".*CARBON \\[\\d+, \\d+, #, \\d+, \\d+\\]"), carbon);
        }
    }

    @Test
    void shipGetsGoodsOfItsPlanetAndNeighbors() throws Exception {
        _s2.run("GOODS");
        // "CARBON 9" marks a good of S2's own planet P3 at TTL 9.
        String goods = _s2.expect("CARBON 9");
        assertTrue(goods.matches(GOODS), goods);
        // P3 still handles messages: a second GOODS is answered too.
        int answers = _s2.lines("CARBON 9").size();
        _s2.run("GOODS");
        goods = _s2.expect("CARBON 9", answers + 1);
        assertTrue(goods.matches(GOODS), goods);
    }
}
