/*
 * Reports each JDBC transactional data source configured in a WebLogic domain as one measure,
 * whose values are the eight attributes listed in fields. With no server name, or the name none,
 * it calls computeValues(true) and reads every JDBCTxDataSource entry of the domain. Otherwise it
 * calls computeValues(false) and parses the data field. In both cases each config entry key
 * becomes a measure name for addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLJDBCTxDataSource_cf extends WebLogicConfigBase
{
	public static void main(String[] args)
	{
		WLJDBCTxDataSource_cf TP = new WLJDBCTxDataSource_cf(args);
		Hashtable criticalErrors = new Hashtable();
		TP.computeMeasures(criticalErrors);
	}

	public WLJDBCTxDataSource_cf(String[] args)
	{
		super(args);
	        setMeasureCount(9); 
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params)
	{
		String[] fields = { "Name", "JNDIName","PoolName","EnableTwoPhaseCommit","RowPrefetchEnabled" ,"RowPrefetchSize","StreamChunkSize","Notes" };
		ArrayList	nullList = new ArrayList();
		Hashtable allconfig = new Hashtable();
		String name = "";
		ArrayList values = null;

		try
		{
			// A false result from computeValues ends the run before any measure is added, in
			// either branch.
			if ((strServerName == null) || ("none".equalsIgnoreCase(strServerName)))
			{
				if (!computeValues(true))
				{
					return;
				}
				String[] req = { "Domain>JDBCTxDataSource" };
				xmlConfig.setRequired(req);
				allconfig = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("JDBCTxDataSource"), "Domain>JDBCTxDataSource", fields);
											
				Enumeration e = allconfig.keys();
				name = "";
				while (e.hasMoreElements())
				{
					name = (String)e.nextElement();
					values = (ArrayList)allconfig.get(name);
					addNewMeasure(name, values);
				}
			}
			else
			{
				if (!computeValues(false))
				{
					return;
				}
				allconfig = EgXmlConfig.getConfigList(data,"Domain>JDBCTxDataSource", fields);
				Enumeration e = allconfig.keys();
				name = "";
				while (e.hasMoreElements())
				{
					name = (String)e.nextElement();
					values = (ArrayList)allconfig.get(name);
					// Keys here are split on '>' and only the second token is kept, so a key A>B>C
					// reports B. A key without '>' makes nextToken throw, and the catch below only
					// prints the trace.
					StringTokenizer st = new StringTokenizer(name, ">");
					st.nextToken();
					name = st.nextToken();
					addNewMeasure(name, values);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
