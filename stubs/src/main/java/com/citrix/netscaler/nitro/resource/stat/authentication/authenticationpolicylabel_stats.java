// Stand-in for com.citrix.netscaler.nitro.resource.stat.authentication.authenticationpolicylabel_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "authenticationpolicylabel" statistics, read with GET /nitro/v1/stat/authenticationpolicylabel and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationpolicylabel_stats extends base_resource {

	private String labelname;
	private Long pipolicylabelhits;

	public String get_labelname() {
		return labelname;
	}

	public Long get_pipolicylabelhits() {
		return pipolicylabelhits;
	}

	public static authenticationpolicylabel_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "authenticationpolicylabel", authenticationpolicylabel_stats.class);
	}
}
