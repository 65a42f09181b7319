// Stand-in for com.citrix.netscaler.nitro.resource.config.basic.service of the NetScaler NITRO Java SDK, not served by any registry: the "service"
// resource, read from the appliance with GET /nitro/v1/config/service and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class service extends base_resource {

	private String appflowlog;
	private String cacheable;
	private String cachetype;
	private Long clttimeout;
	private String dup_state;
	private String gslb;
	private Long hashid;
	private String healthmonitor;
	private String ipaddress;
	private Long maxclient;
	private Long maxreq;
	private String name;
	private Integer numofconnections;
	private Integer port;
	private Long serverid;
	private String servicetype;
	private String svrstate;
	private Long td;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_cacheable() {
		return cacheable;
	}

	public String get_cachetype() {
		return cachetype;
	}

	public Long get_clttimeout() {
		return clttimeout;
	}

	public String get_gslb() {
		return gslb;
	}

	public String get_dup_state() {
		return dup_state;
	}

	public Long get_hashid() {
		return hashid;
	}

	public String get_healthmonitor() {
		return healthmonitor;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public Long get_maxclient() {
		return maxclient;
	}

	public Long get_maxreq() {
		return maxreq;
	}

	public String get_name() {
		return name;
	}

	public Integer get_numofconnections() {
		return numofconnections;
	}

	public Integer get_port() {
		return port;
	}

	public Long get_serverid() {
		return serverid;
	}

	public String get_servicetype() {
		return servicetype;
	}

	public String get_svrstate() {
		return svrstate;
	}

	public Long get_td() {
		return td;
	}

	public static service[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "service", service.class);
	}
}
