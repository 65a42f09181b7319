/*
 * Reports whether each peered cluster is available, as one measure per cluster name.
 * computeMeasures connects and pages through cluster-peer-get-iter ten records at a time using the
 * returned next-tag. For each peer record it adds a single value, 0 when availability reads
 * available and 1 otherwise, and it closes the connection at the end.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluPeerSateTest extends NAUSDCluBase {
    /**
     * Constructor.
     *
     * @param args <code>String[]</code> arguments for the test.
     */
    public NetCluPeerSateTest(String[] args) {
        super(args);
        // A single measure per peer: the availability flag.
        setMeasureCount(1);
        isNewDynamicInfoTest = true;
    }

    /**
     *
     * Overrides the <CODE>computeMeasures</CODE> routine that should be
     * implemented by the sub classes. The implementation of this routine
     * should compute and populate all the measures.
     *
     * @param params <CODE>Hashtable</CODE> passed by the caller; not used.
     */
    public void computeMeasures(Hashtable params) {
	NaServer 	server = null;
	NaElement 	output = null;
	String  	tmpTag = "";
	ArrayList 	perfList = new ArrayList();

        try {
            server = getConnection();
            if (server == null) {
		closeConnection(server);
		logToErrorFile("Error :", "NetCluPeerSateTest ", "Connection is null");
		printOut("Error", "NetCluPeerSateTest Connection is null");
	        return;
            }
        } catch (Exception e) {
		logToErrorFile("Error :", "NetCluPeerSateTest error occured while connecting ", e.toString());
		printOut("Error", "NetCluPeerSateTest error occured while connecting  "+e.toString());
		e.printStackTrace();
	}
	try {
		int	noOfRecords = 0;

    		NaElement elem = new NaElement("cluster-peer-get-iter");

	        // The first request carries no tag; each later one sends the previous next-tag, and
	        // paging ends when next-tag is absent or a page reports no records.
	        do {
	            elem = new NaElement("cluster-peer-get-iter");
	            elem.addNewChild("max-records", "10");

	    	    if (!tmpTag.equals("")) {
	                elem.addNewChild("tag", tmpTag);
	            }
	    	    output = execONTAPI(server, elem);
		    if (output == null) {
		         closeConnection(server);
		         printOut("DEBUG", "NetCluPeerSateTest output is null");
		         return;
		    }
		    noOfRecords = output.getChildIntValue("num-records", 0);
		    tmpTag = output.getChildContent("next-tag");
		    if (noOfRecords <= 0) {
			printOut("DEBUG", "NetCluPeerSateTest noOfRecords:"+noOfRecords);
			break;
		    }

		    List attrList = output.getChildByName("attributes-list").getChildren();
		    Iterator iter = attrList.iterator();
		    while (iter.hasNext()) {
			NaElement aggrEle = (NaElement) iter.next();

			String clusterName = aggrEle.getChildContent("cluster-name");
			String availability = aggrEle.getChildContent("availability");

			System.out.println("clusterName:" +clusterName + " availability:" +availability);
			// Records without a cluster name are skipped because the name is the measure key.
			if (clusterName == null) {
				continue;
			}

			ArrayList clusterVal = new ArrayList();
			// The comparison ignores case, so Available also gives 0; any other state gives 1.
			if (availability.equalsIgnoreCase("available")) {
			    clusterVal.add(new Double(0));
			} else {
			    clusterVal.add(new Double(1));
			}
		
			addNewMeasure(clusterName, clusterVal);
		    }

	    	} while(tmpTag != null);

	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluPeerSateTest error occured in computeMeasure ", e.toString());
		printOut("Error", "NetCluPeerSateTest error occured in computeMeasure:"+e.toString());
                e.printStackTrace();
	}

        // Reached after paging ends or after an exception, so the connection is closed on both
        // paths; the early returns close it themselves.
        closeConnection(server);
	return;
    }

    public static void main(String[] args) {
	NetCluPeerSateTest obj = new NetCluPeerSateTest(args);

	Hashtable ht = new Hashtable();
	obj.computeMeasures(ht);
    }

}
