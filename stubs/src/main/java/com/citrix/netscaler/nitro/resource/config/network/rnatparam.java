// Stand-in for com.citrix.netscaler.nitro.resource.config.network.rnatparam of the NetScaler NITRO Java SDK, not served by any registry: the "rnatparam"
// resource, read from the appliance with GET /nitro/v1/config/rnatparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class rnatparam extends base_resource {

	private String srcippersistency;
	private String tcpproxy;

	public String get_srcippersistency() {
		return srcippersistency;
	}

	public String get_tcpproxy() {
		return tcpproxy;
	}

	public static rnatparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "rnatparam", rnatparam.class);
	}
}
