// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nstimeout of the NetScaler NITRO Java SDK, not served by any registry: the "nstimeout"
// resource, read from the appliance with GET /nitro/v1/config/nstimeout and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nstimeout extends base_resource {

	private Long anyclient;
	private Long anyserver;
	private Long halfclose;
	private Long httpclient;
	private Long httpserver;
	private Long newconnidletimeout;
	private Long nontcpzombie;
	private Long reducedfintimeout;
	private Long reducedrsttimeout;
	private Long tcpclient;
	private Long tcpserver;
	private Long zombie;

	public Long get_anyclient() {
		return anyclient;
	}

	public Long get_anyserver() {
		return anyserver;
	}

	public Long get_halfclose() {
		return halfclose;
	}

	public Long get_httpclient() {
		return httpclient;
	}

	public Long get_httpserver() {
		return httpserver;
	}

	public Long get_newconnidletimeout() {
		return newconnidletimeout;
	}

	public Long get_nontcpzombie() {
		return nontcpzombie;
	}

	public Long get_reducedfintimeout() {
		return reducedfintimeout;
	}

	public Long get_reducedrsttimeout() {
		return reducedrsttimeout;
	}

	public Long get_tcpclient() {
		return tcpclient;
	}

	public Long get_tcpserver() {
		return tcpserver;
	}

	public Long get_zombie() {
		return zombie;
	}

	public static nstimeout get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nstimeout", nstimeout.class);
	}
}
