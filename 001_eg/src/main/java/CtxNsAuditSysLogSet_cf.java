/*
 * Reports the global audit syslog settings for this reportingName as a single unnamed ten-column
 * row. The flat value list is read straight from auditSysLogParamHash after collectMetrics. A
 * missing or short list counts as a configuration error, which differs from the per-name tests.
 * Blank strings and a negative or missing port become "-". The level array is joined with commas.
 * The constructor marks this as not a config-info test.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsAuditSysLogSet_cf extends CtxNsConfigTestBase
{
	public CtxNsAuditSysLogSet_cf(String[] args)
    {
		super(args);
		setMeasureCount(measureCount);
        setConfigInfoTestFlag(false); // not the test for config info
	}

	public void computeMeasures(Hashtable params)
    {
		try
        {
			collectMetrics();
			
			ArrayList valueList = null;
			if (auditSysLogParamHash!=null && auditSysLogParamHash.containsKey(reportingName))
			{
				valueList = (ArrayList)auditSysLogParamHash.get(reportingName);
			}
			// Fewer than ten values sets configError and returns before any row is built.
			if (valueList == null || valueList.size() < 10)
			{
				configError = true; // return with out publish
				return;
			}

			String serverip		= null;			
			Integer serverport	= null;
			String[] loglevel	= null;
			String dateformat	= null;
			String logfacility	= null;
			String tcp			= null;
			String acl			= null;
			String timezone		= null;
			String userdefinedaudit	= null;
			String appflowexport	= null;			
				
			serverip		= (String)valueList.get(0);
			serverport		= (Integer)valueList.get(1);
			// Here the date format is at index 2 and the log levels at index 3, the reverse of the
			// action list's order. The output columns follow this order too.
			dateformat		= (String)valueList.get(2);
			loglevel		= (String[])valueList.get(3);
			logfacility		= (String)valueList.get(4);
			tcp				= (String)valueList.get(5);
			acl				= (String)valueList.get(6);
			timezone		= (String)valueList.get(7);
			userdefinedaudit= (String)valueList.get(8);
			appflowexport	= (String)valueList.get(9);
					
			if (serverip == null || serverip.length() <= 0) serverip = "-";	
			if (dateformat == null || dateformat.length() <= 0) dateformat = "-";
					
			// a missing or negative port is reported as "-"
			int porttemp = -5;
			if (serverport!=null) porttemp = serverport.intValue();
			String port = "-";
			// For example, a stored 514 gives "514". A null port stays at -5 and gives "-".
			if (porttemp>=0) port = porttemp + "";
					
			String loglevels = "-";		
			// The first non-empty level replaces "-" and later ones are appended after commas. For
			// example {"ALL", null, "INFO"} gives "ALL,INFO".
			if (loglevel!=null && loglevel.length>0)
			{
				int count = 1;
				int size = loglevel.length;
				for (int j=0; j<size; j++)
				{
					String tempString = loglevel[j];
					if (tempString!=null && tempString.length()>0)
					{
						if (count==1)
						{
							loglevels = tempString;
							count = 0;
						}
						else
						{
							loglevels = loglevels + "," + tempString;
						}
					}
				}
			}
					
			if (logfacility == null || logfacility.length() <= 0) logfacility = "-";		
			if (tcp == null || tcp.length() <= 0) tcp = "-";
			if (acl == null || acl.length() <= 0) acl = "-";		
			if (timezone == null || timezone.length() <= 0) timezone = "-";
			if (userdefinedaudit == null || userdefinedaudit.length() <= 0) userdefinedaudit = "-";		
			if (appflowexport == null || appflowexport.length() <= 0) appflowexport = "-";
					
			ArrayList measurement = new ArrayList();
					
			measurement.add(serverip);				//Server IP
			measurement.add(port);					//Server Port
			measurement.add(dateformat);			//Date Format				
			measurement.add(loglevels);				//Audit Log Level(s)
					
			measurement.add(logfacility);			//Log Facility
			measurement.add(tcp);					//Log Transport: TCP				
			measurement.add(acl);					//Log Transport: ACL
			measurement.add(timezone);				//Time Zone
					
			measurement.add(userdefinedaudit);		//User Defined Audit
			measurement.add(appflowexport);			//Appflow Export			
					
			// Uses the overload without a name, so exactly one row is published for the whole
			// setting.
			addNewMeasure(measurement);
		}
		catch (Exception ex)
		{
			// A cast failure or any other exception is swallowed without a message and only sets
			// configError.
			configError = true; // return with out publish
		}		
	}

	public static void main(String[] args)
 	{
		new CtxNsAuditSysLogSet_cf(args).computeMeasures(new Hashtable());
	}
}
