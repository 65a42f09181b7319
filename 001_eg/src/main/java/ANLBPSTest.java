/*
 * Reads one SNMP OID and reports its numeric value as a single measure. computeMeasures calls
 * getMeasure, which runs the query through the inherited runSnmpCmdForOid and parses the reply
 * from the inherited lhs and rhs arrays.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ANLBPSTest extends EgSnmpGenericTest
{
private static final int ANLBPSTEST_MEASURECOUNT=1;

	public ANLBPSTest(String[] args) {
		super(args);
		setMeasureCount(ANLBPSTEST_MEASURECOUNT);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest=true;
	}

	public static void main(String[] args) {
		 // The incoming arguments are replaced by fixed host and SNMP settings.
		 args=new String[]{"-host","192.168.9.90","-port","NULL","-snmpPort","161","-snmpVersion","v1","-snmpCommunity","public"};
		   ANLBPSTest st = new ANLBPSTest(args);
		 st.computeMeasures(new Hashtable());
	}
	public void computeMeasures(Hashtable params){
		try{
			ArrayList measureList = null;
			String p3=".1.3.6.1.4.1.7564.32.3.0";
			
			 double psStatus=getMeasure(p3);
			 // Any negative result, including the -5 that getMeasure returns on failure, is
			 // reported as -5.
			 if(psStatus<0)
				psStatus=-5; 
			 measureList = new ArrayList();
			 measureList.add(new Double(psStatus));
			 System.out.println("psStatus===>"+psStatus);
			 addNewMeasure(measureList);
		}catch(Exception e)
		{
			logToErrorFile("Error:",entity+",error occur in computeMeasures",e.toString());
			e.printStackTrace();
		}
		
	}
	/**
	 * Returns -5 when the query fails, or when the reply value is empty or not numeric. If several
	 * values come back, the last one wins.
	 */
	public double getMeasure(String oidStr)
	{
		boolean stat=runSnmpCmdForOid(oidStr);
		double value=-5;
		String valStr=null;
		String description = null;
		if(stat)
		{
			for(int i=0;i<lhs.length;i++)
			{
				description=lhs[i];
				if(rhs[i]!=null && rhs[i].trim().length()>0)
				valStr=rhs[i].trim();
				else 
					valStr = "-5";
				try 
				{
				value=Double.parseDouble(valStr);
				}catch(Exception e){
					value=-5;
					logToErrorFile("Error:",entity+",error occur in getMeasure",e.toString());
					e.printStackTrace();
				}
				
			} 
		}
		return value;
	}

}
