// Stand-in for com.citrix.netscaler.nitro.resource.stat.dns.dns_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "dns" statistics, read with GET /nitro/v1/stat/dns and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.dns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class dns_stats extends base_resource {

	private Long dnstotqueries;
	private Long dnstotauthans;
	private Long dnserrnodomain;
	private Long dnstotothererrors;
	private Long dnstotarecqueries;
	private Long dnstotnsrecqueries;
	private Long dnstotanyqueries;
	private Long dnstotptrrecqueries;
	private Long dnstotanswers;
	private Long dnstotserverquery;
	private Long dnstotserverresponse;

	public Long get_dnstotqueries() {
		return dnstotqueries;
	}

	public Long get_dnstotauthans() {
		return dnstotauthans;
	}

	public Long get_dnserrnodomain() {
		return dnserrnodomain;
	}

	public Long get_dnstotothererrors() {
		return dnstotothererrors;
	}

	public Long get_dnstotarecqueries() {
		return dnstotarecqueries;
	}

	public Long get_dnstotnsrecqueries() {
		return dnstotnsrecqueries;
	}

	public Long get_dnstotanyqueries() {
		return dnstotanyqueries;
	}

	public Long get_dnstotptrrecqueries() {
		return dnstotptrrecqueries;
	}

	public Long get_dnstotanswers() {
		return dnstotanswers;
	}

	public Long get_dnstotserverquery() {
		return dnstotserverquery;
	}

	public Long get_dnstotserverresponse() {
		return dnstotserverresponse;
	}

	public static dns_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "dns", dns_stats.class);
	}
}
