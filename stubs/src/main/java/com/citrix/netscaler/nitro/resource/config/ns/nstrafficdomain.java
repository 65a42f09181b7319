// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nstrafficdomain of the NetScaler NITRO Java SDK, not served by any registry: the "nstrafficdomain"
// resource, read from the appliance with GET /nitro/v1/config/nstrafficdomain and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nstrafficdomain extends base_resource {

	private String aliasname;
	private String state;
	private Long td;
	private String vmac;

	public String get_aliasname() {
		return aliasname;
	}

	public String get_state() {
		return state;
	}

	public Long get_td() {
		return td;
	}

	public String get_vmac() {
		return vmac;
	}

	public static nstrafficdomain[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nstrafficdomain", nstrafficdomain.class);
	}
}
