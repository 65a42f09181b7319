/*
 * Reports the general settings of WebLogic applications, such as path, staging and deployment
 * options, as config measures read from the domain configuration that WebLogicConfigBase loads.
 * For a single named application, computeValues(false) fills data and part of each key names the
 * measure. For "all" or a null name, computeValues(true) loads every Application element and the
 * whole key names the measure. A false result from computeValues ends the call with no measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WLAppGeneral_cf extends WebLogicConfigBase 
{
		
	public WLAppGeneral_cf(String[] args) 
	{
		super(args);
		setMeasureCount(11);
		setConfigInfoTestFlag(true);//set this to true

	}

	public void computeMeasures(Hashtable config) 
	{
		String elementsToFind[] = {"Name", "Path",
				"StagedTargets", "StagingMode", "TwoPhase",
				"LoadOrder", "AltDescriptorPath", "DeploymentTimeout",
				"DeploymentType", "DeploymentOrder"};

		ArrayList nameList = new ArrayList();
		 
		
		String subname = "";
		
		try
		{
		// A single named application is read from its own configuration
		if(strAppName != null && !("all".equalsIgnoreCase(strAppName)))
		{
			if(!computeValues(false))
				return;
			Hashtable hSQL = EgXmlConfig.getConfigList(data, "Domain>Application", elementsToFind);
			String hashkey ="";
			Enumeration SQLEnum = hSQL.keys();
			while (SQLEnum.hasMoreElements()) 
			{
				hashkey = (String)SQLEnum.nextElement();
				ArrayList values = (ArrayList)hSQL.get(hashkey);
				StringTokenizer st = new StringTokenizer(hashkey,">");
				// Drops the key text before the first '>' and uses the following segment as the
				// measure name.
				st.nextToken();
				addNewMeasure(st.nextToken(), values);
			}
		}
		else
		{
			if(!computeValues(true))
			return;
			
			String[] str=new String[1];
			str[0]="Domain>Application";
			xmlConfig.setRequired(str);
			Hashtable hSQL=new Hashtable();
			hSQL = EgXmlConfig.getConfigListAll(xmlConfig.getDataAll("Application"), "Domain>Application",elementsToFind);
			String hashkey = "";
			Enumeration SQLEnum = hSQL.keys();
			while (SQLEnum.hasMoreElements()) 
			{
				hashkey = (String)SQLEnum.nextElement();
				ArrayList values = (ArrayList)hSQL.get(hashkey);				
				addNewMeasure(hashkey, values);
			}
			
		}
		}
		catch(Exception e)
		{
			// Errors are only printed; no measures are added and no error flag is set.
			e.printStackTrace();
		}
	}
	public static void main(String[] args)
	{
		WLAppGeneral_cf processor = new WLAppGeneral_cf (args);
		Hashtable h = new Hashtable(); 
		processor.computeMeasures(h);

	}
}
