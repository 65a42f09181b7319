// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsweblogparam of the NetScaler NITRO Java SDK, not served by any registry: the "nsweblogparam"
// resource, read from the appliance with GET /nitro/v1/config/nsweblogparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsweblogparam extends base_resource {

	private Long buffersizemb;
	private String[] customreqhdrs;
	private String[] customrsphdrs;

	public Long get_buffersizemb() {
		return buffersizemb;
	}

	public String[] get_customreqhdrs() {
		return customreqhdrs;
	}

	public String[] get_customrsphdrs() {
		return customrsphdrs;
	}

	public static nsweblogparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsweblogparam", nsweblogparam.class);
	}
}
