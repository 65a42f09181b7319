// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnsaddrec of the NetScaler NITRO Java SDK, not served by any registry: the "dnsaddrec"
// resource, read from the appliance with GET /nitro/v1/config/dnsaddrec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnsaddrec extends base_resource {

	private String authtype;
	private String hostname;
	private String ipaddress;
	private Long ttl;

	public String get_authtype() {
		return authtype;
	}

	public String get_hostname() {
		return hostname;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public Long get_ttl() {
		return ttl;
	}

	public static dnsaddrec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnsaddrec", dnsaddrec.class);
	}
}
