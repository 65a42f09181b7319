// Stand-in for com.citrix.netscaler.nitro.resource.stat.gslb.gslbservice_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "gslbservice" statistics, read with GET /nitro/v1/stat/gslbservice and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbservice_stats extends base_resource {

	private String servicename;
	private String state;
	private Long totalrequestbytes;
	private Long totalresponsebytes;

	public String get_servicename() {
		return servicename;
	}

	public String get_state() {
		return state;
	}

	public Long get_totalrequestbytes() {
		return totalrequestbytes;
	}

	public Long get_totalresponsebytes() {
		return totalresponsebytes;
	}

	public static gslbservice_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "gslbservice", gslbservice_stats.class);
	}
}
