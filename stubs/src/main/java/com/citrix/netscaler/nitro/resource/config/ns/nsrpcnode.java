// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsrpcnode of the NetScaler NITRO Java SDK, not served by any registry: the "nsrpcnode"
// resource, read from the appliance with GET /nitro/v1/config/nsrpcnode and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsrpcnode extends base_resource {

	private String ipaddress;
	private String secure;
	private String srcip;

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_secure() {
		return secure;
	}

	public String get_srcip() {
		return srcip;
	}

	public static nsrpcnode[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nsrpcnode", nsrpcnode.class);
	}
}
