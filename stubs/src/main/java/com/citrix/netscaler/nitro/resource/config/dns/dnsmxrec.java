// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnsmxrec of the NetScaler NITRO Java SDK, not served by any registry: the "dnsmxrec"
// resource, read from the appliance with GET /nitro/v1/config/dnsmxrec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnsmxrec extends base_resource {

	private String authtype;
	private String domain;
	private String mx;
	private Long pref;
	private Long ttl;

	public String get_authtype() {
		return authtype;
	}

	public String get_domain() {
		return domain;
	}

	public String get_mx() {
		return mx;
	}

	public Long get_pref() {
		return pref;
	}

	public Long get_ttl() {
		return ttl;
	}

	public static dnsmxrec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnsmxrec", dnsmxrec.class);
	}
}
