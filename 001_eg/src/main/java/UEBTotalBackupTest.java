/*
 * Reads a backup-count value over SNMP and, only when it is positive, reads five columns of one
 * table keyed by OID suffix. It groups the rows by the value of column 7 and reports the row count
 * per group as the single measure. For each group it stores, in the public ddHash, one line per
 * row: type, status, start time and source joined by the shared field separator. freeTest swaps in
 * an empty ddHash. Both private readers depend on runSnmpCmdForOid filling the inherited lhs and
 * rhs arrays, which they read straight after the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 *This "InfoTest"  determines the total number and source of backups of a UEB Backup server.
 *
 *
 */

public class UEBTotalBackupTest extends EgSnmpGenericTest{
	/**
	 * Set to false after the first empty result, so the info message appears once per instance.
	 */
	boolean isFirst =true;
	  private static String fieldSep = new String("");
	  private static String sync0 = new String("x");
  	/**
  	 * Group value mapped to its detail lines and read by group value from outside. Entries persist
  	 * across runs until freeTest replaces the table.
  	 */
  	public Hashtable ddHash = new Hashtable();

/**
 *Constructor.
 */
 public UEBTotalBackupTest(String args[])
   {
      super(args);

 		setMeasureCount( 1 );
		isNewDynamicInfoTest = true;
    // Extract Parameters passed to the Test from the Supplied Argument List
    snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
       // The separator is static and loaded once. The check is repeated inside the lock on sync0
       // so that threads racing into the constructor do not each fetch it.
       if(fieldSep.length() == 0){
         synchronized(sync0){
            if(fieldSep.length() == 0) {
               fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            }
         }
      }
   }



 public void computeMeasures(Hashtable params)
	{

  try{
	// A failed query or an unparsable reply yields 0, so those cases are treated like an empty
	// table and return early.
	double measVal = getMeasure(".1.3.6.1.4.1.21865.1.3.10.1.0");

        // if Table has zero or less entries, return.
        if(measVal <= 0){
            if(isFirst ==true){
               logToErrorFile("Info", "UEBTotalBackupTest No Backup Instances for the targethost", targetHost);
               isFirst=false;
            }

         // As per this logic if there are no Backup Instances on this particular targethost, return normally.
            return;
        }else{
           // this means there are some Backup Instances available on the targethost.

		Hashtable optionsHash= getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.7");
		Hashtable measTypeHash= getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.2");
		Hashtable statusHash= getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.3");
		Hashtable strtTimeHash= getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.6");
		Hashtable sourceHash = getMeasures(".1.3.6.1.4.1.21865.1.3.10.2.1.9");

		Hashtable namesHash= new Hashtable();

		// Builds group value → suffixes. For example, suffixes "3" and "8" both holding "full"
		// give {"full": ["3","8"]}, and "full" is reported with 2.0.
		Enumeration enumeration = optionsHash.keys();
		while(enumeration.hasMoreElements()){
                	String oidSuffix =(String)enumeration.nextElement();
		  	String namesVal = (String)optionsHash.get(oidSuffix);

                if(namesHash != null && namesHash.size() > 0){
                  if(namesHash.containsKey(namesVal)){
                     ArrayList listVal = (ArrayList)namesHash.get(namesVal);
                        listVal.add(oidSuffix);
                        namesHash.put(namesVal, listVal);
                        }else{
                             ArrayList listVal = new ArrayList();
                             listVal.add(oidSuffix);
                             namesHash.put(namesVal, listVal);
                            }
                       }else{
                         ArrayList listVal =new ArrayList();
                         listVal.add(oidSuffix);
                         namesHash.put(namesVal, listVal);
                            }
		}
		Enumeration enumer =namesHash.keys();
    while(enumer.hasMoreElements()){
 		 String namesVal = (String)enumer.nextElement();
		 ArrayList listVal= (ArrayList)namesHash.get(namesVal);
		 double noOfBkpInst = listVal.size();
		 ArrayList strVal = new ArrayList();
		for(int i=0; i< listVal.size(); i++){
                   String oidSuffixVal =(String)listVal.get(i);
		   String measType =(String) measTypeHash.get(oidSuffixVal);

                 {
                 // Status is written exactly as returned, with no mapping to text.
                 String status  = (String)statusHash.get(oidSuffixVal);


                 {
                  String start_Time= (String)strtTimeHash.get(oidSuffixVal);

                 {
                  String source = (String)sourceHash.get(oidSuffixVal);




                {

                          Object data[] =null;

			// Concatenation always produces a string, so each row adds exactly one line. Values
			// missing from a column appear in the line as "null".
			String singleString = measType +fieldSep + status + fieldSep + start_Time + fieldSep+ source ;

			if(singleString != null){
				   strVal.add(singleString);
                                }
                              }
                            }
                          }
                        }

                     }
                     // Keyed by the same group value given to addNewMeasure, so the detail lines
                     // and the measure share one name.
                     this.ddHash.put(namesVal, strVal);
		     ArrayList list = new ArrayList();
		     list.add(new Double(noOfBkpInst));
		     System.out.println(entity + " MeasureList == >" + list);
                     addNewMeasure(namesVal, list);
		}
	}
       }catch(Exception err){
	// The catch covers the whole computation. Groups handled before an exception keep their
	// measures and ddHash entries.
	logToErrorFile("Error", "UEBTotalBackupTest Error occured in getMeasure for the targetHost", targetHost);
	err.printStackTrace();
}
}

/**
 * Replaces the detail-line table, so lines from earlier runs are no longer visible once this is
 * called.
 */
public void freeTest() {
	ddHash= new Hashtable();
}

 /**
  * Returns trimmed suffix → trimmed value, with "-5" for empty values. It is empty when SNMP
  * fails, and partial when an exception occurs partway.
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
		       logToErrorFile("Error", "UEBBkpStatusTest Error occured in getMeasures", targetHost);
       }
      return(measVal);
}

/**
 * Only the last returned value survives the loop. An empty value or a parse failure gives 0.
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
		  logToErrorFile("Error", "UEBBkpStatusTest Error occured in getMeasure", targetHost);
		  measVal=0;
       }
         return(measVal);
}

  /**
   * Driver routine used for testing.
   */
  public static void main(String args[])  {

   // The table passed in is never read by computeMeasures.
   Hashtable ddHash = new Hashtable();
	 UEBTotalBackupTest obj = new UEBTotalBackupTest(args);
   obj.computeMeasures(ddHash);
  }
}
