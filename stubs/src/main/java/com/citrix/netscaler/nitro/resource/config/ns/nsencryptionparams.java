// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsencryptionparams of the NetScaler NITRO Java SDK, not served by any registry: the "nsencryptionparams"
// resource, read from the appliance with GET /nitro/v1/config/nsencryptionparams and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsencryptionparams extends base_resource {

	private String method;

	public String get_method() {
		return method;
	}

	public static nsencryptionparams get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsencryptionparams", nsencryptionparams.class);
	}
}
