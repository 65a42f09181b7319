// Stand-in for com.citrix.netscaler.nitro.resource.config.network.vlan of the NetScaler NITRO Java SDK, not served by any registry: the "vlan"
// resource, read from the appliance with GET /nitro/v1/config/vlan and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Getters only: the SDK class also has setters and add, update and delete; this stub can only read
 * VLANs.
 */
public class vlan extends base_resource {

	private String aliasname;
	private Long id;
	private String ipv6dynamicrouting;
	private String linklocalipv6addr;
	private Long mtu;
	private Boolean tagged;
	private Long vlantd;

	public String get_aliasname() {
		return aliasname;
	}

	public Long get_id() {
		return id;
	}

	public String get_ipv6dynamicrouting() {
		return ipv6dynamicrouting;
	}

	public String get_linklocalipv6addr() {
		return linklocalipv6addr;
	}

	public Long get_mtu() {
		return mtu;
	}

	public Boolean get_tagged() {
		return tagged;
	}

	public Long get_vlantd() {
		return vlantd;
	}

	public static vlan[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vlan", vlan.class);
	}
}
