// Stand-in for com.citrix.netscaler.nitro.resource.config.cs.cspolicylabel of the NetScaler NITRO Java SDK, not served by any registry: the "cspolicylabel"
// resource, read from the appliance with GET /nitro/v1/config/cspolicylabel and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.cs;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class cspolicylabel extends base_resource {

	private String cspolicylabeltype;
	private String invoke_labelname;

	public String get_cspolicylabeltype() {
		return cspolicylabeltype;
	}

	public String get_invoke_labelname() {
		return invoke_labelname;
	}

	public static cspolicylabel[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "cspolicylabel", cspolicylabel.class);
	}
}
