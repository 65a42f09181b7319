// Stand-in for com.citrix.netscaler.nitro.resource.config.lb.lbgroup of the NetScaler NITRO Java SDK, not served by any registry: the "lbgroup"
// resource, read from the appliance with GET /nitro/v1/config/lbgroup and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.lb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Getters only: the SDK class also has setters and add, update, delete and rename; this stub can
 * only read lbgroups.
 */
public class lbgroup extends base_resource {

	private Long backuppersistencetimeout;
	private String name;
	private String newname;
	private String persistencebackup;
	private String persistencetype;
	private Long timeout;

	public Long get_backuppersistencetimeout() {
		return backuppersistencetimeout;
	}

	public String get_name() {
		return name;
	}

	public String get_newname() {
		return newname;
	}

	public String get_persistencebackup() {
		return persistencebackup;
	}

	public String get_persistencetype() {
		return persistencetype;
	}

	public Long get_timeout() {
		return timeout;
	}

	public static lbgroup[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "lbgroup", lbgroup.class);
	}
}
