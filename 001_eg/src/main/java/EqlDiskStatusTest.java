/*
 * Polls per-disk SNMP tables (model, size, status, error count, reads, writes) and the member-name
 * table. It builds a labelled list of five numbers for each disk and reports it through
 * addNewMeasure. computeMeasures first reads every table with getMeasure and then labels each disk
 * key. A second pass turns the three counters into differences against the raw values kept in
 * prevhash by the previous call on the same instance. On the first call, or while prevhash is
 * empty, those three counters are reported as -5.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *	Class: EqlDiskStatusTest
 *	Type: Dynamic
 * 	Input: param1: System Name
 *			param2: 
 *	Returns: Array of each disk metrics
	 1. eqlMemEntryDiskModelNum		.1.3.6.1.4.1.12740.3.1.1.1.1
     2. eqlMemEntryDiskSizeKB		.1.3.6.1.4.1.12740.3.1.1.1.6
	 3. eqlMemEntryDiskStatus		.1.3.6.1.4.1.12740.3.1.1.1.8
	 4. eqlMemEntryErrorCnt			.1.3.6.1.4.1.12740.3.1.1.1.9
	 5. eqlMemEntryDiskReads		.1.3.6.1.4.1.12740.3.1.2.1.2 
	 6. eqlMemEntryDiskWrites		.1.3.6.1.4.1.12740.3.1.2.1.3

 */





class EqlDiskStatusTest extends EgSnmpGenericTest {

	/**
	 * Raw per-disk lists from the last call that found any disks, keyed by the same label as
	 * hash_new. It is the baseline for the counter differences and only lives on the instance, so
	 * deltas need repeated calls on one object.
	 */
	public Hashtable prevhash = new Hashtable();

	
	public EqlDiskStatusTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");			
		// Debug is switched on only for "true" or "yes" in any letter case; any other non-null
		// value leaves the inherited flag unchanged.
		String debugStr = getValueForParam("debug");
		if (debugStr==null){
			debug=false;		
		}
		if(debugStr!=null && (debugStr.equalsIgnoreCase("true")||(debugStr.equalsIgnoreCase("yes")))){
			debug=true;
		}
		// Five measures, matching the size, status, errors, reads and writes placed in each disk's
		// list.
		setMeasureCount(5);
	}


	/**
	 * When a query fails, getMeasure returns an empty table rather than null. Later lookups then
	 * yield null values, which the blank checks below turn into -5.
	 */
	public void computeMeasures(Hashtable params) {
		Hashtable hash_new = new Hashtable();
		Hashtable models 			= getMeasure(".1.3.6.1.4.1.12740.3.1.1.1.1");		//eqlMemEntryDiskModelNum	
		Hashtable sizes 			= getMeasure(".1.3.6.1.4.1.12740.3.1.1.1.6");		//eqlMemEntryDiskSizeKB	
		Hashtable status 			= getMeasure(".1.3.6.1.4.1.12740.3.1.1.1.8");		//eqlMemEntryDiskStatus	
		Hashtable errorcnt			= getMeasure(".1.3.6.1.4.1.12740.3.1.1.1.9");		//eqlMemEntryErrorCnt
		Hashtable reads				= getMeasure(".1.3.6.1.4.1.12740.3.1.2.1.2");		//eqlMemEntryDiskReads
		Hashtable writes			= getMeasure(".1.3.6.1.4.1.12740.3.1.2.1.3");		//eqlMemEntryDiskWrites		
		Hashtable Member_name		= getMeasure(".1.3.6.1.4.1.12740.2.1.1.1.9");		//eqlMemberName

		if(debug==true){
			System.out.println("[EqlDiskStatusTest]index===>"+models);
			System.out.println("[EqlDiskStatusTest]size===>"+sizes);
			System.out.println("[EqlDiskStatusTest]status===>"+status);
			System.out.println("[EqlDiskStatusTest]errors===>"+errorcnt);
			System.out.println("[EqlDiskStatusTest]bytesRead===>"+reads);
			System.out.println("[EqlDiskStatusTest]byteswrite===>"+writes);			
		}	
		// Keys of the member-name table; each is matched below against a disk key or its prefix to
		// find the member a disk belongs to.
		Iterator itel = Member_name.keySet().iterator(); 	
		ArrayList a = new ArrayList();
		
    	while(itel.hasNext()) {
	    	String key=(String)itel.next();	
			if(!a.contains(key))
				a.add(key);
		}		
		String disk_id="";
		String diskInfo = "";
		String errorCnt="";
		String readCnt="";
		String writeCnt="";
		String memID="";
		String disk_status = "";
		double sizeInGb = -5.0;
		int modelNumflag = 0;

		Enumeration enum2 = null;

		// Disk keys come from the model table, or from the size table when no models came back;
		// modelNumflag then makes the label use the index instead of a model number.
		if(models!=null && models.size()!=0){
			enum2 = models.keys();
		}
		else{
			enum2 = sizes.keys();
			modelNumflag = 1;
		}

		while (enum2.hasMoreElements())   {
			ArrayList measurelist = new ArrayList();
			String oid_diskName = (String)enum2.nextElement(); //diskNames 

			//to get memID
			String oid_diskName_temp = oid_diskName.substring(0,oid_diskName.lastIndexOf("."));
			// The key is split at its last dot: the prefix may equal a member key and the suffix
			// is the disk index. For key 1.5.3 the prefix is 1.5 and memID starts as 3.
			memID = oid_diskName.substring(oid_diskName.lastIndexOf(".")+1,oid_diskName.length());
			// With members known, the label is member name, colon, disk id. The loop stops at the
			// first member key equal to the prefix, or to the whole key, in which case disk id
			// becomes index_Disk. For 1.5.3 with member 1.5 named m1 the label is m1:Disk_3. With
			// no match memID keeps the index, giving 3:Disk_3.
			if (a!=null && !a.isEmpty()){
				if(a!=null && a.size()>0){
					disk_id = "Disk_"+memID;
					for(int j=0; j<a.size();j++){
						String temp = (String)a.get(j);
						if(oid_diskName_temp.equals(temp)){
							memID = (String)Member_name.get(temp);
							break;
						}else if(oid_diskName.equals(temp)){
							disk_id = memID+"_Disk";
							memID = (String)Member_name.get(temp);
							break;
						}						
					}
					diskInfo= memID+":"+disk_id;
				}
			}
			else{
				// Without members, the label is Disk_ plus the index when there are no model
				// numbers, otherwise Disk_ plus the model number.
				disk_id= oid_diskName.substring(oid_diskName.lastIndexOf(".")+1,oid_diskName.length());
				if (modelNumflag==1){
					diskInfo= "Disk_"+disk_id;
					modelNumflag=1;
				}
				else{
					String modelno = (String) models.get(oid_diskName);
					diskInfo= "Disk_"+modelno;
					// Disks that share a model number also carry their index, e.g. "Disk_ST300_3".
					if(Collections.frequency(models.values(), modelno) > 1)
						diskInfo= diskInfo+"_"+disk_id;
				}
			}
					
			//to get disk Size
			String oidValue = "";

			// The size reading is divided by 1024, so 2097152 becomes 2048.
			oidValue = (String) sizes.get(oid_diskName);  //disk Size -> sizekb
			if(oidValue!=null && oidValue.length()>0)
				sizeInGb = Double.parseDouble(oidValue)/1024;  // Converted to GB
			
			
			//to get Disk Status
			disk_status = (String) status.get(oid_diskName);
			if(disk_status==null || disk_status.length()==0)
				disk_status="-5";  // Making sure disk_status value is available
			

			//to get errorcnt
			errorCnt = (String) errorcnt.get(oid_diskName);
			// Missing counters become -5, so the difference step below can recognise them by their
			// negative sign.
			if(errorCnt==null || errorCnt.length()==0)
				errorCnt="-5";

			//to get readCnt
			readCnt = (String) reads.get(oid_diskName);
			if(readCnt==null || readCnt.length()==0)
				readCnt="-5";

			//to get writeCnt
			writeCnt = (String) writes.get(oid_diskName);
			if(writeCnt==null || writeCnt.length()==0)
				writeCnt="-5";

			// The order is fixed (size, status, errors, reads, writes) because the second pass
			// reads positions 0 to 4. new Double throws NumberFormatException for non-numeric
			// text, which ends the whole call.
			measurelist.add(new Double(sizeInGb));
			measurelist.add(new Double(disk_status));
			measurelist.add(new Double(errorCnt));
			measurelist.add(new Double(readCnt));
			measurelist.add(new Double(writeCnt));
			System.out.println("[EqlDiskStatusTest]info :"+diskInfo+" "+"measurelist :"+measurelist);			
			// Disks that end up with the same label overwrite each other here, so only one list
			// per label reaches the second pass.
			hash_new.put(diskInfo, measurelist);	
		}	
		
		if((hash_new!=null) && (hash_new.size()>0)) { 

			Enumeration enum1 = hash_new.keys();					
			while (enum1.hasMoreElements())   {
				
				String info 				= (String)enum1.nextElement();
				ArrayList cur_measurelist   = (ArrayList)hash_new.get(info);				
				double disk_sizegb 			= ((Double)cur_measurelist.get(0)).doubleValue();
				double diskstatus 			= ((Double)cur_measurelist.get(1)).doubleValue();

				
				// With no baseline yet, only size and status are real values; the three counters
				// are sent as -5.
				if((prevhash == null) || (prevhash.size()==0)) {  
					ArrayList temp_measurelist = new ArrayList(); 
					double errorCount = -5;
					double bytesRead = -5;
					double writesCount = -5;
					temp_measurelist.add(new Double(disk_sizegb));
					temp_measurelist.add(new Double(diskstatus));
					temp_measurelist.add(new Double(errorCount));	//no previous values yet
					temp_measurelist.add(new Double(bytesRead));   	//no previous values yet
					temp_measurelist.add(new Double(writesCount)); 	//no previous values yet
					System.out.println("[EqlDiskStatusTest else]info===>"+info+"     a====>"+temp_measurelist);
					if(debug==true){
						System.out.println("[EqlDiskStatusTest else]info===>"+info+"     value====>"+temp_measurelist);
					}	
					addNewMeasure(info,temp_measurelist);
				}
				else{

					double diskerror 			= -5;
					double cur_diskError 		= ((Double)cur_measurelist.get(2)).doubleValue();		//ArrayListValue							
					double cur_bytesread 		= ((Double)cur_measurelist.get(3)).doubleValue();       //ArrayListValue
					double cur_byteswrite 		= ((Double)cur_measurelist.get(4)).doubleValue();       //ArrayListValue
					double bytesread    		= -5;
					double byteswrite 			= -5;
					// A label absent from the previous call has no baseline, and nothing is
					// reported for it this time.
					ArrayList prev_measurelist = (ArrayList)prevhash.get(info);
					if(prev_measurelist!=null && cur_measurelist!=null){
						
						double pre_diskError 	= ((Double)prev_measurelist.get(2)).doubleValue();
						double pre_bytesread 	= ((Double)prev_measurelist.get(3)).doubleValue();
						double pre_byteswrite 	= ((Double)prev_measurelist.get(4)).doubleValue();

						// Each difference is taken only when both readings are non-negative;
						// otherwise it stays -5. Previous reads of 1000 and current reads of 1250
						// give 250.
						if (cur_diskError >=0 && pre_diskError >=0)
							diskerror = cur_diskError - pre_diskError;
						if (cur_bytesread >=0 && pre_bytesread >=0)
							bytesread = cur_bytesread - pre_bytesread;
						if (cur_byteswrite >=0 && pre_byteswrite >=0)
							byteswrite = cur_byteswrite - pre_byteswrite;							
						
						ArrayList diffmeasurelist = new ArrayList();						
						diffmeasurelist.add(new Double(disk_sizegb));
						diffmeasurelist.add(new Double(diskstatus));
						diffmeasurelist.add(new Double(diskerror));
						diffmeasurelist.add(new Double(bytesread));
						diffmeasurelist.add(new Double(byteswrite));
						
						if(debug==true){
							System.out.println("[EqlDiskStatusTest]disksizegb===>"+sizeInGb);						
							System.out.println("[EqlDiskStatusTest]diskStatus===>"+disk_status);
							System.out.println("[EqlDiskStatusTest]curDiskError===>"+cur_diskError);
							System.out.println("[EqlDiskStatusTest]preDiskError===>"+pre_diskError);
							System.out.println("[EqlDiskStatusTest]diffDiskError===>"+diskerror);
							System.out.println("[EqlDiskStatusTest]curBytesRead===>"+cur_bytesread);
							System.out.println("[EqlDiskStatusTest]preBytesRead===>"+pre_bytesread);
							System.out.println("[EqlDiskStatusTest]diffBytesRead===>"+bytesread);
							System.out.println("[EqlDiskStatusTest]curBytesWrite===>"+cur_byteswrite);
							System.out.println("[EqlDiskStatusTest]preBytesWrite===>"+pre_byteswrite);
							System.out.println("[EqlDiskStatusTest]diffBytesWrite===>"+byteswrite);
							System.out.println("[EqlDiskStatusTest]info===>"+info+"     value====>"+diffmeasurelist);
						}
						System.out.println("[EqlDiskStatusTest]info===>"+info+"     tempList====>"+diffmeasurelist);
						addNewMeasure(info, diffmeasurelist); 
					}					
				}
				
			}
			if(hash_new!=null){
				// The baseline becomes the raw current lists, not the differences. It is replaced
				// only when this call found at least one disk, so an empty poll keeps the older
				// baseline.
				prevhash = (Hashtable) hash_new.clone();
			}
		}
	
	}	// end of ComputeMeasures()


	/**
	 * Runs the query for one column and, when it succeeds, pairs the inherited lhs and rhs arrays
	 * into key-to-value entries. Keys that begin with a dot are skipped, and a failed query gives
	 * an empty table.
	 */
	public Hashtable getMeasure(String oidNo) {
		boolean rst = runSnmpCmdForOid(oidNo);
		
		String tag = "";
		String value="";
		Hashtable hash_oid_value = new Hashtable();
		if(rst)	{
			for (int i = 0; i < lhs.length; i++) {
				if(!lhs[i].startsWith(".")==true)
				hash_oid_value.put(lhs[i],rhs[i]);
			}
		}
	return hash_oid_value;
	}	//end of getMeasure()

 
	/**
	 * Runs a single poll with the command-line arguments.
	 */
	public static void main(String args[]) {	
		String arg[] = { "-host", "192.168.8.57", "-port", "NULL", "-snmpPort","161", "-snmpversion", "v1", "-snmpCommunity", "public" };
		EqlDiskStatusTest testObj = new EqlDiskStatusTest(args);
		testObj.computeMeasures(new Hashtable());	
	}

}	// end of EqlDiskStatusTest class
