// Stand-in for com.citrix.netscaler.nitro.resource.stat.gslb.gslbdomain_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "gslbdomain" statistics, read with GET /nitro/v1/stat/gslbdomain and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbdomain_stats extends base_resource {

	private String name;
	private Long dnstotalqueries;

	public String get_name() {
		return name;
	}

	public Long get_dnstotalqueries() {
		return dnstotalqueries;
	}

	public static gslbdomain_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "gslbdomain", gslbdomain_stats.class);
	}
}
