// Stand-in for com.citrix.netscaler.nitro.resource.config.basic.servicegroup of the NetScaler NITRO Java SDK, not served by any registry: the "servicegroup"
// resource, read from the appliance with GET /nitro/v1/config/servicegroup and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class servicegroup extends base_resource {

	private String appflowlog;
	private String autoscale;
	private String cacheable;
	private String cachetype;
	private String healthmonitor;
	private Long maxbandwidth;
	private Long maxclient;
	private Long maxreq;
	private Integer numofconnections;
	private String servicegroupeffectivestate;
	private String servicegroupname;
	private String servicetype;
	private String state;
	private Long td;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_autoscale() {
		return autoscale;
	}

	public String get_cacheable() {
		return cacheable;
	}

	public String get_cachetype() {
		return cachetype;
	}

	public String get_healthmonitor() {
		return healthmonitor;
	}

	public Long get_maxbandwidth() {
		return maxbandwidth;
	}

	public Long get_maxclient() {
		return maxclient;
	}

	public Long get_maxreq() {
		return maxreq;
	}

	public Integer get_numofconnections() {
		return numofconnections;
	}

	public String get_servicegroupeffectivestate() {
		return servicegroupeffectivestate;
	}

	public String get_servicegroupname() {
		return servicegroupname;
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

	public static servicegroup[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "servicegroup", servicegroup.class);
	}
}
