// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_device_active of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_device_active"
// resource, read from the appliance with GET /nitro/v1/config/ica_device_active and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_device_active extends base_resource {

	private Integer active_app_count;
	private Integer active_desktop_count;
	private Integer active_session_count;
	private String ip_address;
	private String name;

	public Integer get_active_app_count() {
		return active_app_count;
	}

	public Integer get_active_desktop_count() {
		return active_desktop_count;
	}

	public Integer get_active_session_count() {
		return active_session_count;
	}

	public String get_ip_address() {
		return ip_address;
	}

	public String get_name() {
		return name;
	}

	public static ica_device_active[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_device_active", option == null ? null : option.to_query(), ica_device_active.class);
	}
}
