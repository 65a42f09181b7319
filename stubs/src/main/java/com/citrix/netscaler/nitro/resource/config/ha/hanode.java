// Stand-in for com.citrix.netscaler.nitro.resource.config.ha.hanode of the NetScaler NITRO Java SDK, not served by any registry: the "hanode"
// resource, read from the appliance with GET /nitro/v1/config/hanode and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ha;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Getters only: the SDK class also has setters and add, update and delete, so here an hanode can
 * only come from a GET.
 */
public class hanode extends base_resource {

	private String hastatus;
	private Long id;
	private String inc;
	private String ipaddress;
	private String name;
	private String routemonitorstate;
	private String state;

	public String get_hastatus() {
		return hastatus;
	}

	public Long get_id() {
		return id;
	}

	public String get_inc() {
		return inc;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_name() {
		return name;
	}

	public String get_routemonitorstate() {
		return routemonitorstate;
	}

	public String get_state() {
		return state;
	}

	public static hanode[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "hanode", hanode.class);
	}
}
