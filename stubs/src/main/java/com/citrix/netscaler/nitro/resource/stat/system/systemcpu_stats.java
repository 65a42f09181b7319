// Stand-in for com.citrix.netscaler.nitro.resource.stat.system.systemcpu_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "systemcpu" statistics, read with GET /nitro/v1/stat/systemcpu and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemcpu_stats extends base_resource {

	private Long id;
	private Long percpuuse;

	public Long get_id() {
		return id;
	}

	public Long get_percpuuse() {
		return percpuuse;
	}

	public static systemcpu_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "systemcpu", systemcpu_stats.class);
	}
}
