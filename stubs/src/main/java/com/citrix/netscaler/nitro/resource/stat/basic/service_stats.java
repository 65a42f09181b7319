// Stand-in for com.citrix.netscaler.nitro.resource.stat.basic.service_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "service" statistics, read with GET /nitro/v1/stat/service and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class service_stats extends base_resource {

	private String name;
	private String servicetype;
	private String primaryipaddress;
	private String state;
	private Integer primaryport;
	private Long avgsvrttfb;
	private Long throughput;
	private Long throughputrate;
	private Long totalrequests;
	private Long totalresponses;
	private Long totalrequestbytes;
	private Long totalresponsebytes;
	private Long curclntconnections;
	private Long surgecount;
	private Long cursrvrconnections;
	private Long svrestablishedconn;
	private Long curreusepool;
	private Long maxclients;
	private Long curload;
	private Long vsvrservicehits;
	private Long activetransactions;
	private Long totsvrttlbtransactions;
	private Long toteffectivesvrttlbtransactions;

	public String get_name() {
		return name;
	}

	public String get_servicetype() {
		return servicetype;
	}

	public String get_primaryipaddress() {
		return primaryipaddress;
	}

	public String get_state() {
		return state;
	}

	public Integer get_primaryport() {
		return primaryport;
	}

	public Long get_avgsvrttfb() {
		return avgsvrttfb;
	}

	public Long get_throughput() {
		return throughput;
	}

	public Long get_throughputrate() {
		return throughputrate;
	}

	public Long get_totalrequests() {
		return totalrequests;
	}

	public Long get_totalresponses() {
		return totalresponses;
	}

	public Long get_totalrequestbytes() {
		return totalrequestbytes;
	}

	public Long get_totalresponsebytes() {
		return totalresponsebytes;
	}

	public Long get_curclntconnections() {
		return curclntconnections;
	}

	public Long get_surgecount() {
		return surgecount;
	}

	public Long get_cursrvrconnections() {
		return cursrvrconnections;
	}

	public Long get_svrestablishedconn() {
		return svrestablishedconn;
	}

	public Long get_curreusepool() {
		return curreusepool;
	}

	public Long get_maxclients() {
		return maxclients;
	}

	public Long get_curload() {
		return curload;
	}

	public Long get_vsvrservicehits() {
		return vsvrservicehits;
	}

	public Long get_activetransactions() {
		return activetransactions;
	}

	public Long get_totsvrttlbtransactions() {
		return totsvrttlbtransactions;
	}

	public Long get_toteffectivesvrttlbtransactions() {
		return toteffectivesvrttlbtransactions;
	}

	public static service_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "service", service_stats.class);
	}
}
