/*
 * Lists the LDAP authentication servers for this reportingName and publishes one 21-column row of
 * strings per server, keyed by its table key. collectMetrics runs first, and then the server's
 * 21-value list is cast field by field. Blank strings become "-". The port (Integer) and the
 * authentication depth and nesting level (Long) become decimal text, or "-" when null or negative.
 * If the table is absent or empty, the method returns silently. Any exception sets configError and
 * ends the loop.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthLdapServers_cf extends CtxNsConfigTestBase
{
	public CtxNsAuthLdapServers_cf(String[] args)
    {
		super(args);
		setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params)
    {
		try
        {
			collectMetrics();
			
			Hashtable serversHash = null;
			if (authLdapServersHash!=null && authLdapServersHash.containsKey(reportingName))
			{
				serversHash = (Hashtable)authLdapServersHash.get(reportingName);
			}
			// The method returns with no message and without setting configError.
			if (serversHash == null || serversHash.size() == 0)
			{
				return;
			}
			
				// These locals are declared once and overwritten for every server before use, so
				// no value carries over between servers.
				String name = null;
				String serverName = null;
				String baseDN = null;
				String bindDN = null;
				Integer port = null;
				String filter = null;
				Long authenticationDepth = null;
				String groupAttribute = null;
				String subAttributeName = null;
				String secType = null;
				String ssoNameAttribute = null;
				String type = null;
				String userLoginName = null;
				String defaultAuthGroup = null;
				String nestedGroupExtraction = null;
				String extractNested = null;
				String authenticationFailureLogging = null;
				String authorizationFailureLogging = null;
				Long nestingLevel = null;
				String trustedServer = null;
				String defaultAuthorization = null;
				String searchGroupAttr = null;
			
			Enumeration serverKeys = serversHash.keys();		
			while (serverKeys.hasMoreElements())
			{
				name = (String)serverKeys.nextElement();		
				
				ArrayList valueList = (ArrayList)serversHash.get(name);
				// A server with fewer than 21 values is skipped.
				if (valueList!=null && valueList.size()>=21)		
				{
					serverName	= (String)valueList.get(0);
					baseDN		= (String)valueList.get(1);
					bindDN		= (String)valueList.get(2);						
					// Index 3 must hold an Integer, and indexes 5 and 17 must hold a Long. Any
					// other type throws a ClassCastException, and the catch then stops all
					// remaining servers.
					port		= (Integer)valueList.get(3);
					filter		= (String)valueList.get(4);
					authenticationDepth	= (Long)valueList.get(5);
					groupAttribute		= (String)valueList.get(6);
					subAttributeName	= (String)valueList.get(7);
					secType				= (String)valueList.get(8);
					ssoNameAttribute	= (String)valueList.get(9);
					type				= (String)valueList.get(10);
					userLoginName		= (String)valueList.get(11);
					defaultAuthGroup	= (String)valueList.get(12);
					nestedGroupExtraction	= (String)valueList.get(13);
					extractNested			= (String)valueList.get(14);
					authenticationFailureLogging	= (String)valueList.get(15);
					authorizationFailureLogging	= (String)valueList.get(16);
					nestingLevel				= (Long)valueList.get(17);
					trustedServer				= (String)valueList.get(18);
					defaultAuthorization		= (String)valueList.get(19);
					searchGroupAttr				= (String)valueList.get(20);
					
					if (serverName == null || serverName.length() <= 0) serverName = "-";		
					
					if (baseDN == null || baseDN.length() <= 0) baseDN = "-";	
					if (bindDN == null || bindDN.length() <= 0) bindDN = "-";
					
					// missing or negative numbers are reported as "-"
					int porttemp = -5;
					if (port != null) porttemp = port.intValue();
					String portString = "-";
					if (porttemp>=0) portString = porttemp + "";

					if (filter == null || filter.length() <= 0) filter = "-";	

					// The Long is converted with intValue. For example, a depth of 3 gives "3" and
					// a null keeps -5, which gives "-".
					int authenticationDepthtemp = -5;
					if (authenticationDepth!=null)
					{
						authenticationDepthtemp = authenticationDepth.intValue();
					}
					String authenticationDepthString = "-";
					if (authenticationDepthtemp>=0) authenticationDepthString = authenticationDepthtemp + "";

					if (groupAttribute == null || groupAttribute.length() <= 0) groupAttribute = "-";
					if (subAttributeName == null || subAttributeName.length() <= 0) subAttributeName = "-";	
					
					if (secType == null || secType.length() <= 0) secType = "-";				
					if (ssoNameAttribute == null || ssoNameAttribute.length() <= 0) ssoNameAttribute = "-";	
					if (type == null || type.length() <= 0) type = "-";
					if (userLoginName == null || userLoginName.length() <= 0) userLoginName = "-";	
					if (defaultAuthGroup == null || defaultAuthGroup.length() <= 0) defaultAuthGroup = "-";	
					if (nestedGroupExtraction == null || nestedGroupExtraction.length() <= 0) nestedGroupExtraction = "-";	
					
					if (extractNested == null || extractNested.length() <= 0) extractNested = "-";	
					if (authenticationFailureLogging == null || authenticationFailureLogging.length() <= 0) authenticationFailureLogging = "-";	
					if (authorizationFailureLogging == null || authorizationFailureLogging.length() <= 0) authorizationFailureLogging = "-";					

					// This follows the same rule as the depth. For example, a nesting level of 2
					// gives "2" and a null gives "-".
					int nestingLeveltemp = -5;
					if (nestingLevel!=null)
					{
						nestingLeveltemp = nestingLevel.intValue();
					}
					String nestingLevelString = "-";
					if (nestingLeveltemp>=0) nestingLevelString = nestingLeveltemp + "";

					if (trustedServer == null || trustedServer.length() <= 0) trustedServer = "-";	
					if (defaultAuthorization == null || defaultAuthorization.length() <= 0) defaultAuthorization = "-";	
					if (searchGroupAttr == null || searchGroupAttr.length() <= 0) searchGroupAttr = "-";	

					// The columns follow input indexes 0 to 20 in order, with the three numbers
					// swapped for their string forms.
					ArrayList measurement = new ArrayList();
					
					measurement.add(serverName);
					measurement.add(baseDN);
					measurement.add(bindDN);
					measurement.add(portString);
					
					measurement.add(filter);
					measurement.add(authenticationDepthString);
					measurement.add(groupAttribute);
					measurement.add(subAttributeName);
					measurement.add(secType);
				
					measurement.add(ssoNameAttribute);
					measurement.add(type);
					measurement.add(userLoginName);

					measurement.add(defaultAuthGroup);
					measurement.add(nestedGroupExtraction);
					measurement.add(extractNested);
					measurement.add(authenticationFailureLogging);
				
					measurement.add(authorizationFailureLogging);
					measurement.add(nestingLevelString);
					measurement.add(trustedServer);
					measurement.add(defaultAuthorization);
					measurement.add(searchGroupAttr);		
					
					// The row is keyed by the table key name, not by the serverName value at index
					// 0.
					addNewMeasure(name, measurement);
				}
			}
		}
		catch (Exception ex)
		{
			// Exceptions are not printed. Only configError is set.
			configError = true; // return with out publish
		}		
	}

	public static void main(String[] args)
 	{
		// Runs a single collection with an empty params table.
		new CtxNsAuthLdapServers_cf(args).computeMeasures(new Hashtable());
	}
}
