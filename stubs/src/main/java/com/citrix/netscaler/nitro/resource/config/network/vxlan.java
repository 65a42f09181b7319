// Stand-in for com.citrix.netscaler.nitro.resource.config.network.vxlan of the NetScaler NITRO Java SDK, not served by any registry: the "vxlan"
// resource, read from the appliance with GET /nitro/v1/config/vxlan and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vxlan extends base_resource {

	private Long id;
	private Integer port;
	private Long vlan;

	public Long get_id() {
		return id;
	}

	public Integer get_port() {
		return port;
	}

	public Long get_vlan() {
		return vlan;
	}

	public static vxlan[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vxlan", vxlan.class);
	}
}
