// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsratecontrol of the NetScaler NITRO Java SDK, not served by any registry: the "nsratecontrol"
// resource, read from the appliance with GET /nitro/v1/config/nsratecontrol and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsratecontrol extends base_resource {

	private Long icmpthreshold;
	private Long tcprstthreshold;
	private Long tcpthreshold;
	private Long udpthreshold;

	public Long get_icmpthreshold() {
		return icmpthreshold;
	}

	public Long get_tcprstthreshold() {
		return tcprstthreshold;
	}

	public Long get_tcpthreshold() {
		return tcpthreshold;
	}

	public Long get_udpthreshold() {
		return udpthreshold;
	}

	public static nsratecontrol get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsratecontrol", nsratecontrol.class);
	}
}
