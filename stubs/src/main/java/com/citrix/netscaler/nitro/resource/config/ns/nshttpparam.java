// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nshttpparam of the NetScaler NITRO Java SDK, not served by any registry: the "nshttpparam"
// resource, read from the appliance with GET /nitro/v1/config/nshttpparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nshttpparam extends base_resource {

	private String conmultiplex;
	private String dropinvalreqs;
	private String insnssrvrhdr;
	private String logerrresp;
	private String markconnreqinval;
	private String markhttp09inval;
	private Long maxreusepool;
	private String nssrvrhdr;

	public String get_conmultiplex() {
		return conmultiplex;
	}

	public String get_dropinvalreqs() {
		return dropinvalreqs;
	}

	public String get_insnssrvrhdr() {
		return insnssrvrhdr;
	}

	public String get_logerrresp() {
		return logerrresp;
	}

	public String get_markconnreqinval() {
		return markconnreqinval;
	}

	public String get_markhttp09inval() {
		return markhttp09inval;
	}

	public Long get_maxreusepool() {
		return maxreusepool;
	}

	public String get_nssrvrhdr() {
		return nssrvrhdr;
	}

	public static nshttpparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nshttpparam", nshttpparam.class);
	}
}
