// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_client_user_agent of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_client_user_agent"
// resource, read from the appliance with GET /nitro/v1/config/ica_client_user_agent and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_client_user_agent extends base_resource {

	private Double bandwidth;
	private String name;
	private Double total_bytes;
	private Integer user_agent_count;

	public Double get_bandwidth() {
		return bandwidth;
	}

	public String get_name() {
		return name;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public Integer get_user_agent_count() {
		return user_agent_count;
	}

	public static ica_client_user_agent[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_client_user_agent", option == null ? null : option.to_query(), ica_client_user_agent.class);
	}
}
