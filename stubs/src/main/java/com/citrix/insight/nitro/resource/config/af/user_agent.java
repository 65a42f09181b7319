// Stand-in for com.citrix.insight.nitro.resource.config.af.user_agent of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "user_agent"
// resource, read from the appliance with GET /nitro/v1/config/user_agent and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class user_agent extends base_resource {

	private String name;
	private Double render_time;
	private Double total_bytes;
	private Double total_requests;

	public String get_name() {
		return name;
	}

	public Double get_render_time() {
		return render_time;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public Double get_total_requests() {
		return total_requests;
	}

	public static user_agent[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "user_agent", option == null ? null : option.to_query(), user_agent.class);
	}
}
