// Stand-in for com.citrix.netscaler.nitro.resource.stat.gslb.gslbsite_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "gslbsite" statistics, read with GET /nitro/v1/stat/gslbsite and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class gslbsite_stats extends base_resource {

	private String sitename;
	private String sitetype;
	private String sitemetricmepstatus;
	private String nwmetricmepstatus;
	private Long sitetotalrequestbytes;
	private Long sitetotalresponsebytes;

	public String get_sitename() {
		return sitename;
	}

	public String get_sitetype() {
		return sitetype;
	}

	public String get_sitemetricmepstatus() {
		return sitemetricmepstatus;
	}

	public String get_nwmetricmepstatus() {
		return nwmetricmepstatus;
	}

	public Long get_sitetotalrequestbytes() {
		return sitetotalrequestbytes;
	}

	public Long get_sitetotalresponsebytes() {
		return sitetotalresponsebytes;
	}

	public static gslbsite_stats[] get(nitro_service service) throws Exception {
		return get_resources(service, "stat", "gslbsite", gslbsite_stats.class);
	}
}
