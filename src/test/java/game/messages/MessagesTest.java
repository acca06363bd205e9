/*
 * Parses the text of several message kinds, checking how they split at "#" and how goods lose TTL.
 * A real channel pair on loopback then carries a COST message to show how spaces and percent signs
 * are encoded on sending and decoded on parsing.
 */
package game.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import game.ExternalPlanet;
import game.ReceiverHandler;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import pelvonia.UdpChannel;
import pelvonia.UdpChannelFactory;

/** The text formats of the messages. */
class MessagesTest {

    @Test
    void goodsAndSdoogDecrementTtlAndDropExpired() {
        // Each good carries its TTL after the dot, and parsing lowers it by one: in GOODS, GOLD.5
        // becomes GOLD 4 while WATER.1 falls to 0 and is dropped.
        GoodsMessage goods = new GoodsMessage("GOODS P1 # GOLD.5 WATER.1".split(" "), null);
        assertEquals("P1", goods.getSrcName());
        assertEquals("[GOLD 4]", goods.getReceivedGoods().toString());
        // In SDOOG, GOLD.1 falls to 0 and is kept, while WATER.0 is dropped.
        SdoogMessage sdoog = new SdoogMessage("SDOOG P1 # GOLD.1 WATER.0".split(" "), null);
        assertEquals("[GOLD 0]", sdoog.getReceivedGoods().toString());
    }

    @Test
    void sreepCostAndTsocSplitTheirSections() {
        // Sections split at "#", and the trailing space adds no empty entry.
        SreepMessage sreep = new SreepMessage("SREEP P3 P2 # P1 S # P2 P4 P5 ", null);
        assertEquals("[P3, P2]", sreep.getPathOne().toString());
        assertEquals("[P1, S]", sreep.getPathTwo().toString());
        assertEquals("[P2, P4, P5]", sreep.getPeers().toString());

        CostMessage cost = new CostMessage("COST S P1 # P2 P3 # GOLD ", null);
        assertEquals("[S, P1]", cost.getPathOne().toString());
        assertEquals("[P2, P3]", cost.getPathTwo().toString());
        assertEquals("GOLD", cost.getGood());

        TsocMessage tsoc = new TsocMessage("TSOC P3 # P2 S # GOLD # 10 5 # _ ", null);
        assertEquals("[P3]", tsoc.getPathOne().toString());
        assertEquals("[P2, S]", tsoc.getPathTwo().toString());
        assertEquals("GOLD", tsoc.getGood());
        // The deal values keep the "#" marker as an element of their own.
        assertEquals("[10, 5, #, _]", tsoc.getDealValues().toString());
    }

    @Test
    void encodesSpaceAndPercentAndDecodesThem() throws Exception {
        // A channel with no peer on 42602 takes the first datagram that comes from 42601.
        UdpChannel listener = UdpChannelFactory.newUdpChannel(42602);
        ExternalPlanet planet = new ExternalPlanet("P 1",
                UdpChannelFactory.newUdpChannel(42601, InetAddress.getByName("127.0.0.1"), 42602));
        CostMessage.sendMessage(planet, "S%1", "GO LD");
        String text = listener.recv().toString();
        // Space becomes %20 and % becomes %25, so S%1 is sent as S%251 and P 1 as P%201.
        assertEquals("COST S%251 # P%201 # GO%20LD", text);

        CostMessage cost = new CostMessage(text, listener);
        assertEquals("[S%1]", cost.getPathOne().toString());
        assertEquals("[P 1]", cost.getPathTwo().toString());
        assertEquals("GO LD", cost.getGood());
        // decode applies once: %2520 gives %20, not a space.
        assertEquals("%20", ReceiverHandler.decode("%2520"));
    }
}
