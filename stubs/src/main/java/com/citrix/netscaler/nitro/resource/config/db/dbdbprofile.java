// Stand-in for com.citrix.netscaler.nitro.resource.config.db.dbdbprofile of the NetScaler NITRO Java SDK, not served by any registry: the "dbdbprofile"
// resource, read from the appliance with GET /nitro/v1/config/dbdbprofile and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.db;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dbdbprofile extends base_resource {

	private String conmultiplex;
	private String enablecachingconmuxoff;
	private String interpretquery;
	private String kcdaccount;
	private String name;
	private String stickiness;

	public String get_conmultiplex() {
		return conmultiplex;
	}

	public String get_enablecachingconmuxoff() {
		return enablecachingconmuxoff;
	}

	public String get_interpretquery() {
		return interpretquery;
	}

	public String get_kcdaccount() {
		return kcdaccount;
	}

	public String get_name() {
		return name;
	}

	public String get_stickiness() {
		return stickiness;
	}

	public static dbdbprofile[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dbdbprofile", dbdbprofile.class);
	}
}
