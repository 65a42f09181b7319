package com.eg;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class AgentDiscoveryHelper
{
	String searchDomainPort="389";
	Hashtable controller_IPtab = new Hashtable();

	/**
	 * Builds the discovery entries and dependency links for one scan from outputTables, which maps
	 * a component type name to that type's raw results. The returned table holds the list of
	 * discovery strings under "DISCOVERY" and the dependency table under "DEPENDENCY". Hashtable
	 * enumeration order is unspecified, so the order of entries in the discovery list can differ
	 * between runs.
	 */
	private Hashtable getXD7Output(Hashtable outputTables)	
	{
		Hashtable results = new Hashtable();
		
		ArrayList discoveries = new ArrayList();
		// A dependency key is "parent#child" and its value is the child key. Because Hashtable
		// keys are unique, a pair reached through more than one path is stored once.
		Hashtable dependencies = new Hashtable();
		ArrayList citrixSites = new ArrayList();
		// These per-type key lists hold the same "TYPE:host:port" text as the part before "=" in
		// the discovery strings. The dependency step matches on that text, so the two formats must
		// stay identical.
		ArrayList citrixAllDesktopsKeys = new ArrayList();
		ArrayList citrixAllLicenseKeys = new ArrayList();
		ArrayList adDomains = new ArrayList();
		ArrayList adDirectoryKeys = new ArrayList();
		ArrayList sqlServerKeys = new ArrayList();
		ArrayList citrixPsKeys = new ArrayList();
		ArrayList citrixSiteKeys = new ArrayList();
		
		//Create Citrix discovery
		Hashtable citrixServerTable = (Hashtable)outputTables.get("Citrix_XcXenDesktop_server");
		if(citrixServerTable!=null && citrixServerTable.size()>0)
		{
			int port = 80;
			Enumeration keys = citrixServerTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixServerTable.get(key);
				addToIpHostTable(server,key);

				// The server value is used as both the host field and the display field.
				String discKey = new StringBuffer().append("Citrix_XcXenDesktop_server:").append(server).append(":").append(port).append("=")
				.append("Citrix_XcXenDesktop_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append(port).append(",")
				.append("no")
				.toString();
				
				
				discoveries.add(discKey);
				citrixAllDesktopsKeys.add(new StringBuffer().append("Citrix_XcXenDesktop_server:").append(server).append(":").append(port).toString());
			}
		}
		
		//Citrix License Discovery
		Hashtable citrixLicenseTable = (Hashtable)outputTables.get("Citrix_license_server");
		if(citrixLicenseTable!=null && citrixLicenseTable.size()>0)
		{
			Enumeration keys = citrixLicenseTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixLicenseTable.get(key);
				// Only values with a colon after the first character are kept; for example,
				// "lic01:27000" gives host "lic01". Values with no colon, or a leading colon, are
				// skipped without any entry. The port after the colon is discarded and 7279 is
				// used instead.
				if(server!=null && server.indexOf(":")>0)
				{
					server = server.substring(0,server.indexOf(":"));
					String port = "7279";
					addToIpHostTable(server,key);

					String discKey = new StringBuffer().append("Citrix_license_server:").append(server).append(":").append(port).append("=")
					.append("Citrix_license_server").append(",")
					.append(server).append(",")
					.append(server).append(",")
					.append(port).append(",")
					.append("no")
					.toString();
					
					discoveries.add(discKey);
					citrixAllLicenseKeys.add(new StringBuffer().append("Citrix_license_server:").append(server).append(":").append(port).toString());
				}
			}
		}
		
		//SQL server discovery
		Hashtable sqlServersTable = (Hashtable)outputTables.get("MS_sql_server");
		if(sqlServersTable!=null && sqlServersTable.size()>0)
		{
			int port = 1433;
			Enumeration keys = sqlServersTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				// For this type, each value is a list of servers rather than a single server
				// string.
				ArrayList sqlservers = (ArrayList)sqlServersTable.get(key);

				for(int i=0;i<sqlservers.size();i++)
				{
					String sqlserver = (String)sqlservers.get(i);
					// The display name for addToIpHostTable comes from getHostName. The discovery
					// string itself carries only the raw address.
					String sqlservername = getHostName(sqlserver);
					
					//Skip IPv6 loopback addresses
					String discKey = "";
					if(!sqlserver.equals("0:0:0:0:0:0:0:1") && !sqlserver.equals("::1")){
						addToIpHostTable(sqlserver,sqlservername);

						discKey = new StringBuffer().append("MS_sql_server:").append(sqlserver).append(":").append(port).append("=")
						.append("MS_sql_server").append(",")
						.append(sqlserver).append(",")
						.append(sqlserver).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						sqlServerKeys.add(new StringBuffer().append("MS_sql_server:").append(sqlserver).append(":").append(port).toString());
					}
				}
			}
		}

		//Active directory servers
		Hashtable aDomainServerTab = (Hashtable)outputTables.get("ActiveDirectory_server");
		if(aDomainServerTab!=null && aDomainServerTab.size()>0)
		{
			Enumeration keys = aDomainServerTab.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)aDomainServerTab.get(key);
				addToIpHostTable(server,key);

				// Active Directory entries take their port from the searchDomainPort field, 389 by
				// default, instead of a local constant.
				String discKey = new StringBuffer().append("ActiveDirectory_server:").append(server).append(":").append(searchDomainPort).append("=")
				.append("ActiveDirectory_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append(searchDomainPort).append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				adDirectoryKeys.add(new StringBuffer().append("ActiveDirectory_server:").append(server).append(":").append(searchDomainPort).toString());
			}
		}

		// The tables built below are keyed by the outer key of each input table. The dependency
		// step looks them up by a trimmed controller_IPtab value, so these outer keys have to be
		// in that same address form to be linked.
		Hashtable vcServerTable = new Hashtable();
		if(outputTables.containsKey("Virtual_center"))
		{
			Hashtable vcServerHashtab = (Hashtable)outputTables.get("Virtual_center");
			if(vcServerHashtab!=null && vcServerHashtab.size()>0)
			{
				Iterator itr = vcServerHashtab.keySet().iterator();
				// "NULL" is written literally into the key when no port is known. Every reader of
				// these keys must treat it as text.
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)vcServerHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Virtual_center:").append(server).append(":").append(port).append("=")
						.append("Virtual_center").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("Virtual_center:").append(server).append(":").append(port).toString());
					}
					// An outer key whose inner table is empty still gets an empty list. That alone
					// makes vcSvrsPresent true later.
					vcServerTable.put(key,xendesDiscs);
				}
			}
		}
		
		Hashtable xenDesktopTable = new Hashtable();
		if(outputTables.containsKey("Xen_desktop_server"))
		{
			Hashtable xendeskServerHashtab = (Hashtable)outputTables.get("Xen_desktop_server");
			if(xendeskServerHashtab!=null && xendeskServerHashtab.size()>0)
			{
				Iterator itr = xendeskServerHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)xendeskServerHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						if(server.indexOf(":")>-1)
						{
							// port is declared outside the loops, so a port parsed here also
							// applies to later values in this table that have no colon.
							port = server.substring(server.indexOf(":")+1);
							server = server.substring(0,server.indexOf(":"));
						}
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Xen_desktop_server:").append(server).append(":").append(port).append("=")
						.append("Xen_desktop_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("Xen_desktop_server:").append(server).append(":").append(port).toString());
					}
					xenDesktopTable.put(key,xendesDiscs);
				}
			}
		}

		Hashtable xenVSTable = new Hashtable();
		if(outputTables.containsKey("Xen_virtual_server"))
		{
			Hashtable xenServerVSHashtab = (Hashtable)outputTables.get("Xen_virtual_server");
			if(xenServerVSHashtab!=null && xenServerVSHashtab.size()>0)
			{
				Iterator itr = xenServerVSHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xeny = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)xenServerVSHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						if(server.indexOf(":")>-1)
						{
							port = server.substring(server.indexOf(":")+1);
							server = server.substring(0,server.indexOf(":"));
						}
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Xen_virtual_server:").append(server).append(":").append(port).append("=")
						.append("Xen_virtual_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xeny.add(new StringBuffer().append("Xen_virtual_server:").append(server).append(":").append(port).toString());
					}
					xenVSTable.put(key,xeny);
				}
			}
		}
		
		Hashtable xenServerTable = new Hashtable();
		// Unlike the neighbouring blocks, this one has no null or empty check. A present key
		// therefore must map to a Hashtable of Hashtables.
		if(outputTables.containsKey("Citrix_XcXenApp_server"))
		{
			Hashtable citrixXenAppHashtab = (Hashtable)outputTables.get("Citrix_XcXenApp_server");
			Iterator itr = citrixXenAppHashtab.keySet().iterator();
			// XenApp keys always use port 1494. The Group_XenApp block further down builds the
			// same "Citrix_XcXenApp_server:host:1494" form, so the two must agree.
			String port = "1494";
			
			while(itr.hasNext())
			{
				ArrayList xKeys = new ArrayList();
				String key = (String)itr.next();
				Hashtable ttab = (Hashtable)citrixXenAppHashtab.get(key);
				Set keys = ttab.keySet();
				for(Object k : keys){
					String server = (String)ttab.get(k);
					String servername = getHostName(server);
					addToIpHostTable(server,servername);

					String discKey = new StringBuffer().append("Citrix_XcXenApp_server:").append(server).append(":").append(port).append("=")
					.append("Citrix_XcXenApp_server").append(",")
					.append(server).append(",")
					.append(server).append(",")
					.append(port).append(",")
					.append("no")
					.toString();
					
					discoveries.add(discKey);
					xKeys.add(new StringBuffer().append("Citrix_XcXenApp_server:").append(server).append(":").append(port).toString());
				}
				xenServerTable.put(key,xKeys);
			}
		}

		Hashtable hypervServerTable = new Hashtable();
		if(outputTables.containsKey("Hyperv_server"))
		{
			Hashtable hypervServersHashtab = (Hashtable)outputTables.get("Hyperv_server");
			if(hypervServersHashtab!=null && hypervServersHashtab.size()>0)
			{
				Iterator itr = hypervServersHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList nones = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)hypervServersHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("Hyperv_server:").append(server).append(":").append(port).append("=")
						.append("Hyperv_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						nones.add(new StringBuffer().append("Hyperv_server:").append(server).append(":").append(port).toString());
					}
					hypervServerTable.put(key,nones);
				}
			}
		}

		Hashtable hypervVdiServersTable = new Hashtable();
		if(outputTables.containsKey("HyperV_VDI_server"))
		{
			Hashtable hypervVdiServersHashtab = (Hashtable)outputTables.get("HyperV_VDI_server");
			if(hypervVdiServersHashtab!=null && hypervVdiServersHashtab.size()>0)
			{
				Iterator itr = hypervVdiServersHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList nones = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)hypervVdiServersHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("HyperV_VDI_server:").append(server).append(":").append(port).append("=")
						.append("HyperV_VDI_server").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						nones.add(new StringBuffer().append("HyperV_VDI_server:").append(server).append(":").append(port).toString());
					}
					hypervVdiServersTable.put(key,nones);
				}
			}
		}

		//Citrix PS Server Discovery
		Hashtable citrixPsTable = (Hashtable)outputTables.get("Citrix_PS_server");
		if(citrixPsTable!=null && citrixPsTable.size()>0)
		{
			Enumeration keys = citrixPsTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixPsTable.get(key);
				// The address-to-host table gets trimmed values, but the discovery string and key
				// below use the untrimmed server value.
				addToIpHostTable(server.trim(),key.trim());

				// PS servers carry no port, so "NULL" fills both port positions.
				String discKey = new StringBuffer().append("Citrix_PS_server:").append(server).append(":").append("NULL").append("=")
				.append("Citrix_PS_server").append(",")
				.append(server).append(",")
				.append(server).append(",")
				.append("NULL").append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				citrixPsKeys.add(new StringBuffer().append("Citrix_PS_server:").append(server).append(":").append("NULL").toString());
			}
		}
		
		Hashtable awsRegionTable = new Hashtable();
		if(outputTables.containsKey("AWS_EC2_Region"))
		{
			Hashtable awsRegionHashtab = (Hashtable)outputTables.get("AWS_EC2_Region");
			if(awsRegionHashtab!=null && awsRegionHashtab.size()>0)
			{
				Iterator itr = awsRegionHashtab.keySet().iterator();
				String port = "NULL";
				
				while(itr.hasNext())
				{
					ArrayList xendesDiscs = new ArrayList();
					String key = (String)itr.next();
					Hashtable ttab = (Hashtable)awsRegionHashtab.get(key);
					Set keys = ttab.keySet();
					for(Object k : keys){
						String server = (String)ttab.get(k);
						String servername = getHostName(server);
						addToIpHostTable(server,servername);

						String discKey = new StringBuffer().append("AWS_EC2_Region:").append(server).append(":").append(port).append("=")
						.append("AWS_EC2_Region").append(",")
						.append(server).append(",")
						.append(server).append(",")
						.append(port).append(",")
						.append("no")
						.toString();
						
						discoveries.add(discKey);
						xendesDiscs.add(new StringBuffer().append("AWS_EC2_Region:").append(server).append(":").append(port).toString());
					}
					awsRegionTable.put(key,xendesDiscs);
				}
			}
		}

		//Citrix Site Discovery
		Hashtable citrixSiteTable = (Hashtable)outputTables.get("Citrix_XcXenDesktop_Site");
		if(citrixSiteTable!=null && citrixSiteTable.size()>0)
		{
			int port = 80;
			Enumeration keys = citrixSiteTable.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				String server = (String)citrixSiteTable.get(key);
				addToIpHostTable(server.trim(),key.trim());

				// Unlike the other types, the display field here is the table key, not the server
				// value.
				String discKey = new StringBuffer().append("Citrix_XcXenDesktop_Site:").append(server).append(":").append(port).append("=")
				.append("Citrix_XcXenDesktop_Site").append(",")
				.append(server).append(",")
				.append(key).append(",")
				.append(port).append(",")
				.append("no")
				.toString();
				
				discoveries.add(discKey);
				citrixSiteKeys.add(new StringBuffer().append("Citrix_XcXenDesktop_Site:").append(server).append(":").append(port).toString());
			}
		}
		
		// Group links are added to the discovery list, not to the dependency table. Each one has
		// the form "DGroup:group:NULL#Citrix_XcXenApp_server:host:1494".
		ArrayList citrixGroupAppKeys = new ArrayList();
		// The outputTables null check here comes after many unguarded calls on outputTables above,
		// so by this point it is always true.
		if(outputTables!=null && outputTables.containsKey("Group_XenApp")){
			Hashtable groupEntries = (Hashtable)outputTables.get("Group_XenApp");
			int port = 1494;
			Enumeration keys = groupEntries.keys();
			while(keys.hasMoreElements())
			{
				String key = (String)keys.nextElement();
				ArrayList applicationEntries = (ArrayList)groupEntries.get(key);
				
				String ds = new StringBuffer().append("DGroup:").append(key).append(":").append("NULL").toString();
				
				for(int i=0;i<applicationEntries.size();i++){
					String host = (String)applicationEntries.get(i);
					String app = new StringBuffer().append("Citrix_XcXenApp_server:").append(host).append(":").append(port).toString();
					String dep = new StringBuffer().append(ds).append("#").append(app).toString();
					discoveries.add(dep);
				}
			}
		}
		
		// Each flag records whether a type produced any keys. For table-based types, one outer key
		// with an empty list is enough to set the flag.
		boolean appPresent=false,desktopPresent=false,licensePresent=false,psServerPresent = false,adPresent=false,sqlPresent=false,sitePresent=false;
		boolean xenDeskSvrsPresent = false;
		boolean vcSvrsPresent = false;
		boolean xenAppPresent = false;
		boolean xenVSPresent = false;
		boolean hyperVSvrsPresent = false;
		boolean hyperVdiSvrsPresent = false;
		boolean citrixAwsEc2RegionPresent = false;
		
		if(citrixAllDesktopsKeys!=null && citrixAllDesktopsKeys.size()>0)desktopPresent = true;
		if(citrixAllLicenseKeys!=null && citrixAllLicenseKeys.size()>0)licensePresent = true;
		if(adDirectoryKeys!=null && adDirectoryKeys.size()>0)adPresent = true;
		if(sqlServerKeys!=null && sqlServerKeys.size()>0)sqlPresent = true;
		if(vcServerTable!=null && vcServerTable.size()>0)vcSvrsPresent = true;
		if(xenDesktopTable!=null && xenDesktopTable.size()>0)xenDeskSvrsPresent = true;
		if(xenServerTable!=null && xenServerTable.size()>0)xenAppPresent = true;
		if(xenVSTable!=null && xenVSTable.size()>0)xenVSPresent = true;
		if(hypervServerTable!=null && hypervServerTable.size()>0)hyperVSvrsPresent = true;
		if(hypervVdiServersTable!=null && hypervVdiServersTable.size()>0)hyperVdiSvrsPresent = true;
		if(citrixPsKeys!=null && citrixPsKeys.size()>0)psServerPresent = true;
		if(awsRegionTable!=null && awsRegionTable.size()>0)citrixAwsEc2RegionPresent = true;
		if(citrixSiteKeys!=null && citrixSiteKeys.size()>0)sitePresent = true;
		
		//Create the dependencies
		if(sitePresent)
		{
			if(desktopPresent)
			{
				for(int i=0;i<citrixSiteKeys.size();i++)
				{
					String site = (String) citrixSiteKeys.get(i);
					
					for(int j=0;j<citrixAllDesktopsKeys.size();j++)
					{
						String desktop = (String) citrixAllDesktopsKeys.get(j);
						// Every site is linked to every desktop. With 2 sites and 3 desktops, this
						// gives 6 entries.
						dependencies.put(new StringBuffer().append(site).append("#").append(desktop).toString(),desktop);
					}
					
					if(licensePresent)
					{
						for(int j=0;j<citrixAllLicenseKeys.size();j++)
						{
							String license = (String) citrixAllLicenseKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(license).toString(),license);
						}
					}
					if(adPresent)
					{
						for(int j=0;j<adDirectoryKeys.size();j++)
						{
							String ad = (String) adDirectoryKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(ad).toString(),ad);
						}
					}
					if(sqlPresent)
					{
						for(int j=0;j<sqlServerKeys.size();j++)
						{
							String sql = (String) sqlServerKeys.get(j);
							dependencies.put(new StringBuffer().append(site).append("#").append(sql).toString(),sql);
						}
					}
				}
			}
		}
		
		// Each desktop key is linked to its XenApp, XenDesktop, Xen virtual, Virtual Center,
		// Hyper-V, Hyper-V VDI and AWS region children, found through controller_IPtab.
		if(desktopPresent)
		{
			for(int i=0;i<citrixAllDesktopsKeys.size();i++)
			{
				String xenDesktopKey = (String) citrixAllDesktopsKeys.get(i);
				
				if(xenAppPresent)
				{
					// For each controller_IPtab value, the trimmed address is first tested as a
					// substring of the desktop key. It is then used as an exact key into the
					// per-type table. Both tests must pass before any link is added.
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						// This is a plain substring test, not a comparison of the host part of the
						// key.
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenServerTable.containsKey(ip))
							{
								ArrayList xenapps = (ArrayList)xenServerTable.get(ip);
								for(int j=0;j<xenapps.size();j++)
								{
									String xenapp = (String)xenapps.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(xenapp).toString(),xenapp);
								}
							}
						}
					}
				}
				
				// Licence, AD and SQL servers are attached to the site when one exists. Only
				// without a site are they attached to each desktop directly, so the two placements
				// never both happen.
				if(!sitePresent)
				{
					if(licensePresent)
					{
						for(int j=0;j<citrixAllLicenseKeys.size();j++)
						{
							String license = (String) citrixAllLicenseKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(license).toString(),license);
						}
					}

					if(adPresent)
					{
						for(int j=0;j<adDirectoryKeys.size();j++)
						{
							String ad = (String) adDirectoryKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(ad).toString(),ad);
						}
					}
					if(sqlPresent)
					{
						for(int j=0;j<sqlServerKeys.size();j++)
						{
							String sql = (String) sqlServerKeys.get(j);
							dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(sql).toString(),sql);
						}
					}
				}
				
				if(xenDeskSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenDesktopTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)xenDesktopTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(xenVSPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(xenVSTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)xenVSTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(vcSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(vcServerTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)vcServerTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(hyperVSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(hypervServerTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)hypervServerTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(hyperVdiSvrsPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(hypervVdiServersTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)hypervVdiServersTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				if(citrixAwsEc2RegionPresent)
				{
					Enumeration cnts = controller_IPtab.keys();
					while(cnts.hasMoreElements())
					{
						String cnt = (String)cnts.nextElement();
						String ip = (String)controller_IPtab.get(cnt);
						
						ip = ip.trim();
						
						if(xenDesktopKey.indexOf(ip)>=0)
						{
							if(awsRegionTable.containsKey(ip))
							{
								ArrayList l = (ArrayList)awsRegionTable.get(ip);
								for(int j=0;j<l.size();j++){
									String key = (String)l.get(j);
									dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(key).toString(),key);
								}
							}
						}
					}
				}
				
				//Make the dependency to Citrix PS server
				if(psServerPresent)
				{
					for(int j=0;j<citrixPsKeys.size();j++)
					{
						String ps = (String) citrixPsKeys.get(j);
						dependencies.put(new StringBuffer().append(xenDesktopKey).append("#").append(ps).toString(),ps);
					}
				}
				
			}
		}
		
		// The two result keys "DISCOVERY" and "DEPENDENCY" are what callers read. The dependency
		// table keeps only unique pairs, while the discovery list can hold duplicates.
		results.put("DISCOVERY",discoveries);
		results.put("DEPENDENCY",dependencies);
		
		return results;
	}
	
}
