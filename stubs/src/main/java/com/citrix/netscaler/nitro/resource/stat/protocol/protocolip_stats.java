// Stand-in for com.citrix.netscaler.nitro.resource.stat.protocol.protocolip_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "protocolip" statistics, read with GET /nitro/v1/stat/protocolip and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.protocol;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class protocolip_stats extends base_resource {

	private Long iptotrxpkts;
	private Long iptotrxbytes;
	private Long iptottxpkts;
	private Long iptottxbytes;
	private Long iptotreassemblyattempt;
	private Long iptotunsuccreassembly;
	private Long iptotfragments;
	private Long iptotroutedpkts;
	private Long iptotrxmbits;
	private Long iptottxmbits;
	private Long iprxmbitsrate;
	private Long iprxpktsrate;
	private Long iptxmbitsrate;
	private Long iptxpktsrate;

	public Long get_iptotrxpkts() {
		return iptotrxpkts;
	}

	public Long get_iptotrxbytes() {
		return iptotrxbytes;
	}

	public Long get_iptottxpkts() {
		return iptottxpkts;
	}

	public Long get_iptottxbytes() {
		return iptottxbytes;
	}

	public Long get_iptotreassemblyattempt() {
		return iptotreassemblyattempt;
	}

	public Long get_iptotunsuccreassembly() {
		return iptotunsuccreassembly;
	}

	public Long get_iptotfragments() {
		return iptotfragments;
	}

	public Long get_iptotroutedpkts() {
		return iptotroutedpkts;
	}

	public Long get_iptotrxmbits() {
		return iptotrxmbits;
	}

	public Long get_iptottxmbits() {
		return iptottxmbits;
	}

	public Long get_iprxmbitsrate() {
		return iprxmbitsrate;
	}

	public Long get_iprxpktsrate() {
		return iprxpktsrate;
	}

	public Long get_iptxmbitsrate() {
		return iptxmbitsrate;
	}

	public Long get_iptxpktsrate() {
		return iptxpktsrate;
	}

	public static protocolip_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "protocolip", protocolip_stats.class);
	}
}
