// Stand-in for com.citrix.netscaler.nitro.resource.config.authentication.authenticationlocalpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "authenticationlocalpolicy"
// resource, read from the appliance with GET /nitro/v1/config/authenticationlocalpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationlocalpolicy extends base_resource {

	private String name;
	private String reqaction;
	private String rule;

	public String get_name() {
		return name;
	}

	public String get_reqaction() {
		return reqaction;
	}

	public String get_rule() {
		return rule;
	}

	public static authenticationlocalpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "authenticationlocalpolicy", authenticationlocalpolicy.class);
	}
}
