// Stand-in for com.citrix.netscaler.nitro.resource.config.cs.csaction of the NetScaler NITRO Java SDK, not served by any registry: the "csaction"
// resource, read from the appliance with GET /nitro/v1/config/csaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cs;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class csaction extends base_resource {

	private String name;
	private String targetlbvserver;
	private String targetvserverexpr;

	public String get_name() {
		return name;
	}

	public String get_targetlbvserver() {
		return targetlbvserver;
	}

	public String get_targetvserverexpr() {
		return targetvserverexpr;
	}

	public static csaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "csaction", csaction.class);
	}
}
