// Stand-in for com.citrix.netscaler.nitro.resource.config.basic.server of the NetScaler NITRO Java SDK, not served by any registry: the "server"
// resource, read from the appliance with GET /nitro/v1/config/server and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class server extends base_resource {

	private String ipaddress;
	private String name;
	private String state;
	private Long td;

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_name() {
		return name;
	}

	public String get_state() {
		return state;
	}

	public Long get_td() {
		return td;
	}

	public static server[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "server", server.class);
	}
}
