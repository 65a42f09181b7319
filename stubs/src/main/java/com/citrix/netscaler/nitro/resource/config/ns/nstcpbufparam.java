// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nstcpbufparam of the NetScaler NITRO Java SDK, not served by any registry: the "nstcpbufparam"
// resource, read from the appliance with GET /nitro/v1/config/nstcpbufparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nstcpbufparam extends base_resource {

	private Long memlimit;
	private Long size;

	public Long get_memlimit() {
		return memlimit;
	}

	public Long get_size() {
		return size;
	}

	public static nstcpbufparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nstcpbufparam", nstcpbufparam.class);
	}
}
