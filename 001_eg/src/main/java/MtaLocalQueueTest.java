/*
 * Polls SNMP for the pending counts of seven local queues, either for one named MTA or, when
 * MtaDomainName is missing or "all", for every MTA the agent lists. The counts are reported as
 * seven raw measures per MTA. computeMeasures walks the name column to find row indexes, then
 * calls doTheWork for each index. Each count comes from one SNMP call and is reported as read, or
 * as -1 when it was not obtained. No values are carried between polls, so there is no first-poll
 * case.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MtaLocalQueueTest extends EgSnmpGenericTest
{
    boolean b_firstTime = false;
    /**
     * Set to true when the name parameter is missing or "all"; no code here sets it back to false.
     */
    boolean isAllMta = false;


    public MtaLocalQueueTest(String params[])
    {
        super(params);
        // Seven values per MTA, in the order G0, J0, M0, P0, S0, X0, Z0, as added at the end of
        // doTheWork.
        setMeasureCount(7);
        b_firstTime = true;
    }

    /**
     * For each MTA, collect the pending counts of its local queues.
     */
    public void computeMeasures(Hashtable params)
    {
        String lhsOid = ".1.3.6.1.4.1.23.2.37.1.1.1.2";
		
        int arrayIndex = 1;
        boolean foundMatch = false;
        Hashtable currentIndexNames = new Hashtable();
        String attribName = "";

        String mtaName = getValueForParam("MtaDomainName");
        if (mtaName == null || mtaName.equalsIgnoreCase("all"))
        {
        	isAllMta = true;
        }

        // A failed name walk means nothing is reported for this poll.
        if (runSnmpCmdForOid(lhsOid) == false)
        {
            return;
        }

        foundMatch = false;
        currentIndexNames = new Hashtable();

        // Single mode keeps the index of the row whose trimmed name matches, ignoring case; all
        // mode maps every index to its name.
        for (int i = 0; i < lhs.length; i++)
        {
        	if (isAllMta == false)
        	{
        		if (rhs[i].trim().equalsIgnoreCase(mtaName) == true)
	            {
	                // OID roup name is rhs[i] and the index is the
	                // characters after the dot
	                foundMatch = true;
		            try
		            {
		               // The index is the part of lhs after its first dot. Example: "abc.7" gives
		               // 7. If several rows match, the last one wins; on a parse failure,
		               // arrayIndex keeps its earlier value, which starts at 1.
		               arrayIndex = Integer.parseInt(lhs[i].substring(
		               		lhs[i].indexOf(".") + 1));
		            }
		            catch(Exception ex)
		            {
		                ex.printStackTrace();
		            }
            	}
        	}
        	else
        	{
            	currentIndexNames.put(lhs[i].substring(lhs[i].indexOf(".") + 1), rhs[i].trim());
        	}
	    }

        // The requested name is not listed, so this poll reports nothing.
        if (isAllMta == false && foundMatch == false)
        {
            System.out.println(
                "MtaLocalQueueTest Error:Unable to match " +
                "MtaName test parameter with the SNMP results");
            return;
        }

        if (isAllMta == false)
        {
        	doTheWork(arrayIndex, mtaName);
        }
        else //isAllMta
        {
        	// Hashtable enumeration order is unspecified, so MTAs are reported in no fixed order.
        	Enumeration oidGroups = currentIndexNames.keys();

        	while (oidGroups.hasMoreElements())
        	{
        		String nextKey = (String) oidGroups.nextElement();
        		attribName = (String) currentIndexNames.get(nextKey);

        		arrayIndex = -1; //dummy value
	            try
	            {
	               // A key that does not parse as an integer is skipped and produces no measures.
	               arrayIndex = Integer.parseInt(nextKey);
	            }
	            catch(Exception ex)
	            {
	                continue;
	            }

	            doTheWork(arrayIndex, attribName);
        	}
        }
    }

  	/**
  	 * Reads seven pending counts for one row index and adds them as one measure set under
  	 * attribName.
  	 */
  	private void doTheWork(int arrayIndex, String attribName)
  	{
        String localPendingG0Oid;
        String localPendingJ0Oid;
        String localPendingM0Oid;
        String localPendingP0Oid;
        String localPendingS0Oid;
        String localPendingX0Oid;
        String localPendingZ0Oid;
        ArrayList valArr = new ArrayList(7);

  		// Each count defaults to -1, and that value is reported whenever its SNMP call fails.
  		double localPendingG0Val = -1;
        double localPendingJ0Val = -1;
        double localPendingM0Val = -1;
        double localPendingP0Val = -1;
        double localPendingS0Val = -1;
        double localPendingX0Val = -1;
        double localPendingZ0Val = -1;

        // The G0 column is at .48 while the others run from .34 to .39; the order of the list, not
        // the OID order, sets the measure order.
        String localPendingG0 = ".1.3.6.1.4.1.23.2.37.1.1.1.48";
        String localPendingJ0 = ".1.3.6.1.4.1.23.2.37.1.1.1.34";
        String localPendingM0 = ".1.3.6.1.4.1.23.2.37.1.1.1.35";
        String localPendingP0 = ".1.3.6.1.4.1.23.2.37.1.1.1.36";
        String localPendingS0 = ".1.3.6.1.4.1.23.2.37.1.1.1.37";
        String localPendingX0 = ".1.3.6.1.4.1.23.2.37.1.1.1.38";
        String localPendingZ0 = ".1.3.6.1.4.1.23.2.37.1.1.1.39";


        //read out the values from the SNMP values.
        try
        {
           	// An exception from any parse ends the block, leaving the failing count and every
           	// later count at -1.
           	localPendingG0Oid = localPendingG0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingG0Oid) == true)
            {
                localPendingG0Val = Double.parseDouble(rhs[0]);
            }

   			localPendingJ0Oid = localPendingJ0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingJ0Oid) == true)
            {
                localPendingJ0Val = Double.parseDouble(rhs[0]);
            }

			localPendingM0Oid = localPendingM0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingM0Oid) == true)
            {
                localPendingM0Val = Double.parseDouble(rhs[0]);
            }

			localPendingP0Oid = localPendingP0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingP0Oid) == true)
            {	  				                
                localPendingP0Val = Double.parseDouble(rhs[0]);
            }

			localPendingS0Oid = localPendingS0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingS0Oid) == true)
            {
                localPendingS0Val = Double.parseDouble(rhs[0]);
            }

			localPendingX0Oid = localPendingX0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingX0Oid) == true)
            {
                localPendingX0Val = Double.parseDouble(rhs[0]);
            }

			localPendingZ0Oid = localPendingZ0 + "." + arrayIndex;
			if (runSnmpCmdForOid(localPendingZ0Oid) == true)
            {
                localPendingZ0Val = Double.parseDouble(rhs[0]);
            }
		}
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
    	// This order fixes each measure's position, and the seven entries match
    	// setMeasureCount(7).
    	valArr.add(new Double(localPendingG0Val));
        valArr.add(new Double(localPendingJ0Val));
        valArr.add(new Double(localPendingM0Val));
        valArr.add(new Double(localPendingP0Val));
        valArr.add(new Double(localPendingS0Val));
        valArr.add(new Double(localPendingX0Val));
        valArr.add(new Double(localPendingZ0Val));

        addNewMeasure(attribName, valArr);
	}
}
