/*
 * Reads five SNMP scalar values through getMeasure, strips a "Gauge:" type prefix from each, and
 * adds them as one set of five measures in a fixed order. getMeasure relies on runSnmpCmdForOid
 * filling the inherited lhs and rhs arrays.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class gets the RSA authentication request measures with snmp
 */
class RSAAuthRequestTest extends EgSnmpGenericTest
{
	
	public RSAAuthRequestTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * Reads the request values, strips any "Gauge:" prefix and adds them as measures
	 */
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			String rawValue1 = getMeasure(".1.3.6.1.4.1.2197.30.1.4.0");
			String rawValue2 = getMeasure(".1.3.6.1.4.1.2197.30.1.8.0");
			String rawValue3 = getMeasure(".1.3.6.1.4.1.2197.30.1.6.0");
			String rawValue4 = getMeasure(".1.3.6.1.4.1.2197.30.1.2.0");
			String rawValue5 = getMeasure(".1.3.6.1.4.1.2197.30.1.17.0");
			
			// For "Gauge: 42" the text after the first colon, " 42", is kept; Double parsing
			// ignores the leading space.
			if(rawValue1 != null && rawValue1.length() > 0 && rawValue1.indexOf("Gauge:") != -1)
				rawValue1 = rawValue1.substring(rawValue1.indexOf(":") + 1);
			if(rawValue2 != null && rawValue2.length() > 0 && rawValue2.indexOf("Gauge:") != -1)
				rawValue2 = rawValue2.substring(rawValue2.indexOf(":") + 1);
			if(rawValue3 != null && rawValue3.length() > 0 && rawValue3.indexOf("Gauge:") != -1)
				rawValue3 = rawValue3.substring(rawValue3.indexOf(":") + 1);
			if(rawValue4 != null && rawValue4.length() > 0 && rawValue4.indexOf("Gauge:") != -1)
				rawValue4 = rawValue4.substring(rawValue4.indexOf(":") + 1);
			if(rawValue5 != null && rawValue5.length() > 0 && rawValue5.indexOf("Gauge:") != -1)
				rawValue5 = rawValue5.substring(rawValue5.indexOf(":") + 1);
			ArrayList measList = new ArrayList();
			// A value that is not numeric throws here, so none of the five measures is added for
			// this run.
			measList.add(new Double(rawValue1));
			measList.add(new Double(rawValue2));
			measList.add(new Double(rawValue3));
			measList.add(new Double(rawValue4));
			measList.add(new Double(rawValue5));
			
			System.out.println("[RSAAuthRequestTest] measureList: "+ measList);
			addNewMeasure(measList);					
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
 
	/**
	 * Returns the last rhs entry of a successful query, or "-5" when the command reports failure
	 * or returns no rows.
	 */
	public String getMeasure(String snmpOid)
	{
		boolean status = runSnmpCmdForOid(snmpOid);
		String value = "-5";
		if(status){
		for(int i = 0; i < lhs.length; i++)
		{
			value = rhs[i];
		}
		}
		return value;
	}

}
