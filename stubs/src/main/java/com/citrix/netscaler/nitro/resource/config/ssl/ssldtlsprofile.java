// Stand-in for com.citrix.netscaler.nitro.resource.config.ssl.ssldtlsprofile of the NetScaler NITRO Java SDK, not served by any registry: the "ssldtlsprofile"
// resource, read from the appliance with GET /nitro/v1/config/ssldtlsprofile and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ssl;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class ssldtlsprofile extends base_resource {

	private String helloverifyrequest;
	private Long maxpacketsize;
	private Long maxrecordsize;
	private Long maxretrytime;
	private String name;
	private String pmtudiscovery;
	private String terminatesession;

	public String get_helloverifyrequest() {
		return helloverifyrequest;
	}

	public Long get_maxpacketsize() {
		return maxpacketsize;
	}

	public Long get_maxrecordsize() {
		return maxrecordsize;
	}

	public Long get_maxretrytime() {
		return maxretrytime;
	}

	public String get_name() {
		return name;
	}

	public String get_pmtudiscovery() {
		return pmtudiscovery;
	}

	public String get_terminatesession() {
		return terminatesession;
	}

	public static ssldtlsprofile[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "ssldtlsprofile", ssldtlsprofile.class);
	}
}
