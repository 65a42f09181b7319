// Stand-in for com.citrix.netscaler.nitro.resource.config.rewrite.rewritepolicy of the NetScaler NITRO Java SDK, not served by any registry: the "rewritepolicy"
// resource, read from the appliance with GET /nitro/v1/config/rewritepolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.rewrite;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class rewritepolicy extends base_resource {

	private String action;
	private String comment;
	private String logaction;
	private String name;
	private String rule;
	private String undefaction;

	public String get_action() {
		return action;
	}

	public String get_comment() {
		return comment;
	}

	public String get_logaction() {
		return logaction;
	}

	public String get_name() {
		return name;
	}

	public String get_rule() {
		return rule;
	}

	public String get_undefaction() {
		return undefaction;
	}

	public static rewritepolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "rewritepolicy", rewritepolicy.class);
	}
}
