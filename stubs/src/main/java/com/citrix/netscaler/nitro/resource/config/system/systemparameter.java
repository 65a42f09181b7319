// Stand-in for com.citrix.netscaler.nitro.resource.config.system.systemparameter of the NetScaler NITRO Java SDK, not served by any registry: the "systemparameter"
// resource, read from the appliance with GET /nitro/v1/config/systemparameter and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemparameter extends base_resource {

	private String localauth;
	private String rbaonresponse;
	private String restrictedtimeout;
	private Long timeout;

	public String get_localauth() {
		return localauth;
	}

	public String get_rbaonresponse() {
		return rbaonresponse;
	}

	public String get_restrictedtimeout() {
		return restrictedtimeout;
	}

	public Long get_timeout() {
		return timeout;
	}

	public static systemparameter get(nitro_service service) throws Exception {
		return get_resource(service, "config", "systemparameter", systemparameter.class);
	}
}
