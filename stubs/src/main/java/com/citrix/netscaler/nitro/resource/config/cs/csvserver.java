// Stand-in for com.citrix.netscaler.nitro.resource.config.cs.csvserver of the NetScaler NITRO Java SDK, not served by any registry: the "csvserver"
// resource, read from the appliance with GET /nitro/v1/config/csvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cs;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class csvserver extends base_resource {

	private String appflowlog;
	private String ip;
	private String ipmask;
	private String ippattern;
	private String listenpolicy;
	private Long listenpriority;
	private String name;
	private Integer port;
	private Long range;
	private String rhistate;
	private String servicetype;
	private String state;
	private Long td;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_ip() {
		return ip;
	}

	public String get_ipmask() {
		return ipmask;
	}

	public String get_ippattern() {
		return ippattern;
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

	public String get_state() {
		return state;
	}

	public Long get_td() {
		return td;
	}

	public static csvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "csvserver", csvserver.class);
	}
}
