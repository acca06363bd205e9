/*
 * Runs a text console for one game node. startNode reads commands from standard input, checks the
 * first word against the _commandList enum, and dispatches to a private handler here or to an
 * abstract one that a subclass supplies. Setup must happen in order. SETNICK stores the name once,
 * then LISTEN fixes the local port once and starts a ReceiverHandler bound to this node. Only
 * after both can CONNECT send a HelloMessage. The _knownNodes planet table is read by UNIVERSE and
 * COURSE, and createHash derives an 8-digit hex identifier from the local address and port.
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

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This abstract class represents one game node. The concrete implementations
 * specify the behavior of the node. 
 * 
 */
public abstract class GameNode {
    /**
     * -1 means no port has been set yet; setListenPort assigns it only once, and connect and
     * showPort test for this marker.
     */
    protected int _localPort = -1;
    /**
     * Passed as the sender name in outgoing messages; this class never assigns it, unlike
     * _nodeName, which setNick fills.
     */
    protected String _nick=null;
    private String _nodeName=null;
    /**
     * Created only once, by setListenPort, after the port is valid; it stays null until then.
     */
    protected ReceiverHandler receiverHandler;
    /**
     * Each GameNode instance keeps its own planet table, keyed by planet name.
     */
    protected final HashMap<String,ExternalPlanet> _knownNodes=new HashMap<String,ExternalPlanet>();

    public void startNode()
    {
        // nextLine throws NoSuchElementException when standard input ends, which escapes the loop
        // rather than reaching the goodbye path.
        Scanner in = new Scanner(System.in);
        String input;

        while (true) {
            System.out.print("command: ");
            input = in.nextLine();
            //used to test if the command is supported, enlarge if you add one
            try {
                // valueOf is case-sensitive and throws IllegalArgumentException for an unknown
                // word. An empty line splits into one empty token and is rejected the same way.
                _commandList.valueOf(input.split(" ")[0]);
            } catch (IllegalArgumentException iae) {
                System.out.println("'"+input.split(" ")[0]+"' is not a supported command!");
                System.out.println("The supported commands are:");
                for (_commandList command : _commandList.values()) {
                    System.out.print(command+ ", ");
                }
                System.out.println();
                // Replacing the line with NOP lets the second valueOf below succeed. NOP has no
                // switch case, so a rejected line does nothing further.
                input="NOP";
            }

            // This compares the whole line, so only a bare word exits. For example, "EXIT now"
            // passes validation but matches no case and is ignored.
            if (input.equals("EXIT") || input.equals("exit") || input.equals("QUIT")) {
                break;
            }

            _commandList inputCommand=_commandList.valueOf(input.split(" ")[0]);

            switch (inputCommand) {
                case SETNICK:
                    setNick(input);
                    break;
                case CONNECT:
                case START:
                    connect(input);
                    break;
                case PEERS:
                case EXPLORE:
                    explore(input);
                    break;
                case UNIVERSE:
                    showUniverse(input);
                    break;
                case NICK:
                    showNick(input);
                    break;
                case IP:
                    showIp(input);
                    break;
                case PORT:
                    showPort(input);
                    break;
                case LISTEN:
                    setListenPort(input);
                    break;
                case AUTO:
                    autoconfig(input);
                    break;
                case NEIGHBORS:
                    showNeighbors(input);
                    break;
                case TRAVELL:
                    travel(input);
                    break;
                case BUY:
                    buy(input);
                    break;
                case SELL:
                    sell(input);
                    break;
                case GOODS:
                    goods(input);
                    break;
                case COURSE:
                    course(input);
            }
        }
        System.out.println("Goodbye");
        // Ends the whole JVM, including any receiver thread that LISTEN started.
        System.exit(0);
    }

    private void course(String input) {
        //handle input
        String[] inputArray=input.split(" ");
        if(inputArray.length < 2)
        {
            System.out.println("Illegal input. Syntax is: 'COURSE good'.");
            return;
        }
        String good=inputArray[1];

        // ask every known planet for the cost of the good
        for(ExternalPlanet planet: _knownNodes.values()) {
            CostMessage.sendMessage(planet, _nick, good);
        }
    }

    // interface methods
    protected abstract void goods(String input);
    
    protected abstract void sell(String input);
    
    protected abstract void buy(String input);
    
    protected abstract void travel(String input);

    private void setNick(String input) {
        String[] inputArray=input.split(" ");
        // The nick is write-once: after the first valid SETNICK, later calls only print a refusal.
        if(_nodeName==null)
        {
            // An empty name cannot match because of '+'; a missing argument is not valid either.
            if(inputArray.length > 1 && inputArray[1].matches("[a-zA-Z0-9\\-_]+"))
            {
                _nodeName=inputArray[1];
                System.out.println("Nick set to: '"+_nodeName+"'.");
            }
            else
            {
                System.out.println("Nick not valid. Validation rule is: '[a-zA-Z0-9\\-_]+'.");
            }
        }
        else
        {
            System.out.println("Nick already set. The nick can't be changed.");
        }
    }

    private void connect(String input) {

        String[] inputArray=input.split(" ");

        // The nick is checked before the port, so with neither set only the nick message appears.
        if(_nodeName==null)
        {
            System.out.println("A nick has to be set first. use 'SETNICK'.");
            return;
        }
        if(_localPort==-1)
        {
            System.out.println("A port has to be set first. use 'LISTEN'.");
            return;
        }

        /*
         * This code validates the IP and the port.
         */
        int port=-1;
        String ip=null;
        // Any token count other than three leaves port at -1 and ip at null, which falls through
        // to the syntax message.
        if(inputArray.length==3)
        {
            try {
                ip=inputArray[1];
                if(!ip.matches("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."
                        + "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."
                        + "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\."
                        + "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$") && !ip.equals("localhost"))
                {
                    ip=null;
                }

                port=Integer.parseInt(inputArray[2]);
                if(port < 0 || port > 65535)
                {
                    port=-1;
                }
            } catch (NumberFormatException nfe) {
                port=-1;
            }
        }

        if(port==-1 || ip == null)
        {
            System.out.println("Illegal input. Syntax is: 'CONNECT xxx.xxx.xxx.xxx yyyyy'.");
            return;
        }
        else
        {
            HelloMessage.sendMessage(ip, port,_localPort,_nick,receiverHandler);
        }
    }

    protected abstract void explore(String input);

    private void showUniverse(String input) {
        for(ExternalPlanet planet: _knownNodes.values())
        {
            System.out.println("Planet: "+ planet.toString() );
        }
    }

    private void showNick(String input) {
        if(_nodeName==null)
        {
            System.out.println("No nick set yet");
        }
        else
        {
            System.out.println("Nick is: "+ _nodeName);
        }
    }

    private void showIp(String input) {
        try {
            System.out.println(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            System.out.println("Unknown yet");
        }
    }

    private void showPort(String input) {
        if(_localPort!=-1)
        {
            System.out.println("Listening on Port: "+_localPort+".");
        }
        else
        {
            System.out.println("Not connected.");
        }
    }

    private void setListenPort(String input) {
        String[] inputArray=input.split(" ");

        if(_nodeName==null)
        {
            System.out.println("A nick has to be set first. use 'SETNICK'.");
            return;
        }
        // Port range 0–65535 is accepted. For example, "LISTEN 70000" parses, fails the range
        // check, and resets the port to -1 so LISTEN can be tried again.
        if(_localPort==-1)
        {
            if(inputArray.length < 2)
            {
                System.out.println("Illegal input. Syntax is: 'LISTEN yyyyy'.");
                return;
            }
            try{
                _localPort=Integer.parseInt(inputArray[1]);
                if(_localPort < 0 || _localPort > 65535)
                {
                    _localPort=-1;
                    System.out.println(inputArray[1]+" is out of range. Port not set.");
                    return;
                }
                else
                {
                    System.out.println("Now listening on port: "+_localPort);
                }
            } catch (NumberFormatException nfe) {
                System.out.println(inputArray[1]+" is not a number.");
                return;
            }
        }
        else
        {
            System.out.println("Port has already been set to: "+_localPort+". The port can't be changed." );
        }
        // This block runs whenever no receiver exists yet, even when the port was already set. It
        // is skipped on every early return above, so an invalid port never starts a receiver.
        if(receiverHandler==null)
        {
            //let the subclass create the nick
            updateNick();

            System.out.println("Starting receiver...");
            receiverHandler=new ReceiverHandler(_localPort,this);
            receiverHandler.start();
        }
    }

    protected abstract void updateNick();

    /**
     * Preset setups for local test runs.
     */
    private void autoconfig(String input) {
        String[] inputArray=input.split(" ");
        if(inputArray.length < 2)
        {
            System.out.println("Illegal input. Syntax is: 'AUTO 1-6'.");
            return;
        }
        if(inputArray[1].equals("1"))
        {
            // The fabricated lines go through the same parsers. setListenPort reads only the
            // second token, so the "SETPORT" word is never checked.
            setNick("SETNICK Alderaan");
            setListenPort("SETPORT 2223");
        }
        else if(inputArray[1].equals("2"))
        {
            setNick("SETNICK Tatooin");
            setListenPort("SETPORT 2234");
        }
        else if(inputArray[1].equals("3"))
        {
            setNick("SETNICK Dagobah");
            setListenPort("SETPORT 2345");
            // Waits two seconds after the receiver is started before sending hellos; an
            // interruption is only logged and the connects still run.
            try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GameNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            connect("CONNECT localhost 2223");
        }
        else if(inputArray[1].equals("4"))
        {
            setNick("SETNICK Hoth");
            setListenPort("SETPORT 3334");
            try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GameNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            connect("CONNECT localhost 2223");
            connect("CONNECT localhost 2234");
        }
        else if(inputArray[1].equals("5"))
        {
            setNick("SETNICK Coruscant");
            setListenPort("SETPORT 3344");
            try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GameNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            connect("CONNECT localhost 2345");
        }
            else if(inputArray[1].equals("6"))
        {
            setNick("SETNICK TomTOm");
            setListenPort("SETPORT 1111");
            try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(GameNode.class.getName()).log(Level.SEVERE, null, ex);
                }
            // START maps to the same connect path as CONNECT, so this behaves like the other
            // presets. Any unlisted option number does nothing.
            connect("START localhost 2345");
        }
    }
    
    protected String getNodeName()
    {
        return _nodeName;
    }

    protected abstract void showNeighbors(String input);

    protected String createHash()
    {
        String prefix="";
        // prefix is assigned before hashing, so a missing SHA1 provider returns the readable
        // "ip:port" string instead of a hash.
        try {
            //concatinate IP and port and hash
            prefix=InetAddress.getLocalHost().getHostAddress()+":"+_localPort;
            // The SHA-1 digest is 20 bytes; only the first 4 are used, giving an 8-character ID.
            MessageDigest md=MessageDigest.getInstance("SHA1");
            md.update(prefix.getBytes());
            byte[] output=md.digest();
            // If getLocalHost fails, prefix is never assigned and the catch returns its initial
            // value.
            return bytesTo8Hex(output);
        } catch (UnknownHostException | NoSuchAlgorithmException e) {
            return prefix;
        }
    }

    /**
     * Requires a digest of at least 4 bytes, or indexing throws ArrayIndexOutOfBoundsException.
     */
    private static String bytesTo8Hex(byte[] digest) {
        char[]hexDigit={'0','1','2','3','4','5','6','7',
                '8','9','A','B','C','D','E','F'};
        StringBuffer buf=new StringBuffer();
        for(int j=0;j<4;j++)
        {
            // Java bytes are signed, so the shift fills the upper bits with ones, and the 0x0f
            // mask then keeps only the high nibble. Tracing byte 0xA7 (-89): -89>>4 is 0xFFFFFFFA,
            // masked to 0xA, giving 'A'; -89&0x0f is 7, giving "A7".
            buf.append(hexDigit[digest[j]>>4&0x0f]);
            buf.append(hexDigit[digest[j]&0x0f]);
        }
        return buf.toString();
    }
    
    // message handlers
    protected abstract void handleHelloMessage(HelloMessage msg);

    protected abstract void handleOllehMessage(OllehMessage msg);

    protected abstract void handlePeersMessage(PeersMessage msg);

    protected abstract void handleByeMessage(ByeMessage msg);

    protected abstract void handleEybMessage(EybMessage msg);

    protected abstract void handleSreepMessage(SreepMessage msg);

    protected abstract void handleWhoisMessage(WhoisMessage msg);
    
    protected abstract void handleSiohwMessage(SiohwMessage msg);
    
    protected abstract void handleCostMessage(CostMessage msg);
    
    protected abstract void handleTsocMessage(TsocMessage msg);
    
    protected abstract void handleGoodsMessage(GoodsMessage msg);
    
    protected abstract void handleSdoogMessage(SdoogMessage msg);
    
    protected abstract void handleBuyMessage(BuyMessage msg);

    protected abstract void handleYubMessage(YubMessage msg);

    protected abstract void handleSellMessage(SellMessage msg);

    protected abstract void handleLlesMessage(LlesMessage msg);

     //enum for commandinput
    public enum _commandList{
        SETNICK,
        CONNECT,
        PEERS,
        EXPLORE,
        UNIVERSE,
        EXIT,
        QUIT,
        NICK,
        IP,
        PORT,
        LISTEN,
        NOP,
        exit,
        AUTO,
        NEIGHBORS,
        START,
        /**
         * The spelling TRAVELL is the word a user must type to reach travel().
         */
        TRAVELL,
        BUY,
        SELL,
        GOODS,
        COURSE
    }
}
