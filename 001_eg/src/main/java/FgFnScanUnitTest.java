/*
 * Polls two SNMP tables that share row keys: one gives a name for each row and the other gives a
 * numeric value. For each name it reports how much the value grew since the previous poll. A probe
 * of versionoid decides which of two OID pairs to read. computeMeasures builds curhash from the
 * current poll, compares it with the prevhash left by the last successful poll, and then replaces
 * prevhash with a copy of curhash, so the same instance must be reused across polls for deltas to
 * appear.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class FgFnScanUnitTest extends EgSnmpGenericTest
{
        /**
         * Maps each name to a one-element list of Double for the current poll; it is rebuilt on
         * every call that gets past the empty-result check.
         */
        public Hashtable curhash = new Hashtable();
        /**
         * Snapshot of curhash from the last poll that produced values; it stays empty until then,
         * so the first poll reports -5 for every name.
         */
        public Hashtable prevhash = new Hashtable();
        private static String versionoid    = ".1.3.6.1.4.1.12356.1.1.0";      
        /**
         * Limits the empty-result error log to its first occurrence for this instance.
         */
        boolean isFirst = true;
        boolean b_result = false;

    public FgFnScanUnitTest(String[] parameters)

    {

        super(parameters);
        setMeasureCount(1);
	
	snmpPortNo 	= getValueForParam("snmpPort");
	snmpVersion 	= getValueForParam("snmpVersion");
	community 	= getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {
            Hashtable hstFnFilesStatus = new Hashtable();
	    Hashtable SnmpResults = null;
            // A true result from probing versionoid selects the first OID pair and anything else
            // selects the second; the probe runs on every poll.
            b_result = runSnmpCmdForOid(versionoid);
	    System.err.println("[FgFnScanUnitTest:] b_result::"+b_result);

            if(b_result)
            {
               SnmpResults = getMeasure(".1.3.6.1.4.1.12356.17.107.2.1.1");
               hstFnFilesStatus = getMeasure(".1.3.6.1.4.1.12356.17.107.2.1.2");
            }
            else
            {
               SnmpResults = getMeasure(".1.3.6.1.4.1.12356.101.10.107.2.1.1");
               hstFnFilesStatus = getMeasure(".1.3.6.1.4.1.12356.101.10.107.2.1.2");
            }
            // Returns before curhash or prevhash are touched, so the next poll still compares
            // against the last good snapshot.
            if (SnmpResults == null || SnmpResults.size()== 0)
            {
                if(isFirst)
                {
                    logToErrorFile("Error :","FgFnScanUnitTest error occured in getMeasure for targetHost", targetHost);
                    isFirst = false;
                }
                return;
            }
            String infoName 		= "";
            String measureName 		= "";
            String measureValue		= "";
            String curreInfoValueKey    = "";
            ArrayList  valueList        = null;
            curhash = new Hashtable();
            Enumeration enuSnmpKeys = SnmpResults.keys();
            while (enuSnmpKeys.hasMoreElements())
            {
                String measureOid = "";
                measureOid = (String) enuSnmpKeys.nextElement();
                infoName   = (String)SnmpResults.get(measureOid);
                measureName = infoName;
                // The value row is looked up by the name row's key; a missing or non-numeric value
                // makes new Double throw, and the outer catch abandons the whole poll with
                // prevhash unchanged.
                measureValue = (String)hstFnFilesStatus.get(measureOid);
                valueList = new ArrayList();
                valueList.add(new Double(measureValue));
                curhash.put(measureName, valueList);

            }
            // Report the change since the previous poll; -5 when no usable previous value exists
            if (curhash != null && curhash.size()>0)
            {
                Enumeration enuCurrHashKeys = curhash.keys();
                while (enuCurrHashKeys.hasMoreElements())
                {
                    ArrayList  prevValueList    = null;
                    ArrayList  curreValueList        = null;
                    curreInfoValueKey = (String) enuCurrHashKeys.nextElement();
                    if( prevhash != null && prevhash.size() > 0)
                    {
                        prevValueList = (ArrayList)prevhash.get(curreInfoValueKey);
                        curreValueList = (ArrayList)curhash.get(curreInfoValueKey);
                        // A name not seen in the previous poll gets no measure this time; it
                        // enters prevhash at the end and is reported from the next poll on.
                        if(prevValueList == null)
                           continue;
                        double currValue = ((Double)curreValueList.get(0)).doubleValue();
                        double prevValue = ((Double)prevValueList.get(0)).doubleValue();
                        double diff = -5;
                        // Example: prev 10 and curr 13 give 3; prev 13 and curr 10 give -3, which
                        // the next check turns into -5, and any negative input value also yields
                        // -5.
                        if (currValue >=0 && prevValue>=0)
                        {
                            diff  = currValue - prevValue;
                        }
                        if (diff < 0) diff = -5;
                        ArrayList  valueListFalse = new ArrayList();
                        valueListFalse.add(new Double(diff));
                    	       System.out.println("[FgFnScanUnitTest]info====>"+curreInfoValueKey+" "+" MeasureList===>"+valueListFalse);
                    	       addNewMeasure(curreInfoValueKey, valueListFalse);                    }
                    else
                    {
                        ArrayList valueListEmpty = new ArrayList();
                        valueListEmpty.add(new Double(-5));
                              System.out.println("[FgFnScanUnitTest] info==>"+curreInfoValueKey+" "+"valueList====>"+valueListEmpty);
                        	addNewMeasure(curreInfoValueKey, valueListEmpty);
                    }
                }
                // The clone copies the table, not the lists; curhash gets a new table and new
                // lists on the next poll, so this snapshot keeps its values.
                prevhash = (Hashtable) (curhash.clone());
            }
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }
    }
    /**
     * Returns row key to value for every lhs entry not starting with '.', pairing lhs[i] with
     * rhs[i]; an empty table comes back when the SNMP call returns false.
     */
    public Hashtable getMeasure(String Oid)
    {
	boolean isSnmpCmdError = runSnmpCmdForOid(Oid);
	Hashtable measure = new Hashtable();
	try
       	{

	if(isSnmpCmdError)
       	{
		for(int i=0;i<lhs.length;i++)
       		{	
			if(!lhs[i].startsWith("."))
			{	
				measure.put(lhs[i], rhs[i]);
			}
		}
      	}
	}
	catch( Exception e)
	{
		logToErrorFile("Error :","FgFnScanUnitTest error occured in getMeasure",e.toString());
		e.printStackTrace();
	}
	return measure;
    }

}
