// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpview of the NetScaler NITRO Java SDK, not served by any registry: the "snmpview"
// resource, read from the appliance with GET /nitro/v1/config/snmpview and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpview extends base_resource {

	private String name;
	private String status;
	private String storagetype;
	private String subtree;
	private String type;

	public String get_name() {
		return name;
	}

	public String get_status() {
		return status;
	}

	public String get_storagetype() {
		return storagetype;
	}

	public String get_subtree() {
		return subtree;
	}

	public String get_type() {
		return type;
	}

	public static snmpview[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpview", snmpview.class);
	}
}
