// Stand-in for com.citrix.insight.nitro.resource.config.mps.managed_device of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "managed_device"
// resource, read from the appliance with GET /nitro/v1/config/managed_device and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.mps;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class managed_device extends base_resource {

	private String hostname;
	private String instance_state;
	private String ip_address;
	private String version;

	public String get_hostname() {
		return hostname;
	}

	public String get_instance_state() {
		return instance_state;
	}

	public String get_ip_address() {
		return ip_address;
	}

	public String get_version() {
		return version;
	}

	public static managed_device[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "managed_device", managed_device.class);
	}
}
