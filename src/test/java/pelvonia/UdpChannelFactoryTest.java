/*
 * Checks how datagrams are routed among the channels that share a local port, over loopback: a
 * channel with no peer binds to its first sender, later unknown senders wait for a new such
 * channel, and replies leave from the shared port. Each test uses ports of its own, because a
 * factory and its socket stay in a static map for each port once used.
 */
package pelvonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;

import braraVo.ByteArrayMessage;

/** The channels of a node's port, over loopback. */
class UdpChannelFactoryTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    void listenerTakesFirstUnknownSenderAndLaterOnesWait() {
        UdpChannel listener = UdpChannelFactory.newUdpChannel(42501);
        UdpChannel fromB = UdpChannelFactory.newUdpChannel(42502, LOOPBACK, 42501);
        fromB.send(new ByteArrayMessage("HELLO B"));
        // recv blocks until the datagram has been routed to the listener.
        assertEquals("HELLO B", listener.recv().toString());
        // The datagram came from B's own port, which B's every channel shares.
        assertEquals(new InetSocketAddress(LOOPBACK, 42502), listener.getRemoteInetSocketAddress());

        UdpChannel fromC = UdpChannelFactory.newUdpChannel(42503, LOOPBACK, 42501);
        fromC.send(new ByteArrayMessage("HELLO C"));
        // HELLO C finds no channel of 42501 that is free, so it waits, while AGAIN B goes to the
        // listener, which now belongs to 42502.
        fromB.send(new ByteArrayMessage("AGAIN B"));
        assertEquals("AGAIN B", listener.recv().toString());
        assertFalse(listener.hasMessage());
        assertNull(listener.nrecv());

        UdpChannel next = UdpChannelFactory.newUdpChannel(42501);
        // Opening a free channel hands it the waiting datagram, so HELLO C is already queued and
        // the channel now belongs to 42503.
        assertEquals("HELLO C", next.recv().toString());
        assertEquals(42503, next.getRemotePort());
        next.send(new ByteArrayMessage("OLLEH C"));
        listener.send(new ByteArrayMessage("OLLEH B"));
        // Replies leave from port 42501, and each one reaches the channel of 42501 on the sender's
        // port.
        assertEquals("OLLEH C", fromC.recv().toString());
        assertEquals("OLLEH B", fromB.recv().toString());
    }

    @Test
    void closeLeavesPortOpenForOtherChannels() {
        UdpChannel listener = UdpChannelFactory.newUdpChannel(42504);
        UdpChannel first = UdpChannelFactory.newUdpChannel(42505, LOOPBACK, 42504);
        first.send(new ByteArrayMessage("BYE"));
        assertEquals("BYE", listener.recv().toString());
        // close only removes first from the routing of 42505; the socket stays open.
        first.close();
        assertTrue(first.hasBeenClosed());

        // A new channel on 42505 shares that socket, and the listener still belongs to 42505, so
        // HELLO reaches it.
        UdpChannel second = UdpChannelFactory.newUdpChannel(42505, LOOPBACK, 42504);
        assertEquals(42505, second.getLocalPort());
        second.send(new ByteArrayMessage("HELLO"));
        assertEquals("HELLO", listener.recv().toString());
        listener.send(new ByteArrayMessage("OLLEH"));
        // At 42505 only second belongs to 42504 now, so it gets the reply.
        assertEquals("OLLEH", second.recv().toString());
        // first no longer gets datagrams once it is closed.
        assertFalse(first.hasMessage());
    }
}
