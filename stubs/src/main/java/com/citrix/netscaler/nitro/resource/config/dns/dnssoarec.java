// Stand-in for com.citrix.netscaler.nitro.resource.config.dns.dnssoarec of the NetScaler NITRO Java SDK, not served by any registry: the "dnssoarec"
// resource, read from the appliance with GET /nitro/v1/config/dnssoarec and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dnssoarec extends base_resource {

	private String authtype;
	private String contact;
	private String domain;
	private Long expire;
	private Long minimum;
	private String originserver;
	private Long refresh;
	private Long retry;
	private Long serial;
	private Long ttl;

	public String get_authtype() {
		return authtype;
	}

	public String get_contact() {
		return contact;
	}

	public String get_domain() {
		return domain;
	}

	public Long get_expire() {
		return expire;
	}

	public Long get_minimum() {
		return minimum;
	}

	public String get_originserver() {
		return originserver;
	}

	public Long get_refresh() {
		return refresh;
	}

	public Long get_retry() {
		return retry;
	}

	public Long get_serial() {
		return serial;
	}

	public Long get_ttl() {
		return ttl;
	}

	public static dnssoarec[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "dnssoarec", dnssoarec.class);
	}
}
