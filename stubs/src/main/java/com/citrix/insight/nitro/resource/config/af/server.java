// Stand-in for com.citrix.insight.nitro.resource.config.af.server of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "server"
// resource, read from the appliance with GET /nitro/v1/config/server and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class server extends base_resource {

	private Double cache_bypass;
	private Double cache_hits;
	private Double cache_miss;
	private String ip_address;
	private Double network_latency_server_side;
	private Double server_response_time;
	private Double total_bytes;
	private Double total_bytes_cache_bypass;
	private Double total_bytes_cache_hits;
	private Double total_bytes_cache_miss;
	private Double total_requests;

	public Double get_cache_bypass() {
		return cache_bypass;
	}

	public Double get_cache_hits() {
		return cache_hits;
	}

	public Double get_cache_miss() {
		return cache_miss;
	}

	public String get_ip_address() {
		return ip_address;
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

	public Double get_total_bytes_cache_bypass() {
		return total_bytes_cache_bypass;
	}

	public Double get_total_bytes_cache_hits() {
		return total_bytes_cache_hits;
	}

	public Double get_total_bytes_cache_miss() {
		return total_bytes_cache_miss;
	}

	public Double get_total_requests() {
		return total_requests;
	}

	public static server[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "server", option == null ? null : option.to_query(), server.class);
	}
}
