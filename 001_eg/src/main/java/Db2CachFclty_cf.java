/*
 * Reports six DB2 cluster caching facility settings as one measure, taken from the datacoll map
 * that computeValues fills. The server version is fetched once per instance and cached; on servers
 * below 10.5, every call logs an INFO message and stops. Before it is added, the diagnostic level
 * is changed from its digit to readable text.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2CachFclty_cf extends IBMDb2ConfigBase
{

    private double db2Version = 10.0;
    private boolean checkDB2Version = true;

    public Db2CachFclty_cf(String args[])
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
        // The cached version fails this check on every later call too, so the version is not
        // queried again.
        if(db2Version < 10.5D)
        {
            logToErrorFile("INFO", (new StringBuffer()).append(entity).append(" run from DB2 version 10.5 onwards").toString(), reportingName);
            return;
        }
        if(!computeValues())
        {
            // If collection fails, a configuration error is marked and no measure is added.
            configError = true;
            return;
        }
        if(!datacoll.isEmpty())
        {
            ArrayList arraylist = new ArrayList();
            arraylist.add(checkNull((String)datacoll.get("cf_num_conns"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("cf_num_workers"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("cf_mem_sz"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("cf_transport_method"), ((String) (null))));
            String s = checkNull((String)datacoll.get("cf_diaglevel"), ((String) (null)));
            // Digits 0 to 4 are replaced by a description (for example "2" becomes "All errors");
            // any other value passes through unchanged.
            if(s.equalsIgnoreCase("0"))
                s = "No diagnostic data captured";
            else
            if(s.equalsIgnoreCase("1"))
                s = "Severe errors only";
            else
            if(s.equalsIgnoreCase("2"))
                s = "All errors";
            else
            if(s.equalsIgnoreCase("3"))
                s = "All errors and warnings";
            else
            if(s.equalsIgnoreCase("4"))
                s = "All errors, warnings and informational messages";
            // The text takes the fifth position, between the transport method and the diagnostic
            // path.
            arraylist.add(s);
            arraylist.add(checkNull((String)datacoll.get("cf_diagpath"), ((String) (null))));
            addNewMeasure(arraylist);
        }
    }

    public static void main(String args[])
        throws Exception
    {
        Hashtable hashtable = new Hashtable();
        (new Db2CachFclty_cf(args)).computeMeasures(hashtable);
    }
}
