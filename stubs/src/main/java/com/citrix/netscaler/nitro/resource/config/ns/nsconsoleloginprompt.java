// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsconsoleloginprompt of the NetScaler NITRO Java SDK, not served by any registry: the "nsconsoleloginprompt"
// resource, read from the appliance with GET /nitro/v1/config/nsconsoleloginprompt and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsconsoleloginprompt extends base_resource {

	private String promptstring;

	public String get_promptstring() {
		return promptstring;
	}

	public static nsconsoleloginprompt get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsconsoleloginprompt", nsconsoleloginprompt.class);
	}
}
