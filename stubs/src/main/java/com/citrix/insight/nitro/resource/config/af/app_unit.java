// Stand-in for com.citrix.insight.nitro.resource.config.af.app_unit of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "app_unit"
// resource, read from the appliance with GET /nitro/v1/config/app_unit and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class app_unit extends base_resource {

	private Double application_response_time;
	private String name;
	private Double network_latency_client_side;
	private Double network_latency_server_side;
	private Double server_response_time;
	private Double total_bytes;
	private Double total_requests;

	public Double get_application_response_time() {
		return application_response_time;
	}

	public String get_name() {
		return name;
	}

	public Double get_network_latency_client_side() {
		return network_latency_client_side;
	}

	public Double get_network_latency_server_side() {
		return network_latency_server_side;
	}

	public Double get_server_response_time() {
		return server_response_time;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public Double get_total_requests() {
		return total_requests;
	}

	public static app_unit[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "app_unit", option == null ? null : option.to_query(), app_unit.class);
	}
}
