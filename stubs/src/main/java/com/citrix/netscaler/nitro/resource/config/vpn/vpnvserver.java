// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnvserver of the NetScaler NITRO Java SDK, not served by any registry: the "vpnvserver"
// resource, read from the appliance with GET /nitro/v1/config/vpnvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnvserver extends base_resource {

	private String appflowlog;
	private String authentication;
	private String devicecert;
	private String doublehop;
	private String downstateflush;
	private Long failedlogintimeout;
	private String icaonly;
	private String icaproxysessionmigration;
	private String ipv46;
	private Long maxaaausers;
	private Long maxloginattempts;
	private String name;
	private Integer port;
	private Long range;
	private String state;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_authentication() {
		return authentication;
	}

	public String get_devicecert() {
		return devicecert;
	}

	public String get_doublehop() {
		return doublehop;
	}

	public String get_downstateflush() {
		return downstateflush;
	}

	public Long get_failedlogintimeout() {
		return failedlogintimeout;
	}

	public String get_icaonly() {
		return icaonly;
	}

	public String get_icaproxysessionmigration() {
		return icaproxysessionmigration;
	}

	public String get_ipv46() {
		return ipv46;
	}

	public Long get_maxaaausers() {
		return maxaaausers;
	}

	public Long get_maxloginattempts() {
		return maxloginattempts;
	}

	public String get_name() {
		return name;
	}

	public Integer get_port() {
		return port;
	}

	public Long get_range() {
		return range;
	}

	public String get_state() {
		return state;
	}

	public static vpnvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnvserver", vpnvserver.class);
	}
}
