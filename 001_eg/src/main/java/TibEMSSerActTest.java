/*
 * Collects server-wide usage counts from the helper's server output and reports them as a single
 * row of six values. computeMeasures splits lines of the form key: value and keeps the first word
 * of the value for the connections, sessions, producers, consumers and durables keys. It also
 * derives a connection usage percentage from the maximum given on the connections line. All five
 * keys must appear, because a missing one makes the Double conversion throw and no row is added.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;


class TibEMSSerActTest extends GenericTest
{	
	// connections = Used Connections    // conn_userPercentage = Connection Usage Percentage
	// sessions = Used Sessions       // producers = Used Producers
	// consumers = Used Consumers    //durables = Used Durables
	private static final int i_measureCount = 6;
	private boolean debug = false;
	EgTibEMSHelper tibEMS = null;
	public TibEMSSerActTest(String[] args)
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
			Hashtable topicHashTable = new Hashtable();
			// Starts at index 1, so the first output line is never parsed.
			for (int i = 1;i < topicData.size() ;i++) {
				String data = (String) topicData.get(i);
				// Splitting on colons keeps only the text up to any second colon as itemData.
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
			    		if (infoKey.equalsIgnoreCase("Connections")) {
			    			//Store connections value
			    		   topicHashTable.put("Connections",statValue);
			    		   //Calculate Connection Percenage - Connections/Maximum Connections
						   String maxconn_new = itemData.substring(itemData.indexOf("F")+1, itemData.indexOf("MAXIMUM")).trim();
			    		   // The maximum is the text between the first F and MAXIMUM; for "12 OF
			    		   // 100 MAXIMUM" it is "100", giving 12/100*100 = 12 percent.
			    		   double conn_percentage = new Double(statValue).doubleValue()/new Double(maxconn_new).doubleValue()*100;
			    		   //Add connection percentage to the hashtable
			    		   topicHashTable.put("conn_userPercentage",new Double(conn_percentage));
			    		} else if (infoKey.equalsIgnoreCase("Sessions")) {
			    		   topicHashTable.put("Sessions",statValue);
			    		} else if (infoKey.equalsIgnoreCase("Producers")) {
			    		   topicHashTable.put("Producers",statValue);
			    		} else if (infoKey.equalsIgnoreCase("Consumers")) {
			    		   topicHashTable.put("Consumers",statValue);
			    		} else if (infoKey.equalsIgnoreCase("Durables")) {
			    		   topicHashTable.put("Durables",statValue);
			    		}
			    	}
				}
			}
			measures.add(new Double((String)topicHashTable.get("Connections")));
			// Already stored as a Double, unlike the other entries, which are kept as strings and
			// converted here.
			measures.add(topicHashTable.get("conn_userPercentage"));
			measures.add(new Double((String)topicHashTable.get("Sessions")));
			measures.add(new Double((String)topicHashTable.get("Producers")));
			measures.add(new Double((String)topicHashTable.get("Consumers")));
			measures.add(new Double((String)topicHashTable.get("Durables")));
			if (debug) {
            System.out.println(" Measures: "+measures);
            }
			addNewMeasure(measures);
		}
		catch (Exception f)
    	{   			
			// Exceptions are only printed here, not written to the error file as the queue and
			// server tests do.
			System.out.println("Exception in TibEMSSerActTest.computeMeasure():"+ f.toString());
			f.printStackTrace();
    	}		
	}
	
	public static void main(String [] args)
	{
		GenericTest t = null;
		t = new TibEMSSerActTest(args);
		t.computeMeasures(new Hashtable());
	}

}
