// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnsnsrec of the NetScaler NITRO Java SDK, not served by any registry: the "dnsnsrec"
// resource, read from the appliance with GET /nitro/v1/config/dnsnsrec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnsnsrec extends base_resource {

	private String authtype;
	private String domain;
	private String nameserver;
	private Long ttl;

	public String get_authtype() {
		return authtype;
	}

	public String get_domain() {
		return domain;
	}

	public String get_nameserver() {
		return nameserver;
	}

	public Long get_ttl() {
		return ttl;
	}

	public static dnsnsrec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnsnsrec", dnsnsrec.class);
	}
}
