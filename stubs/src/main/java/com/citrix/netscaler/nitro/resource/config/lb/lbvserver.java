// Stand-in for com.citrix.netscaler.nitro.resource.config.lb.lbvserver of the NetScaler NITRO Java SDK, not served by any registry: the "lbvserver"
// resource, read from the appliance with GET /nitro/v1/config/lbvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.lb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * This stub has only getters and a get for all vservers. The SDK class also has setters and calls
 * that change configuration.
 */
public class lbvserver extends base_resource {

	private String appflowlog;
	private String curstate;
	private String effectivestate;
	private Long health;
	private String ipmask;
	private String ippattern;
	private String ipv46;
	private String lbmethod;
	private String listenpolicy;
	private Long listenpriority;
	private String m;
	private String name;
	private String persistencetype;
	private Integer port;
	private Long range;
	private String rhistate;
	private String servicetype;
	private Long td;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_curstate() {
		return curstate;
	}

	public String get_effectivestate() {
		return effectivestate;
	}

	public Long get_health() {
		return health;
	}

	public String get_ipmask() {
		return ipmask;
	}

	public String get_ippattern() {
		return ippattern;
	}

	public String get_ipv46() {
		return ipv46;
	}

	public String get_lbmethod() {
		return lbmethod;
	}

	public String get_listenpolicy() {
		return listenpolicy;
	}

	public Long get_listenpriority() {
		return listenpriority;
	}

	public String get_m() {
		return m;
	}

	public String get_name() {
		return name;
	}

	public String get_persistencetype() {
		return persistencetype;
	}

	public Integer get_port() {
		return port;
	}

	public Long get_range() {
		return range;
	}

	public String get_rhistate() {
		return rhistate;
	}

	public String get_servicetype() {
		return servicetype;
	}

	public Long get_td() {
		return td;
	}

	public static lbvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "lbvserver", lbvserver.class);
	}
}
