import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports, for each virtual access point, the client count and the parent entity value read over SNMP.
 **/
public class WAPVirtualAPStTest extends EgSnmpGenericTest{
	boolean isFirst = true;
	public WAPVirtualAPStTest(String args[]) {
		super(args);
		isNewDynamicInfoTest=true;
		setMeasureCount(2);//setting the no of measure to be equal to no of varbinds
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");

	}

	/*
	 * Overriden Method which executes snmpcommand and gets the desired value
	 */
	public void computeMeasures(Hashtable hashTable)
	{
		Hashtable logicalMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.5");//Logical Entity Name
		// Values are stored as text under the same index key as the name table.
		Hashtable parentMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.3");//Parent Entity (1st Non-Zero Vlaue)
		Hashtable vapIdMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.17");//CLient Count 

		if(logicalMap==null || logicalMap.size()==0)
		{//only when radio info is not available
			if(isFirst)
			{
				logToErrorFile("Info","WAPVirtualAPStTest No Radio found for this Accesspoint :", targetHost);
				isFirst = false;
			}
			return;
		}
		String logicalKey="";
		String logicalValue="";
		Enumeration enumKeys = logicalMap.keys();
		for(;enumKeys.hasMoreElements();)
		{
			// -5 marks a value that is missing or not numeric. Both values are overwritten on the
			// next lines.
			double radioPower = -5;
			double clientCntVal = -5;
			logicalKey = (String) enumKeys.nextElement();
			logicalValue = (String) logicalMap.get(logicalKey);
			String parentValue = (String)parentMap.get(logicalKey);
			String cntValue = (String)vapIdMap.get(logicalKey);
			radioPower = getDoubleValue(parentValue);
			clientCntVal = getDoubleValue(cntValue);
			ArrayList measureList = new ArrayList();
			// The client count goes first, so the order must match the measure layout of two.
			measureList.add(new Double(clientCntVal)); 
			measureList.add(new Double(radioPower));
			System.out.println(entity+" MeasureList == >"+measureList);
			addNewMeasure(logicalValue,measureList);
		}
	} 
	/**
	 * Blank values become "-5", so getDoubleValue later turns them into the -5 marker.
	 */
	private Hashtable getMeasures(String snmpCmd)
	{
		String snmpRHS = "";
		String snmpLHS = "";
		Hashtable snmpInfoHash = new Hashtable();
		boolean retVal = runSnmpCmdForOid(snmpCmd);
		try
		{
			if(retVal)
			{
				for(int i = 0;i < lhs.length;i++)
				{
					String key = lhs[i];
					String value;
					if(rhs[i]!=null && rhs[i].trim().length()>0)
						value = rhs[i].trim();
					else
						value = "-5";
					snmpInfoHash.put(key,value);
				}//end for
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error","WAPVirtualAPStTest error occured in getMeasures for targetHost :", targetHost);
			e.printStackTrace();
		}
		return snmpInfoHash;
	}
	/**
	 * Returns -5 for null, blank or unparsable input. Parse errors are logged and not rethrown.
	 */
	private double getDoubleValue(String value)
	{
		double val = -5;
		try
		{
			if(value!=null && value.trim().length()>0)
				val = Double.parseDouble(value);
		}
		catch(Exception e)
		{
			val = -5;
			logToErrorFile("Exception","WAPVirtualAPStTest Exception occured in Double value conversion for targetHost :", targetHost);
			e.printStackTrace();
		}
		return val;
	}
	public static void main(String args[])
	{   
		WAPVirtualAPStTest test = new WAPVirtualAPStTest(args);
		test.computeMeasures(new Hashtable());

	}
}
