// Stand-in for com.citrix.netscaler.nitro.resource.config.rewrite.rewriteaction of the NetScaler NITRO Java SDK, not served by any registry: the "rewriteaction"
// resource, read from the appliance with GET /nitro/v1/config/rewriteaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.rewrite;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class rewriteaction extends base_resource {

	private String comment;
	private String name;
	private String stringbuilderexpr;
	private String target;
	private String type;

	public String get_comment() {
		return comment;
	}

	public String get_name() {
		return name;
	}

	public String get_stringbuilderexpr() {
		return stringbuilderexpr;
	}

	public String get_target() {
		return target;
	}

	public String get_type() {
		return type;
	}

	public static rewriteaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "rewriteaction", rewriteaction.class);
	}
}
