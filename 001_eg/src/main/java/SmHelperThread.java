/*
 * Tries one TCP connection to the given host and port on its own thread, which the constructor
 * starts at once. b_status becomes true only if the socket opens, and the socket is then closed
 * straight away. b_done becomes true once the attempt ends either way, so a caller polls b_done
 * and then reads b_status.
 */
import java.net.Socket;

public class SmHelperThread extends Thread {

    private String s_hostIp;
    private int i_portNo;
    private Socket sd;
    private int i_timeOut;
    public volatile boolean b_done = false;
    public boolean b_status = false;

    public SmHelperThread(String hostIp, int portNo, int timeout)
    {
        s_hostIp = hostIp;
        i_portNo = portNo;
        i_timeOut = timeout;
        start();
    }

    public void run()
    {
        sd = null;
        try {
            sd = new Socket(s_hostIp, i_portNo);
            sd.setSoTimeout(i_timeOut);
        }catch(Exception e){
            b_done = true;
            return;	
        }
        if (sd != null) {
            b_status = true;
            cleanup();
        }
        b_done = true;
    }

    private void cleanup()
    {
        if (sd == null) return;
        try {
            sd.close();
            sd = null;
        }catch(Exception ee)
        {
        }
    }
}
