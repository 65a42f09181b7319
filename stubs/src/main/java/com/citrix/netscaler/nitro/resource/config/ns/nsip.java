// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsip of the NetScaler NITRO Java SDK, not served by any registry: the "nsip"
// resource, read from the appliance with GET /nitro/v1/config/nsip and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds each NetScaler IP entry as read-only values with one list-all get; unlike the NITRO SDK
 * class, it has no setters, no get by address or options, and no add, update, delete, enable or
 * disable calls, so nothing here can change an address on the appliance.
 */
public class nsip extends base_resource {

	private String arp;
	private String arpresponse;
	private String dynamicrouting;
	private String ftp;
	private String gui;
	private String hostroute;
	private String hostrtgw;
	private String icmp;
	private String icmpresponse;
	private String ipaddress;
	private String[] iptype;
	private Integer metric;
	private String mgmtaccess;
	private String netmask;
	private String ospf;
	private String ospflsatype;
	private String restrictaccess;
	private String snmp;
	private String ssh;
	private String state;
	private Long td;
	private String telnet;
	private Long vrid;
	private String vserver;
	private String vserverrhilevel;
	private String vserverrhimode;

	public String get_arp() {
		return arp;
	}

	public String get_arpresponse() {
		return arpresponse;
	}

	public String get_dynamicrouting() {
		return dynamicrouting;
	}

	public String get_ftp() {
		return ftp;
	}

	public String get_gui() {
		return gui;
	}

	public String get_hostroute() {
		return hostroute;
	}

	public String get_hostrtgw() {
		return hostrtgw;
	}

	public String get_icmp() {
		return icmp;
	}

	public String get_icmpresponse() {
		return icmpresponse;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public String[] get_iptype() {
		return iptype;
	}

	public Integer get_metric() {
		return metric;
	}

	public String get_mgmtaccess() {
		return mgmtaccess;
	}

	public String get_netmask() {
		return netmask;
	}

	public String get_ospf() {
		return ospf;
	}

	public String get_ospflsatype() {
		return ospflsatype;
	}

	public String get_restrictaccess() {
		return restrictaccess;
	}

	public String get_snmp() {
		return snmp;
	}

	public String get_ssh() {
		return ssh;
	}

	public String get_state() {
		return state;
	}

	public Long get_td() {
		return td;
	}

	public String get_telnet() {
		return telnet;
	}

	public Long get_vrid() {
		return vrid;
	}

	public String get_vserver() {
		return vserver;
	}

	public String get_vserverrhilevel() {
		return vserverrhilevel;
	}

	public String get_vserverrhimode() {
		return vserverrhimode;
	}

	public static nsip[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nsip", nsip.class);
	}
}
