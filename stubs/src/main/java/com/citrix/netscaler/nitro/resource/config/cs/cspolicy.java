// Stand-in for com.citrix.netscaler.nitro.resource.config.cs.cspolicy of the NetScaler NITRO Java SDK, not served by any registry: the "cspolicy"
// resource, read from the appliance with GET /nitro/v1/config/cspolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cs;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class cspolicy extends base_resource {

	private String action;
	private String domain;
	private String logaction;
	private String policyname;
	private String rule;
	private String url;

	public String get_action() {
		return action;
	}

	public String get_domain() {
		return domain;
	}

	public String get_logaction() {
		return logaction;
	}

	public String get_policyname() {
		return policyname;
	}

	public String get_rule() {
		return rule;
	}

	public String get_url() {
		return url;
	}

	public static cspolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "cspolicy", cspolicy.class);
	}
}
