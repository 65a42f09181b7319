// Stand-in for com.citrix.netscaler.nitro.resource.config.audit.auditsyslogpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "auditsyslogpolicy"
// resource, read from the appliance with GET /nitro/v1/config/auditsyslogpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.audit;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class auditsyslogpolicy extends base_resource {

	private String action;
	private String name;
	private String rule;

	public String get_action() {
		return action;
	}

	public String get_name() {
		return name;
	}

	public String get_rule() {
		return rule;
	}

	public static auditsyslogpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "auditsyslogpolicy", auditsyslogpolicy.class);
	}
}
