/*
 * Adds to the Channel contract a pending-message check and accessors for the remote and local
 * endpoints; deal messages reach their receiver through this interface's send method.
 */
package pelvonia;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import braraVo.Channel;
import braraVo.Message;

/** A channel which supports sending and receiving of messages. */
public interface UdpChannel extends Channel {
    
    @Override
    void send(final Message msg);

    @Override
    Message recv();
    
    @Override
    Message nrecv();

    boolean hasMessage();

    @Override
    void close();

    @Override
    boolean hasBeenClosed();

    InetAddress getRemoteAddress();

    int getRemotePort();

    int getLocalPort();
    
    InetSocketAddress getRemoteInetSocketAddress();
}
