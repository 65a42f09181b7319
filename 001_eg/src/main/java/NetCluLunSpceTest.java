/*
 * Reports space usage for each LUN path read from a clustered storage system over its management
 * API. The constructor parses the exclusion patterns and page size from test parameters.
 * computeMeasures then opens a connection and pages through lun-get-iter results using the
 * returned next-tag. It filters paths against the exclusion list, records four values per LUN
 * through addNewMeasure, and finally closes the connection.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluLunSpceTest extends NAUSDCluBase {
    /**
     * Patterns from exclude_luns; a LUN path is left out when isMatch returns true for it against
     * any one of them.
     */
    ArrayList excludeList = new ArrayList();
    /**
     * Page size sent as max-records on every lun-get-iter call; records_per_call overrides it.
     */
    private String maxRecords = "10";
    /**
     * Bytes per gigabyte (2^30), used to turn size and size-used into gigabytes.
     */
    private double byteToGb = 1073741824d;

    /**
     * <CODE>NetCluLunSpceTest</CODE> constructor for the class.
     *
     * @param args command line arguments.
     */
    public NetCluLunSpceTest(String[] args) {
        super(args);

        // Four measures per LUN, in the order total, free and used gigabytes and then percent
        // used, matching the list built in computeMeasures.
        setMeasureCount(4);
        isNewDynamicInfoTest = true;

        String exclVal = getValueForParam("exclude_luns");
        String rows = getValueForParam("records_per_call");

	excludeList = new ArrayList();
        // No value, or none in any letter case, leaves the list empty; otherwise each
        // comma-separated entry is trimmed, so "a, b" gives the patterns a and b.
        if (exclVal != null && !exclVal.equalsIgnoreCase("none")) {
            StringTokenizer st = new StringTokenizer(exclVal, ",");
            int len = st.countTokens();
            for (int i = 0; i < len; i++) {
                String s = st.nextToken().trim();
                excludeList.add(s);
            }
        }

        if (rows != null && !rows.equalsIgnoreCase("none")) {
            maxRecords = rows;
	}


    }

    /**
     *
     * Overrides the <CODE>computeMeasures</CODE> routine that should be
     * implemented by the sub classes. The implementation of this routine
     * should compute and populate all the measures.
     *
     *
     * @param params <CODE>Hashtable</CODE> passed by the caller; not used.
     */

    public void computeMeasures(Hashtable params) {
	NaServer 	server = null;
	NaElement 	output = null;
	ArrayList 	perfList = new ArrayList();
	Hashtable 	diskPerfHT = new Hashtable();
        try {
            server = getConnection();
            if (server == null) {
		closeConnection(server);
		logToErrorFile("Error :", "NetCluLunSpceTest ", "Connection is null");
		printOut("Error", "NetCluLunSpceTest Connection is null");
	        return;
            }
	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluLunSpceTest error occured while connecting ", e.toString());
		printOut("Error", "NetCluLunSpceTest error occured while connecting:"+e.toString());
		e.printStackTrace();
	}

	try {
		long	noOfRecords = 0;
		long	size = 0;
		long	sizeUsed = 0;
		double	sizeGig = 0;
		double	sizeFreeGig = 0;
		double	sizeUsedGig = 0;
		double	perUsed = 0;
		boolean match = false;
    		NaElement elem = new NaElement("lun-get-iter");
		String  tmpTag = "";

		// An empty tag asks for the first page; later pages send back the previous next-tag, and
		// the loop stops when a response has no next-tag or reports zero records.
		do {

	    		elem = new NaElement("lun-get-iter");
		        elem.addNewChild("max-records", maxRecords);

		    	if (!tmpTag.equals("")) {
		        	elem.addNewChild("tag", tmpTag);
			}
			output = execONTAPI(server, elem);
			if (output == null) {
		 		closeConnection(server);
		 		printOut("DEBUG",
		         		"NetCluLunSpceTest output is null");
		 		return;
			}
			tmpTag = output.getChildContent("next-tag");
			noOfRecords = output.getChildLongValue("num-records", 0);
			if (noOfRecords <= 0) {
		        	printOut("DEBUG", "NetCluLunSpceTest noOfRecords is zero");
		        	break;
			}

	    		List attrList = output.getChildByName("attributes-list").getChildren();
			Iterator iter = attrList.iterator();
			while (iter.hasNext()) {
				NaElement aggrEle = (NaElement) iter.next();
				// Reset for each LUN so that a record with missing fields never carries numbers
				// over from the previous one.
				size = 0;
				sizeUsed = 0;
				sizeGig = 0;
				sizeUsedGig = 0;
				perUsed = 0;
				sizeFreeGig = 0;

				size = aggrEle.getChildLongValue("size", 0);
				String	pathName = aggrEle.getChildContent("path");
				sizeUsed = aggrEle.getChildLongValue("size-used", 0);
				if (pathName == null) {
	    				continue;
				}

				match = false;
				if (excludeList != null && excludeList.size() > 0) {
					for (int i = 0; i < excludeList.size(); i++) {
						match = isMatch(pathName, (String)excludeList.get(i));
						if (match) {
							break;
						}
					}
				}
				if (match) {
	    				continue;
				}

				// Example: size 2147483648 and size-used 536870912 give 2.0 total, 0.5 used, 1.5
				// free and 25 percent; percent stays 0 when either size is zero.
				sizeGig = (double) size / byteToGb;
				sizeUsedGig = (double) sizeUsed / byteToGb;
				sizeFreeGig = sizeGig - sizeUsedGig;
				if (sizeGig > 0 && sizeUsedGig > 0) {
					perUsed = (sizeUsedGig /sizeGig) * 100;
				}

	    			ArrayList perfData = new ArrayList();
	    			perfData.add(new Double(sizeGig));
	    			perfData.add(new Double(sizeFreeGig));
	    			perfData.add(new Double(sizeUsedGig));
	    			perfData.add(new Double(perUsed));

	    			// The LUN path is the instance key for its four values.
	    			addNewMeasure(pathName, perfData);
			}
		} while(tmpTag != null);

	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluLunSpceTest error occured in computeMeasure ", e.toString());
		printOut("Error", "NetCluLunSpceTest error occured in computeMeasure:"+e.toString());
		e.printStackTrace();
    	}
	closeConnection(server);

    }

    public static void main(String[] args) {
	NetCluLunSpceTest obj = new NetCluLunSpceTest(args);
	Hashtable ht = new Hashtable();

	obj.computeMeasures(ht);
    }

}
