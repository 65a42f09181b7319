// Stand-in for com.citrix.insight.nitro.resource.config.af.ica_app of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ica_app"
// resource, read from the appliance with GET /nitro/v1/config/ica_app and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ica_app extends base_resource {

	private Double app_launch_count;
	private Double launch_duration;
	private String name;
	private Integer user_count;

	public Double get_app_launch_count() {
		return app_launch_count;
	}

	public Double get_launch_duration() {
		return launch_duration;
	}

	public String get_name() {
		return name;
	}

	public Integer get_user_count() {
		return user_count;
	}

	public static ica_app[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ica_app", option == null ? null : option.to_query(), ica_app.class);
	}
}
