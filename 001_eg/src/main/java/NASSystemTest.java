/*
 * Reads four scalar SNMP values and reports one row of five numbers. The values are one with a %
 * sign, two MB values used as total and used memory, and one with a "C" suffix, and the row adds a
 * used-memory percentage. getMeasure returns each OID's value as text, and computeMeasures strips
 * the units, parses the numbers and derives the percentage.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class NASSystemTest extends EgSnmpGenericTest
{
    public NASSystemTest(String[] args)
    {
       super(args);       
       setMeasureCount(5);
	snmpPortNo = getValueForParam("snmpPort");
	snmpVersion = getValueForParam("snmpVersion");
	community = getValueForParam("snmpCommunity");
	isNewDynamicInfoTest = true;

    }

    public void computeMeasures(Hashtable params)
    {
	ArrayList measureList = new ArrayList();
	String measureAttrib1 =".1.3.6.1.4.1.24681.1.2.1.0";
	String measureAttrib2 =".1.3.6.1.4.1.24681.1.2.2.0";
	String measureAttrib3 =".1.3.6.1.4.1.24681.1.2.3.0";
	String measureAttrib5 =".1.3.6.1.4.1.24681.1.2.6.0";

     	String temp1 ="", totalMemory1 = "-5";
     	String usedMemory1 = "-5";
     	String temperature1 = "-5";
	double totalMemory = -5, usedMemory = -5, memPercentage =-5, temperature = -5;
	 
	//read values from SNMP query

	temp1 = getMeasure(measureAttrib1);
	totalMemory1 = getMeasure(measureAttrib2);
	usedMemory1 = getMeasure(measureAttrib3);
	temperature1 = getMeasure(measureAttrib5);
	// A failed SNMP query gives an empty string; then all five measures are reported as -5.
	if (temp1.length() == 0 || totalMemory1.length() == 0 || usedMemory1.length() == 0 || temperature1.length() == 0)
	{
		for (int i = 0; i < 5; i++)
			measureList.add(new Double(-5));
		addNewMeasure(measureList);
		return;
	}

	if (temp1.indexOf("%") > -1)
	{
		temp1 = temp1.substring(0,temp1.indexOf("%")).trim();
	}
	
	//MEMORY
	if (totalMemory1.indexOf("MB") > -1)
	{
		// The text is cut at the first space, so "1024 MB" gives "1024"; a number joined to "MB"
		// with no space makes substring throw.
		totalMemory1 = totalMemory1.substring(0,totalMemory1.indexOf(" ")).trim();
	}
	if (usedMemory1.indexOf("MB") > -1)
	{
		usedMemory1 = usedMemory1.substring(0,usedMemory1.indexOf(" ")).trim();
	}
	if (temperature1.indexOf("C") > -1) 
	{  
		temperature1 = temperature1.substring(0,temperature1.indexOf("C")).trim();
	}

	// These parses are unguarded, so a non-numeric reply throws and no measures are added.
	totalMemory = Double.parseDouble(totalMemory1);
	usedMemory = Double.parseDouble(usedMemory1);
	// This is double division, so 256 used of 1024 gives 25; a total of zero yields Infinity or
	// NaN instead of an exception.
	memPercentage =   (usedMemory /totalMemory)*100;
        temperature =  Double.parseDouble(temperature1);        
	// new Double parses the text as well, so a non-numeric first value also throws here.
	measureList.add(new Double(temp1));
	measureList.add(new Double(totalMemory));
	measureList.add(new Double(usedMemory));
	measureList.add(new Double(memPercentage));
	measureList.add(new Double(temperature));
	
	System.out.println("[NASSystemTest]measureList===>" + measureList);
	addNewMeasure(measureList);

    }
	public String getMeasure(String measureName)
	{
	boolean isOidPerfomed = runSnmpCmdForOid(measureName);
	String snmpMeasure = "";
	if (isOidPerfomed)
	{
	 // Only the last returned pair is kept, so this suits scalar OIDs; a failed command or an
	 // empty reply gives "".
	 for (int i=0;i<lhs.length;i++)
		{
		 String returnedMeasureName = lhs[i];
		 snmpMeasure = rhs[i];
		}
	}
	
	return snmpMeasure;
	
	}

}
