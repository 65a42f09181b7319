// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnscnamerec of the NetScaler NITRO Java SDK, not served by any registry: the "dnscnamerec"
// resource, read from the appliance with GET /nitro/v1/config/dnscnamerec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnscnamerec extends base_resource {

	private String aliasname;
	private String authtype;
	private String canonicalname;
	private Long ttl;

	public String get_aliasname() {
		return aliasname;
	}

	public String get_authtype() {
		return authtype;
	}

	public String get_canonicalname() {
		return canonicalname;
	}

	public Long get_ttl() {
		return ttl;
	}

	public static dnscnamerec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnscnamerec", dnscnamerec.class);
	}
}
