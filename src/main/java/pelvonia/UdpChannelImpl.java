/*
 * Queues each datagram from one peer as a text message and sends through the factory's shared
 * socket. The factory's receiver thread hands datagrams in through receive, and callers take them
 * with the blocking recv or the non-blocking nrecv. A channel made with no peer adopts the sender
 * of its first datagram, and the factory then routes that sender's later datagrams here by
 * comparing with getRemoteInetSocketAddress. Closing marks the channel and takes it out of the
 * factory's routing, while the port's socket stays open for the other channels.
 */
package pelvonia;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import braraVo.ByteArrayMessage;
import braraVo.Message;

/** A UdpChannel on a local port that it shares with the other channels of its UdpChannelFactory. */
class UdpChannelImpl implements UdpChannel {

    private final UdpChannelFactory _factory;

    /** The peer; null until the first datagram of a channel made for no peer. */
    private volatile InetSocketAddress _remote;

    /**
     * Filled by receive on the receiver thread and drained by recv and nrecv; its capacity is
     * Integer.MAX_VALUE, so add does not block the receiver.
     */
    private final LinkedBlockingQueue<Message> _messages = new LinkedBlockingQueue<>();

    /**
     * Only reported by hasBeenClosed; messages already queued can still be read after close.
     */
    private volatile boolean _closed = false;

    UdpChannelImpl(final UdpChannelFactory factory, final InetSocketAddress remote) {
        _factory = factory;
        _remote = remote;
    }

    /** Takes a datagram of the peer, or of the sender that becomes the peer. */
    void receive(final DatagramPacket packet) {
        // In the shown code receive is called only from the factory's synchronized deliver, so
        // only one datagram at a time can see the null and set the peer.
        if (_remote == null) {
            _remote = (InetSocketAddress) packet.getSocketAddress();
        }
        // Decodes only the received bytes, from offset over length, because the receive buffer is
        // 65535 bytes long.
        _messages.add(new ByteArrayMessage(new String(packet.getData(), packet.getOffset(),
                packet.getLength(), StandardCharsets.UTF_8)));
    }

    @Override
    public void send(final Message msg) {
        try {
            // The datagram leaves from the factory's one socket, so the peer sees the port's
            // number as the source, whichever channel sent it.
            _factory.send(msg.getData(), msg.getLength(), _remote);
        } catch (IOException e) {
            // A failed send is only logged; the caller gets no error.
            System.err.println("UDP send to " + _remote + " failed: " + e);
        }
    }

    @Override
    public Message recv() {
        try {
            // Blocks until the receiver thread has queued a message.
            return _messages.take();
        } catch (InterruptedException e) {
            // An interrupt yields null instead of a message, so callers of recv must handle null.
            return null;
        }
    }

    @Override
    public Message nrecv() {
        // Returns null at once when nothing is queued.
        return _messages.poll();
    }

    @Override
    public boolean hasMessage() {
        return !_messages.isEmpty();
    }

    @Override
    public void close() {
        _closed = true;
        // From now on, datagrams from this peer go to the oldest channel of the port that has no
        // peer, or wait until such a channel opens.
        _factory.remove(this);
    }

    @Override
    public boolean hasBeenClosed() {
        return _closed;
    }

    @Override
    public InetAddress getRemoteAddress() {
        return _remote == null ? null : _remote.getAddress();
    }

    @Override
    public int getRemotePort() {
        // -1 marks a channel that has no peer yet.
        return _remote == null ? -1 : _remote.getPort();
    }

    @Override
    public int getLocalPort() {
        return _factory.getLocalPort();
    }

    @Override
    public InetSocketAddress getRemoteInetSocketAddress() {
        return _remote;
    }
}
