// Stand-in for com.citrix.netscaler.nitro.resource.config.aaa.aaasession of the NetScaler NITRO Java SDK, not served
// by any registry: the "aaasession" resource, read with GET /nitro/v1/config/aaasession and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.aaa;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class aaasession extends base_resource {

	private String username;
	private String groupname;
	private String publicip;
	private String ipaddress;
	private String privateip;
	private String intranetip;
	private String destip;
	private Integer publicport;
	private Integer port;
	private Integer privateport;
	private Integer destport;
	private Long peid;

	public String get_username() {
		return username;
	}

	public String get_groupname() {
		return groupname;
	}

	public String get_publicip() {
		return publicip;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_privateip() {
		return privateip;
	}

	public String get_intranetip() {
		return intranetip;
	}

	public String get_destip() {
		return destip;
	}

	public Integer get_publicport() {
		return publicport;
	}

	public Integer get_port() {
		return port;
	}

	public Integer get_privateport() {
		return privateport;
	}

	public Integer get_destport() {
		return destport;
	}

	public Long get_peid() {
		return peid;
	}

	public static aaasession[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "aaasession", aaasession.class);
	}
}
