/*
 * Reports six DB2 connection and authentication settings as one measure in a fixed order, read
 * from the datacoll map that computeValues fills. The server version is looked up once and cached;
 * on servers below 10.5, every call only writes an INFO log entry.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Connection_cf extends IBMDb2ConfigBase
{

    private double db2Version = 10.0;
    private boolean checkDB2Version = true;

    public Db2Connection_cf(String args[])
    {
        super(args);
        setMeasureCount(6);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable hashtable)
    {
        Object obj = null;
        if(checkDB2Version)
        {
            db2Version = getDb2Version(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName, index);
            checkDB2Version = false;
        }
        if(db2Version < 10.5D)
        {
            logToErrorFile("INFO", (new StringBuffer()).append(entity).append(" run from DB2 version 10.5 onwards").toString(), reportingName);
            return;
        }
        if(!computeValues())
        {
            // If collection fails, configError is set and no measure is added.
            configError = true;
            return;
        }
        // An empty map adds no measure and leaves configError unchanged.
        if(!datacoll.isEmpty())
        {
            ArrayList arraylist = new ArrayList();
            arraylist.add(checkNull((String)datacoll.get("max_connections"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("max_connretries"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("intra_parallel"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("srvcon_auth"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("trust_clntauth"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("alternate_auth_enc"), ((String) (null))));
            addNewMeasure(arraylist);
        }
    }

    /**
     * Runs a single collection; the empty table passed in is not read.
     */
    public static void main(String args[])
        throws Exception
    {
        Hashtable hashtable = new Hashtable();
        (new Db2Connection_cf(args)).computeMeasures(hashtable);
    }
}
