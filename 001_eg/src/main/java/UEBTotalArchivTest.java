/*
 * Reads a backup-count value over SNMP and, only when it is positive, reads four columns of one
 * table, each keyed by OID suffix. It groups the suffixes by the name column and reports, for each
 * name, how many rows share it. For each name it also stores one line per row in the public
 * ddHash: status, start time and byte count joined by the shared field separator. getMeasures and
 * getMeasure both depend on runSnmpCmdForOid filling the inherited lhs and rhs arrays, which they
 * read straight after the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 *This "InfoTest"  determines the total number Of Backups and Archives of a UEB Backup server.
 *
 *
 */
public class UEBTotalArchivTest extends EgSnmpGenericTest{

	/**
	 * Cleared after the first empty result, so the "no backup instances" message is logged once
	 * per instance rather than on every run.
	 */
	boolean isFirst=true;
	  private static String fieldSep = new String("");
	  private static String sync0 = new String("x");
  	/**
  	 * Maps each backup name to its list of detail lines and is read by name from outside. Each run
  	 * replaces the entry for every name it sees, and nothing in this class removes entries.
  	 */
  	public Hashtable ddHash = new Hashtable();

 public UEBTotalArchivTest(String args[])
   {
      super(args);
 			setMeasureCount(1);
			isNewDynamicInfoTest = true;
    	// Extract Parameters passed to the Test from the Supplied Argument List
  	  snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");

 		  // fieldSep is static and empty until a constructor loads it. The second check inside the
 		  // lock on sync0 stops concurrent constructors from each fetching the separator again.
 		  if(fieldSep.length() == 0){
	      synchronized(sync0){
   	      if(fieldSep.length() == 0) {
      	      fieldSep = new EgTesterInfo("agent").getDDSeparator1();
         }
      }
    }
 }

 public void computeMeasures(Hashtable params){
		// Zero also comes back when the query fails or the reply does not parse, so those cases
		// take the same early-return path as an empty table.
		double measVal = getMeasure(".1.3.6.1.4.1.21865.1.3.40.1.0");

        	// if Table has zero or less entries, return.
        	if(measVal <= 0){
            if(isFirst ==true){
               logToErrorFile("Info", "UEBTotalArchivTest No Backup Instances for the targethost", targetHost);
               isFirst=false;
            }

         // As per this logic if there are no Backup Instances on this particular targethost, return normally.
            return;
        	}


		Hashtable totalBackUpNamesHash= getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.3");
		Hashtable backupStatusHash= getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.4");
		Hashtable backupStartTimeHash=getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.6");
		Hashtable bytesHash =getMeasures(".1.3.6.1.4.1.21865.1.3.40.2.1.10");

		Hashtable namesHash= new Hashtable();

		// Groups OID suffixes by backup name. For example, suffixes "5" and "7" both named "Daily"
		// give {"Daily": ["5","7"]}, and Daily is later reported with a measure of 2.0.
		Enumeration enumeration = totalBackUpNamesHash.keys();
		while(enumeration.hasMoreElements()){
                  String oidSuffix =(String)enumeration.nextElement();
		  String backupName =(String)totalBackUpNamesHash.get(oidSuffix);

                   // The first suffix goes through the outer else. Each later suffix is either
                   // appended to its name's list or starts a new list.
                   if(namesHash != null && namesHash.size() > 0){
                   if(namesHash.containsKey(backupName)){
                       ArrayList listVal = (ArrayList)namesHash.get(backupName);
                       listVal.add(oidSuffix);
                       namesHash.put(backupName, listVal);
                     }else{
                             ArrayList listVal =new ArrayList();
                             listVal.add(oidSuffix);
                             namesHash.put(backupName, listVal);
                           }
                      }else{
                         ArrayList listVal = new ArrayList();
                         listVal.add(oidSuffix);
                         namesHash.put(backupName, listVal);
                       }
		}


	Enumeration enumer =namesHash.keys();
   while(enumer.hasMoreElements()){
 		String backupName = (String)enumer.nextElement();
		ArrayList lst= (ArrayList)namesHash.get(backupName);
		double backupInstances = lst.size();
		ArrayList list = new ArrayList();
		for(int i=0; i< lst.size(); i++){
		String backupNumberOid =(String)lst.get(i);
		String bkp_status =  (String)backupStatusHash.get(backupNumberOid);
		String status = null;
		// Only the exact string "1" counts as success. Any other value, including a suffix with no
		// status entry, is reported as Failed.
		if("1".equals(bkp_status))
			status="Success";
		else
			status="Failed";
                String strtTime= (String) backupStartTimeHash.get(backupNumberOid);
                String bytes= (String) bytesHash.get(backupNumberOid);
		// "-5" is the placeholder getMeasures stores for an empty reply, so empty, missing and
		// bare-quote byte values all show as "-".
		if(bytes == null || bytes.equalsIgnoreCase("-5") || bytes.equals("\"")){
		  bytes="-";
		 }

		{
		Object data[] =null;
		String strToAdd = status+fieldSep +strtTime+ fieldSep+ bytes ;
                  if(strToAdd != null){
                   list.add(strToAdd);
                  }
                }

		}
                // Stored under the same name passed to addNewMeasure, so a reader holding that
                // name finds these lines.
                this.ddHash.put(backupName, list);
	        ArrayList measureList = new ArrayList();
	        measureList.add(new Double(backupInstances));
		System.out.println(entity + " MeasureList == >" + measureList);
                addNewMeasure(backupName,measureList);
               }
}

/**
 * Builds a suffix-to-value table from lhs and rhs, with "-5" for empty values. It is empty when
 * the SNMP call fails, and an exception keeps the entries added before it.
 */
private Hashtable getMeasures(String Oid){
        boolean snmpStatus = runSnmpCmdForOid(Oid);
        Hashtable measVal= new Hashtable();
       	String str = "";
       	String val = "";
        try {
            if (snmpStatus) {
               for (int i = 0; (i < lhs.length); i++) {
             	str  = lhs[i].trim();
                if ((rhs[i] != null) && (rhs[i].trim().length() > 0)){
                    val= rhs[i].trim();
                }else{
                   val = "-5";
                }
	        measVal.put(str, val);
	      }
	    }
	   }catch(Exception ex) {
		       logToErrorFile("Error", "UEBTotalArchivTest Error occured in getMeasures", targetHost);
       }
      return(measVal);
}


 /**
  * Parses every returned value but keeps only the last one. An empty value gives 0, and a parse
  * error is logged and also gives 0.
  */
 private double getMeasure(String Oid){
   		boolean snmpStatus = runSnmpCmdForOid(Oid);
	double measVal = 0;
        try {
            if (snmpStatus) {
             for (int i = 0; (i < lhs.length); i++) {
             if ((rhs[i] != null) && (rhs[i].trim().length() > 0))
        measVal= Double.parseDouble(rhs[i]);
             else
        measVal=0;
       	    }
    	    }
    	}catch(Exception ex) {
            logToErrorFile("Error", "UEBTotalArchivTest Error occured in getMeasure", targetHost);
	    measVal=0;
       	}
         return(measVal);
}

  /**
   * Driver routine used for testing.
   */
  public static void main(String args[])  {

   // computeMeasures never reads the table passed to it, so an empty one is enough here.
   Hashtable ddHash = new Hashtable();
	 UEBTotalArchivTest obj = new UEBTotalArchivTest(args);
   obj.computeMeasures(ddHash);
  }
}
