// Stand-in for com.citrix.netscaler.nitro.resource.config.network.route of the NetScaler NITRO Java SDK, not served by any registry: the "route"
// resource, read from the appliance with GET /nitro/v1/config/route and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Getters only: the SDK class also has setters and add, update and delete; this stub can only read
 * routes.
 */
public class route extends base_resource {

	private Boolean bgp;
	private Long cost;
	private Long distance;
	private String gateway;
	private Boolean isis;
	private String msr;
	private String netmask;
	private String network;
	private Boolean ospf;
	private Boolean rip;
	private Long td;
	private Long weight;

	public Boolean get_bgp() {
		return bgp;
	}

	public Long get_cost() {
		return cost;
	}

	public Long get_distance() {
		return distance;
	}

	public String get_gateway() {
		return gateway;
	}

	public Boolean get_isis() {
		return isis;
	}

	public String get_msr() {
		return msr;
	}

	public String get_netmask() {
		return netmask;
	}

	public String get_network() {
		return network;
	}

	public Boolean get_ospf() {
		return ospf;
	}

	public Boolean get_rip() {
		return rip;
	}

	public Long get_td() {
		return td;
	}

	public Long get_weight() {
		return weight;
	}

	public static route[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "route", route.class);
	}
}
