// Stand-in for com.citrix.netscaler.nitro.resource.config.responder.responderpolicy of the NetScaler NITRO Java SDK, not served by any registry: the "responderpolicy"
// resource, read from the appliance with GET /nitro/v1/config/responderpolicy and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.responder;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class responderpolicy extends base_resource {

	private String action;
	private String appflowaction;
	private String comment;
	private String logaction;
	private String name;
	private String rule;
	private String undefaction;

	public String get_action() {
		return action;
	}

	public String get_appflowaction() {
		return appflowaction;
	}

	public String get_comment() {
		return comment;
	}

	public String get_logaction() {
		return logaction;
	}

	public String get_name() {
		return name;
	}

	public String get_rule() {
		return rule;
	}

	public String get_undefaction() {
		return undefaction;
	}

	public static responderpolicy[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "responderpolicy", responderpolicy.class);
	}
}
