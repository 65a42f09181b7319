// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nshardware of the NetScaler NITRO Java SDK, not served by any registry: the "nshardware"
// resource, read from the appliance with GET /nitro/v1/config/nshardware and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nshardware extends base_resource {

	private Integer cpufrequncy;
	private String encodedserialno;
	private String host;
	private String hwdescription;
	private Integer manufactureday;
	private Integer manufacturemonth;
	private Integer manufactureyear;
	private String serialno;
	private Long sysid;

	public Integer get_cpufrequncy() {
		return cpufrequncy;
	}

	public String get_encodedserialno() {
		return encodedserialno;
	}

	public String get_host() {
		return host;
	}

	public String get_hwdescription() {
		return hwdescription;
	}

	public Integer get_manufactureday() {
		return manufactureday;
	}

	public Integer get_manufacturemonth() {
		return manufacturemonth;
	}

	public Integer get_manufactureyear() {
		return manufactureyear;
	}

	public String get_serialno() {
		return serialno;
	}

	public Long get_sysid() {
		return sysid;
	}

	public static nshardware get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nshardware", nshardware.class);
	}
}
