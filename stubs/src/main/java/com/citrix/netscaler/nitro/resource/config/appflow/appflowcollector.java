// Stand-in for com.citrix.netscaler.nitro.resource.config.appflow.appflowcollector of the NetScaler NITRO Java SDK, not served by any registry: the "appflowcollector"
// resource, read from the appliance with GET /nitro/v1/config/appflowcollector and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.appflow;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class appflowcollector extends base_resource {

	private String ipaddress;
	private String name;
	private String netprofile;
	private Integer port;

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_name() {
		return name;
	}

	public String get_netprofile() {
		return netprofile;
	}

	public Integer get_port() {
		return port;
	}

	public static appflowcollector[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "appflowcollector", appflowcollector.class);
	}
}
