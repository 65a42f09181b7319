// Stand-in for com.citrix.netscaler.nitro.resource.config.system.systemcmdpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "systemcmdpolicy"
// resource, read from the appliance with GET /nitro/v1/config/systemcmdpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemcmdpolicy extends base_resource {

	private String action;
	private String cmdspec;
	private String policyname;

	public String get_action() {
		return action;
	}

	public String get_cmdspec() {
		return cmdspec;
	}

	public String get_policyname() {
		return policyname;
	}

	public static systemcmdpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "systemcmdpolicy", systemcmdpolicy.class);
	}
}
