// Stand-in for com.citrix.netscaler.nitro.resource.stat.ha.hanode_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "hanode" statistics, read with GET /nitro/v1/stat/hanode and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.ha;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class hanode_stats extends base_resource {

	private String hacurmasterstate;
	private String hacurstate;
	private String hacurstatus;
	private Long hatotpkttx;
	private Long hatotpktrx;
	private Long haerrproptimeout;

	public String get_hacurmasterstate() {
		return hacurmasterstate;
	}

	public String get_hacurstate() {
		return hacurstate;
	}

	public String get_hacurstatus() {
		return hacurstatus;
	}

	public Long get_hatotpkttx() {
		return hatotpkttx;
	}

	public Long get_hatotpktrx() {
		return hatotpktrx;
	}

	public Long get_haerrproptimeout() {
		return haerrproptimeout;
	}

	public static hanode_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "hanode", hanode_stats.class);
	}
}
