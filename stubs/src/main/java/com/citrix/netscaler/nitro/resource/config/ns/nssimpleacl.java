// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nssimpleacl of the NetScaler NITRO Java SDK, not served by any registry: the "nssimpleacl"
// resource, read from the appliance with GET /nitro/v1/config/nssimpleacl and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nssimpleacl extends base_resource {

	private String aclaction;
	private String aclname;
	private Integer destport;
	private String protocol;
	private String srcip;
	private Long td;

	public String get_aclaction() {
		return aclaction;
	}

	public String get_aclname() {
		return aclname;
	}

	public Integer get_destport() {
		return destport;
	}

	public String get_protocol() {
		return protocol;
	}

	public String get_srcip() {
		return srcip;
	}

	public Long get_td() {
		return td;
	}

	public static nssimpleacl[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nssimpleacl", nssimpleacl.class);
	}
}
