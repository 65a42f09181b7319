// Stand-in for com.citrix.netscaler.nitro.resource.config.gslb.gslbservice of the NetScaler NITRO Java SDK, not served by any registry: the "gslbservice"
// resource, read from the appliance with GET /nitro/v1/config/gslbservice and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Read-only in this stub: the SDK class also has setters and calls that add, change or remove
 * services, and a get that takes one service name, none of which exist here.
 */
public class gslbservice extends base_resource {

	private String cip;
	private String cipheader;
	private Long clttimeout;
	private String cnameentry;
	private String comment;
	private String downstateflush;
	private String gslb;
	private String ip;
	private String ipaddress;
	private Long maxaaausers;
	private Long maxbandwidth;
	private Long maxclient;
	private Long monthreshold;
	private Integer port;
	private String preferredlocation;
	private String publicip;
	private Integer publicport;
	private String servername;
	private String servicename;
	private String sitename;
	private String sitepersistence;
	private String siteprefix;
	private String state;
	private Long svrtimeout;

	public String get_cip() {
		return cip;
	}

	public String get_cipheader() {
		return cipheader;
	}

	public Long get_clttimeout() {
		return clttimeout;
	}

	public String get_cnameentry() {
		return cnameentry;
	}

	public String get_comment() {
		return comment;
	}

	public String get_downstateflush() {
		return downstateflush;
	}

	public String get_gslb() {
		return gslb;
	}

	public String get_ip() {
		return ip;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public Long get_maxaaausers() {
		return maxaaausers;
	}

	public Long get_maxbandwidth() {
		return maxbandwidth;
	}

	public Long get_maxclient() {
		return maxclient;
	}

	public Long get_monthreshold() {
		return monthreshold;
	}

	public Integer get_port() {
		return port;
	}

	public String get_preferredlocation() {
		return preferredlocation;
	}

	public String get_publicip() {
		return publicip;
	}

	public Integer get_publicport() {
		return publicport;
	}

	public String get_servername() {
		return servername;
	}

	public String get_servicename() {
		return servicename;
	}

	public String get_sitename() {
		return sitename;
	}

	public String get_sitepersistence() {
		return sitepersistence;
	}

	public String get_siteprefix() {
		return siteprefix;
	}

	public String get_state() {
		return state;
	}

	public Long get_svrtimeout() {
		return svrtimeout;
	}

	public static gslbservice[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "gslbservice", gslbservice.class);
	}
}
