// Stand-in for com.citrix.netscaler.nitro.resource.stat.system.systemmemory_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "systemmemory" statistics, read with GET /nitro/v1/stat/systemmemory and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class systemmemory_stats extends base_resource {

	private Double memtotallocpcnt;
	private Long memtotallocmb;
	private Long memtotavail;
	private Double memusagepcnt;
	private Long memtotinuse;
	private Long memtotfree;
	private Double shmemallocpcnt;
	private Long shmemallocinmb;
	private Long shmemtotinuse;
	private Long shmemerrallocfailed;

	public Double get_memtotallocpcnt() {
		return memtotallocpcnt;
	}

	public Long get_memtotallocmb() {
		return memtotallocmb;
	}

	public Long get_memtotavail() {
		return memtotavail;
	}

	public Double get_memusagepcnt() {
		return memusagepcnt;
	}

	public Long get_memtotinuse() {
		return memtotinuse;
	}

	public Long get_memtotfree() {
		return memtotfree;
	}

	public Double get_shmemallocpcnt() {
		return shmemallocpcnt;
	}

	public Long get_shmemallocinmb() {
		return shmemallocinmb;
	}

	public Long get_shmemtotinuse() {
		return shmemtotinuse;
	}

	public Long get_shmemerrallocfailed() {
		return shmemerrallocfailed;
	}

	public static systemmemory_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "systemmemory", systemmemory_stats.class);
	}
}
