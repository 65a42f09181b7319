/*
 * Lists the audit syslog actions recorded for this reportingName and publishes one ten-column row
 * of display strings per action, keyed by the action's name through addNewMeasure. collectMetrics
 * runs first, and only then is the inherited auditSysLogActionsHash read. Each null or empty
 * string becomes "-". A missing or negative port becomes "-". The log-level array is joined with
 * commas. If the table is absent or empty, a note is printed and nothing is added. Any exception
 * is printed and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuditSLAction_cf extends CtxNsConfigTestBase
{
	public CtxNsAuditSLAction_cf(String[] args)
    {
		super(args);
		setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
	}

	/**
	 * params is never read; rows go out through addNewMeasure keyed by action name.
	 */
	public void computeMeasures(Hashtable params)
    {
		try
        {
			// Runs before any lookup below, because the code then reads inherited state such as
			// auditSysLogActionsHash and reportingName.
			collectMetrics();
			
			Hashtable actionsHash = null;
			if (auditSysLogActionsHash!=null && auditSysLogActionsHash.containsKey(reportingName))
			{
				actionsHash = (Hashtable)auditSysLogActionsHash.get(reportingName);
			}
			// This case returns without setting configError, so an empty action list is not
			// treated as an error.
			if (actionsHash == null || actionsHash.size() == 0)
			{
				System.out.println("[" + entity + "] actionsHash is null or actionsHash Size is zero, So return!");
				return;
			}
			
			String name			= null;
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
			
			Enumeration actionKeys = actionsHash.keys();		
			while (actionKeys.hasMoreElements())
			{
				name = (String)actionKeys.nextElement();		
				
				ArrayList valueList = (ArrayList)actionsHash.get(name);
				// An action with fewer than ten values is skipped with no message, and values past
				// index 9 are ignored. In this list index 2 holds the log levels and index 3 the
				// date format.
				if (valueList!=null && valueList.size()>=10)		
				{
					serverip		= (String)valueList.get(0);
					// If a value has an unexpected type the cast throws, and the catch below ends
					// the whole loop. Rows already added for earlier actions stay.
					serverport		= (Integer)valueList.get(1);
					loglevel		= (String[])valueList.get(2);
					dateformat		= (String)valueList.get(3);
					logfacility		= (String)valueList.get(4);
					tcp				= (String)valueList.get(5);
					acl				= (String)valueList.get(6);
					timezone		= (String)valueList.get(7);
					userdefinedaudit= (String)valueList.get(8);
					appflowexport	= (String)valueList.get(9);
						
					if (serverip == null || serverip.length() <= 0) serverip = "-";	
					
					// a missing or negative port is reported as "-"
					int porttemp = -5;
					if (serverport!=null) porttemp = serverport.intValue();
					String port = "-";
					// For example, a stored 514 gives "514" and 0 gives "0". A null port keeps -5
					// and gives "-".
					if (porttemp>=0) port = porttemp + "";
					
					String loglevels = "-";		
					if (loglevel!=null && loglevel.length>0)
					{
						// count marks whether a level has been taken yet. The first non-empty
						// entry replaces "-", and later entries are appended after a comma. For
						// example {"ALL", "", null, "INFO"} gives "ALL,INFO". An array whose
						// entries are all blank leaves "-".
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
					
					if (dateformat == null || dateformat.length() <= 0) dateformat = "-";
					if (logfacility == null || logfacility.length() <= 0) logfacility = "-";		
					if (tcp == null || tcp.length() <= 0) tcp = "-";
					if (acl == null || acl.length() <= 0) acl = "-";		
					if (timezone == null || timezone.length() <= 0) timezone = "-";
					if (userdefinedaudit == null || userdefinedaudit.length() <= 0) userdefinedaudit = "-";		
					if (appflowexport == null || appflowexport.length() <= 0) appflowexport = "-";
					
					// The row keeps the same field order as the input list, so columns and values
					// must change together.
					ArrayList measurement = new ArrayList();
					
					measurement.add(serverip);				//Server IP
					measurement.add(port);					//Server Port
					measurement.add(loglevels);				//Audit Log Level(s)
					measurement.add(dateformat);			//Date Format				
					
					measurement.add(logfacility);			//Log Facility
					measurement.add(tcp);					//Log Transport: TCP				
					measurement.add(acl);					//Log Transport: ACL
					measurement.add(timezone);				//Time Zone
					
					measurement.add(userdefinedaudit);		//User Defined Audit
					measurement.add(appflowexport);			//Appflow Export
					
					addNewMeasure(name, measurement);
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println("[" + entity + "] Exception occur at computeMeasures() method runnning time " + ex);
			configError = true; // return with out publish
		}		
	}

	public static void main(String[] args)
 	{
		// Runs a single collection with an empty params table.
		new CtxNsAuditSLAction_cf(args).computeMeasures(new Hashtable());
	}
}
