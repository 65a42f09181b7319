// Stand-in for com.citrix.netscaler.nitro.resource.config.network.rsskeytype of the NetScaler NITRO Java SDK, not served by any registry: the "rsskeytype"
// resource, read from the appliance with GET /nitro/v1/config/rsskeytype and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class rsskeytype extends base_resource {

	private String rsstype;

	public String get_rsstype() {
		return rsstype;
	}

	public static rsskeytype get(nitro_service service) throws Exception {
		return get_resource(service, "config", "rsskeytype", rsskeytype.class);
	}
}
