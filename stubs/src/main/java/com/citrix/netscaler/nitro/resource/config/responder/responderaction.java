// Stand-in for com.citrix.netscaler.nitro.resource.config.responder.responderaction of the NetScaler NITRO Java SDK, not served by any registry: the "responderaction"
// resource, read from the appliance with GET /nitro/v1/config/responderaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.responder;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class responderaction extends base_resource {

	private String comment;
	private String name;
	private String target;
	private String type;

	public String get_comment() {
		return comment;
	}

	public String get_name() {
		return name;
	}

	public String get_target() {
		return target;
	}

	public String get_type() {
		return type;
	}

	public static responderaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "responderaction", responderaction.class);
	}
}
