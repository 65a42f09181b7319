import com.citrix.netscaler.nitro.resource.config.appflow.appflowaction;
import com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicylabel;
import com.citrix.netscaler.nitro.resource.config.network.Interface;
import com.citrix.netscaler.nitro.resource.config.network.channel;
import com.citrix.netscaler.nitro.resource.config.network.vlan;
import com.citrix.netscaler.nitro.resource.config.network.vxlan;
import com.citrix.netscaler.nitro.resource.config.ns.nsip;
import com.citrix.netscaler.nitro.resource.config.ns.nspbr;
import com.citrix.netscaler.nitro.resource.config.ns.nspbr6;
import com.citrix.netscaler.nitro.resource.config.ns.nsrpcnode;
import com.citrix.netscaler.nitro.resource.config.ns.nssimpleacl;
import com.citrix.netscaler.nitro.resource.config.ns.nstrafficdomain;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds one static table per NetScaler configuration type. Each table maps reportingName to an
 * inner Hashtable, which maps an object key to an ArrayList of attributes in a fixed order. Being
 * static, the tables are shared by every instance and keep their contents between calls.
 */
public class CtxNsConfigTestBase extends GenericTest {

	/**
	 * Outer key is reportingName. The value is a Hashtable from action name to a four-slot list:
	 * collectors (String[]), referencecount, clientsidemeasurements, and an always-null slot.
	 */
	protected static Hashtable appFlowActionsHash = new Hashtable();
	protected static Hashtable appFlowPolicyLabelsHash = new Hashtable();
	protected static Hashtable networkIpsHash = new Hashtable();
	protected static Hashtable networkInterfacesHash = new Hashtable();
	protected static Hashtable networkVlansHash = new Hashtable();
	protected static Hashtable networkTrafficDomainHash = new Hashtable();
	protected static Hashtable networkSimpleAclHash = new Hashtable();
	protected static Hashtable networkPbrHash = new Hashtable();
	protected static Hashtable networkPbr6Hash = new Hashtable();
	protected static Hashtable networkRpcNodeHash = new Hashtable();
	protected static Hashtable networkChannelsHash = new Hashtable();
	protected static Hashtable networkVxlansHash = new Hashtable();

	/**
	 * Reads all AppFlow actions through NITRO and replaces this reportingName's entry with a fresh
	 * table. If the call throws, the exception is logged and the previous entry, if any, stays in
	 * place.
	 */
	private void setAppFlowActions(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			appflowaction objs[] = appflowaction.get(srv);
			// A null or empty result still stores an empty table. Readers can then tell "nothing
			// configured" apart from "never read or failed", because a failure leaves the entry
			// untouched.
			if (objs == null || objs.length == 0) {
				appFlowActionsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (appflowaction obj : objs) {
				// Hashtable rejects null keys, so elements without a key are skipped rather than
				// allowed to raise an exception that would abandon the whole table.
				if (obj == null) continue;
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                
                String[] field0 = obj.get_collectors();
                Long field1 = obj.get_referencecount();
                String field2 = obj.get_clientsidemeasurements();
                // Null placeholder that keeps the list length fixed; ArrayList accepts null
                // elements, and readers expect a value at this index.
                Object field3 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
						
				// If two objects share a key, the later one overwrites the earlier; only one row
				// per key survives.
				table.put(typekey, attrHash);	
			}
			// The whole table is published in one put, after the loop ends, so readers never see a
			// half-filled table for this reportingName.
			appFlowActionsHash.put(reportingName, table);
            }
		catch (Exception e) {
			// Errors are logged and swallowed, so a failure for one configuration type does not
			// stop the other setters from running.
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setAppFlowPolicyLabels(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		try {
			appflowpolicylabel objs[] = appflowpolicylabel.get(srv);
			if (objs == null || objs.length == 0) {
				appFlowPolicyLabelsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (appflowpolicylabel obj : objs) {
				if (obj == null) continue;
				// Rows are keyed by the bound policy name rather than the label name, so two
				// labels that bind the same policy collapse into one row.
				String key = obj.get_policyname();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_policylabeltype();
                // Fixed "-" keeps position 1 filled with a displayable value for every row.
                String field1 = "-";
                Long field2 = obj.get_priority();
                String field3 = obj.get_gotopriorityexpression();
                String field4 = obj.get_invoke_labelname();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
						
				table.put(typekey, attrHash);	
			}
			appFlowPolicyLabelsHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	/**
	 * Builds the IP table keyed by address; each row holds twenty-six positions, ending with a
	 * null slot at index 25.
	 */
	private void setNetworkIps(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		try {
			nsip objs[] = nsip.get(srv);
			if (objs == null || objs.length == 0) {
				networkIpsHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nsip obj : objs) {
				if (obj == null) continue;
				String key = obj.get_ipaddress();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_netmask();
				// iptype is an array, so position 1 holds a String[] rather than a String; readers
				// must handle it as an array.
				String[] field1 = obj.get_iptype();	//array
				Long field2 = obj.get_vrid();
				String field3 = obj.get_icmpresponse();
				String field4 = obj.get_arpresponse();
				Long field5 = obj.get_td();
				String field6 = obj.get_state();
				String field7 = obj.get_arp();
				String field8 = obj.get_vserver();
				String field9 = obj.get_icmp();
				String field10 = obj.get_dynamicrouting();
				String field11 = obj.get_hostroute();
				String field12 = obj.get_hostrtgw();
				Integer field13 = obj.get_metric();
				String field14 = obj.get_ospflsatype();
				String field15 = obj.get_ospf();
				String field16 = obj.get_vserverrhilevel();
				String field17 = obj.get_vserverrhimode();
				String field18 = obj.get_mgmtaccess();
				String field19 = obj.get_telnet();
				String field20 = obj.get_ssh();
				String field21 = obj.get_gui();
				String field22 = obj.get_restrictaccess();
				String field23 = obj.get_ftp();
				String field24 = obj.get_snmp();
				Object field25 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
				attrHash.add(field23);
				attrHash.add(field24);
				attrHash.add(field25);
						
				table.put(typekey, attrHash);	
			}
			networkIpsHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkInterfaces(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			// Interface ids are strings, and they are used directly as keys.
			Interface objs[] = Interface.get(srv);
			if (objs == null || objs.length == 0) {
				networkInterfacesHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (Interface obj : objs) {
				if (obj == null) continue;
				String key = obj.get_id();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_speed();
                String field1 = obj.get_duplex();
                String field2 = obj.get_flowctl();
                Long field3 = obj.get_mtu();
                String field4 = obj.get_autoneg();
                String field5 = obj.get_hamonitor();
                String field6 = obj.get_tagall();
                String field7 = obj.get_ifalias();
                Long field8 = obj.get_throughput();
                Long field9 = obj.get_bandwidthhigh();
                Long field10 = obj.get_bandwidthnormal();
                String field11 = obj.get_lldpmode();
                Long field12 = obj.get_lacppriority();
                String field13 = obj.get_mac();
                String field14 = obj.get_vmac();
                String field15 = obj.get_vmac6();
                Object field16 = null;
                String field17 = obj.get_state();
                
				// The list takes fields 0 to 12 only, so each interface row has thirteen
				// positions. Readers index it by position, and that order must stay as it is.
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
						
				table.put(typekey, attrHash);	
			}
			networkInterfacesHash.put(reportingName, table);
        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	/**
	 * A null VLAN id skips the entry; there is no range check on the id, unlike traffic domains
	 * and VXLANs.
	 */
	private void setNetworkVLANs(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			vlan objs[] = vlan.get(srv);
			if (objs == null || objs.length == 0) {
				networkVlansHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (vlan obj : objs) {
				if (obj == null) continue;
				Long key = obj.get_id();
                if (key == null) continue;
				// This table is keyed by the Long id itself, not by text, so lookups into the VLAN
				// table must use a Long; a String such as "10" finds nothing.
				Long typekey = key;
                
                // Position 0 is always null and position 4 is always null; the list still has
                // eight slots so the indexes stay aligned.
                String[] field0 = null;
                Boolean field1 = obj.get_tagged();
                Long field2 = obj.get_mtu();
                String field3 = obj.get_ipv6dynamicrouting();
                Object field4 = null;
                String field5 = obj.get_aliasname();
                String field6 = obj.get_linklocalipv6addr();
                Long field7 = obj.get_vlantd();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
						
				table.put(typekey, attrHash);	
			}
			networkVlansHash.put(reportingName, table);
        }
			catch (Exception e) {
            logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	/**
	 * Builds the traffic-domain table with three attributes per row: state, aliasname and vmac.
	 */
	private void setNetworkTrafficDomain(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
        try {
			nstrafficdomain objs[] = nstrafficdomain.get(srv);
			if (objs == null || objs.length == 0) {
				networkTrafficDomainHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nstrafficdomain obj : objs) {
				if (obj == null) continue;
				Long tmp = obj.get_td();
                String typekey = "";
                // Traffic domains whose id is null, zero or negative are dropped; a kept id
                // becomes its decimal text, so td 5 is stored under the key "5".
                if ((tmp == null) || (tmp <= 0)) continue;
				else typekey = tmp + "";							
                
                String field0 = obj.get_state();
                String field1 = obj.get_aliasname();
                String field2 = obj.get_vmac();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
						
				table.put(typekey, attrHash);	
			}
			networkTrafficDomainHash.put(reportingName, table);
		}	
        catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

	private void setNetworkSimpleAcl(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";
		
		try {
			// Simple ACLs are keyed by ACL name; destport stays Integer and td stays Long in the
			// list.
			nssimpleacl objs[] = nssimpleacl.get(srv);
			if (objs == null || objs.length == 0) {
				networkSimpleAclHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nssimpleacl obj : objs) {
				if (obj == null) continue;
				String key = obj.get_aclname();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_aclaction();
                String field1 = obj.get_srcip();
                String field2 = obj.get_protocol();
                Integer field3 = obj.get_destport();
                Long field4 = obj.get_td();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
						
				table.put(typekey, attrHash);	
			}
			networkSimpleAclHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkPbr(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			// IPv4 PBR rows have twenty-three positions. Positions 4 and 21 are null placeholders,
			// and monitor sits last at index 22.
			nspbr objs[] = nspbr.get(srv);
			if (objs == null || objs.length == 0) {
				networkPbrHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nspbr obj : objs) {
				if (obj == null) continue;
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_action();
                String field1 = obj.get_state();
                Long field2 = obj.get_td();
                String field3 = obj.get_srcmac();
                Object field4 = null;
                String field5 = obj.get_protocol();
                Long field6 = obj.get_protocolnumber();
                String field7 = obj.get_srcportval();
                String field8 = obj.get_srcportop();
                String field9 = obj.get_destportval();
                String field10 = obj.get_destportop();
                String field11 = obj.get_srcipval();
                String field12 = obj.get_srcipop();
                String field13 = obj.get_destipval();
                String field14 = obj.get_destipop();
                Long field15 = obj.get_vlan();
                Long field16 = obj.get_vxlan();
                String field17 = obj.get_Interface();
                Long field18 = obj.get_priority();
                String field19 = obj.get_nexthopval();
                String field20 = obj.get_iptunnelname();
                Object field21 = null;
                String field22 = obj.get_monitor();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
						
				table.put(typekey, attrHash);	
			}
			networkPbrHash.put(reportingName, table);

        }
			catch (Exception e) {
            logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkPbr6(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			// IPv6 PBR rows use the same twenty-three-position layout as IPv4 PBR, so both can be
			// read by the same indexes. Positions 11 and 13 hold the IPv6 source and destination
			// values in place of the IPv4 ones, and positions 4, 20 and 21 are null.
			nspbr6 objs[] = nspbr6.get(srv);
			if (objs == null || objs.length == 0) {
				networkPbr6Hash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nspbr6 obj : objs) {
				if (obj == null) continue;
				String key = obj.get_name();
                if (key == null) continue;
				String typekey = key;
                                
                String field0 = obj.get_action();
                String field1 = obj.get_state();
                Long field2 = obj.get_td();
                String field3 = obj.get_srcmac();
                Object field4 = null;
                String field5 = obj.get_protocol();
                Long field6 = obj.get_protocolnumber();
                String field7 = obj.get_srcportval();
                String field8 = obj.get_srcportop();
                String field9 = obj.get_destportval();
                String field10 = obj.get_destportop();
                String field11 = obj.get_srcipv6val();
                String field12 = obj.get_srcipop();
                String field13 = obj.get_destipv6val();
                String field14 = obj.get_destipop();
                Long field15 = obj.get_vlan();
                Long field16 = obj.get_vxlan();
                String field17 = obj.get_Interface();
                Long field18 = obj.get_priority();
                String field19 = obj.get_nexthopval();
                Object field20 = null;
                Object field21 = null;
                String field22 = obj.get_monitor();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
				attrHash.add(field14);
				attrHash.add(field15);
				attrHash.add(field16);
				attrHash.add(field17);
				attrHash.add(field18);
				attrHash.add(field19);
				attrHash.add(field20);
				attrHash.add(field21);
				attrHash.add(field22);
						
				table.put(typekey, attrHash);	
			}
			networkPbr6Hash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkRpcNodes(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		
		try {
			// RPC node rows are keyed by IP address and hold two values: srcip and secure.
			nsrpcnode objs[] = nsrpcnode.get(srv);
			if (objs == null || objs.length == 0) {
				networkRpcNodeHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (nsrpcnode obj : objs) {
				if (obj == null) continue;
				String key = obj.get_ipaddress();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_srcip();
                String field1 = obj.get_secure();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
						
				table.put(typekey, attrHash);	
			}
			networkRpcNodeHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkChannels(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		try {
			// Channel rows have fourteen positions, and the last one, index 13, is always null.
			channel objs[] = channel.get(srv);
			if (objs == null || objs.length == 0) {
				networkChannelsHash.put(reportingName, new Hashtable());		
				return; 
			}		
			Hashtable table = new Hashtable();
			for (channel obj : objs) {
				if (obj == null) continue;
				String key = obj.get_id();
                if (key == null) continue;
				String typekey = key;
                
                String field0 = obj.get_devicename();
                String field1 = obj.get_ifalias();
                String field2 = obj.get_hamonitor();
                String field3 = obj.get_state();
                String field4 = obj.get_reqspeed();
                String field5 = obj.get_tagall();
                Long field6 = obj.get_mtu();
                String field7 = obj.get_mac();
                Long field8 = obj.get_throughput();
                Long field9 = obj.get_bandwidthhigh();
                Long field10 = obj.get_bandwidthnormal();
                String field11 = obj.get_speed();
                String field12 = obj.get_actflowctl();
                Object field13 = null;
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
				attrHash.add(field6);
				attrHash.add(field7);
				attrHash.add(field8);
				attrHash.add(field9);
				attrHash.add(field10);
				attrHash.add(field11);
				attrHash.add(field12);
				attrHash.add(field13);
						
				table.put(typekey, attrHash);	
			}
			networkChannelsHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

	private void setNetworkVxlans(nitro_service srv) {
        String sourceClassName = "CtxNsConfigTestBase";		
		try {
			vxlan objs[] = vxlan.get(srv);
			if (objs == null || objs.length == 0) {
				networkVxlansHash.put(reportingName, new Hashtable());			
				return; 
			}		
			Hashtable table = new Hashtable();
			for (vxlan obj : objs) {
				if (obj == null) continue;
				Long key = obj.get_id();
                String typekey = "";
                // Only VXLAN ids above zero are kept, and the id is stored as decimal text, so id
                // 300 is stored under "300". VLAN rows, by contrast, keep their Long key.
                if ((key == null) || (key <= 0)) continue;
				else typekey = key + "";
                
                Integer field0 = obj.get_port();
                // Positions 1 to 4 are null placeholders, so the VLAN value always sits at index
                // 5.
                Object field1 = null;
                Object field2 = null;
                Object field3 = null;
                Object field4 = null;
                Long field5 = obj.get_vlan();
                
				ArrayList attrHash = new ArrayList(); 
				attrHash.add(field0);
				attrHash.add(field1);
				attrHash.add(field2);
				attrHash.add(field3);
				attrHash.add(field4);
				attrHash.add(field5);
						
				table.put(typekey, attrHash);	
			}
			networkVxlansHash.put(reportingName, table);

        }
			catch (Exception e) {
			logToErrorFile("ERROR", sourceClassName, EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }

}
