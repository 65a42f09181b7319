// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpgroup of the NetScaler NITRO Java SDK, not served by any registry: the "snmpgroup"
// resource, read from the appliance with GET /nitro/v1/config/snmpgroup and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpgroup extends base_resource {

	private String name;
	private String readviewname;
	private String securitylevel;
	private String status;
	private String storagetype;

	public String get_name() {
		return name;
	}

	public String get_readviewname() {
		return readviewname;
	}

	public String get_securitylevel() {
		return securitylevel;
	}

	public String get_status() {
		return status;
	}

	public String get_storagetype() {
		return storagetype;
	}

	public static snmpgroup[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpgroup", snmpgroup.class);
	}
}
