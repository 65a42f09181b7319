/*
 * Reports four DB2 agent configuration settings as one measure, read from the datacoll map that
 * computeValues fills. The server version is queried once per instance and then cached. On servers
 * below 10.5, every call only logs an INFO message and returns.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Agent_cf extends IBMDb2ConfigBase
{

    private double db2Version = 10.0;
    private boolean checkDB2Version = true;

    public Db2Agent_cf(String args[])
    {
        super(args);
        setMeasureCount(4);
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
        // The cached version fails this check on every later call too, so the version query is
        // never repeated.
        if(db2Version < 10.5D)
        {
            logToErrorFile("INFO", (new StringBuffer()).append(entity).append(" run from DB2 version 10.5 onwards").toString(), reportingName);
            return;
        }
        if(!computeValues())
        {
            // If collection fails, a configuration error is flagged and nothing is submitted.
            configError = true;
            return;
        }
        // An empty map adds no measure and leaves configError unchanged.
        if(!datacoll.isEmpty())
        {
            ArrayList arraylist = new ArrayList();
            arraylist.add(checkNull((String)datacoll.get("num_poolagents"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("num_initagents"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("max_coordagents"), ((String) (null))));
            arraylist.add(checkNull((String)datacoll.get("spm_max_resync"), ((String) (null))));
            addNewMeasure(arraylist);
        }
    }

    /**
     * Runs one collection with an empty table; computeMeasures does not read its parameter.
     */
    public static void main(String args[])
        throws Exception
    {
        Hashtable hashtable = new Hashtable();
        (new Db2Agent_cf(args)).computeMeasures(hashtable);
    }
}
