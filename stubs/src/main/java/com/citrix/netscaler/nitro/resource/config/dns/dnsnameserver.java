// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnsnameserver of the NetScaler NITRO Java SDK, not served by any registry: the "dnsnameserver"
// resource, read from the appliance with GET /nitro/v1/config/dnsnameserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnsnameserver extends base_resource {

	private String dnsvservername;
	private String ip;
	private Boolean local;
	private String nameserverstate;
	private String state;
	private String type;

	public String get_dnsvservername() {
		return dnsvservername;
	}

	public String get_ip() {
		return ip;
	}

	public Boolean get_local() {
		return local;
	}

	public String get_nameserverstate() {
		return nameserverstate;
	}

	public String get_state() {
		return state;
	}

	public String get_type() {
		return type;
	}

	public static dnsnameserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnsnameserver", dnsnameserver.class);
	}
}
