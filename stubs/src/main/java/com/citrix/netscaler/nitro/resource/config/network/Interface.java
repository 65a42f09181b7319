// Stand-in for com.citrix.netscaler.nitro.resource.config.network.Interface of the NetScaler NITRO Java SDK, not served by any registry: the "Interface"
// resource, read from the appliance with GET /nitro/v1/config/Interface and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * This stub only reads interfaces. The SDK class also has setters and calls that act on an
 * interface, none of which exist here.
 */
public class Interface extends base_resource {

	private String autoneg;
	private Long bandwidthhigh;
	private Long bandwidthnormal;
	private String duplex;
	private String flowctl;
	private String hamonitor;
	private String id;
	private String ifalias;
	private Long lacppriority;
	private String lldpmode;
	private String mac;
	private Long mtu;
	private String speed;
	private String state;
	private String tagall;
	private Long throughput;
	private String vmac;
	private String vmac6;

	public String get_autoneg() {
		return autoneg;
	}

	public Long get_bandwidthhigh() {
		return bandwidthhigh;
	}

	public Long get_bandwidthnormal() {
		return bandwidthnormal;
	}

	public String get_duplex() {
		return duplex;
	}

	public String get_flowctl() {
		return flowctl;
	}

	public String get_hamonitor() {
		return hamonitor;
	}

	public String get_id() {
		return id;
	}

	public String get_ifalias() {
		return ifalias;
	}

	public Long get_lacppriority() {
		return lacppriority;
	}

	public String get_lldpmode() {
		return lldpmode;
	}

	public String get_mac() {
		return mac;
	}

	public Long get_mtu() {
		return mtu;
	}

	public String get_speed() {
		return speed;
	}

	public String get_state() {
		return state;
	}

	public String get_tagall() {
		return tagall;
	}

	public Long get_throughput() {
		return throughput;
	}

	public String get_vmac() {
		return vmac;
	}

	public String get_vmac6() {
		return vmac6;
	}

	public static Interface[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "Interface", Interface.class);
	}
}
