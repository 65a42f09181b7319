// Stand-in for com.citrix.netscaler.nitro.resource.config.basic.servicegroup_servicegroupmember_binding of the NetScaler NITRO Java SDK, not served
// by any registry: the "servicegroup_servicegroupmember_binding" resource, read with GET /nitro/v1/config/servicegroup_servicegroupmember_binding?bulkbindings=yes and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class servicegroup_servicegroupmember_binding extends base_resource {

	private String servicegroupname;
	private String ip;
	private String svrstate;
	private Integer port;
	private Integer weight;

	public String get_servicegroupname() {
		return servicegroupname;
	}

	public String get_ip() {
		return ip;
	}

	public String get_svrstate() {
		return svrstate;
	}

	public Integer get_port() {
		return port;
	}

	public Integer get_weight() {
		return weight;
	}

	/** The members bound to every service group, in one request (bulkbindings=yes). */
	public static servicegroup_servicegroupmember_binding[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "servicegroup_servicegroupmember_binding", "bulkbindings=yes", servicegroup_servicegroupmember_binding.class);
	}
}
