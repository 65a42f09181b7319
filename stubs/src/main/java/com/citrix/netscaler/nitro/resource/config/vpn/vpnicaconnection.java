// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnicaconnection of the NetScaler NITRO Java SDK, not served
// by any registry: the "vpnicaconnection" resource, read with GET /nitro/v1/config/vpnicaconnection and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnicaconnection extends base_resource {

	private String username;
	private String domain;
	private String srcip;
	private String destip;
	private Integer srcport;
	private Integer destport;

	public String get_username() {
		return username;
	}

	public String get_domain() {
		return domain;
	}

	public String get_srcip() {
		return srcip;
	}

	public String get_destip() {
		return destip;
	}

	public Integer get_srcport() {
		return srcport;
	}

	public Integer get_destport() {
		return destport;
	}

	public static vpnicaconnection[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnicaconnection", vpnicaconnection.class);
	}
}
