/*
 * Reports the health state of eight fixed service categories as one flat list of values.
 * debugComputeMeasures queries each category in turn for its Health State attribute and appends
 * one value per returned entry, in category order. computeMeasures runs it in reporting mode, and
 * main runs it once in print-only mode.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**************************************************************************************
 * This test case is used to report the health state of the Bobi service categories
 */


public class BobiServicStTest extends BobiBase {
	
	/**
	 * One value per category, which holds when each query returns a single entry carrying the one
	 * requested attribute.
	 */
	private static final int SERVICE_HEALTH_STATUS_MEASURE_COUNT = 8;

	private static final String TOPOLOGY_TYPE 			= 		"ServiceCategories";	
	private static final String HEALTH_STATE 	 		= 		"Health State"				;		 		

	/**
	 * Category names queried in this order; the order of values in the list follows it.
	 */
	private static final ArrayList serviceNameArrayList = new ArrayList();
	private static final ArrayList attrArrayList 				= new ArrayList();

	static {
		 
		serviceNameArrayList.add("DashboardsServices");
		serviceNameArrayList.add("DataFederationServices");
		serviceNameArrayList.add("CoreServices");
		serviceNameArrayList.add("AnalysisServices");
		serviceNameArrayList.add("CrystalReportsServices");
		serviceNameArrayList.add("LifecycleManagementServices");
		serviceNameArrayList.add("ConnectivityServices");
		serviceNameArrayList.add("WebIntelligenceServices");
		 
		attrArrayList.add(HEALTH_STATE				);
	}
	
	public BobiServicStTest(String pram[]) {
		super(pram);
		setMeasureCount(SERVICE_HEALTH_STATUS_MEASURE_COUNT);
	}

	public void debugComputeMeasures(Hashtable params , boolean realFlag)
	{	
		Hashtable attribHT	=  	 	null;
		// create an empty main ArrayList	
		ArrayList mainArrayList = new ArrayList();
		
		for(int arrayIndex=0;arrayIndex < serviceNameArrayList.size();arrayIndex++){
			String serviceName = (String)serviceNameArrayList.get(arrayIndex);
			// For example, CoreServices gives Topology:name=CoreServices,type=ServiceCategories.
			String queryFilter = "Topology:name="+serviceName+",type="+TOPOLOGY_TYPE;
			printOut("Query Filter :"+queryFilter);
			attribHT = getAttrs(queryFilter, attrArrayList);
			// Any category that returns nothing ends the whole poll, so no measures are added,
			// even for categories already read.
			if (null == attribHT || attribHT.size() == 0 || attribHT.isEmpty()) {
				logToErrorFile("WARNING", reportingName + ":" + entity, "Attributes data hashtable value is null");
				return;
			}
			
			Enumeration keys = attribHT.keys();
			
			// If a query ever returned several entries, each would add a value, in the Hashtable's
			// enumeration order.
			while(keys.hasMoreElements())
			{
				String measureName = (String) keys.nextElement();
				Hashtable measureAttrHT  = (Hashtable)attribHT.get(measureName);
				printOut("Measure name  :" + measureName);
				
				for(int attrIndex=0;attrIndex< attrArrayList.size();attrIndex++){
					double	measureAttrValueDouble = 	-5.0d;
					String	measureAttrString 		= (String) attrArrayList.get(attrIndex);
					try{
						// A missing attribute unboxes null and throws, and a non-Double value
						// fails the cast; both are caught and reported as -5.0, as is any negative
						// value.
						measureAttrValueDouble=(Double)measureAttrHT.get(measureAttrString);
						if(measureAttrValueDouble < 0.0d) measureAttrValueDouble = -5.0d;
					}catch(Exception e){
						measureAttrValueDouble=-5.0d;
					}
					mainArrayList.add(new Double(measureAttrValueDouble));
				}	
			}
		}
		// The whole list goes to addNewMeasure in one call, without an instance name, and only in
		// reporting mode.
		if(!realFlag) addNewMeasure(mainArrayList );
		printOut("Measure ArrayList  :" + mainArrayList);
	}


	public void computeMeasures(Hashtable params)
	{
			debugComputeMeasures(params , false);
	}

	public static void main(String args[])
	{
		
		BobiServicStTest bobiServicStTest=new BobiServicStTest(args);
		Hashtable runMonitorHashtable = new Hashtable();
		bobiServicStTest.debugComputeMeasures(runMonitorHashtable, true);
			
	}

}
