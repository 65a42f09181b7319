/*
 * Reports latency, operation rates and error counters for each fcp_port performance instance, set
 * against the snapshot kept from the previous call. computeMeasures first pages through
 * perf-object-instance-list-info-iter to collect instance names, then asks
 * perf-object-get-instances for the counters of all of them in one request. getPerfList turns each
 * instance's counters into a fixed-order list headed by the response timestamp, and calcPerfMeas
 * combines that list with the stored one into fifteen measures. The first call only stores the
 * snapshot in prevPerfHT and reports nothing, so values appear from the second call on, which is
 * why main calls twice two seconds apart.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluFcpPortTest extends NAUSDCluBase {
	
	/**
	 * Snapshot from the last completed call, mapping "name [uuid]" to its getPerfList list. It is
	 * null until the first call succeeds and is replaced by a copy of the new snapshot at the end
	 * of each later successful call, so each comparison spans the interval between two consecutive
	 * calls.
	 */
	Hashtable prevPerfHT;
	
	public NetCluFcpPortTest(String param_array[]) {
		
		super(param_array);
		// Fifteen values per port, the count that calcPerfMeas returns.
		setMeasureCount(15);
        isNewDynamicInfoTest = true;
		
	}
	
	public void computeMeasures(Hashtable params) {
		NaServer s = null;		
		// Counter values are cleared for each instance, so a counter missing from one instance
		// becomes NADbl.
		Hashtable counterValue = new Hashtable();
		Hashtable finalValue = new Hashtable();
		
		try {
			if((s = getConnection())==null){
				closeConnection(s);
				logToErrorFile("Error :","NetCluFcpPortTest ","Connection is null");		
				printOut("Error","NetCluFcpPortTest Connection is null");
				return;
		    }
		} catch(Exception e) {
			logToErrorFile("Error :","NetCluFcpPortTest connection is null ",e.toString());
			printOut("Error","NetCluFcpPortTest Connection is null:"+e.toString());
			e.printStackTrace();
		}
		
		try {
			// Order matters: getPerfList places these counters at indices 1 to 15 after the
			// timestamp at 0, and calcPerfMeas reads them by those fixed positions.
			String[] attrNameList = {
                    "avg_other_latency", "avg_read_latency", "avg_write_latency",
                    "other_ops", "read_ops", "write_ops", "auth_failures",
                    "link_down", "lip_f8_received", "loop_init_err", "loss_of_signal",
                    "loss_of_sync", "prim_seq_err", "spurious_int_count", "virtual_link_down"
                };
			ArrayList instanceNameList = new ArrayList();
			Iterator iter = null;
			NaElement request = null;
			NaElement outxml = null;
			String nextTag = null;
			// A do-while, so the first request goes out without a tag; each further request
			// carries the previous response's next-tag.
			do {
			request = new NaElement("perf-object-instance-list-info-iter");
			request.addChildElem(new NaElement("objectname", "fcp_port"));
			if(nextTag != null)
				request.addChildElem(new NaElement("tag", nextTag));
			outxml = execONTAPI(s, request);
			if(outxml == null) {
				closeConnection(s);
				printOut("DEBUG","NetCluFcpPortTest instance is null");
				return;
		    }
			long noOfRecords = outxml.getChildLongValue("num-records",0);
			nextTag = outxml.getChildContent("next-tag");
			// An empty page after names were already gathered just ends paging. An empty first
			// page means no fcp_port instances, so the call returns without measures.
			if(noOfRecords<=0) {
				if(!instanceNameList.isEmpty())
					break;
				closeConnection(s);
				printOut("DEBUG","NetCluFcpPortTest noOfRecords:"+noOfRecords);					
				return;
		    }	
			outxml = outxml.getChildByName("attributes-list");
			iter = outxml.getChildren().iterator();
	        while(iter.hasNext()) {
				outxml = (NaElement)iter.next();
				// the instance name alone is not a unique key
				String instanceName = outxml.getChildContent("name"); 
				instanceNameList.add(instanceName);
			}
			} while(nextTag != null);
            int instanceListSize = instanceNameList.size();
            String[] instanceName = new String[instanceListSize];
            for(int in=0; in<instanceListSize; in++)
                instanceName[in] = (String)instanceNameList.get(in);
			
  		  // fetch perf counter data
  		  request = new NaElement("perf-object-get-instances");
  		  request.addChildElem(new NaElement("objectname", "fcp_port"));  	
  		  outxml = new NaElement("instances");
  		  int insCnt = instanceName.length;
  		  int counterCount = attrNameList.length; 
  		  // All collected names go into one instances element, so a single request fetches
  		  // counters for every port.
  		  for(int in=0; in<insCnt; in++) {
  			  outxml.addNewChild("instance", instanceName[in]);
  		  }
  		  
  		  request.addChildElem(outxml);
  		  outxml = null;
  		  String key = "";
  		  String timeTag = "";
		  Double dblStartTime = null;
  		  NaElement output = execONTAPI(s,request);
  		  if(output==null)
	      {
				printOut("DEBUG","Output for NetCluFcpPortTest is null");
  			  closeConnection(s);
  				return;
		  }
  		  // The timestamp becomes index 0 of every instance list and serves as the time base for
  		  // the rate calculation.
  		  timeTag = output.getChildContent("timestamp");
  		  outxml = output.getChildByName("instances");
				iter = outxml.getChildren().iterator();
		        while(iter.hasNext())
        {
			 outxml = (NaElement)iter.next();
	  		 String instance_name = outxml.getChildContent("name");
	  		 String instance_uuid = outxml.getChildContent("uuid");
			 List list1 = outxml.getChildByName("counters").getChildren();
			  Iterator iter1 = list1.iterator();
			  counterValue.clear();
		      while(iter1.hasNext()) {
		      outxml = (NaElement)iter1.next();		
				String cName = outxml.getChildContent("name");
				// A counter without a value child is stored as the default 0 passed here.
				long cValue = outxml.getChildLongValue("value",0);				
					counterValue.put(cName, Double.valueOf(cValue));
				}
				  // the uuid makes an ambiguous instance name unique
				  instance_name = instance_name+" ["+instance_uuid+"]";
		        String nextTagVal = null;			
				ArrayList finalList =  getPerfList(counterValue,attrNameList,timeTag,nextTagVal);						
				finalValue.put(instance_name,finalList);		
		}
         if(finalValue == null)
         {
        	 closeConnection(s);
            return;
         }
         
         // On the first run, keep a copy of the snapshot and report nothing, since the calculation
         // needs a previous sample.
         if(prevPerfHT==null)
         {
        	 prevPerfHT = (Hashtable)finalValue.clone();
        	 closeConnection(s);
        	 return;
         }
         Enumeration keys1 = finalValue.keys();
 		String keyName = null;
 		ArrayList value = null;
 		ArrayList value1 = null;
 		ArrayList measures = null;
        String matchAttr = null;
 		String matchVal = null;
         while(keys1.hasMoreElements())
 		{
 			keyName = (String)keys1.nextElement();
 			value = (ArrayList)finalValue.get(keyName);
 			value1 = (ArrayList)prevPerfHT.get(keyName);
 			
 		 	measures = calcPerfMeas(keyName,value,value1);
            
             // Keys over 128 characters are shortened inside the uuid part. For a 140-character
             // key, diffLen is 140 - 128 + 4 = 16, and replacing the 16 characters before the last
             // ']' with "..." leaves 127 characters.
             int keyNameLen = keyName.length();
             int finalLimit = 128;
             if(keyNameLen > finalLimit){
                 // shorten the part before the closing bracket so the name fits
                 int diffLen = keyNameLen - finalLimit + 4;
                 int lastIndexOfColon = keyName.lastIndexOf(']');
                 String oldVal = keyName.substring(lastIndexOfColon-diffLen, lastIndexOfColon);
                 String newVal = "...";
                 keyName = findAndReplaceString(keyName,oldVal,newVal);
             } 			
 			addNewMeasure(keyName,measures);
            
 		}
        // Stored only when the whole pass succeeds; an exception leaves the older snapshot in
        // place, so the next call compares against that one.
        prevPerfHT = (Hashtable)finalValue.clone();
  		} catch(Exception e) {
  			e.printStackTrace();   			
  			logToErrorFile("Error :","NetCluFcpPortTest error occured in computeMeasure ",e.toString());
  			printOut("Error","NetCluFcpPortTest error occured in computeMeasure:" + e.toString());
  		}
  		closeConnection(s);
  		
	}//compute measure	

  /**
   * Takes the current list and the previous one and returns fifteen measures in this order: other,
   * read and write latency; other, read and write operation rates; then the nine error counters.
   */
  private ArrayList calcPerfMeas(String keyname,ArrayList cmpValue,ArrayList prvValue) 
 	{
 		ArrayList measures = new ArrayList();
 		double msToUs = 1000000.0;
 		// index 0 is the timestamp, the counters follow in attrNameList order
 		int timeCnt = 0;
 		int otherLatCnt = 1;
 		int readLatCnt = 2;
 		int writeLatCnt = 3;
 		// Despite their names, indices 4 to 6 hold other_ops, read_ops and write_ops.
 		int otherLatMsCnt = 4;
 		int readLatMsCnt = 5;
 		int writeLatMsCnt = 6;
    int auth_failCnt=7;
		int link_downCnt=8;
		int lip_f8_rcvCnt=9;
		int link_errCnt=10;
		int loss_sigCnt=11;
		int loss_syncCnt=12;
		int prim_seqerCnt=13;
		int spr_intrCnt=14;
		int virt_downCnt=15;
 			
 		// The nine error counters are reported as raw values from the current list, not from the
 		// list getDiffList derives.
 		Double auth_fail = (Double)cmpValue.get(auth_failCnt);
 		Double link_down = (Double)cmpValue.get(link_downCnt);
 		Double lip_f8 = (Double)cmpValue.get(lip_f8_rcvCnt);
 		Double link_err = (Double)cmpValue.get(link_errCnt);
 		Double loss_sig = (Double)cmpValue.get(loss_sigCnt);
 		Double loss_sync = (Double)cmpValue.get(loss_syncCnt);
 		Double prim_seqer = (Double)cmpValue.get(prim_seqerCnt);
 		Double spr_intr = (Double)cmpValue.get(spr_intrCnt);
 		Double virt_down = (Double)cmpValue.get(virt_downCnt);
 		
 		  ArrayList   perfMeasures = null;
 		 perfMeasures = getDiffList(cmpValue,prvValue);	
 		 
 		 double otherLatNS = Double.valueOf(0);
 		 double readLatNS = Double.valueOf(0);
 		 double writeLatNS = Double.valueOf(0);
 		 double otherLat = Double.valueOf(0);
 		 double readLat = Double.valueOf(0);
 		 double writeLat = Double.valueOf(0);
 		 Double otherOps = Double.valueOf(0);
 		 Double readOps = Double.valueOf(0);
 		 Double writeOps = Double.valueOf(0);
 		// Each latency is the latency entry of the derived list divided by its matching ops entry,
 		// then divided by 1,000,000; a quotient of 5,000 becomes 0.005.
 		otherLatNS = (divide(perfMeasures.get(otherLatCnt),perfMeasures.get(otherLatMsCnt)));
 		readLatNS = (divide(perfMeasures.get(readLatCnt),perfMeasures.get(readLatMsCnt)));
 		writeLatNS = (divide(perfMeasures.get(writeLatCnt),perfMeasures.get(writeLatMsCnt)));

 		otherLat = otherLatNS/msToUs;
 		readLat = readLatNS/msToUs;
 		writeLat = writeLatNS/msToUs;
 		 
 		// Each rate divides an ops entry by the timestamp entry at index 0 of the derived list.
 		otherOps = divide(perfMeasures.get(otherLatMsCnt),perfMeasures.get(timeCnt));
 		readOps = divide(perfMeasures.get(readLatMsCnt),perfMeasures.get(timeCnt));
 		writeOps = divide(perfMeasures.get(writeLatMsCnt),perfMeasures.get(timeCnt));
 			
 		measures.add(new Double(otherLat));
 		measures.add(new Double(readLat));
 		measures.add(new Double(writeLat));
 		measures.add(otherOps);
 		measures.add(readOps);
 		measures.add(writeOps);
 		measures.add(auth_fail);
 		measures.add(link_down);
 		measures.add(lip_f8);
 		measures.add(link_err);
 		measures.add(loss_sig);
 		measures.add(loss_sync);
 		measures.add(prim_seqer);
 		measures.add(spr_intr);
 		measures.add(virt_down);

 		return measures;
 	}
  
  /**
   * Builds the timestamp followed by one value per name in attrNameList, in that order, putting
   * NADbl where the counter is absent. A name equal to matchattr in any letter case is left out,
   * which shifts later positions; computeMeasures passes null, so all fifteen are kept.
   */
  private ArrayList getPerfList(Hashtable counterValue,String[] attrNameList,String timeTag,String  matchattr){
  		 Hashtable counter = counterValue;
  			
   		 Double counterVal = null;
   		 ArrayList finalList = new ArrayList();
   		 long cntSize = attrNameList.length;
   		 String cName = "";
   		 // new Double parses the timestamp text, so a missing timestamp throws here and ends the
   		 // pass in the catch block of computeMeasures.
   		 finalList.add(new Double(timeTag));
   		 for(int cCount = 0;cCount < cntSize; cCount++)
   		 {
   			 cName = attrNameList[cCount];
   			if(matchattr == null || !matchattr.equalsIgnoreCase(cName) )
   			{
   			    counterVal  = (Double)counter.get(cName);
   			    if(counterVal==null)
   				 {
   					 counterVal = NADbl;
   				 }
   			    finalList.add(counterVal);
   			}
   		 }

   		 return finalList;  	
  	}
  public static void main(String[] args) {
	NetCluFcpPortTest xPort = new NetCluFcpPortTest(args);
	Hashtable H = new Hashtable();
	xPort.computeMeasures(H);
	// The pause gives the second call a later timestamp, and the second call is the first that
	// reports measures.
	try
	{Thread.sleep(2000);}catch(Exception e){}
	H = new Hashtable();
	xPort.computeMeasures(H);
   }


}
