// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nspbr of the NetScaler NITRO Java SDK, not served by any registry: the "nspbr"
// resource, read from the appliance with GET /nitro/v1/config/nspbr and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds each IPv4 policy-based route as read-only values with one list-all get; unlike the NITRO
 * SDK class, it has no setters, no get by name or options, and no add, update, delete, enable,
 * disable, renumber or apply calls, so no route can be changed through it.
 */
public class nspbr extends base_resource {

	private String Interface;
	private String action;
	private String destipop;
	private String destipval;
	private String destportop;
	private String destportval;
	private String iptunnelname;
	private String monitor;
	private String name;
	private String nexthopval;
	private Long priority;
	private String protocol;
	private Long protocolnumber;
	private String srcipop;
	private String srcipval;
	private String srcmac;
	private String srcportop;
	private String srcportval;
	private String state;
	private Long td;
	private Long vlan;
	private Long vxlan;

	public String get_Interface() {
		return Interface;
	}

	public String get_action() {
		return action;
	}

	public String get_destipop() {
		return destipop;
	}

	public String get_destipval() {
		return destipval;
	}

	public String get_destportop() {
		return destportop;
	}

	public String get_destportval() {
		return destportval;
	}

	public String get_iptunnelname() {
		return iptunnelname;
	}

	public String get_monitor() {
		return monitor;
	}

	public String get_name() {
		return name;
	}

	public String get_nexthopval() {
		return nexthopval;
	}

	public Long get_priority() {
		return priority;
	}

	public String get_protocol() {
		return protocol;
	}

	public Long get_protocolnumber() {
		return protocolnumber;
	}

	public String get_srcipop() {
		return srcipop;
	}

	public String get_srcipval() {
		return srcipval;
	}

	public String get_srcmac() {
		return srcmac;
	}

	public String get_srcportop() {
		return srcportop;
	}

	public String get_srcportval() {
		return srcportval;
	}

	public String get_state() {
		return state;
	}

	public Long get_td() {
		return td;
	}

	public Long get_vlan() {
		return vlan;
	}

	public Long get_vxlan() {
		return vxlan;
	}

	public static nspbr[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nspbr", nspbr.class);
	}
}
