/*
 * Loads a WebLogic config.xml into the data table through EgXmlConfig. The constructor builds the
 * file URL from serverPath and keeps the server, application, cluster and data source names used
 * as filters. computeValues chooses between two loads. collectMeasuresAll keys every domain and
 * server by Name. collectMeasures limits each tag to entries named after, or targeted at, the
 * configured names. Both replace xmlConfig and data on each call and set configError on failure;
 * freeTest and stopTest discard those results.
 */
import com.eg.EgConfigConstants;

import java.io.IOException;
import java.util.Hashtable;

public class WebLogicConfigBase extends GenericTest                                          
{
	String strFileName=null, strServerName=null, strAppName=null, 
		strClusterName=null, strDataSourceName=null;
	protected Hashtable data = new Hashtable( );
	
	EgXmlConfig xmlConfig=null;
	
    public WebLogicConfigBase(String[] parameters)
    {
    	super(parameters);
		strFileName = this.getValueForParam("serverPath");
		strServerName = this.getValueForParam("serverName");
		strAppName = this.getValueForParam("appName");
		strClusterName = this.getValueForParam("clusterName");
		strDataSourceName = this.getValueForParam("dataSourceName");
		// When neither serverPath nor serverName is given, strFileName stays null.
		if (strFileName == null && strServerName == null)
		return;
		// For serverPath /opt/domain this gives file:/opt/domain/config.xml when FILE_SEPARATOR is
		// /.
		strFileName = "file:" + strFileName + EgConfigConstants.FILE_SEPARATOR + "config.xml";
	}
	
	public void freeTest()
	{
		// freeTest leaves an empty table ready for reuse, whereas stopTest sets data to null.
		data = new Hashtable();
		xmlConfig = null;
	}
	
	public void stopTest()
	{
		data = null;
	}
	
	/**
	 * Loads the config with no tag filters, so it is the unfiltered path chosen by
	 * computeValues(true): data holds every server, keyed domain>server by Name.
	 */
	public boolean collectMeasuresAll()
	{
		try
		{
			xmlConfig = new EgXmlConfig(strFileName);
			xmlConfig.setTagInfo("Domain", "info-finder=Name");
			xmlConfig.setTagInfo("Server", "info-finder=Name");
			data = xmlConfig.getData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			configError = true;
			return false;
		}
		return true;
	}
	
	public boolean collectMeasures()
	{
		boolean flag = false;
		try
		{
			xmlConfig = new EgXmlConfig(strFileName);
			
			// Each criteria clause keeps only entries whose Name, or Targets, equals the given
			// value, so one server name filters Server, WebServer, SSL and the other server-scoped
			// tags.
			xmlConfig.setTagInfo("Server", "info-finder=Name#criteria=[Name=" +
				strServerName + "]");
			xmlConfig.setTagInfo("Application", 
				"info-finder=Name#criteria=[Name=" + strAppName + "]");
			xmlConfig.setTagInfo("Cluster", 
				"info-finder=Name#criteria=[Name=" + strClusterName + "]");
			xmlConfig.setTagInfo("WebServer", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("SSL", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("MailSession", 
				"info-finder=Targets#criteria=[Targets=" + strServerName + "]");
			xmlConfig.setTagInfo("JMSConnectionFactory", 
				"info-finder=Targets#criteria=[Targets=" + strServerName + "]");
			xmlConfig.setTagInfo("ServerStart", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("Domain", "info-finder=Name#criteria=[Name=" +
				strServerName + "]");
			xmlConfig.setTagInfo("JDBCConnectionPool", 
				"info-finder=Targets#criteria=[Targets=" + strServerName + "]");
			xmlConfig.setTagInfo("JDBCTxDataSource", 
				"info-finder=Targets#criteria=[Targets=" + strServerName + "]");
			xmlConfig.setTagInfo("JDBCDataSource", 
				"info-finder=Name#criteria=[Name=" + strDataSourceName + "]");
			xmlConfig.setTagInfo("SNMPAgent", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("COM", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("JTA", 
				"info-finder=Name#criteria=[Name=" + strServerName + "]");
			xmlConfig.setTagInfo("WebAppComponent", 
				"info-finder=Targets#criteria=[Targets=" + strServerName + "]");
			
			// Tags are given as paths from Domain, joined by >, and passed to setRequired.
			String[] requiredTags = {"Domain>Server","Domain>Server>ServerStart",
				"Domain>Application","Domain>Cluster", "Domain>Server>WebServer",
				"Domain>Server>SSL","Domain>MailSession",	
				"Domain>JMSConnectionFactory","Domain",	"Domain>JMSConnectionFactory",
				"Domain>JDBCConnectionPool", "Domain>JDBCTxDataSource", "Domain>JDBCDataSource",
				 "Domain>MailSession", "Domain>SNMPAgent", "Domain>Server>COM",
				 "Domain>JTA", "Domain>Application>WebAppComponent"};
			xmlConfig.setRequired(requiredTags);
			
			data = xmlConfig.getData();
			flag = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			configError = true;
			flag = false;
		}
		return flag;
	}
	
	public boolean computeValues()
	{
		// The no-argument form always takes the unfiltered path.
		return computeValues(true);
	}
	
	public boolean computeValues(boolean check)
	{
		boolean flag = false;
		if (check)
		flag = collectMeasuresAll();
		else
		flag = collectMeasures();
		
		return flag;
	}
	
	public static void main(String args[]) throws IOException
	{
		WebLogicConfigBase baseObj = new WebLogicConfigBase(args);
		// The standalone run uses the filtered load.
		baseObj.collectMeasures();
	}
}
