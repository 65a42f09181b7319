// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsmode of the NetScaler NITRO Java SDK, not served by any registry: the "nsmode"
// resource, read from the appliance with GET /nitro/v1/config/nsmode and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class nsmode extends base_resource {

	private Boolean bridgebpdus;
	private Boolean cka;
	private Boolean dradv;
	private Boolean dradv6;
	private Boolean edge;
	private Boolean fr;
	private Boolean iradv;
	private Boolean l2;
	private Boolean l3;
	private Boolean mbf;
	private Boolean pmtud;
	private Boolean rise_apbr;
	private Boolean rise_rhi;
	private Boolean sradv;
	private Boolean sradv6;
	private Boolean tcpb;
	private Boolean usip;
	private Boolean usnip;

	public Boolean get_bridgebpdus() {
		return bridgebpdus;
	}

	public Boolean get_cka() {
		return cka;
	}

	public Boolean get_dradv() {
		return dradv;
	}

	public Boolean get_dradv6() {
		return dradv6;
	}

	public Boolean get_edge() {
		return edge;
	}

	public Boolean get_fr() {
		return fr;
	}

	public Boolean get_iradv() {
		return iradv;
	}

	public Boolean get_l2() {
		return l2;
	}

	public Boolean get_l3() {
		return l3;
	}

	public Boolean get_mbf() {
		return mbf;
	}

	public Boolean get_pmtud() {
		return pmtud;
	}

	public Boolean get_rise_apbr() {
		return rise_apbr;
	}

	public Boolean get_rise_rhi() {
		return rise_rhi;
	}

	public Boolean get_sradv() {
		return sradv;
	}

	public Boolean get_sradv6() {
		return sradv6;
	}

	public Boolean get_tcpb() {
		return tcpb;
	}

	public Boolean get_usip() {
		return usip;
	}

	public Boolean get_usnip() {
		return usnip;
	}

	public static nsmode get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsmode", nsmode.class);
	}
}
