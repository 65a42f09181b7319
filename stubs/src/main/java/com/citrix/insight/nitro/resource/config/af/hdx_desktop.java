// Stand-in for com.citrix.insight.nitro.resource.config.af.hdx_desktop of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "hdx_desktop"
// resource, read from the appliance with GET /nitro/v1/config/hdx_desktop and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class hdx_desktop extends base_resource {

	private Double bandwidth;
	private Double client_latency;
	private Integer client_srtt;
	private Integer desktop_count;
	private Double ica_rtt;
	private Double server_latency;
	private Integer server_srtt;
	private Double session_duration;
	private String username;

	public Double get_bandwidth() {
		return bandwidth;
	}

	public Double get_client_latency() {
		return client_latency;
	}

	public Integer get_client_srtt() {
		return client_srtt;
	}

	public Integer get_desktop_count() {
		return desktop_count;
	}

	public Double get_ica_rtt() {
		return ica_rtt;
	}

	public Double get_server_latency() {
		return server_latency;
	}

	public Integer get_server_srtt() {
		return server_srtt;
	}

	public Double get_session_duration() {
		return session_duration;
	}

	public String get_username() {
		return username;
	}

	public static hdx_desktop[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "hdx_desktop", option == null ? null : option.to_query(), hdx_desktop.class);
	}
}
