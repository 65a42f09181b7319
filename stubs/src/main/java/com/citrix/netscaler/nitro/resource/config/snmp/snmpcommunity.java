// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpcommunity of the NetScaler NITRO Java SDK, not served by any registry: the "snmpcommunity"
// resource, read from the appliance with GET /nitro/v1/config/snmpcommunity and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpcommunity extends base_resource {

	private String communityname;
	private String permissions;

	public String get_communityname() {
		return communityname;
	}

	public String get_permissions() {
		return permissions;
	}

	public static snmpcommunity[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpcommunity", snmpcommunity.class);
	}
}
