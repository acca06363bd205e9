package game;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import pelvonia.UdpChannel;

/**
 * This is the type used to save the aquired knowledge about a planet.
 * The reveived information gets stored in a hash map with the Planet name as key.
 * Stored resources expire after 30 seconds.
 */
public class ExternalPlanet {

    /**
     * Identifies the planet in GameNode._knownNodes, which is keyed by planet name.
     */
    private final String _name;
    /**
     * Replaced wholesale by setPath, so the list given there is kept, not copied.
     */
    private LinkedList<String> _path = new LinkedList<String>();  //bottommost is last hop, topmost is its neighbor, and so on..
    private final UdpChannel _channel;
    private ArrayList<ExternalResource> _resources = new ArrayList<ExternalResource>();
    private boolean _waitingFoorSDOOG = false; //stores if the router already waits for a sdoog for this goods
    /**
     * Epoch millis of the last setResources call; 0 until then, so toOld is true and getResources
     * returns null before any resources are stored.
     */
    private long _age = 0L;

    public ExternalPlanet(String planetName, UdpChannel udpChannel) {
        _name = planetName;
        _channel = udpChannel;
    }

    /**
     * @return the _name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param path the _path to set
     */
    public void setPath(LinkedList<String> path) {
        _path = path;
    }

    /**
     * @return the _channel
     */
    public UdpChannel getChannel() {
        return _channel;
    }

    /**
     * @return the _resources, or null if they are outdated
     */
    public ArrayList<ExternalResource> getResources() {
        // Callers must handle null: it means no data yet or data older than 30 seconds, not an
        // empty list.
        if (!this.toOld()) {
            return _resources;
        } else {
            return null;
        }
    }

    /**
     * @param resources the _resources to set
     */
    public void setResources(ArrayList<ExternalResource> resources) {
        // Stamping the time here restarts the 30 second window on every update, even if the list
        // is unchanged.
        _age = new Date().getTime();
        _resources = resources;
    }

    public boolean toOld() {
        // Strictly greater than 30000 ms, so data exactly 30 s old still counts as fresh.
        if ((new Date().getTime()) - _age > 30000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the _path
     */
    public LinkedList<String> getPath() {
        return _path;
    }

    /**
     * Marks that a GOODS query for this planet is pending, so callers can avoid sending a
     * duplicate request.
     */
    public void setToWaitingForSDOOG() {
        _waitingFoorSDOOG = true;
    }

    public void setNotWaitingForSDOOG() {
        _waitingFoorSDOOG = false;
    }

    public boolean isWaitingForSDOOG() {
        return _waitingFoorSDOOG;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Planet: ")
                .append(_name)
                .append(" over ")
                .append(_path);
        return buffer.toString();
    }
}
