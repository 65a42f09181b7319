/*
 * Turns the helper's server summary into one row of nine values: a state code, followed by the
 * total, dynamic, temporary and static counts for topics and then for queues. Each line after the
 * first is split into a key and a value at colons, and the needed numbers are stored in a map. The
 * map is then read in the fixed order the row requires. Empty output is logged to the error file
 * and produces no row. A missing State, Topics or Queues line makes the final conversions throw,
 * and the catch block prints and logs the error.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;


public class TibEMSServerTest extends GenericTest
{
	private static final int i_measureCount = 9;
	private boolean debug = false;
	EgTibEMSHelper tibEMS = null;
	public TibEMSServerTest(String[] args)
			{
		super(args);

		setMeasureCount(i_measureCount);
		tibEMS = new EgTibEMSHelper(args);
		
		if (getValueForParam("debug")!= null && getValueForParam("debug").equalsIgnoreCase("true")) {
			debug = true;
		 }

			}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			//Measures
			ArrayList measures = new ArrayList();
			tibEMS.setData();
			ArrayList topicData = tibEMS.getServerData();
			HashMap valueHashMap = new HashMap();
			
			if (topicData == null || topicData.size() == 0) {
				this.logToErrorFile("ERROR ","Empty output for TibEMSServerTest.computeMeasure(): for Server",reportingName);
				if (debug) {
					System.out.println("ERROR Empty output for TibEMSServerTest.computeMeasure(): for Server "+reportingName);
				}
				return;
			}
			
			// Index 0 is skipped; only later lines are parsed.
			for (int i = 1; i < topicData.size();i++) {
				String data = (String) topicData.get(i);
				if (debug) {				
					System.out.println("TibEMSServerTest output line is :"+data);
				}
				    StringTokenizer  st = new StringTokenizer((String)topicData.get(i),":");
					if (st != null && st.countTokens() >= 2) {
						//Get the information type and its data
						String infoKey = st.nextToken();
						String itemData = st.nextToken();
						infoKey = infoKey.trim();
						itemData = itemData.trim();
                    	StringTokenizer statTokens = new StringTokenizer(itemData);
                    	if (statTokens != null) {
                    		String statValue = statTokens.nextToken();
                    		if (infoKey.equalsIgnoreCase("State")) {
                    			valueHashMap.put("State",statValue);
                    		} else if (infoKey.equalsIgnoreCase("Topics")) {
                    			valueHashMap.put("Topics",statValue);
                    			// The dynamic count sits between the first ( and DYNAMIC, and the
                    			// temporary count between the first comma and TEMPORARY. For "10
                    			// (3 DYNAMIC, 2 TEMPORARY)" the static topics come to 10-(3+2) =
                    			// 5.
                    			String dynamic_new = itemData.substring(itemData.indexOf("(")+1, itemData.indexOf("DYNAMIC")).trim();
                    			String tmp_new2 = itemData.substring(itemData.indexOf(",")+1, itemData.indexOf("TEMPORARY")).trim();
                    			int statc = new Integer(statValue).intValue()-(new Integer(dynamic_new).intValue() + new Integer(tmp_new2).intValue());
                    			valueHashMap.put("dynTopic",dynamic_new);
     	                    	valueHashMap.put("tmpTopic",tmp_new2);
     	                    	// Stored as a Double while the other counts stay strings, so it
     	                    	// goes into the row without conversion.
     	                    	valueHashMap.put("staticTopic",new Double(statc));
                    		} else if (infoKey.equalsIgnoreCase("Queues")) {
                    			valueHashMap.put("Queues",statValue);
                    			
                    			// Same layout as the topics line.
                    			String dynamicQueues = itemData.substring(itemData.indexOf("(")+1, itemData.indexOf("DYNAMIC")).trim();
                    			String tempQueues = itemData.substring(itemData.indexOf(",")+1, itemData.indexOf("TEMPORARY")).trim();
                    			// Same subtraction as for topics: the total minus the dynamic and
                    			// temporary counts.
                    			int statc = new Integer(statValue).intValue()-(new Integer(dynamicQueues).intValue() + new Integer(tempQueues).intValue());
                    			valueHashMap.put("dynQueues",dynamicQueues);
     	                    	valueHashMap.put("tmpQueues",tempQueues);
     	                    	valueHashMap.put("staticQueues",new Double(statc));
                    		}
                    	}
					}
			}
			
			if (debug) {
				System.out.println("TibEmsSerer Test ht:"+valueHashMap);
			}    			
			// 0  state      // topics     // Dynamic_topics     //temporary_topics
			// 4  static_topics      // queues     //Dynamic_queues      //temporary_queues
			// 8  static_queues
			
			state = (String)valueHashMap.get("State"); 
			// State code: active gives 1, FAULT gives 2 and any other text gives 0, with matching
			// that ignores case.
			if (state.equalsIgnoreCase("active")) {
				measures.add(new Double(1));
			}
			else if (state.equalsIgnoreCase("FAULT")) {
				measures.add(new Double(2));
			}
			else {
				measures.add(new Double(0));
			}
        	// Counts kept as strings are converted here; the two static values are added as
        	// stored.
        	measures.add(new Double((String) valueHashMap.get("Topics")));
        	measures.add(new Double((String) valueHashMap.get("dynTopic")));
        	measures.add(new Double((String) valueHashMap.get("tmpTopic")));
        	measures.add(valueHashMap.get("staticTopic"));
        	measures.add(new Double((String) valueHashMap.get("Queues")));
        	measures.add(new Double((String) valueHashMap.get("dynQueues")));
        	measures.add(new Double((String) valueHashMap.get("tmpQueues")));
        	measures.add(valueHashMap.get("staticQueues"));
		
            if (debug) {
            System.out.println("Measures:"+measures);
            }
			addNewMeasure(measures);
		}
		catch (Exception f)
    	{
			System.out.println("Exception in TibEMSServerTest.computeMeasure(): for server "+reportingName+" Error "+f.toString());
			// Unlike the empty-output case, exceptions are both printed and written to the error
			// file with their message.
			logToErrorFile("ERROR ","Exception in TibEMSServerTest.computeMeasure(): for server "+reportingName," "+f.toString());
			f.printStackTrace();
    	}
	}

	public static void main(String [] args)
	{
		GenericTest t = null;
		t = new TibEMSServerTest(args);
		t.computeMeasures(new Hashtable());
	}

}
