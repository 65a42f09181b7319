// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_channel of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_channel"
// resource, read from the appliance with GET /nitro/v1/config/ica_channel and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_channel extends base_resource {

	private Double bandwidth;
	private Integer channel_count;
	private String name;
	private Double total_bytes;

	public Double get_bandwidth() {
		return bandwidth;
	}

	public Integer get_channel_count() {
		return channel_count;
	}

	public String get_name() {
		return name;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public static ica_channel[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_channel", option == null ? null : option.to_query(), ica_channel.class);
	}
}
