// Stand-in for com.citrix.netscaler.nitro.resource.stat.network.Interface_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "Interface" statistics, read with GET /nitro/v1/stat/Interface and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class Interface_stats extends base_resource {

	private String id;
	private String curintfstate;
	private String curlinkstate;
	private Long curlinkuptime;
	private Long curlinkdowntime;
	private Long totrxbytes;
	private Long tottxbytes;
	private Long totrxpkts;
	private Long tottxpkts;
	private Long errpktrx;
	private Long errpkttx;
	private Long errdroppedrxpkts;

	public String get_id() {
		return id;
	}

	public String get_curintfstate() {
		return curintfstate;
	}

	public String get_curlinkstate() {
		return curlinkstate;
	}

	public Long get_curlinkuptime() {
		return curlinkuptime;
	}

	public Long get_curlinkdowntime() {
		return curlinkdowntime;
	}

	public Long get_totrxbytes() {
		return totrxbytes;
	}

	public Long get_tottxbytes() {
		return tottxbytes;
	}

	public Long get_totrxpkts() {
		return totrxpkts;
	}

	public Long get_tottxpkts() {
		return tottxpkts;
	}

	public Long get_errpktrx() {
		return errpktrx;
	}

	public Long get_errpkttx() {
		return errpkttx;
	}

	public Long get_errdroppedrxpkts() {
		return errdroppedrxpkts;
	}

	public static Interface_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "Interface", Interface_stats.class);
	}
}
