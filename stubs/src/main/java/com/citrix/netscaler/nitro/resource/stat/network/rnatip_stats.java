// Stand-in for com.citrix.netscaler.nitro.resource.stat.network.rnatip_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "rnatip" statistics, read with GET /nitro/v1/stat/rnatip and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class rnatip_stats extends base_resource {

	private String rnatip;
	private Long rnatcursessions;
	private Long rnattottxsyn;
	private Long rnattotrxpkts;
	private Long rnattotrxbytes;
	private Long rnattottxpkts;
	private Long rnattottxbytes;

	public String get_rnatip() {
		return rnatip;
	}

	public Long get_rnatcursessions() {
		return rnatcursessions;
	}

	public Long get_rnattottxsyn() {
		return rnattottxsyn;
	}

	public Long get_rnattotrxpkts() {
		return rnattotrxpkts;
	}

	public Long get_rnattotrxbytes() {
		return rnattotrxbytes;
	}

	public Long get_rnattottxpkts() {
		return rnattottxpkts;
	}

	public Long get_rnattottxbytes() {
		return rnattottxbytes;
	}

	public static rnatip_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "rnatip", rnatip_stats.class);
	}
}
