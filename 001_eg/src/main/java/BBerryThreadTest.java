/*
 * Reads two SNMP columns, failed and pending message counts, and reports one measure per row that
 * pairs them. getMeasure turns each walk into a table keyed by the full lhs row identifier.
 * computeMeasures drives its loop from the failed-count table and looks up the pending count under
 * the same key. It uses -5 for any value that is missing, empty or NULL.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * *****************************************************************************
 * File : BBerryThreadTest.java
 * 
 * 
 */
public class BBerryThreadTest extends EgSnmpGenericTest
{


	private Hashtable prevhash = new Hashtable();

	public BBerryThreadTest(String[] params)
	{
		super(params);
		isNewDynamicInfoTest=true;
		snmpPortNo = super.getValueForParam("snmpPort");
		snmpVersion = super.getValueForParam("snmpVersion");
		community = super.getValueForParam("snmpCommunity");
		
		String tempDebug = getValueForParam("debug");
		if (tempDebug == null)
		{
			debug = false;
		}
		if (tempDebug != null)
		{
			if (tempDebug.equalsIgnoreCase("true")
					|| tempDebug.equalsIgnoreCase("yes"))
			{
				debug = true;
			}
		}
		// Two measures per row: failed count first, then pending.
		setMeasureCount(2);
	}


	public void computeMeasures(Hashtable params)
	{


		//KEY		
		Hashtable ret = new Hashtable();
		Hashtable Msgs_Failed = getMeasure(".1.3.6.1.4.1.3530.6.7.10.40.21.1.2");//Mib Value 	Msgs_Failed	 
		Hashtable Msgs_Pending = getMeasure(".1.3.6.1.4.1.3530.6.7.10.40.21.1.6");//Mib Value	Msgs_Pending	
		
		if (debug)
		{
			System.out.println("[BBerryThreadTest] Msgs_Failed ==>" + Msgs_Failed);
			System.out.println("[BBerryThreadTest] Msgs_Pending ===>" + Msgs_Pending);
			
		}
		String Msgs_Failed_ = "";
		String Msgs_Pending_ = "";
		
		// Rows are reported only where the failed-count walk returned data. A row present only in
		// the pending table is not reported, and an empty failed table produces no measure.
		for(Enumeration e=Msgs_Failed.keys();e.hasMoreElements();){
			
		String keyValue =(String)e.nextElement();
		
		//Msgs_Failed_
			Msgs_Failed_ = (String) Msgs_Failed.get(keyValue);
			if (Msgs_Failed_ == null || Msgs_Failed_.length() == 0||Msgs_Failed_.equalsIgnoreCase("NULL"))
			{
				Msgs_Failed_ = "-5";
			}

			Msgs_Pending_ = (String) Msgs_Pending.get(keyValue);
			if (Msgs_Pending_ == null || Msgs_Pending_.length() == 0||Msgs_Pending_.equalsIgnoreCase("NULL"))
			{
				Msgs_Pending_ = "-5";
			}

			ArrayList retVal = new ArrayList();
			// Non-numeric text other than NULL makes new Double throw NumberFormatException. Rows
			// already added stay added, and the remaining rows are skipped.
			retVal.add(new Double(Msgs_Failed_));
			retVal.add(new Double(Msgs_Pending_));
			if (debug)
			{
				System.out.println("[BBerryThreadTest else]" + " value====>" + retVal);
			}
			
			// Added without a key, as in BBerrySSvrUrTest, unlike the keyed call in
			// BBerryRtrTrfTest.
			addNewMeasure(retVal);
	}
	}
	

	// ----------------------------------------------------------

	public Hashtable getMeasure(String mibOID)
	{
		// A failed walk returns an empty table, and a repeated lhs entry keeps its later value.
		boolean status = runSnmpCmdForOid(mibOID);
		Hashtable retHash = new Hashtable();
		String index = "";
		String value = "";
		if (status)
		{
			for (int i = 0; i < lhs.length; i++)
			{
				index = lhs[i];
				value = rhs[i];
				
				retHash.put(index, value);
			}
		}
		return retHash;
	}

	// ----------------------------------------------------------------------

	public static void main(String[] Args)
	{
		BBerryThreadTest BBerryThreadTest = new BBerryThreadTest(Args);
		// A single poll with an empty parameter table.
		BBerryThreadTest.computeMeasures(new Hashtable());
	}

	// ---------------------------------------------------------------------
}
