// Stand-in for com.citrix.netscaler.nitro.resource.config.system.systemgroup of the NetScaler NITRO Java SDK, not served by any registry: the "systemgroup"
// resource, read from the appliance with GET /nitro/v1/config/systemgroup and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemgroup extends base_resource {

	private String groupname;
	private String promptstring;
	private Long timeout;

	public String get_groupname() {
		return groupname;
	}

	public String get_promptstring() {
		return promptstring;
	}

	public Long get_timeout() {
		return timeout;
	}

	public static systemgroup[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "systemgroup", systemgroup.class);
	}
}
