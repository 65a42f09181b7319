// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpmanager of the NetScaler NITRO Java SDK, not served by any registry: the "snmpmanager"
// resource, read from the appliance with GET /nitro/v1/config/snmpmanager and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpmanager extends base_resource {

	private String domain;
	private Integer domainresolveretry;
	private String ip;
	private String ipaddress;
	private String netmask;

	public String get_domain() {
		return domain;
	}

	public Integer get_domainresolveretry() {
		return domainresolveretry;
	}

	public String get_ip() {
		return ip;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_netmask() {
		return netmask;
	}

	public static snmpmanager[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpmanager", snmpmanager.class);
	}
}
