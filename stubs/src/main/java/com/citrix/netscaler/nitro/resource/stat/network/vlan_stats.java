// Stand-in for com.citrix.netscaler.nitro.resource.stat.network.vlan_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "vlan" statistics, read with GET /nitro/v1/stat/vlan and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vlan_stats extends base_resource {

	private Long id;
	private Long vlantottxpkts;
	private Long vlantotrxpkts;

	public Long get_id() {
		return id;
	}

	public Long get_vlantottxpkts() {
		return vlantottxpkts;
	}

	public Long get_vlantotrxpkts() {
		return vlantotrxpkts;
	}

	public static vlan_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "vlan", vlan_stats.class);
	}
}
