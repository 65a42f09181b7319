/*
 * Gathers node health and system performance rates for a cluster over its management API.
 * computeMeasures first pages through cluster-node-get-iter to collect node names and a 1/0 health
 * flag. It then lists the instances of the system performance object and fetches eight counters
 * for all of them in one perf-object-get-instances call. Counter samples are kept in prevPerfHT
 * between calls, so the first call only stores a baseline and each later call turns the change
 * since the previous sample into rates. Each node then gets nine values: its health flag followed
 * by the eight results of calcPerfMeas.
 */
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluNodePerfTest extends NAUSDCluBase {
    /**
     * Counter samples from the previous computeMeasures call, keyed by node name or instance uuid;
     * null until the first call has fetched samples.
     */
    Hashtable prevPerfHT;
    /**
     * Limits the unknown-API message for cluster-node-get-iter to one log entry per object.
     */
    private boolean isFirstTime = true;
    
    public NetCluNodePerfTest (String[] args) {
        super(args);
        // One health value plus eight performance values per node.
        setMeasureCount(9);
        isNewDynamicInfoTest = true;

    }
    
    public void computeMeasures(Hashtable params) {

        NaServer server = null;
        NaElement output = null;

        Hashtable outputHT = new Hashtable();
        Hashtable prefHT = new Hashtable();
        Hashtable healthHT = new Hashtable();
        Hashtable nodeMeasHT = new Hashtable();
        HashSet nodeList = new HashSet();

	try {
		server = getConnection();
		if (server == null) {
			closeConnection(server);
			logToErrorFile("Error :", "NetCluNodePerfTest ", "Connection is null");
                	printOut("Error", "NetCluNodePerfTest Connection is null");
                	return;
        	}
	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluNodePerfTest error occured while connecting ", e.toString());
                printOut("Error", "NetCluNodePerfTest error occured while connecting:"+e.toString());
                e.printStackTrace();

	}


	try {

    		NaElement elem = new NaElement("cluster-node-get-iter");
		String	tmpTag = "";
		int	noOfRecords = 0;

	        do {

		    elem = new NaElement("cluster-node-get-iter");
	            elem.addNewChild("max-records", "10");

		    if (!tmpTag.equals("")) {
		        elem.addNewChild("tag", tmpTag);
		    }

		    Object tmpOutput = execONTAPIlog(server, elem);
		    output = null;
		    // A failed call ends paging: tmpTag becomes null, and continue in a do-while jumps
		    // straight to the condition, so no further page is requested and the node list may
		    // stay empty.
		    if (tmpOutput instanceof Exception) {
			tmpTag = null;
			if (tmpOutput instanceof NaAPIFailedException) {
			    NaAPIFailedException naEx = (NaAPIFailedException) tmpOutput;
			    int errno = naEx.getErrno();
			    // 13005: the API is not available on this system
			    if (errno == 13005) {
				if (isFirstTime) {
					logToErrorFile("INFO" , "NetCluNodePerfTest","netapp.manage.NaAPIFailedException: Unable to find API: cluster-node-get-iter");
					isFirstTime = false;
				}
			    } else {
			 	logToErrorFile("INFO" , "NetCluNodePerfTest","NaAPIFailedException API is not Executing"+naEx.toString());
			    }
			    continue;
			} else {
			    logToErrorFile("INFO" , "NetCluNodePerfTest","Exception"+tmpOutput.toString());
			    continue;
			}
		    }

	            output = (NaElement)tmpOutput;
		    if (output == null) {
		         closeConnection(server);
		         printOut("DEBUG", "NetCluNodePerfTest output is null");
		         break;
		    }

	            noOfRecords = output.getChildIntValue("num-records", 0);
		    tmpTag = output.getChildContent("next-tag");
	            if (noOfRecords <= 0) {
	                printOut("DEBUG", "NetCluNodePerfTest noOfRecords is zero");
	                break;
	            }

	            List attrList = output.getChildByName("attributes-list").getChildren();
	            Iterator iter = attrList.iterator();
	            while (iter.hasNext()) {

			ArrayList healthParams = new ArrayList();
			NaElement clusterEle = (NaElement) iter.next();
			String 	nodename = clusterEle.getChildContent("node-name");
			String 	healthStr = clusterEle.getChildContent("is-node-healthy");
			// Health is 1 only when is-node-healthy reads true in any letter case; any other text
			// gives 0.
			if (healthStr.equalsIgnoreCase("true")) {
	    			healthParams.add(new Double(1));
			} else {
	    			healthParams.add(new Double(0));
			}

	    		// nodeList is a set, so a node seen on two pages yields one measure row, and
	    		// healthHT keeps its last record.
	    		nodeList.add(nodename);
			healthHT.put(nodename, healthParams);
	    	    }

		} while(tmpTag != null);

	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluNodePerfTest error occured cluster-node-get-iter", e.toString());
	        printOut("Error", "NetCluNodePerfTest error occured cluster-node-get-iter:"+e.toString());
        	e.printStackTrace();

	}

	try {

	        // Order matters: getPerfList places these after the timestamp at positions 1 to 8, and
	        // calcPerfMeas reads the values by position.
	        String[] counterNames= {   "total_ops" , "write_ops" , "read_ops" ,
				    "http_ops" , "disk_data_read" , "net_data_recv" ,
				    "net_data_sent" ,"sys_avg_latency" };

		String[] instNames = null;
		// Lists every instance name of the system performance object so that all of them can be
		// requested together below.
		NaElement instElement = new NaElement("perf-object-instance-list-info-iter");
		instElement.addChildElem(new NaElement("objectname", "system"));

	        output = execONTAPI(server, instElement);

		if (output == null) {
	             printOut("DEBUG", "NetCluNodePerfTest instance is null");
		     closeConnection(server);
		     return;
	        }
	        int instNum =0;
	        instNum = output.getChildIntValue("num-records", 0);
		ArrayList instlist = new ArrayList();

	        if (instNum > 0) {
	                NaElement items = output.getChildByName("attributes-list");
	                List objects = items.getChildren();
	                Iterator miter = objects.iterator();

	                while (miter.hasNext()) {
	            		NaElement nel = (NaElement) miter.next();
		    		String instName = nel.getChildContent("name");
				instlist.add(instName);

	                }
		}
		int size =  instlist.size();
		instNames = new String[size];

		for (int i = 0 ; i < size; i++) {
			instNames[i] = (String) instlist.get(i);
		}

	    	// A single request that carries all instance names and all eight counter names.
	    	NaElement nameEle = new NaElement("perf-object-get-instances");
	    	nameEle.addChildElem(new NaElement("objectname", "system"));

	    	NaElement instEle = new NaElement("instances");
        	NaElement counterEle = new NaElement("counters");

        	int numinst = instNames.length;
        	int numcounter = counterNames.length;

        	for (int i = 0; i < numinst; i ++) {
	    		instEle.addNewChild("instance", instNames[i]);
        	}

        	for (int i = 0; i < numcounter; i ++) {
	    		counterEle.addNewChild("counter", counterNames[i]);
		}

	    	nameEle.addChildElem(instEle);
	    	nameEle.addChildElem(counterEle);

		String	tmpTag = "";

		Double measValue;
		int 	nodeFound = 0;
		String  storeNodeName = null;
		String  tmpNodeName = null;

	    	output = execONTAPI(server, nameEle);

		if (output == null) {
		    closeConnection(server);
		    printOut("DEBUG", "Output for NetCluNodePerfTest is null");
		} else {

	    	String timeStamp = output.getChildContent("timestamp");
	    	List inst = output.getChildByName("instances").getChildren();
	    	Iterator miter = inst.iterator();

		while(miter.hasNext()) {
	    		NaElement instDataEle = (NaElement) miter.next();
	    		String instName = instDataEle.getChildContent("name");
			String uuidName = instDataEle.getChildContent("uuid");
	    		List counters =  instDataEle.getChildByName("counters").getChildren();

			String counterName;
			long value;
			nodeFound = -1;
			storeNodeName = uuidName;

			// map the instance to a known node whose name occurs in its uuid
			if (nodeList.size() > 0) {
			    Iterator niter = nodeList.iterator();
				while (niter.hasNext()) {
				    tmpNodeName = (String) niter.next();
				    // Substring test: the first node in set iteration order whose name occurs
				    // anywhere in the uuid becomes the key.
				    nodeFound = uuidName.indexOf(tmpNodeName);

				    if (nodeFound != -1) {
					storeNodeName = tmpNodeName;
					break;
				    }
				}
			}
			// An instance that matches no node keeps its uuid as key and is added to nodeList, so
			// it still gets a row; that row has -5 in the health slot because healthHT has no
			// entry for it.
			if (nodeFound == -1) {
			    nodeList.add(uuidName);
			}

			Iterator citer = counters.iterator();
			outputHT.clear();
	    		while (citer.hasNext()) {
	        		NaElement count = (NaElement) citer.next();
	        		counterName = count.getChildContent("name");
	        		value = count.getChildLongValue("value", 0);

				measValue = new Double(value);
		        	// outputHT is cleared for each instance, so a counter absent from this instance
		        	// becomes NADbl.
		        	outputHT.put(counterName,measValue);

	    		}

	    		String instanceListStr = null;
	    		ArrayList perfList = new ArrayList();

	    		// instanceListStr is null, so no counter is skipped and the list holds the
	    		// timestamp followed by all eight counters.
	    		perfList = getPerfList(outputHT, counterNames,
		                   timeStamp, instanceListStr);
	    		prefHT.put(storeNodeName, perfList);

		} // end for instance
		}

		if (prefHT == null) {
			closeConnection(server);
			return;
		}

		// On the first call the samples become the baseline and no measures are reported; the next
		// call computes rates against them.
		if (prevPerfHT == null) {
	    		prevPerfHT = (Hashtable) prefHT.clone();
			closeConnection(server);
			return;
		}

		Set volSet = prefHT.keySet();
		Iterator hiter = volSet.iterator();

		String 	tmpNodeName1 = null;
		ArrayList tmpPrevPerfList = null;
		ArrayList tmpPerfList = null;

    		ArrayList perfMeasList = null;
    		ArrayList alldynHealthData = null;
		ArrayList dynHealthData = null;

		// Rates are computed for every sampled key; a key missing from prevPerfHT passes a null
		// previous list to calcPerfMeas.
		while (hiter.hasNext()) {

	    		ArrayList dynPerfList = null;
	    		tmpNodeName = (String) hiter.next();
			dynPerfList = calcPerfMeas(tmpNodeName,
			         (ArrayList)prefHT.get(tmpNodeName),
			         (ArrayList)prevPerfHT.get(tmpNodeName));
			nodeMeasHT.put(tmpNodeName, dynPerfList);
		}

		Iterator liter = nodeList.iterator();
		while (liter.hasNext()) {

		    String 	nodeKey = null;
		    nodeKey = (String) liter.next();

		    ArrayList totalPerfList = (ArrayList)nodeMeasHT.get(nodeKey);
		    ArrayList totalHealthList  = (ArrayList)healthHT.get(nodeKey);
		    alldynHealthData = new ArrayList();

		    // Each row starts with the health slot and continues with the performance slots; a
		    // part without data is filled with -5 values, so the row has nine entries whenever
		    // performance data has eight.
		    if (totalHealthList == null) {
			alldynHealthData.add(new Double(-5));

			if (totalPerfList == null) {
				for (int i = 0; i < 8; i++) {
		    			alldynHealthData.add(new Double(-5));
				}
			} else {
			    	for (int i = 0; i < totalPerfList.size(); i++) {
	        	    		alldynHealthData.add(totalPerfList.get(i));
	    			}
			}
		    } else {
		    	alldynHealthData = (ArrayList)totalHealthList.clone();
			if (totalPerfList == null) {
				for (int i = 0; i < 8; i++) {
		    			alldynHealthData.add(new Double(-5));
				}
			} else {
		    		for (int i = 0; i < totalPerfList.size(); i++) {
	        			alldynHealthData.add(totalPerfList.get(i));
	    			}
		  	}
		    }
		    addNewMeasure(nodeKey,alldynHealthData);
		}

	    // The current samples become the baseline for the next call.
	    prevPerfHT = (Hashtable) prefHT.clone();

	} catch (Exception e) {
		logToErrorFile("Error :", "NetCluNodePerfTest error occured in computeMeasure ", e.toString());
		printOut("Error", "NetCluNodePerfTest error occured in computeMeasure:"+e.toString());
		e.printStackTrace();
    	}

	closeConnection(server);

    }

    /**
     * Turns two sample lists into eight values. Position 0 of getDiffList's result is the divisor
     * for positions 1 to 7, and positions 5 to 7 are divided again by 1048576 (1024 times 1024).
     * The last value divides position 8 by position 1 and then by 1000000. The result keeps the
     * order of positions 1 to 7, followed by that last value.
     */
    private ArrayList calcPerfMeas(String instStr, ArrayList currList,
                                   ArrayList prevList) {
        ArrayList dynList = new ArrayList();

        ArrayList perfList = getDiffList(currList, prevList);

	double mb = 1024 * 1024;

    	Double totMeas = null;
    	Double readMeas = null;
    	Double writeMeas = null;
    	Double otherMeas = null;

    	Double avgLat = null;

        Double readPerf = null;
    	Double nfsPerf = null;
    	Double cifsPerf = null;


        totMeas = divide(perfList.get(1), perfList.get(0));
        readMeas = divide(perfList.get(2), perfList.get(0));
        writeMeas = divide(perfList.get(3), perfList.get(0));
        otherMeas = divide(perfList.get(4), perfList.get(0));
        nfsPerf = divide(perfList.get(5), perfList.get(0));
        cifsPerf = divide(perfList.get(6), perfList.get(0));
        readPerf = divide(perfList.get(7), perfList.get(0));

    	avgLat = divide(divide(perfList.get(8), perfList.get(1)), new Double(1000000));

        double dblNfsPerf = nfsPerf.doubleValue() / mb;
        double dblCifsPerf = cifsPerf.doubleValue() / mb;
        double dblReadPerf = readPerf.doubleValue() / mb;


    	dynList.add(totMeas);
    	dynList.add(readMeas);
    	dynList.add(writeMeas);
    	dynList.add(otherMeas);

    	dynList.add(new Double(dblNfsPerf));
    	dynList.add(new Double(dblCifsPerf));
    	dynList.add(new Double(dblReadPerf));
    	dynList.add(avgLat);
    	return dynList;

    }


    /**
     * Builds one sample list: the timestamp parsed as a Double at position 0, then each counter in
     * perfNames order, with NADbl for counters absent from dataHT. A counter whose name equals
     * nicName, ignoring case, is left out, which shifts all later positions.
     */
    private ArrayList getPerfList(Hashtable dataHT, String[] perfNames,
                                  String tStamp, String nicName) {

        Hashtable ht = new Hashtable();
        int         len;

        len = perfNames.length;

        String instance1 = null;
        instance1 = "";

        ArrayList perfList = new ArrayList();
        perfList.add(new Double(tStamp));
        for (int i = 0; i < len; i++) {

            Double d1;

            String s1 = perfNames[i];
            if (nicName != null && nicName.equalsIgnoreCase(s1)) {
                continue;
            }
            d1 = (Double) dataHT.get(s1);
            if (d1 == null) {
                d1 = NADbl;
            }
            perfList.add(d1);
        }
        return perfList;
    }


    /**
     * Two calls two seconds apart: the first only stores the baseline, and the second reports
     * measures.
     */
    public static void main(String[] args) {
	NetCluNodePerfTest obj = new NetCluNodePerfTest(args);
	Hashtable ht = new Hashtable();

	obj.computeMeasures(ht);
	try {Thread.sleep(2000); } catch(InterruptedException ie) {}
	obj.computeMeasures(ht);
    }

}
