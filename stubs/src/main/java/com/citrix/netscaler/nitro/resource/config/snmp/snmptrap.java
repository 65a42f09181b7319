// Stand-in for com.citrix.netscaler.nitro.resource.config.snmp.snmptrap of the NetScaler NITRO Java SDK, not served by any registry: the "snmptrap"
// resource, read from the appliance with GET /nitro/v1/config/snmptrap and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.snmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class snmptrap extends base_resource {

	private String communityname;
	private Integer destport;
	private String severity;
	private String srcip;
	private Long td;
	private String trapclass;
	private String trapdestination;
	private String version;

	public String get_communityname() {
		return communityname;
	}

	public Integer get_destport() {
		return destport;
	}

	public String get_severity() {
		return severity;
	}

	public String get_srcip() {
		return srcip;
	}

	public Long get_td() {
		return td;
	}

	public String get_trapclass() {
		return trapclass;
	}

	public String get_trapdestination() {
		return trapdestination;
	}

	public String get_version() {
		return version;
	}

	public static snmptrap[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "snmptrap", snmptrap.class);
	}
}
