// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnsessionpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "vpnsessionpolicy"
// resource, read from the appliance with GET /nitro/v1/config/vpnsessionpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnsessionpolicy extends base_resource {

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

	public static vpnsessionpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnsessionpolicy", vpnsessionpolicy.class);
	}
}
