// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsspparams of the NetScaler NITRO Java SDK, not served by any registry: the "nsspparams"
// resource, read from the appliance with GET /nitro/v1/config/nsspparams and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsspparams extends base_resource {

	private Integer basethreshold;
	private String throttle;

	public Integer get_basethreshold() {
		return basethreshold;
	}

	public String get_throttle() {
		return throttle;
	}

	public static nsspparams get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsspparams", nsspparams.class);
	}
}
