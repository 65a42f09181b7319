// Stand-in for com.citrix.insight.nitro.resource.config.af.http_media_type of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "http_media_type"
// resource, read from the appliance with GET /nitro/v1/config/http_media_type and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class http_media_type extends base_resource {

	private String name;
	private Double total_bytes;
	private Integer total_requests;

	public String get_name() {
		return name;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public Integer get_total_requests() {
		return total_requests;
	}

	public static http_media_type[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "http_media_type", option == null ? null : option.to_query(), http_media_type.class);
	}
}
