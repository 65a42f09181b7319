/*
 * Reports one status value per cluster read from an SNMP cluster table. The index-to-name map
 * comes from walking the name OID and is rebuilt only every discCount runs. Each run walks the
 * whole table and keeps rows whose key starts with "1.4.". It clamps their values and files them
 * by the last dotted part of the key. Every mapped cluster then gets one measure, or -5.0 when the
 * table gave no row for its index.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**************************************************************************************************
 * FILE NAME        : ClusterStatusTest.java<br>
 * <B>PURPOSE       : Reads the cluster table over SNMP and reports the state of each cluster.<br></B>
 **************************************************************************************************/
public class ClusterStatusTest extends EgSnmpGenericTest
{
    private final static String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.2.5.1.2";
    private final static String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.2.5.1.1";
    private final static String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.2.5";


    private static int numMeasures=1;
    private int numClusters;
    private int count=0; //runs since the last cluster discovery
    /**
     * With 12, discovery runs on calls 1, 13, 25 and so on, because count wraps from 12 back to 0
     * right after the increment.
     */
    private int discCount=12;
    private Hashtable indexToName = new Hashtable();
    public ClusterStatusTest(String[] args)
    {
        super(args);
        isSnmpV2=true;
        setMeasureCount(numMeasures);
	isDynamicInfoTest=true;
    }
    /**
     * Falls back to -5.0 when rhs[i] does not parse as a number.
     */
    private double getValue(int i)
    {
	double s=-5.0;
	try
	{
	    s=(Double.parseDouble(rhs[i]));
	}
	catch ( Exception e){
	}
	return s;
    }
    private void discoverClusters()
    {
        // the cluster name OID maps each cluster index to its name

        indexToName = new Hashtable();
	if ( runSnmpCmdForOid(OID_clusterName) )
        {
            if ( rhs != null && rhs.length > 0 )
            {
                for ( int i=0; i<rhs.length;i++)
		{
                  // Quotes are blanked and trimmed away, so a name read as "db1" is stored as db1.
                  rhs[i]=rhs[i].replace('"',' ').trim(); 
                  rhs[i]=rhs[i].replace('\'',' ').trim();
                  indexToName.put(lhs[i],rhs[i]);
		}
            }
        }
    }
    public void computeMeasures(Hashtable params)
    {
	String cluName;
	double s=0.0;
	Hashtable ht=new Hashtable();

	// clusters are rediscovered every discCount runs
	if ( count == 0 )
            discoverClusters();
        count++;
        if ( count == discCount ) 
            count = 0;
        // With no clusters known, no measures are added for this run.
        if ( indexToName.size() == 0 )
        {
            return;
        }

	if ( runSnmpCmdForOid(OID_clusterTable) )
	{
	    for(int j=0;j<lhs.length;j++)
	    {
		int p=(lhs[j]).lastIndexOf('.');
		String clusterIndex = "";
		if ( p > 0 )
		    clusterIndex = lhs[j].substring(p+1,lhs[j].length());

		if( (lhs[j]).startsWith("1.4.") )
		{
		    s=getValue(j);
		    // Values below 0 become 0 and values of 1 or more become 100, while 0.5 stays 0.5; an
		    // unreadable value arrives as -5.0 and so ends as 0.
		    if(s<0.0)s=0.0;
		    else
			if(s>=1.0)s=100.0;
		    // Only the status column is stored, so each index keeps its own status.
		    ht.put(clusterIndex, new Double(s));
		}
	    }
	}
	Enumeration indexes = indexToName.keys();
	while ( indexes.hasMoreElements() )
	{
	    Object temp = null;
	    String indx = (String)indexes.nextElement();
	    cluName = (String)indexToName.get(indx);
	    ArrayList values = new ArrayList();
	    Double val = (Double)ht.get(indx);
	    if ( val == null )
		values.add(new Double(-5.0));
	    else
	    {
		values.add(new Double(val.doubleValue()));
	    }
	    this.addNewMeasure(cluName,values);
	}
    }
    public static void main(String[] args)
    {
	Hashtable measures=new Hashtable();
	ClusterStatusTest test=new ClusterStatusTest(args);

	test.computeMeasures(measures);
    }
}
