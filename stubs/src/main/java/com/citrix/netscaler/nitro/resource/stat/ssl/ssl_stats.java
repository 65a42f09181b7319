// Stand-in for com.citrix.netscaler.nitro.resource.stat.ssl.ssl_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "ssl" statistics, read with GET /nitro/v1/stat/ssl and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.ssl;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class ssl_stats extends base_resource {

	private Long sslcards;
	private Long sslnumcardsup;
	private Long sslenginestatus;
	private Long sslcursessions;
	private Long ssltottransactions;
	private Long ssltotsslv2transactions;
	private Long ssltotsslv3transactions;
	private Long ssltottlsv1transactions;
	private Long ssltottlsv11transactions;
	private Long ssltottlsv12transactions;
	private Long ssltotsessions;
	private Long ssltotsslv2sessions;
	private Long ssltotsslv3sessions;
	private Long ssltottlsv1sessions;
	private Long ssltotnewsessions;
	private Long ssltotsessionmiss;
	private Long ssltotsessionhits;
	private Long ssltotrenegsessions;
	private Long ssltotsslv3renegsessions;
	private Long ssltottlsv1renegsessions;
	private Long ssltotrsaauthorizations;
	private Long ssltotdhauthorizations;
	private Long ssltotdssauthorizations;
	private Long ssltotnullauthorizations;
	private Long sslcryptoutilizationstat;
	private Long ssltransactionsrate;
	private Long ssltotdec;
	private Long ssltotenc;

	public Long get_sslcards() {
		return sslcards;
	}

	public Long get_sslnumcardsup() {
		return sslnumcardsup;
	}

	public Long get_sslenginestatus() {
		return sslenginestatus;
	}

	public Long get_sslcursessions() {
		return sslcursessions;
	}

	public Long get_ssltottransactions() {
		return ssltottransactions;
	}

	public Long get_ssltotsslv2transactions() {
		return ssltotsslv2transactions;
	}

	public Long get_ssltotsslv3transactions() {
		return ssltotsslv3transactions;
	}

	public Long get_ssltottlsv1transactions() {
		return ssltottlsv1transactions;
	}

	public Long get_ssltottlsv11transactions() {
		return ssltottlsv11transactions;
	}

	public Long get_ssltottlsv12transactions() {
		return ssltottlsv12transactions;
	}

	public Long get_ssltotsessions() {
		return ssltotsessions;
	}

	public Long get_ssltotsslv2sessions() {
		return ssltotsslv2sessions;
	}

	public Long get_ssltotsslv3sessions() {
		return ssltotsslv3sessions;
	}

	public Long get_ssltottlsv1sessions() {
		return ssltottlsv1sessions;
	}

	public Long get_ssltotnewsessions() {
		return ssltotnewsessions;
	}

	public Long get_ssltotsessionmiss() {
		return ssltotsessionmiss;
	}

	public Long get_ssltotsessionhits() {
		return ssltotsessionhits;
	}

	public Long get_ssltotrenegsessions() {
		return ssltotrenegsessions;
	}

	public Long get_ssltotsslv3renegsessions() {
		return ssltotsslv3renegsessions;
	}

	public Long get_ssltottlsv1renegsessions() {
		return ssltottlsv1renegsessions;
	}

	public Long get_ssltotrsaauthorizations() {
		return ssltotrsaauthorizations;
	}

	public Long get_ssltotdhauthorizations() {
		return ssltotdhauthorizations;
	}

	public Long get_ssltotdssauthorizations() {
		return ssltotdssauthorizations;
	}

	public Long get_ssltotnullauthorizations() {
		return ssltotnullauthorizations;
	}

	public Long get_sslcryptoutilizationstat() {
		return sslcryptoutilizationstat;
	}

	public Long get_ssltransactionsrate() {
		return ssltransactionsrate;
	}

	public Long get_ssltotdec() {
		return ssltotdec;
	}

	public Long get_ssltotenc() {
		return ssltotenc;
	}

	public static ssl_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "ssl", ssl_stats.class);
	}
}
