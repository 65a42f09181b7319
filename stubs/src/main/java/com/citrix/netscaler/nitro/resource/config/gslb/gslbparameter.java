// Stand-in for com.citrix.netscaler.nitro.resource.config.gslb.gslbparameter of the NetScaler NITRO Java SDK, not served by any registry: the "gslbparameter"
// resource, read from the appliance with GET /nitro/v1/config/gslbparameter and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbparameter extends base_resource {

	private String dropldnsreq;
	private Long ldnsentrytimeout;
	private String ldnsmask;
	private String[] ldnsprobeorder;
	private Long rtttolerance;
	private Long v6ldnsmasklen;

	public String get_dropldnsreq() {
		return dropldnsreq;
	}

	public Long get_ldnsentrytimeout() {
		return ldnsentrytimeout;
	}

	public String get_ldnsmask() {
		return ldnsmask;
	}

	public String[] get_ldnsprobeorder() {
		return ldnsprobeorder;
	}

	public Long get_rtttolerance() {
		return rtttolerance;
	}

	public Long get_v6ldnsmasklen() {
		return v6ldnsmasklen;
	}

	public static gslbparameter get(nitro_service service) throws Exception {
		return get_resource(service, "config", "gslbparameter", gslbparameter.class);
	}
}
