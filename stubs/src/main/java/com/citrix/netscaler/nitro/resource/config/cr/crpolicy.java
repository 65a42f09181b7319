// Stand-in for com.citrix.netscaler.nitro.resource.config.cr.crpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "crpolicy"
// resource, read from the appliance with GET /nitro/v1/config/crpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cr;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class crpolicy extends base_resource {

	private String policyname;
	private String rule;

	public String get_policyname() {
		return policyname;
	}

	public String get_rule() {
		return rule;
	}

	public static crpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "crpolicy", crpolicy.class);
	}
}
