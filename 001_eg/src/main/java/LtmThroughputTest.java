/*
 * Reports throughput as one flat list built from the shared tmsh performance data. After the
 * throttled collectMetrics run, it takes this reportingName's Service list and appends the HTTP
 * values and then the SSL values to it. The measure order therefore follows the order of rows and
 * columns parsed by the base class.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

class LtmThroughputTest extends LtmSysPerformanceBase {
  Hashtable ddHash=new Hashtable();

	public LtmThroughputTest(String[] fargs) {
		super(fargs);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest=true;
	}
	
 public void computeMeasures(Hashtable h) {		
		try{
			collectMetrics();
			Hashtable metricHash= (Hashtable)totalHash.get(reportingName);		
			System.out.println(" [LtmThroughputTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+(new Date().toString())+" metricHash::"+metricHash);
			
			ArrayList torustList , tortList,torsList;

			// No parsed data yet means no measures for this run.
			if(metricHash == null || metricHash.size()==0)
				return;
			
			torustList = (ArrayList)metricHash.get("Service");
			tortList = (ArrayList)metricHash.get("HTTP");
			torsList = (ArrayList)metricHash.get("SSL");
              		
            // If HTTP or SSL is absent, the list is null, the loop throws, and the catch below
            // reports nothing.
            for(int i=0;i<tortList.size();i++)
			{
				double value =(Double)tortList.get(i);
				// Appended directly to the Service list obtained from metricHash.
				torustList.add(new Double(value));
			}
			 for(int i=0;i<torsList.size();i++)
			{
				double value =(Double)torsList.get(i);
				torustList.add(new Double(value));
			}
			System.err.println("LtmThroughputTest measureList "+torustList);
			addNewMeasure(torustList);

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
 
   /**
    * Returns -5.0 for text that does not parse, while the base class helper returns 0.
    */
   private double getDoubleValue(String v) 
	 {
	    double d=-5.0;
	    try{
		   d = Double.parseDouble(v);
       	}catch(Exception e){
		   System.out.println("Exception in getDoubleValueMethod:"+e);
		}
		
	  return d;
	}

	public static void main(String[] args) {
		String argsArray[]={ "-host",  "192.168.10.247", "-port",  "NULL", "-snmpPort",  "161", "-snmpversion",  "v1","-snmpCommunity","public"
		};
		
		LtmThroughputTest test = new LtmThroughputTest(args);
		try{
		Hashtable h =new Hashtable();
		test.computeMeasures(h);
	}catch(Exception e){
		e.printStackTrace();
	}
}
}
