// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpuser of the NetScaler NITRO Java SDK, not served by any registry: the "snmpuser"
// resource, read from the appliance with GET /nitro/v1/config/snmpuser and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpuser extends base_resource {

	private String authtype;
	private String engineid;
	private String group;
	private String name;
	private String privtype;
	private String status;
	private String storagetype;

	public String get_authtype() {
		return authtype;
	}

	public String get_engineid() {
		return engineid;
	}

	public String get_group() {
		return group;
	}

	public String get_name() {
		return name;
	}

	public String get_privtype() {
		return privtype;
	}

	public String get_status() {
		return status;
	}

	public String get_storagetype() {
		return storagetype;
	}

	public static snmpuser[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpuser", snmpuser.class);
	}
}
