// Stand-in for com.citrix.netscaler.nitro.resource.config.appflow.appflowpolicylabel of the NetScaler NITRO Java SDK, not served by any registry: the "appflowpolicylabel"
// resource, read from the appliance with GET /nitro/v1/config/appflowpolicylabel and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.appflow;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class appflowpolicylabel extends base_resource {

	private String gotopriorityexpression;
	private String invoke_labelname;
	private String policylabeltype;
	private String policyname;
	private Long priority;

	public String get_gotopriorityexpression() {
		return gotopriorityexpression;
	}

	public String get_invoke_labelname() {
		return invoke_labelname;
	}

	public String get_policylabeltype() {
		return policylabeltype;
	}

	public String get_policyname() {
		return policyname;
	}

	public Long get_priority() {
		return priority;
	}

	public static appflowpolicylabel[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "appflowpolicylabel", appflowpolicylabel.class);
	}
}
