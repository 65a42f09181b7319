// Stand-in for com.citrix.netscaler.nitro.resource.stat.aaa.aaa_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "aaa" statistics, read with GET /nitro/v1/stat/aaa and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.aaa;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class aaa_stats extends base_resource {

	private Long aaaauthsuccess;
	private Long aaaauthfail;
	private Long aaaauthonlyhttpsuccess;
	private Long aaaauthonlyhttpfail;
	private Long aaaauthnonhttpsuccess;
	private Long aaaauthnonhttpfail;
	private Long aaatotsessions;
	private Long aaatotsessiontimeout;

	public Long get_aaaauthsuccess() {
		return aaaauthsuccess;
	}

	public Long get_aaaauthfail() {
		return aaaauthfail;
	}

	public Long get_aaaauthonlyhttpsuccess() {
		return aaaauthonlyhttpsuccess;
	}

	public Long get_aaaauthonlyhttpfail() {
		return aaaauthonlyhttpfail;
	}

	public Long get_aaaauthnonhttpsuccess() {
		return aaaauthnonhttpsuccess;
	}

	public Long get_aaaauthnonhttpfail() {
		return aaaauthnonhttpfail;
	}

	public Long get_aaatotsessions() {
		return aaatotsessions;
	}

	public Long get_aaatotsessiontimeout() {
		return aaatotsessiontimeout;
	}

	public static aaa_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "aaa", aaa_stats.class);
	}
}
