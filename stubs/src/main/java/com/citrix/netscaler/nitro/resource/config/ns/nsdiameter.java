// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsdiameter of the NetScaler NITRO Java SDK, not served by any registry: the "nsdiameter"
// resource, read from the appliance with GET /nitro/v1/config/nsdiameter and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsdiameter extends base_resource {

	private String identity;
	private String realm;
	private String serverclosepropagation;

	public String get_identity() {
		return identity;
	}

	public String get_realm() {
		return realm;
	}

	public String get_serverclosepropagation() {
		return serverclosepropagation;
	}

	public static nsdiameter get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsdiameter", nsdiameter.class);
	}
}
