// Stand-in for com.citrix.netscaler.nitro.resource.stat.basic.servicegroup_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the statistics of one service group with those of its members, read with
// GET /nitro/v1/stat/servicegroup/<name>?statbindings=yes and filled by name from its JSON; only the
// members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class servicegroup_stats extends base_resource {

	private String servicegroupname;
	private servicegroupmember_stats[] servicegroupmember;

	public String get_servicegroupname() {
		return servicegroupname;
	}

	public servicegroupmember_stats[] get_servicegroupmember() {
		return servicegroupmember;
	}

	public static servicegroup_stats get(nitro_service service, String servicegroupname) throws Exception {
		servicegroup_stats[] all = get_resources(service, "stat", "servicegroup", servicegroupname, "statbindings=yes", servicegroup_stats.class);
		return all == null || all.length == 0 ? null : all[0];
	}
}
