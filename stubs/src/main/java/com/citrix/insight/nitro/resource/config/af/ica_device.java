// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_device of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_device"
// resource, read from the appliance with GET /nitro/v1/config/ica_device and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_device extends base_resource {

	private Integer app_launch_count;
	private String ip_address;
	private String name;
	private Integer user_count;

	public Integer get_app_launch_count() {
		return app_launch_count;
	}

	public String get_ip_address() {
		return ip_address;
	}

	public String get_name() {
		return name;
	}

	public Integer get_user_count() {
		return user_count;
	}

	public static ica_device[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_device", option == null ? null : option.to_query(), ica_device.class);
	}
}
