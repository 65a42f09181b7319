/*
 * Polls four single SNMP values and reports them as one row of four measures, keeping no state and
 * taking no differences between polls. Each value comes from getMeasures, which yields -5 when the
 * request fails or the value is blank or not numeric.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WAPTSpecStatTest extends EgSnmpGenericTest {
	

	public WAPTSpecStatTest(String[] args){
		super(args); 
		setMeasureCount(4);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion= getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
	}

	
	public void computeMeasures(Hashtable hash) { 
		
		double glClientPktIn=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.2.1");
		double glClientPktOut=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.2.2");
		double glClientBytesIn=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.2.3");
		double glClientBytesOut=getMeasures(".1.3.6.1.4.1.9.6.1.104.1.12.2.4");
			
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(glClientPktIn));
		measureList.add(new Double(glClientPktOut));
		measureList.add(new Double(glClientBytesIn));
		measureList.add(new Double(glClientBytesOut));
		addNewMeasure(measureList);						
		
	}
	

	
	/**
	 * If the request returns several rows, each is parsed in turn and the last row's value is
	 * returned; a failed request leaves the -5 default.
	 */
	private double getMeasures(String oid)
	{
		double mib_Val = -5.0;
		String mib_Columnname = "";
		boolean status = runSnmpCmdForOid(oid);
		try 
		{
	        if(status)
	        {
	        	for(int j = 0;j<lhs.length;j++)
	        	{
		        	String val="";
		        	if(rhs[j]!=null && rhs[j].trim().length()>0)
		        		val=rhs[j].trim();
		        	else
		        		val="-5";
		        	mib_Val=Double.parseDouble(val);
	        	}        	
	        }
		}
		catch (Exception e) {
			mib_Val = -5.0;
			e.printStackTrace();
		}
		return mib_Val;				
	}
	
    public static void main(String arg[])
	{
		new WAPTSpecStatTest(arg).computeMeasures(new Hashtable());
	
	}
	
}
