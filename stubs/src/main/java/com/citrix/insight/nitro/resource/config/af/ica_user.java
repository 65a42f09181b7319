// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_user of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_user"
// resource, read from the appliance with GET /nitro/v1/config/ica_user and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_user extends base_resource {

	private Integer active_app_count;
	private Integer active_desktop_count;
	private Double app_launch_count;
	private Double bandwidth;
	private Double client_jitter;
	private Double client_latency;
	private Integer client_srtt;
	private Double ica_rtt;
	private String name;
	private Double server_jitter;
	private Double server_latency;
	private Integer server_srtt;
	private Double total_bytes;

	public Integer get_active_app_count() {
		return active_app_count;
	}

	public Integer get_active_desktop_count() {
		return active_desktop_count;
	}

	public Double get_app_launch_count() {
		return app_launch_count;
	}

	public Double get_bandwidth() {
		return bandwidth;
	}

	public Double get_client_jitter() {
		return client_jitter;
	}

	public Double get_client_latency() {
		return client_latency;
	}

	public Integer get_client_srtt() {
		return client_srtt;
	}

	public Double get_ica_rtt() {
		return ica_rtt;
	}

	public String get_name() {
		return name;
	}

	public Double get_server_jitter() {
		return server_jitter;
	}

	public Double get_server_latency() {
		return server_latency;
	}

	public Integer get_server_srtt() {
		return server_srtt;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public static ica_user[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_user", option == null ? null : option.to_query(), ica_user.class);
	}
}
