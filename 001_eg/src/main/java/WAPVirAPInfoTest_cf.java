import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/***
 * 
 * This class gets the measure of Virtual AccessPoint on wap
 * Static Info Test 
 * <h3>Details on the measures</h3>
 * <p>The Virtual Access Point name is the descriptor; it has 3 columns</p>
 * <ul>
 * <li>Column assigned to the Ip Direction value</li>
 * <li>Column assigned to whether Ip Radius is <b>Up</b> or <b>Down</b></li>
 * <li>Column assigned to whether the QoS set on a virtual interface is <b>Up</b> or <b>Down</b></li>
 * </ul>
 */
public class WAPVirAPInfoTest_cf extends EgSnmpGenericTest{
	/**
	 * Limits the "no interface" info log to the first empty poll, so later empty polls stay quiet.
	 */
	boolean isFirst = true;
	public WAPVirAPInfoTest_cf(String[] args)	{
		super(args);
		// Four are declared but computeMeasures adds three values per row.
		setMeasureCount(4);//setting the no of measure to be equal to no of varbinds
		setConfigInfoTestFlag(true);
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest=true;

	}
	/*
	 * Overriden Method which executes snmpcommand and gets the desired value
	 */
	public void computeMeasures(java.util.Hashtable h)	{
		try	{
			
				// All four lookups share one index, so each table's key matches the same virtual
				// access point.
				Hashtable logicalMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.5");//Virtual Access Point Name
				Hashtable ipMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.4");//Ip Direction 
				Hashtable ipRadiusMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.6");//Ip Radius
				Hashtable QosMap = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.4.1.1.7");//Qos Value 
				
				// An empty name table means there is nothing to report, so the test returns
				// without adding any measure.
				if(logicalMap==null || logicalMap.size()==0){//only when no virtual access point is available
					
					if(isFirst){
						logToErrorFile("Info :", "WAPVirAPInfoTest_cf No Interface available for targetHost:",targetHost);
						isFirst = false;
					}
					return;
				}
				String logicalKey="";
				String logicalValue="";
				Enumeration enumKeys = logicalMap.keys();
				for(;enumKeys.hasMoreElements();){
						logicalKey = (String) enumKeys.nextElement();
						logicalValue = (String) logicalMap.get(logicalKey);
						 // This is null when the IP table has no entry for the key, and the null
						 // goes into the row as it is.
						 String ipValue = (String)ipMap.get(logicalKey);
						 String ipRadius = (String)ipRadiusMap.get(logicalKey);
						 String qosValue = (String)QosMap.get(logicalKey);
						 String ipRadDir = "-";
						 String qosDir = "-";
						 // A missing value or the "-" placeholder from getMeasures keeps "-"
						 // instead of being parsed.
						 if(ipRadius!=null && !ipRadius.equals("-"))
							 ipRadDir = getRadiusMode(ipRadius);
						 if(qosValue!=null && !qosValue.equals("-"))
							 qosDir = getQosMode(qosValue);
						 ArrayList measureList = new ArrayList();
						 measureList.add(ipValue);
						 measureList.add(ipRadDir);
						 measureList.add(qosDir);
						 System.out.println("[WAPVirAPInfoTest_cf]Measurelist===>"+measureList);
						addNewMeasure(logicalValue,measureList);
					}
		}
		catch(Exception e){
			logToErrorFile("Error :","WAPVirAPInfoTest_cf error occured in getMeasure for targetHost:",targetHost);
			e.printStackTrace();
		}

	} 
	/**
	 * Maps 0 to "Down", 1 to "Up" and anything else to "Unknown". Non-numeric text throws
	 * NumberFormatException, which ends the whole poll in the computeMeasures catch.
	 */
	private String getQosMode(String qosValue) {
		String  qosDir = "";
		int value = Integer.parseInt(qosValue);
		 switch (value){
	       case 0:     qosDir = "Down";
	                   break;
	       case 1:	   qosDir = "Up";
	                   break;
	       default:   qosDir = "Unknown";
		 }
		return qosDir;
	}
	/**
	 * Uses 1 for "Down" and 2 for "Up", a different coding from the QoS mapping. Non-numeric text
	 * throws the same way.
	 */
	private String getRadiusMode(String ipRadius) {
		String  rdusDir = "";
		int value = Integer.parseInt(ipRadius);
		 switch (value){
	       case 1:     rdusDir = "Down";
	                   break;
	       case 2:	   rdusDir = "Up";
	                   break;
	       default:   rdusDir = "Unknown";
		 }
		return rdusDir;
	}
	/**
	 * Maps each returned index to its value, with "-" for a blank value. If the SNMP command
	 * fails, it returns an empty table.
	 */
	public Hashtable getMeasures(String snmpCmd)	{
		boolean retVal = runSnmpCmdForOid(snmpCmd);
		Hashtable snmpInfoHash = new Hashtable();
		String snmpRHS = "";
		String snmpLHS = "";
		try	{
			if(retVal)	{
				for(int i = 0;i < lhs.length;i++)	{
					String key = lhs[i];
					String value = rhs[i];
					if(value!=null &&  value.length()>0)
						snmpInfoHash.put(key,value);
					else
						snmpInfoHash.put(key,"-");
				}//end for
			}//end if
	}catch(Exception e){
		logToErrorFile("Error :","WAPVirAPInfoTest_cf error occured in getMeasure for targetHost:",targetHost);
		e.printStackTrace();
	}
	return snmpInfoHash;
	}
	public static void main(String[] args) {
		WAPVirAPInfoTest_cf test= new WAPVirAPInfoTest_cf(args);
		test.computeMeasures(new Hashtable());
	}

}
