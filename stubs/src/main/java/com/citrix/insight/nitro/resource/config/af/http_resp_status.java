// Stand-in for com.citrix.insight.nitro.resource.config.af.http_resp_status of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "http_resp_status"
// resource, read from the appliance with GET /nitro/v1/config/http_resp_status and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class http_resp_status extends base_resource {

	private Double max_transaction_time;
	private String name;
	private String status_reason;
	private Double total_bytes;
	private Double total_requests;

	public Double get_max_transaction_time() {
		return max_transaction_time;
	}

	public String get_name() {
		return name;
	}

	public String get_status_reason() {
		return status_reason;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public Double get_total_requests() {
		return total_requests;
	}

	public static http_resp_status[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "http_resp_status", option == null ? null : option.to_query(), http_resp_status.class);
	}
}
