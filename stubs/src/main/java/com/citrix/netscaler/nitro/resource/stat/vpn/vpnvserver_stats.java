// Stand-in for com.citrix.netscaler.nitro.resource.stat.vpn.vpnvserver_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "vpnvserver" statistics, read with GET /nitro/v1/stat/vpnvserver and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnvserver_stats extends base_resource {

	private String name;
	private String primaryipaddress;
	private String type;
	private String state;
	private Integer primaryport;
	private Long totalrequests;
	private Long totalresponses;
	private Long totalrequestbytes;
	private Long totalresponsebytes;

	public String get_name() {
		return name;
	}

	public String get_primaryipaddress() {
		return primaryipaddress;
	}

	public String get_type() {
		return type;
	}

	public String get_state() {
		return state;
	}

	public Integer get_primaryport() {
		return primaryport;
	}

	public Long get_totalrequests() {
		return totalrequests;
	}

	public Long get_totalresponses() {
		return totalresponses;
	}

	public Long get_totalrequestbytes() {
		return totalrequestbytes;
	}

	public Long get_totalresponsebytes() {
		return totalresponsebytes;
	}

	public static vpnvserver_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "vpnvserver", vpnvserver_stats.class);
	}
}
