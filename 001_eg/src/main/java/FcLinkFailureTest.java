/*
 * Walks two SNMP tables and reports one measure per interface. The first walk maps each index to a
 * descriptor. For each of those indexes, the value at the same index in the second walk is parsed
 * as a number and added as the single measure value. runSnmpCmdForOid leaves its results in the
 * inherited lhs and rhs arrays, so each walk is copied into a table before the next walk replaces
 * them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FcLinkFailureTest extends EgSnmpGenericTest
{
	private static String fcIfWWNOid 
			= ".1.3.6.1.4.1.9.9.289.1.1.2.1.1.";
	private static String fcIfLinkFailureOid
			= ".1.3.6.1.4.1.9.9.289.1.2.1.1.1.";
	
	public FcLinkFailureTest(String args [])
  {
		super(args);
		setMeasureCount(1);
    this.isDynamicInfoTest = true;
  }
	
	public void computeMeasures(Hashtable params)
	{
		Hashtable keys = new Hashtable();
		Hashtable info = new Hashtable();
		try
		{
			if(!runSnmpCmdForOid(FcLinkFailureTest.fcIfWWNOid))
				return;
			if((lhs == null) || (lhs.length == 0))
				return;
			
			// The first walk is copied out here because getStringFromSnmp runs another walk that
			// refills lhs and rhs.
			for (int i=0; i < lhs.length; i++)
				keys.put(lhs[i], rhs[i]);
			
			info = getStringFromSnmp(FcLinkFailureTest.fcIfLinkFailureOid);
			
			Enumeration em = keys.keys();
			while(em.hasMoreElements())
			{
				String idx = (String)em.nextElement();
				String ifWWN =(String) keys.get(idx);
				String cableType =(String) info.get(idx);
				// An index with no link failure row gives null here and is skipped, so the
				// remaining interfaces are still reported.
				if(cableType == null)
					continue;
				ArrayList mVal = new ArrayList();
				// A non-numeric value throws NumberFormatException into the outer catch, which
				// ends the loop, so interfaces not yet visited are not reported.
				mVal.add(new Double(cableType));
				System.out.println("Info  : "+ifWWN+"Measures :  "+mVal);
				addNewMeasure(ifWWN, mVal);
			}
		}
		catch(Exception e)
		{
			System.out.println("The Error is : "+e);
		}
	}
	//Method to construct table
	private Hashtable getStringFromSnmp(String oid)
	{
		Hashtable tempHashtable = new Hashtable();
		if(!runSnmpCmdForOid(oid))
			return tempHashtable;
		if((lhs == null) || (lhs.length == 0))
			return tempHashtable;
		
		for(int i=0;i < lhs.length;i++)
		{
			try 
			{
				String tmp = rhs[i].trim();
				tempHashtable.put(lhs[i],tmp);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return tempHashtable;
	}
	public static void main(String args[])
	{
		FcLinkFailureTest slft = new FcLinkFailureTest(args);
		Hashtable measures = new Hashtable();
		slft.computeMeasures(measures);
	}
}
