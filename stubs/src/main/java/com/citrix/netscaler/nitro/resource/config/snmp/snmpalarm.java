// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmpalarm of the NetScaler NITRO Java SDK, not served by any registry: the "snmpalarm"
// resource, read from the appliance with GET /nitro/v1/config/snmpalarm and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmpalarm extends base_resource {

	private String logging;
	private Long normalvalue;
	private String severity;
	private String state;
	private Long thresholdvalue;
	private String trapname;

	public String get_logging() {
		return logging;
	}

	public Long get_normalvalue() {
		return normalvalue;
	}

	public String get_severity() {
		return severity;
	}

	public String get_state() {
		return state;
	}

	public Long get_thresholdvalue() {
		return thresholdvalue;
	}

	public String get_trapname() {
		return trapname;
	}

	public static snmpalarm[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmpalarm", snmpalarm.class);
	}
}
