// Stand-in for com.citrix.netscaler.nitro.resource.stat.protocol.protocoludp_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "protocoludp" statistics, read with GET /nitro/v1/stat/protocoludp and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.protocol;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class protocoludp_stats extends base_resource {

	private Long udptottxpkts;
	private Long udptottxbytes;
	private Long udptotrxpkts;
	private Long udptotrxbytes;
	private Long udptotunknownsvcpkts;

	public Long get_udptottxpkts() {
		return udptottxpkts;
	}

	public Long get_udptottxbytes() {
		return udptottxbytes;
	}

	public Long get_udptotrxpkts() {
		return udptotrxpkts;
	}

	public Long get_udptotrxbytes() {
		return udptotrxbytes;
	}

	public Long get_udptotunknownsvcpkts() {
		return udptotunknownsvcpkts;
	}

	public static protocoludp_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "protocoludp", protocoludp_stats.class);
	}
}
