// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsparam of the NetScaler NITRO Java SDK, not served by any registry: the "nsparam"
// resource, read from the appliance with GET /nitro/v1/config/nsparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsparam extends base_resource {

	private String cip;
	private String cipheader;
	private String cookieversion;
	private Integer[] httpport;
	private Integer[] icaports;
	private Long maxconn;
	private Long maxreq;
	private Long pmtumin;
	private Long pmtutimeout;
	private String securecookie;
	private String timezone;
	private String useproxyport;

	public String get_cip() {
		return cip;
	}

	public String get_cipheader() {
		return cipheader;
	}

	public String get_cookieversion() {
		return cookieversion;
	}

	public Integer[] get_httpport() {
		return httpport;
	}

	public Integer[] get_icaports() {
		return icaports;
	}

	public Long get_maxconn() {
		return maxconn;
	}

	public Long get_maxreq() {
		return maxreq;
	}

	public Long get_pmtumin() {
		return pmtumin;
	}

	public Long get_pmtutimeout() {
		return pmtutimeout;
	}

	public String get_securecookie() {
		return securecookie;
	}

	public String get_timezone() {
		return timezone;
	}

	public String get_useproxyport() {
		return useproxyport;
	}

	public static nsparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsparam", nsparam.class);
	}
}
