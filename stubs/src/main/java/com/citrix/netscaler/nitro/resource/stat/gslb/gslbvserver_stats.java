// Stand-in for com.citrix.netscaler.nitro.resource.stat.gslb.gslbvserver_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "gslbvserver" statistics, read with GET /nitro/v1/stat/gslbvserver and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbvserver_stats extends base_resource {

	private String name;
	private String state;
	private Long tothits;
	private Long totalrequests;
	private Long totalrequestbytes;
	private Long actsvcs;

	public String get_name() {
		return name;
	}

	public String get_state() {
		return state;
	}

	public Long get_tothits() {
		return tothits;
	}

	public Long get_totalrequests() {
		return totalrequests;
	}

	public Long get_totalrequestbytes() {
		return totalrequestbytes;
	}

	public Long get_actsvcs() {
		return actsvcs;
	}

	public static gslbvserver_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "gslbvserver", gslbvserver_stats.class);
	}
}
