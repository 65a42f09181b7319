/*
 * Makes one TCP connection attempt on its own thread; the constructor starts it. run opens the
 * socket, then checkIcaAvail reads the banner and sets icaAvailability. After that run sets status
 * and finally done, the volatile flag that pollers wait on. A failed connect sets done while
 * status stays false.
 */
import java.io.InputStream;
import java.net.Socket;

public class IcaHelperThread extends Thread
{
    String hostIp;
    int portNo;
    private Socket sd;
    private InputStream ins;
    /**
     * Read timeout in milliseconds, applied with setSoTimeout once the socket is connected.
     */
    private int timeOut;

    /**
     * Only done is volatile, and pollers read status and icaAvailability only after seeing it
     * true.
     */
    public volatile boolean done = false;
    public boolean status       = false;
    public boolean icaAvailability = false;

    public IcaHelperThread(String host, int port, int timeOut)
    {
        this.hostIp = host;
        this.portNo = port;
        this.timeOut = timeOut;
        // The thread starts inside the constructor, so run may already be working when the caller
        // receives the object.
        start();
    }

    public void run()
    {
        sd = null;
        ins = null;

        try
        {
            // This constructor connects with no explicit connect timeout. setSoTimeout below
            // limits only the later banner reads.
            sd = new Socket(hostIp, portNo);
            ins = sd.getInputStream();
            sd.setSoTimeout(timeOut);
        }
        catch(Exception e )
        {
            try
            {
                // ins is still null when the connect failed, so this close throws and the
                // exception is ignored.
                ins.close();
            }
            catch(Exception se){}
            done = true;
            return;
       }

       // checkIcaAvail closes ins in its finally block whatever the read result.
       checkIcaAvail(ins);

        // done is set after status, so a poller that sees done also sees the final status.
        if (sd != null)
        {
            status = true;
            cleanup();
        }

        done = true;
    }

    /**
     * Closes the socket and then the stream, ignoring any error. It does nothing when no socket
     * was opened.
     */
    public void cleanup()
    {
        if (sd == null)
        {
            return;
        }
        try
        {
            sd.close();
            ins.close();
        }
        catch (Exception e) {}
    }

    /**
     * Reads one byte at a time and appends each as a char until the text contains ICA or read
     * returns -1. A read timeout throws instead, and the catch still checks what was collected.
     */
    public void checkIcaAvail(InputStream ins)
    {
        String buff = "";
        byte  ba = 0;
        try
        {
            // read until the banner contains "ICA" or the stream ends
            while (true)
            {
                ba     =   (byte)ins.read();
                buff   =   buff    +  (char) ba;
                if (buff.indexOf("ICA") != -1)
                {
                    icaAvailability  =true;
                    break;
                }
                if (ba == -1)
                {
                    break;
                }
            }
       }
       catch (Exception e)
       {
            // After a timeout or read error, a banner already holding ICA still counts as
            // available.
            if (buff.indexOf("ICA") != -1)
            {
                icaAvailability = true;
            }
       }
       finally
       {
            try
            {
                ins.close();
            }
            catch (Exception e){}
                buff    = null;
       }
   }

	/**
	 * Starts one check with a 5 ms read timeout and does not read the result.
	 */
	public static void main(String args[])
	{
		IcaHelperThread test = new IcaHelperThread("192.168.10.37",1494,5);
	}
}
