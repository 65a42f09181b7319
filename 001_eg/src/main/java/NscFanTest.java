/*
 * Walks three columns of one table over SNMP: an index column, a state column and a description
 * column, joined by row index. Each row found in the first walk that also has a state yields one
 * measure named by its description, with state 0 reported as 0, 1 as 100, and any other reading
 * passed through as a number.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscFanTest extends EgSnmpGenericTest
{
	
  public NscFanTest(String[] strArr)
  {
	  super(strArr);
		
	  setMeasureCount(1);
	  
	  snmpPortNo = getValueForParam("snmpPort");
	  snmpVersion = getValueForParam("snmpVersion");
	  community = getValueForParam("snmpCommunity");
	  
	  isDynamicInfoTest = true;
	  needAgentlessDD = true;
	
	}

  public void computeMeasures(Hashtable params)
  {
    Hashtable fanNSTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.1");
		
		
		Hashtable fanStateTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.2");
		Hashtable fanDescTab = getMeasure(".1.3.6.1.4.1.3224.21.2.1.3");
		
		Enumeration e = fanNSTab.keys();
		
		while(e.hasMoreElements()) {
			String id = (String)e.nextElement();
	    // Null if the state walk has no row for this index; such a row is skipped.
	    String tempStr = (String)fanStateTab.get(id);
	    if (tempStr == null) {
	    	continue;
	    }
			// Null when the description walk has no row for this index; the measure is then added
			// under a null name.
			String info = (String)fanDescTab.get(id);

			// map the reported state 0/1 to 0/100
			if (tempStr.trim().equalsIgnoreCase("0")) {
					tempStr = "0";
			} else if (tempStr.trim().equalsIgnoreCase("1")) {
					tempStr = "100";
			}

			ArrayList measureList = new ArrayList();
    measureList.add(new Double(tempStr));
		
		System.out.println("[NscFanTest]info:"+info+" "+"measureList:"+measureList);
		
		addNewMeasure(info, measureList);
	}
 
  }
	/**
	 * Builds an index-to-value table from the rows whose index does not start with a dot; a failed
	 * walk gives an empty table, and an empty first table means nothing is reported.
	 */
	public Hashtable getMeasure(String oidVal)
	{
		Hashtable ret = new Hashtable();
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
					
					ret.put(infoName, infoVal); 
				}
			}
		}
		
		return ret;
	}

}
