/*
 * Collects one measure per attribute in attrArrayList, in the same order, for every aps server of
 * a node. debugComputeMeasures fetches all attributes with one getAttrs call and reads each value
 * with getHashtableData. It converts the byte totals to MB, then either hands the list to
 * addNewMeasure or, in a debug run, only prints it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Query test for the "aps" servers of a node.
 *  Input: nodeName
 *  Output : Measures
 */
public class BobiDFSQueryTest extends BobiBase{

    // Attribute names
  	private static final String RUNNING_QUERIES = "Number of Running Queries";
  	private static final String QUERIES_CONSUMING_MEMORY = "Number of Queries Consuming Memory";
  	private static final String QUERIES_USING_DISK = "Number of Queries Using Disk";
  	private static final String QUERIES_WAITING_RESOURCE = "Number of Queries Waiting for Resources";
  	private static final String FAILED_QUERIES = "Number of Failed Queries";
  	private static final String QUERIES_IN_QUERY_ANALYZE_STEP = "Number of Queries in Query Analyze Step";
	private static final String QUERIES_IN_QUERY_OPTIMIZ_STEP = "Number of Queries in Query Optimization Step";
	private static final String QUERIES_IN_QUERYEC_STEP = "Number of Queries in Query Execution Step";
	private static final String BYTES_PRODUCED_BY_QUERYEC = "Total Bytes Produced by Query Execution";
	private static final String BYTES_TRANS_FROM_DATA_SOURCE = "Total Bytes Transferred from Data Sources";
	/**
	 * Bytes per MB, 1024 * 1024.
	 */
	private static final double BYTES_TO_MB = 1048576.0;
	/**
	 * Its order fixes which values are converted: positions 8 to 12, the five byte totals, are
	 * divided by BYTES_TO_MB, so an attribute inserted ahead of them would push a query count into
	 * position 8 and have it converted.
	 */
	private static final ArrayList attrArrayList = new ArrayList();
	        
	static
	{
		attrArrayList.add(RUNNING_QUERIES);
		attrArrayList.add(QUERIES_CONSUMING_MEMORY);
		attrArrayList.add(QUERIES_USING_DISK);
		attrArrayList.add(QUERIES_WAITING_RESOURCE);
		attrArrayList.add(FAILED_QUERIES);
		attrArrayList.add(QUERIES_IN_QUERY_ANALYZE_STEP);
		attrArrayList.add(QUERIES_IN_QUERY_OPTIMIZ_STEP);
		attrArrayList.add(QUERIES_IN_QUERYEC_STEP);
		attrArrayList.add(BYTES_PRODUCED_BY_QUERYEC);
		attrArrayList.add(BYTES_TRANS_FROM_DATA_SOURCE);
		attrArrayList.add("Total Bytes of Memory Used by Query Execution");
		attrArrayList.add("Total Bytes of Disk Used by Query Execution");
		attrArrayList.add("Total Bytes of Memory Used by Metadata Cache");
	}

  	public BobiDFSQueryTest(String[] argv) {
  		super(argv);
  		// Thirteen, because every attribute yields exactly one measure.
  		setMeasureCount(attrArrayList.size());
  		isDynamicInfoTest = true;
  	}

	public void debugComputeMeasures(Hashtable arg0, boolean debug) {
  		Hashtable dataHash = null;
  		//ArrayList to hold measures for each service
  		ArrayList measureList = null;

  		printOut("Node name :" + nodeName);

  		final String query = "Servers:name=" + nodeName + "*,type=aps";
  		printOut("Query Filter : " + query);

  		dataHash = getAttrs(query, attrArrayList);
  		if(dataHash == null || dataHash.size() == 0 || dataHash.isEmpty()) {
  			String errMessage = "Attributes data hashtable value is null";
  			logToErrorFile("WARNING",reportingName+":"+entity,errMessage);
  			printOut("WARNING : Attributes data hashtable value is not usable : "+dataHash);
  			return;
  		}
  		
  		Enumeration dataHashKeys = dataHash.keys();
  		// Marks a value that could not be produced.
  		double defaultValue = -5;
  		while(dataHashKeys.hasMoreElements())
  		{
  			Hashtable tempDataHash =null;
  			measureList = new ArrayList();
  			String serverName = (String)dataHashKeys.nextElement();
  			tempDataHash = (Hashtable)dataHash.get(serverName);
  			double tempMeasureValue = defaultValue;
  			printOut("Info :"+serverName);
  			for(int i=0;i<attrArrayList.size();i++) {
  				tempMeasureValue = getHashtableData(tempDataHash,(String)attrArrayList.get(i));
  				// the byte attributes are reported in MB
  				if(i>7){
  					// Example: 5242880 bytes / 1048576 = 5.0 MB, which is then passed to
  					// roundDouble with 2; a negative value stays negative after dividing and is
  					// reported as -5.
  					try{
  						tempMeasureValue = tempMeasureValue/BYTES_TO_MB;
  						if(tempMeasureValue < 0)
  							tempMeasureValue = defaultValue;
  						else
  							tempMeasureValue = roundDouble(tempMeasureValue,2);
  					}catch(Exception e){
  						tempMeasureValue = defaultValue;
  					}
  				}
  				measureList.add(new Double(tempMeasureValue));
  			}
  			//add measures to the framework
  			if(!debug) {
  				// Skipped in a debug run, where the list is only printed.
  				addNewMeasure(serverName,measureList);
  				}
  			printOut("Info  :"+serverName+"  ,Measure ArrayList  :"+measureList);
  		}
  	}

  	public void computeMeasures(Hashtable arg0)
  	{
  		debugComputeMeasures(arg0, false);
  	}
  	
  	/**
  	 * Runs a single debug pass; the empty table is not read by the method.
  	 */
  	public static void main(String[] args) {
  		final Hashtable arg = new Hashtable();
  		new BobiDFSQueryTest(args).debugComputeMeasures(arg, true);
  	}
}
