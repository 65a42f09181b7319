// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnurl of the NetScaler NITRO Java SDK, not served by any registry: the "vpnurl"
// resource, read from the appliance with GET /nitro/v1/config/vpnurl and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnurl extends base_resource {

	private String actualurl;
	private String clientlessaccess;
	private String comment;
	private String linkname;
	private String urlname;

	public String get_actualurl() {
		return actualurl;
	}

	public String get_clientlessaccess() {
		return clientlessaccess;
	}

	public String get_comment() {
		return comment;
	}

	public String get_linkname() {
		return linkname;
	}

	public String get_urlname() {
		return urlname;
	}

	public static vpnurl[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "vpnurl", vpnurl.class);
	}
}
