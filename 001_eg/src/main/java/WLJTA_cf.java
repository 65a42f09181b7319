/*
 * Reports a WebLogic domain's JTA configuration, one measure per JTA entry. With no server name
 * (null or "none") it reads the data for all servers and keys each measure by its
 * configuration-list key. Otherwise it reads the named server's data and keys each measure by the
 * second '>'-separated part of the key. Exceptions are printed and end the call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLJTA_cf extends WebLogicConfigBase 
{
	public WLJTA_cf (String args[])
	{
		super (args);
		// Only 9 measures in the configuration info
		setMeasureCount (9);
		// This ia a configuration test
		setConfigInfoTestFlag (true);
	} // WLJTA_cf
	
	
	public void computeMeasures (Hashtable params)
	{
		// Configuration attributes fetched for each JTA entry, in the order of the values in each
		// measure.
		String [] measureNames = {"Name","AbandonTimeoutSeconds","BeforeCompletionIterationLimit","CheckpointIntervalSeconds"
			,"ForgetHeuristics","MaxTransactions","MaxUniqueNameStatistics","TimeoutSeconds"};

		ArrayList rtnValues = new ArrayList();
		
		try {
			if ((strServerName == null || "none".equalsIgnoreCase(strServerName))) {
				// computeValues returning false ends the call without adding measures.
				if (!computeValues(true))
					return;

				String required[] = {"Domain>JTA"};
				xmlConfig.setRequired(required);
		
				Hashtable jtaList = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("JTA"), "Domain>JTA", measureNames);
			
				Enumeration jtaKeys = jtaList.keys();

				String primKey = "";
			
				// Add new measure for each of the JTA
			
				while (jtaKeys.hasMoreElements()) {
					primKey = (String) jtaKeys.nextElement();
					addNewMeasure(primKey, (ArrayList) jtaList.get(primKey));
				}
			}
			else {
				if (!computeValues(false))
					return;

				Hashtable jtaList = EgXmlConfig.getConfigList(data, "Domain>JTA", measureNames);
			
				Enumeration jtaKeys = jtaList.keys();
	
				String primKey = "", tempKey;

				ArrayList curValues;
				StringTokenizer stk;
			
				// Add new measure for each of the JTA
			
				while (jtaKeys.hasMoreElements()) {
					primKey = (String) jtaKeys.nextElement();
					curValues = (ArrayList) jtaList.get(primKey);
					// A key such as "X>Y" is reported as "Y"; a key without '>' makes nextToken
					// throw, and the catch below prints it.
					stk = new StringTokenizer(primKey, ">");
					tempKey = stk.nextToken();
					addNewMeasure(stk.nextToken(), curValues);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
			
	} // computeMeasures

	/**
	 * Runs one computation with empty parameters.
	 */
	public static void main (String args[])
	{
		WLJTA_cf newTest = new WLJTA_cf (args);
		newTest.computeMeasures (new Hashtable ());
	}
	
}
