/*
 * A thread that starts itself from its constructor writes each element of data to the given
 * ObjectOutputStream. It then reads one serialized String reply from the connection's input
 * stream. It reports the outcome through the code and done fields, which a polling caller reads.
 * code is 200 on success or when data is empty and 0 after any exception. Reply deserialization
 * accepts only java.lang.String; any other class or proxy class is rejected with
 * InvalidClassException, which ends in the failure branch.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class DDThread extends Thread
{
    ObjectOutputStream out = null;
    HttpURLConnection connection = null;
    public ArrayList data = null;
    /**
     * Volatile so a polling thread sees the update; each path sets code before done, so a reader
     * that sees done true also sees the matching code.
     */
    public volatile boolean done = false;
    public int code = 0;

    public DDThread(ObjectOutputStream out, HttpURLConnection connection,
        ArrayList data)
    {
        this.out = out;
        this.connection = connection;
        this.data = data;
        // The thread starts as soon as the object is built, after all three fields are set.
        this.start();        
    }

    private static ObjectInputStream openResponseStream(InputStream is)
        throws IOException
    {
        return new ObjectInputStream(is)
        {
            protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
            {
                // Only java.lang.String may be resolved from the reply stream.
                if (!String.class.getName().equals(desc.getName()))
                {
                    throw new InvalidClassException(desc.getName(),
                        "Unexpected class in response");
                }
                return super.resolveClass(desc);
            }

            protected Class resolveProxyClass(String[] interfaces)
                throws IOException, ClassNotFoundException
            {
                throw new InvalidClassException("Unexpected proxy class in response");
            }
        };
    }
    
    public void run()
    {
        ObjectInputStream in = null;

        // Empty or null data counts as success without touching the connection; only the output
        // stream is closed.
        if(data == null || data.size() == 0)
        {
            code = 200;
            done = true;
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(Exception ee)
                {
                }
            }
            return;
        }

        try
        {
            int size = data.size();
            for(int i = 0; i < size; i++)
            {
                 // Each element must be an ArrayList, or the cast throws and the result becomes
                 // code 0.
                 ArrayList hl = (ArrayList)data.get( i );
                 out.writeObject( hl );
            }

            out.flush( );
            out.close();
            out = null;

            in = openResponseStream( connection.getInputStream( ) ); 
            // Success requires that a String deserializes from the reply.
            String resMsg = (String)in.readObject( );
            in.close();
            in = null;

            code = 200;
            done = true;
        }
        catch(Exception ee)
        {
            code = 0;
            done = true;
            ee.printStackTrace();
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch(Exception e)
                {
                }
            }

            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception e)
                {
                }
            }
        }
    }
}
