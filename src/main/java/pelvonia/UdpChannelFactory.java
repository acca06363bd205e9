package pelvonia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Makes UdpChannels. All channels of one local port share that port's one
 * socket, so the datagrams they send come from that port; a receiver thread
 * per port hands each datagram to the channel of its sender.
 */
public class UdpChannelFactory {

    /** The factory of each local port in use. */
    private static final HashMap<Integer, UdpChannelFactory> _factories = new HashMap<>();

    /**
     * Shared by every channel of this port; only the receiver thread reads from it.
     */
    private final DatagramSocket _socket;

    /** The open channels of this port, oldest first. */
    private final LinkedList<UdpChannelImpl> _channels = new LinkedList<>();

    /** Datagrams of senders that no open channel belongs to yet. */
    private final LinkedList<DatagramPacket> _waiting = new LinkedList<>();

    private UdpChannelFactory(final int localPort) throws IOException {
        _socket = new DatagramSocket(localPort);
        final Thread receiver = new Thread("udp " + localPort) {
            @Override
            public void run() {
                while (true) {
                    // A fresh buffer for each datagram, because a packet may stay in _waiting and
                    // reuse would overwrite it. 65535 bytes holds any UDP payload.
                    final DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
                    try {
                        _socket.receive(packet);
                    } catch (IOException e) {
                        System.err.println("UDP receive on port " + localPort + " failed: " + e);
                        // The thread ends at the first receive failure and nothing restarts it.
                        return;
                    }
                    deliver(packet);
                }
            }
        };
        // A daemon, so a thread blocked in receive never keeps the JVM alive.
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Returns a channel on the local port that belongs to no peer yet: the
     * first datagram of a sender that no open channel of this port belongs to
     * goes to it, and from then on it belongs to that sender.
     */
    public static UdpChannel newUdpChannel(final int localPort) {
        return forPort(localPort).open(null);
    }

    /**
     * Returns a channel on the local port that belongs to the given peer.
     */
    public static UdpChannel newUdpChannel(final int localPort, final InetAddress address, final int port) {
        return forPort(localPort).open(new InetSocketAddress(address, port));
    }

    /**
     * Synchronized on the class, so two callers cannot both bind one port. A port bound elsewhere
     * throws UncheckedIOException.
     */
    private static synchronized UdpChannelFactory forPort(final int localPort) {
        UdpChannelFactory factory = _factories.get(localPort);
        if (factory == null) {
            try {
                factory = new UdpChannelFactory(localPort);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Factories are never removed, so the port stays bound for the life of the process,
            // even after all its channels close.
            _factories.put(localPort, factory);
        }
        return factory;
    }

    private synchronized UdpChannelImpl open(final InetSocketAddress remote) {
        final UdpChannelImpl channel = new UdpChannelImpl(this, remote);
        _channels.add(channel);
        // Datagrams that waited may belong to the new channel.
        final ArrayList<DatagramPacket> waiting = new ArrayList<>(_waiting);
        _waiting.clear();
        for (DatagramPacket packet : waiting) {
            deliver(packet);
        }
        return channel;
    }

    /**
     * Hands the datagram to the channel of its sender, else to the oldest
     * channel that belongs to no peer yet, else keeps it waiting.
     */
    private synchronized void deliver(final DatagramPacket packet) {
        UdpChannelImpl listener = null;
        for (UdpChannelImpl channel : _channels) {
            // A sender's own channel wins over any listener, even an older one.
            if (packet.getSocketAddress().equals(channel.getRemoteInetSocketAddress())) {
                channel.receive(packet);
                return;
            }
            // Once a listener takes a packet it belongs to that sender, so one datagram claims at
            // most one listener.
            if (listener == null && channel.getRemoteInetSocketAddress() == null) {
                listener = channel;
            }
        }
        if (listener == null) {
            // Rechecked by the next open on this port.
            _waiting.add(packet);
        } else {
            listener.receive(packet);
        }
    }

    synchronized void remove(final UdpChannelImpl channel) {
        _channels.remove(channel);
    }

    /**
     * Every channel sends through this socket, so a peer sees this port as the source of all of
     * them.
     */
    void send(final byte[] data, final int length, final InetSocketAddress remote) throws IOException {
        _socket.send(new DatagramPacket(data, length, remote));
    }

    int getLocalPort() {
        return _socket.getLocalPort();
    }
}
