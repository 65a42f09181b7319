// Stand-in for com.citrix.netscaler.nitro.resource.config.cr.crvserver of the NetScaler NITRO Java SDK, not served by any registry: the "crvserver"
// resource, read from the appliance with GET /nitro/v1/config/crvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cr;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class crvserver extends base_resource {

	private String appflowlog;
	private String cachetype;
	private String cachevserver;
	private String curstate;
	private String ipv46;
	private String listenpolicy;
	private Long listenpriority;
	private String name;
	private Integer port;
	private Long range;
	private String rhistate;
	private String servicetype;
	private Long td;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_cachetype() {
		return cachetype;
	}

	public String get_cachevserver() {
		return cachevserver;
	}

	public String get_curstate() {
		return curstate;
	}

	public String get_ipv46() {
		return ipv46;
	}

	public String get_listenpolicy() {
		return listenpolicy;
	}

	public Long get_listenpriority() {
		return listenpriority;
	}

	public String get_name() {
		return name;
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

	public static crvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "crvserver", crvserver.class);
	}
}
