/*
 * Reports the Connections values from the shared tmsh performance data. computeMeasures first
 * triggers the throttled base-class run and then reads this reportingName's cached table, so calls
 * within one period reuse the last parsed values.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

class LtmSystemConnTest extends LtmSysPerformanceBase {
	public LtmSystemConnTest(String[] fargs) {
		super(fargs);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable h) {		
		try{
			collectMetrics();
			Hashtable metricHash= (Hashtable)totalHash.get(reportingName);		
			System.out.println(" [LtmSystemConnTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+(new Date().toString())+" metricHash::"+metricHash);
			
			ArrayList measureList;

			// No parsed data for this reportingName yet means no measures are added.
			if(metricHash == null || metricHash.size()==0)
				return;
			
			// Holds the Connections row values followed by any Client and Server row values, in
			// that order.
			measureList = (ArrayList)metricHash.get("Connections");			
			System.out.println("LtmSystemConnTest:: measureList"+measureList);
			addNewMeasure(measureList);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

public static void main(String[] args){
	String argsArray[]={ "-host",  "192.168.10.247", "-port",  "NULL", "-snmpPort",  "161", "-snmpversion",  "v1","-snmpCommunity","public"};
	// Runs one computeMeasures call with the command-line arguments.
	LtmSystemConnTest test=new LtmSystemConnTest(args);
	try{
		Hashtable h =new Hashtable();
		test.computeMeasures(h);
	}catch(Exception e){
		e.printStackTrace();
	}
}
}//End of class
