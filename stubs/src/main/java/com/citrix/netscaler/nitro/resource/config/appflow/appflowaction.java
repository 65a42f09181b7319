// Stand-in for com.citrix.netscaler.nitro.resource.config.appflow.appflowaction of the NetScaler NITRO Java SDK, not served by any registry: the "appflowaction"
// resource, read from the appliance with GET /nitro/v1/config/appflowaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.appflow;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class appflowaction extends base_resource {

	private String clientsidemeasurements;
	private String[] collectors;
	private String name;
	private Long referencecount;

	public String get_clientsidemeasurements() {
		return clientsidemeasurements;
	}

	public String[] get_collectors() {
		return collectors;
	}

	public String get_name() {
		return name;
	}

	public Long get_referencecount() {
		return referencecount;
	}

	public static appflowaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "appflowaction", appflowaction.class);
	}
}
