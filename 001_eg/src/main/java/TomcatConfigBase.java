/*
 * Parses a Tomcat server.xml into the public data table that the configuration subclasses query
 * after calling computeValues. collectMeasures builds a file URL from the serverPath parameter,
 * registers an identifying attribute for each tag, and stores the parser's result; freeTest drops
 * the table.
 */
import com.eg.EgConfigConstants;

import java.io.IOException;
import java.util.Hashtable;

public class TomcatConfigBase extends GenericTest{

	private String strFileName;
	public Hashtable data;

	private static String syncFlag = new String("sree!");



	public TomcatConfigBase(String[] args) {
		super(args);
		}

	public void freeTest()
	{
	  data=null;
	}

	public boolean collectMeasures()
	{

	    boolean status = true;


		strFileName = getValueForParam("serverPath");
		// With serverPath /opt/tomcat and a slash separator this gives
		// file:/opt/tomcat/conf/server.xml.
		strFileName = "file:" + strFileName + EgConfigConstants.FILE_SEPARATOR + "conf"
		              + EgConfigConstants.FILE_SEPARATOR + "server.xml";

		// Reset first, so a failed parse leaves an empty table rather than the previous run's
		// data.
		data = new Hashtable();

		try {

			EgXmlConfig xmlConfig = new EgXmlConfig(strFileName);

			String finderAttribute = "info-finder=";
			String textTag = "#text-node-config-tags=";

			// Each spec is the info-finder= prefix plus an attribute name, e.g. info-finder=port
			// for Connector.
			xmlConfig.setTagInfo("Connector",finderAttribute + "port");
			xmlConfig.setTagInfo("Service",finderAttribute + "name");
			xmlConfig.setTagInfo("Engine",finderAttribute + "name");
			xmlConfig.setTagInfo("Host",finderAttribute + "name");
			xmlConfig.setTagInfo("Context",finderAttribute + "docBase");

			xmlConfig.setTagInfo("Logger",finderAttribute + "className");
			xmlConfig.setTagInfo("Realm",finderAttribute + "className");
			xmlConfig.setTagInfo("Ejb",finderAttribute + "name");
			xmlConfig.setTagInfo("Environment",finderAttribute + "name");
			xmlConfig.setTagInfo("Parameter",finderAttribute + "name");
			xmlConfig.setTagInfo("Resource",finderAttribute + "name");
			xmlConfig.setTagInfo("Valve",finderAttribute + "className");
			xmlConfig.setTagInfo("Cluster",finderAttribute + "className");
			xmlConfig.setTagInfo("ResourceParams",finderAttribute + "name" + textTag + "parameter[name=value]");
			data = xmlConfig.getData();

		} catch (Exception e) {
			// A false result makes the computeMeasures methods that call computeValues return
			// before reading data.
			configError = true;
			status = false;
			e.printStackTrace();
		}

		return status;

	}

	public boolean computeValues()
	{
		return collectMeasures();
	}

	/**
	 * Main method to spawn local instance of the test.
	 */

	public static void main(String args[]) throws IOException {

		Hashtable measures = new Hashtable();

		TomcatConfigBase test = new TomcatConfigBase(args);

		if(test.collectMeasures())
		{


		}
		}
	}
