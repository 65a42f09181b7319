// Stand-in for com.citrix.netscaler.nitro.resource.config.gslb.gslbsite of the NetScaler NITRO Java SDK, not served by any registry: the "gslbsite"
// resource, read from the appliance with GET /nitro/v1/config/gslbsite and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbsite extends base_resource {

	private String clip;
	private String metricexchange;
	private String nwmetricexchange;
	private String parentsite;
	private String persistencemepstatus;
	private String publicclip;
	private String publicip;
	private String sessionexchange;
	private String siteipaddress;
	private String sitename;
	private String sitetype;
	private String triggermonitor;

	public String get_clip() {
		return clip;
	}

	public String get_metricexchange() {
		return metricexchange;
	}

	public String get_nwmetricexchange() {
		return nwmetricexchange;
	}

	public String get_parentsite() {
		return parentsite;
	}

	public String get_persistencemepstatus() {
		return persistencemepstatus;
	}

	public String get_publicclip() {
		return publicclip;
	}

	public String get_publicip() {
		return publicip;
	}

	public String get_sessionexchange() {
		return sessionexchange;
	}

	public String get_siteipaddress() {
		return siteipaddress;
	}

	public String get_sitename() {
		return sitename;
	}

	public String get_sitetype() {
		return sitetype;
	}

	public String get_triggermonitor() {
		return triggermonitor;
	}

	public static gslbsite[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "gslbsite", gslbsite.class);
	}
}
