package braraVo;

/**
 * A channel which supports sending and receiving of messages.
 */
public interface Channel {
    /**
     * Send a message to the other end.
     * @param msg the message to send
     */
    void send(Message msg);

    /**
     * Receives a message.
     */
    Message recv();

    /**
     * Non-blocking version of the recv() method.
     */
    Message nrecv();

    /**
     * Closes the channel.
     */
    void close();

    /**
     * Returns true, if the channel is closed.
     * @return true, if the channel is closed; false otherwise
     */
    boolean hasBeenClosed();
}
