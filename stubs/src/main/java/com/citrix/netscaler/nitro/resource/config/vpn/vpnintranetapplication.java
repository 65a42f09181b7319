// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnintranetapplication of the NetScaler NITRO Java SDK, not served by any registry: the "vpnintranetapplication"
// resource, read from the appliance with GET /nitro/v1/config/vpnintranetapplication and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnintranetapplication extends base_resource {

	private String[] clientapplication;
	private String destip;
	private String destport;
	private String hostname;
	private String interception;
	private String intranetapplication;
	private String iprange;
	private String netmask;
	private String protocol;
	private String spoofiip;
	private String srcip;
	private Integer srcport;

	public String[] get_clientapplication() {
		return clientapplication;
	}

	public String get_destip() {
		return destip;
	}

	public String get_destport() {
		return destport;
	}

	public String get_hostname() {
		return hostname;
	}

	public String get_interception() {
		return interception;
	}

	public String get_intranetapplication() {
		return intranetapplication;
	}

	public String get_iprange() {
		return iprange;
	}

	public String get_netmask() {
		return netmask;
	}

	public String get_protocol() {
		return protocol;
	}

	public String get_spoofiip() {
		return spoofiip;
	}

	public String get_srcip() {
		return srcip;
	}

	public Integer get_srcport() {
		return srcport;
	}

	public static vpnintranetapplication[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnintranetapplication", vpnintranetapplication.class);
	}
}
