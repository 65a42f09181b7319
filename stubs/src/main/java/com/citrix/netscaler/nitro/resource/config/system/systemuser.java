// Stand-in for com.citrix.netscaler.nitro.resource.config.system.systemuser of the NetScaler NITRO Java SDK, not served by any registry: the "systemuser"
// resource, read from the appliance with GET /nitro/v1/config/systemuser and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemuser extends base_resource {

	private String externalauth;
	private String logging;
	private String promptstring;
	private Long timeout;
	private String username;

	public String get_externalauth() {
		return externalauth;
	}

	public String get_logging() {
		return logging;
	}

	public String get_promptstring() {
		return promptstring;
	}

	public Long get_timeout() {
		return timeout;
	}

	public String get_username() {
		return username;
	}

	public static systemuser[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "systemuser", systemuser.class);
	}
}
