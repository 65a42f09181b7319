/*
 * Collects per-port traffic counters from a switch over SNMP and reports six measures per port on
 * each run. The constructor reads the debug and discovery options and a manager version from an
 * ini file, and computeMeasures picks one of two parsing branches by that version. Each run
 * empties the current-snapshot tables with start(), fills them from two SNMP walks and subtracts
 * the previous snapshot with getDiff. At the end, finish() makes the current snapshot the previous
 * one, so state is carried between calls and real deltas appear only from the second run on.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Title: FcSwPortLoadTest</p>
 * 
 */
public class FcSwPortLoadTest extends EgSnmpGenericTest {
	
	/**
	 * The startOid1 walk supplies the port name, index and type columns, and the startOid2 walk
	 * supplies the six counter columns; every returned suffix is a column number, a dot, then the
	 * row key.
	 */
	private static String startOid1 = ".1.3.6.1.3.94.1.10.1";
	private static String startOid2 = ".1.3.6.1.3.94.4.5.1";
	
	/**
	 * The previous run's raw counter strings, keyed by row suffix; they start empty, so on the
	 * first run every counter-based measure comes out as -5.
	 */
	private Hashtable prevTxObjects = new Hashtable();
	private Hashtable prevRxObjects = new Hashtable();
	private Hashtable prevTxElements = new Hashtable();
	private Hashtable prevRxElements = new Hashtable();
	private Hashtable prevRxReset = new Hashtable();
	private Hashtable prevTxReset = new Hashtable();
	/**
	 * Port labels reported in earlier runs, kept for the life of the object; only the branch for
	 * versions above 5.2 adds to it or filters by it.
	 */
	private ArrayList discoverList = new ArrayList();
	private boolean discoverState =false;
	/**
	 * The default of 5.6 stays when the ini value is missing, empty or unparsable, which selects
	 * the branch for versions above 5.2.
	 */
	private double version_d =5.6;
	
        /**
         * The current run's raw counter strings keyed by row suffix; finish() hands these same
         * table objects to the prev fields, and start() then gives the current fields fresh
         * tables, so the baseline is never cleared by the next run.
         */
        Hashtable txObjs = new Hashtable();
        Hashtable rxObjs = new Hashtable();
        Hashtable txElems = new Hashtable();
        Hashtable rxElems = new Hashtable();
	Hashtable rxReset = new Hashtable();
	Hashtable txReset = new Hashtable();

	boolean debug = false;

	public void freeTest() {
		start();
	}

	private void start(){
                txObjs = new Hashtable();
                rxObjs = new Hashtable();
                txElems = new Hashtable();
                rxElems = new Hashtable();
		rxReset = new Hashtable();
		txReset = new Hashtable();
	}
	/**
	 * Returns current minus previous per key of curr, e.g. prev "100" and curr "160" give 60.0. A
	 * key with no previous value gets -5.0, and a negative difference (for instance prev "100",
	 * curr "40" gives -60) is also replaced by -5.0. A null map on either side gives an empty
	 * result, so getVal later returns -5 for every key. Keys that are only in prev are dropped,
	 * and a key whose conversion throws is left out.
	 */
	private Hashtable getDiff(Hashtable curr, Hashtable prev){
		Hashtable diff = new Hashtable();
		if(curr == null || prev == null){
			return diff;
		}

		Enumeration keys = curr.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			String val = (String)curr.get(key);
			String prevVal = (String)prev.get(key);
			if((prevVal == null)){
				//ignoring first iteration value
				diff.put(key, new Double(-5.0));
				continue;
			}
			if((val == null)){
				//ignoring current value from prev iteration
				continue;
			}
			try{
                        double  d = (OctetToInteger(val) - OctetToInteger(prevVal));
			if(debug)System.out.println("[FcSwPortLoadTest] ===> Differential Value ===>"+d);
			if(d < 0){
				d = -5.0d;
			}
			diff.put(key, new Double(d));
			}catch(Exception ne){
			ne.printStackTrace();	
			}
		}
		return diff;	
	}
	private void finish(){
		prevTxObjects = txObjs;
		prevRxObjects = rxObjs;
		prevTxElements = txElems;
		prevRxElements = rxElems;
		prevRxReset = rxReset;
		prevTxReset = txReset;
	}
	/**
	 * Six measures per port are declared here, matching the six values computeMeasures adds for
	 * each port. "debug" and "discoverByState" turn on only for "true" or "yes" in any letter
	 * case.
	 */
	public FcSwPortLoadTest(String[] args) {
		super(args);
		setMeasureCount(6); 
		isDynamicInfoTest = true;
		String str = getValueForParam("debug");
		if(str == null){
			debug = false;
		}
		if(str != null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes"))){
		debug = true;
		}
		str = getValueForParam("discoverByState");
		if(str!= null && (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes")) ){
			discoverState = true;
		}
		// The manager version comes from agent/config/eg_tests.ini under the install directory,
		// section MANAGER_SETTINGS, key ManagerVersion.
		IniFile file = new IniFile(EgInstallInfo.getInstallDir() +  "/agent/config/eg_tests.ini");
	
                String  version = file.getValue("MANAGER_SETTINGS", "ManagerVersion");
		if (debug) System.out.println("[FcSwPortLoadTest] version :" + version);
                if(version !=null && !version.equals("")){
                  // Drops the last dotted part so the rest parses as a double, e.g. "5.6.2"
                  // becomes "5.6"; a value without a dot is parsed as it is.
                  if(version.lastIndexOf(".") >= 0)
                  version = version.substring(0,version.lastIndexOf("."));
		  if(debug)System.out.println("[FcSwConnUnitTest] Manager Version After substring :"+version);
		  // A trimmed version that still does not parse, such as "5.x", falls back to 5.6.
		  try{
                          version_d = Double.parseDouble(version);
                   }catch(Exception e){
                        version_d = 5.6d;
                   }
		}
	}

	/**
	 * Gives -5 for null, empty or non-numeric input, so a missing port type can never equal 3 in
	 * the discovery filter.
	 */
	private int getInteger(String s){
		if(s == null || s.length() == 0){
			return -5;
		}
		int i = -5;
		try{
			i = Integer.parseInt(s);
		}catch(Exception e){
			return i;
		}
		return i;
	}
	private double  getDouble(String d){
		if(d== null || d.length() == 0){
			return -5.0;
		}
		double db = (double)-5;
		try{
			db = Double.parseDouble(d);
		}catch(Exception e){
			e.printStackTrace();
		}
		return db;
	}
	/**
	 * Chooses the parsing by manager version: "5.6.2" trims to 5.6, which is above 5.2 and takes
	 * the first branch, while "5.2.1" trims to 5.2 and takes the second. Both branches join tables
	 * by row key and add six measures per port, but only the first reads a type column and applies
	 * discovery filtering.
	 */
	public void computeMeasures(Hashtable ht) {
		
			
			if(version_d > 5.2){
			// manager versions above 5.2

				start();

				// Name, index and type tables for this run only; they are rebuilt on every call
				// and not kept.
				Hashtable ports = new Hashtable();
        		        Hashtable indexes = new Hashtable();
                		Hashtable types = new Hashtable();
				if(debug)System.out.println("[FcPortLoadTest ] in 5.3 agent code segment"+version_d);
				// If a walk fails or returns nothing, the method returns before finish(): the prev
				// tables keep the last good snapshot, so the next diff spans both intervals.
				if ( !runSnmpCmdForOid(startOid1) ) return;
                		if ( lhs == null || lhs.length == 0 ) return;
                		try{
				    // Each suffix loses its column prefix in place and is stored under the
				    // remainder, so "17.5" goes into ports under key "5"; that remainder is the
				    // key used to join name, index, type and counters.
				    for (int k =0; k < lhs.length; k++){
	                                 if(lhs[k].startsWith("6.")){
                                                lhs[k] = lhs[k].substring(2);
       		                        types.put(lhs[k],rhs[k]);
                                        } else if(lhs[k].startsWith ("17.")){
                                                lhs[k] = lhs[k].substring(3);
                                                ports.put(lhs[k], rhs[k]);
                        	        }else if(lhs[k].startsWith ("2.")){
                                                lhs[k] = lhs[k].substring(2);
                                                indexes.put(lhs[k], rhs[k]);
                        	        }
				    }
				if(debug==true){
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Port Name ===> "+ports.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Port Number ===> "+indexes.size());
				}
				if ( !runSnmpCmdForOid(startOid2) ) return;
                		if ( lhs == null || lhs.length == 0 ) return;
				    // Columns 4 and 5 hold frames transmitted and received, 6 and 7 data
				    // transmitted and received, and 33 and 34 link resets received and
				    // transmitted, as the debug labels below name them.
				    for (int i =0; i < lhs.length; i++){
	                                 if(lhs[i].startsWith("4.")){
                                                lhs[i] = lhs[i].substring(2);
       		                                txObjs.put(lhs[i],rhs[i]);
                                         } else if(lhs[i].startsWith ("5.")){
                                                lhs[i] = lhs[i].substring(2);
                                                rxObjs.put(lhs[i], rhs[i]);
                        	         }else if(lhs[i].startsWith ("6.")){
                                                lhs[i] = lhs[i].substring(2);
                                                txElems.put(lhs[i], rhs[i]);
                        	         } else if(lhs[i].startsWith ("7.")){
                                                lhs[i] = lhs[i].substring(2);
                                                rxElems.put(lhs[i], rhs[i]);
                        	         } else if(lhs[i].startsWith ("33.")){
                                                lhs[i] = lhs[i].substring(3);
                                                rxReset.put(lhs[i], rhs[i]);
                        	         }else if(lhs[i].startsWith ("34.")){
                                                lhs[i] = lhs[i].substring(3);
                                                txReset.put(lhs[i], rhs[i]);
                        	         }
				    }
				if(debug==true){
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Frames transmitted  values ===> "+txObjs.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Frames received  values ===> "+rxObjs.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Data transmitted values ===> "+txElems.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Data received values ===> "+rxElems.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Link Reset received values ===> "+rxReset.size());
                                     System.out.println("[FcSwPortLoadTest] Snmpwalk Link Reset transmitted values ===> "+txReset.size());
				}
                        // All six diffs are worked out once before the port loop, so each port
                        // then only needs lookups.
                        Hashtable txFramesDiff = getDiff(txObjs, prevTxObjects);
                        Hashtable rxFramesDiff = getDiff(rxObjs, prevRxObjects);
                        Hashtable txDataDiff = getDiff(txElems, prevTxElements);
                        Hashtable rxDataDiff = getDiff(rxElems, prevRxElements);
			Hashtable rxResetDiff = getDiff(rxReset, prevRxReset);
			Hashtable txResetDiff = getDiff(txReset, prevTxReset);
			// Only rows found in the name table are reported, and a row whose index is missing or
			// blank is skipped.
			Enumeration keys = ports.keys();
			while(keys.hasMoreElements()){
				
				String key = (String)keys.nextElement();
				String portName = (String)ports.get(key);
				String port = (String)indexes.get(key);
				String typeStr = (String)types.get(key);
				if(port == null || port.trim().length() == 0){
					continue;
				}
				// The reported label is the index, a colon, then the name, e.g. index "3" with
				// name "portA" gives "3:portA"; an empty name leaves just "3". The label keys
				// addNewMeasure and discoverList, so it must stay the same across runs.
				if(portName.length() > 0){
					port = port+":"+portName;
				}
				
				int type = getInteger(typeStr);
				// skip ports of type 3 that were not discovered before
				if(discoverState == true && (type == 3) && (!discoverList.contains(port))){
					continue;
				}
				
				// The measures are added in a fixed order: frames transmitted, frames received,
				// KB/s transmitted, KB/s received, link resets received, link resets transmitted.
				ArrayList measures = new ArrayList();
 				measures.add(getVal(txFramesDiff, key));
				measures.add(getVal(rxFramesDiff, key));

				// to get data transmitted in Kbytes per second
				double d = 0;
				d = getVal(txDataDiff,key);
				// A byte delta is turned into KB/s by dividing by 1024 times timeSinceLastTest,
				// e.g. 2,048,000 bytes over 10 seconds gives 200.0; when no positive interval is
				// known, -5 is reported instead.
				if(timeSinceLastTest > 0){
					//convert to KBytes per second
					d = (d)/(1024* timeSinceLastTest);
					measures.add(new Double(d));
                                }else{
                                        measures.add(new Double(-5));
                                }

				// to get data received in Kbytes per second
				d = 0;
				d = getVal(rxDataDiff,key);
				if(timeSinceLastTest > 0){
					//convert to KBytes per second
					d = (d)/(1024* timeSinceLastTest);
					measures.add(new Double(d));
                                }else{
                                        measures.add(new Double(-5));
                                }

				measures.add(getVal(rxResetDiff, key));	
				measures.add(getVal(txResetDiff, key));	
				addNewMeasure(port, measures);
				// The label is recorded only after it is reported, which is what lets a later
				// type-3 run of the same port pass the filter above.
				if(!discoverList.contains(port))
					discoverList.add(port);
				if(debug==true){
                                         System.out.println("[FcSwPortLoadTest] ===> "+port+" ===> "+measures);
				}
			}

                }catch (Exception e){
                        // Any exception during parsing or reporting ends the port loop and is
                        // logged, but finish() still runs, so the partly filled current tables
                        // become the next baseline.
                        logToErrorFile("[FcSwPortLoadTest].computeMeasures()", "Exception ", e.toString());
                }
		finish();
		
		return;
		}
		// manager version 5.2 and below
		start();
		// In this branch the index comes from column "18." instead of "2.", no type is read, and
		// discoverList is neither checked nor updated.
		Hashtable ports = new Hashtable();
        	Hashtable indexes = new Hashtable();
		if(debug)System.out.println("[FcPortLoadTest ] in 5.2 agent code segment"+version_d);
		if ( !runSnmpCmdForOid(startOid1) ) return;
                if ( lhs == null || lhs.length == 0 ) return;
                try{
		    for (int k =0; k < lhs.length; k++){
	                        if(lhs[k].startsWith ("17.")){
                                        lhs[k] = lhs[k].substring(3);
                                        ports.put(lhs[k], rhs[k]);
                	        }else if(lhs[k].startsWith ("18.")){
                                        lhs[k] = lhs[k].substring(3);
                                        indexes.put(lhs[k], rhs[k]);
                	        }
		    }
		if(debug==true){
                                System.out.println("[FcSwPortLoadTest] Snmpwalk Port Name ===> "+ports.size());
                                System.out.println("[FcSwPortLoadTest] Snmpwalk Port Number ===> "+indexes.size());
		}
		if ( !runSnmpCmdForOid(startOid2) ) return;
                if ( lhs == null || lhs.length == 0 ) return;
		    for (int i =0; i < lhs.length; i++){
	                        if(lhs[i].startsWith("4.")){
                                        lhs[i] = lhs[i].substring(2);
		                                txObjs.put(lhs[i],rhs[i]);
                                } else if(lhs[i].startsWith ("5.")){
                                        lhs[i] = lhs[i].substring(2);
                                        rxObjs.put(lhs[i], rhs[i]);
                	         }else if(lhs[i].startsWith ("6.")){
                                        lhs[i] = lhs[i].substring(2);
                                        txElems.put(lhs[i], rhs[i]);
                	         } else if(lhs[i].startsWith ("7.")){
                                        lhs[i] = lhs[i].substring(2);
                                        rxElems.put(lhs[i], rhs[i]);
                	         } else if(lhs[i].startsWith ("33.")){
                                        lhs[i] = lhs[i].substring(3);
                                        rxReset.put(lhs[i], rhs[i]);
                	         }else if(lhs[i].startsWith ("34.")){
                                        lhs[i] = lhs[i].substring(3);
                                        txReset.put(lhs[i], rhs[i]);
                	         }
		    }
		if(debug==true){
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Frames transmitted  values ===> "+txObjs.size());
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Frames received  values ===> "+rxObjs.size());
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Data transmitted values ===> "+txElems.size());
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Data received values ===> "+rxElems.size());
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Link Reset received values ===> "+rxReset.size());
                             System.out.println("[FcSwPortLoadTest] Snmpwalk Link Reset transmitted values ===> "+txReset.size());
		}
                Hashtable txFramesDiff = getDiff(txObjs, prevTxObjects);
                Hashtable rxFramesDiff = getDiff(rxObjs, prevRxObjects);
                Hashtable txDataDiff = getDiff(txElems, prevTxElements);
                Hashtable rxDataDiff = getDiff(rxElems, prevRxElements);
		Hashtable rxResetDiff = getDiff(rxReset, prevRxReset);
		Hashtable txResetDiff = getDiff(txReset, prevTxReset);
		// Rows are joined by key exactly as in the branch above: only named rows with a non-blank
		// index are reported.
		Enumeration keys = ports.keys();
		while(keys.hasMoreElements()){
				
			String key = (String)keys.nextElement();
			String portName = (String)ports.get(key);
			String port = (String)indexes.get(key);
			if(port == null || port.trim().length() == 0){
				continue;
			}
			if(portName.length() > 0){
				port = port+":"+portName;
			}
			ArrayList measures = new ArrayList();

 			measures.add(getVal(txFramesDiff, key));
		
			measures.add(getVal(rxFramesDiff, key));
			
			// to get data transmitted in Kbytes per second
			double d = 0;
			d = getVal(txDataDiff,key);
			if(timeSinceLastTest > 0){
				//convert to KBytes per second
				d = (d)/(1024* timeSinceLastTest);
				measures.add(new Double(d));
                        }else{
                                        measures.add(new Double(-5));
			}
			// to get data received in Kbytes per second
			d = 0;
			d = getVal(rxDataDiff,key);
			if(timeSinceLastTest > 0){
				//convert to KBytes per second
				d = (d)/(1024* timeSinceLastTest);
				measures.add(new Double(d));
			}else{
                        	measures.add(new Double(-5));
			}
			measures.add(getVal(rxResetDiff, key));	
			measures.add(getVal(txResetDiff, key));	
			addNewMeasure(port, measures);

			if(debug==true){
                                 System.out.println("[FcSwPortLoadTest] ===> "+port+" ===> "+measures);
			}
		}

                }catch (Exception e){
                        logToErrorFile("[FcSwPortLoadTest].computeMeasures()", "Exception ", e.toString());
                }
		// finish() turns this run's tables into the next run's baseline.
		finish();
	}
	/**
	 * Returns the Double stored under key, or -5.0 when the map is null, the key is absent or the
	 * stored value is not a Double.
	 */
	private Double getVal(Hashtable h, String key){
		Double val = new Double(-5.0);
		if(h == null){
			return val;
		}
		try{
			Object o = h.get(key);
			if(o != null){
				return ((Double) o);
			}else{
				return val;
			}
		}catch(Exception ne){
			return val;
		}
	}
	/**
	 * Runs a single measurement from the command line; with no previous snapshot, every
	 * counter-based measure comes out as -5.
	 */
	public static void main(String args[]){
		FcSwPortLoadTest pt = new FcSwPortLoadTest(args);
		Hashtable m = new Hashtable();
		pt.computeMeasures(m);
		return;
	}
}
