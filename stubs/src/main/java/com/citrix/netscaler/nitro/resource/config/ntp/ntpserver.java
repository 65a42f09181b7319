// Stand-in for com.citrix.netscaler.nitro.resource.config.ntp.ntpserver of the NetScaler NITRO Java SDK, not served by any registry: the "ntpserver"
// resource, read from the appliance with GET /nitro/v1/config/ntpserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ntp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class ntpserver extends base_resource {

	private Boolean autokey;
	private Long key;
	private Long maxpoll;
	private Long minpoll;
	private String preferredntpserver;
	private String servername;

	public Boolean get_autokey() {
		return autokey;
	}

	public Long get_key() {
		return key;
	}

	public Long get_maxpoll() {
		return maxpoll;
	}

	public Long get_minpoll() {
		return minpoll;
	}

	public String get_preferredntpserver() {
		return preferredntpserver;
	}

	public String get_servername() {
		return servername;
	}

	public static ntpserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "ntpserver", ntpserver.class);
	}
}
