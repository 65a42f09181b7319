// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnglobal_staserver_binding of the NetScaler NITRO Java SDK, not served by any registry: the "vpnglobal_staserver_binding"
// resource, read from the appliance with GET /nitro/v1/config/vpnglobal_staserver_binding and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnglobal_staserver_binding extends base_resource {

	private String staaddresstype;
	private String staauthid;
	private String staserver;

	public String get_staaddresstype() {
		return staaddresstype;
	}

	public String get_staauthid() {
		return staauthid;
	}

	public String get_staserver() {
		return staserver;
	}

	public static vpnglobal_staserver_binding[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnglobal_staserver_binding", vpnglobal_staserver_binding.class);
	}
}
