/*
 * Reports each JMS connection factory defined in a WebLogic domain as one measure, carrying the
 * nine attributes in fields, from name through the XA and user-transaction flags. A missing server
 * name, or none, selects computeValues(true) and a domain-wide read of JMSConnectionFactory
 * entries. Any other name selects computeValues(false) and a parse of the data field. Each
 * resulting key is then passed with its value list to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLJMSConnectionFactory_cf extends WebLogicConfigBase
{
	public static void main(String[] args)
	{
		WLJMSConnectionFactory_cf PW = new WLJMSConnectionFactory_cf(args);
		Hashtable criticalErrors = new Hashtable();
		PW.computeMeasures(criticalErrors);
	}

	public WLJMSConnectionFactory_cf(String[] args)
	{
		super(args);
	        setMeasureCount(10); 
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params)
	{
		String[] fields = { "Name", "JNDIName","ClientId","DefaultPriority","AcknowledgePolicy","XAConnectionFactoryEnabled","XAServerEnabled","UserTransactionsEnabled","Notes" };
		ArrayList	nullList = new ArrayList();
		Hashtable allconfig = new Hashtable();
		String name = "";
		ArrayList values = null;

		try
		{
			// Both branches stop silently when computeValues fails, so no partial measures are
			// added.
			if ((strServerName == null) || ("none".equalsIgnoreCase(strServerName)))
			{
				if (!computeValues(true))
				{
					return;
				}
				String[] req = { "Domain>JMSConnectionFactory" };
				xmlConfig.setRequired(req);
				allconfig = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("JMSConnectionFactory"), "Domain>JMSConnectionFactory", fields);
											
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
				allconfig = EgXmlConfig.getConfigList(data,"Domain>JMSConnectionFactory", fields);
				Enumeration e = allconfig.keys();
				name = "";
				while (e.hasMoreElements())
				{
					name = (String)e.nextElement();
					values = (ArrayList)allconfig.get(name);
					// The key is cut at each '>' and its second piece becomes the measure name, so
					// Domain>F1 gives F1. A key with a single piece throws, and the exception only
					// reaches printStackTrace.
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
