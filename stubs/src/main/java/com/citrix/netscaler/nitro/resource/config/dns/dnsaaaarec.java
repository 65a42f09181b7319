// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnsaaaarec of the NetScaler NITRO Java SDK, not served by any registry: the "dnsaaaarec"
// resource, read from the appliance with GET /nitro/v1/config/dnsaaaarec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnsaaaarec extends base_resource {

	private String authtype;
	private String hostname;
	private String ipv6address;
	private Long ttl;
	private String vservername;

	public String get_authtype() {
		return authtype;
	}

	public String get_hostname() {
		return hostname;
	}

	public String get_ipv6address() {
		return ipv6address;
	}

	public Long get_ttl() {
		return ttl;
	}

	public String get_vservername() {
		return vservername;
	}

	public static dnsaaaarec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnsaaaarec", dnsaaaarec.class);
	}
}
