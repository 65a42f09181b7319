// Stand-in for com.citrix.netscaler.nitro.resource.config.lb.lbvserver_service_binding of the NetScaler NITRO Java SDK, not served
// by any registry: the "lbvserver_service_binding" resource, read with GET /nitro/v1/config/lbvserver_service_binding?bulkbindings=yes and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.lb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class lbvserver_service_binding extends base_resource {

	private String name;
	private String servicename;
	private String curstate;
	private Integer weight;

	public String get_name() {
		return name;
	}

	public String get_servicename() {
		return servicename;
	}

	public String get_curstate() {
		return curstate;
	}

	public Integer get_weight() {
		return weight;
	}

	/** The services bound to every load-balancing vserver, in one request (bulkbindings=yes). */
	public static lbvserver_service_binding[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "lbvserver_service_binding", "bulkbindings=yes", lbvserver_service_binding.class);
	}
}
