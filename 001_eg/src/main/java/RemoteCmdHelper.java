/**
 * Passes host, server, port and credentials unchanged to TestGeneric's constructor.
 */
public class RemoteCmdHelper extends TestGeneric {
    
    public RemoteCmdHelper(String host, String server, int port, String userName, String password) {
        super(host, server, port, userName, password);
    }
}
