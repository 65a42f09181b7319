/*
 * Reads one scalar OID over SNMP and reports it as a single measure, turning a reported 1 into 100
 * and 2 into 0 and passing any other reading through as a number.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NscBatStatTest extends EgSnmpGenericTest
{
	
  public NscBatStatTest(String[] strArr)
  {
	  super(strArr);
	  
	  setMeasureCount(1);
	  
	  // SNMP port, version and community are taken from the test's parameters.
	  snmpPortNo = getValueForParam("snmpPort");
	  snmpVersion = getValueForParam("snmpVersion");
	  community = getValueForParam("snmpCommunity");
	  
	  needAgentlessDD = true;
	  isDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params)
  {
	    String tempStr = getMeasure(".1.3.6.1.4.1.3224.21.3.0");
	    
			// map the reported state 1/2 to 100/0
			if (tempStr.trim().equalsIgnoreCase("1")) {
					tempStr = "100";
			} else if (tempStr.trim().equalsIgnoreCase("2")) {
					tempStr = "0";
			}

			ArrayList measureList = new ArrayList();
    measureList.add(new Double(tempStr));
		
		System.out.println("[NscBatStatTest] measureList:"+measureList);
		
		addNewMeasure(measureList);
  }
	
	/**
	 * Returns the value of the last row whose index does not start with a dot, or an empty string
	 * when the walk fails or no row qualifies.
	 */
	public String getMeasure(String oidVal)
	{
		String ret = "";
		String infoName = "";
		String infoVal = "";
		
		if(runSnmpCmdForOid(oidVal) == true)
		{
			for(int kk = 0; kk < lhs.length; kk++)
			{
				if(lhs[kk].startsWith(".") == false)
				{
					infoName = lhs[kk];
					infoVal = rhs[kk];
					
					ret = infoVal; 
				}
			}
		}
		
		return ret;
	}
	
	
}
