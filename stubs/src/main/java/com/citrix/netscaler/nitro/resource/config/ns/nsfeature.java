// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsfeature of the NetScaler NITRO Java SDK, not served by any registry: the "nsfeature"
// resource, read from the appliance with GET /nitro/v1/config/nsfeature and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * This stub only reads which features are on. The SDK class also has static enable and disable
 * calls that take feature names, and this stub lacks them.
 */
public class nsfeature extends base_resource {

	private Boolean aaa;
	private Boolean appflow;
	private Boolean appfw;
	private Boolean appqoe;
	private Boolean bgp;
	private Boolean cf;
	private Boolean ch;
	private Boolean cloudbridge;
	private Boolean cmp;
	private Boolean contentaccelerator;
	private Boolean cr;
	private Boolean cs;
	private Boolean feo;
	private Boolean gslb;
	private Boolean hdosp;
	private Boolean htmlinjection;
	private Boolean ic;
	private Boolean ipv6pt;
	private Boolean isis;
	private Boolean lb;
	private Boolean ospf;
	private Boolean pq;
	private Boolean push;
	private Boolean responder;
	private Boolean rewrite;
	private Boolean rip;
	private Boolean rise;
	private Boolean sc;
	private Boolean sp;
	private Boolean ssl;
	private Boolean vpath;
	private Boolean wl;

	public Boolean get_aaa() {
		return aaa;
	}

	public Boolean get_appflow() {
		return appflow;
	}

	public Boolean get_appfw() {
		return appfw;
	}

	public Boolean get_appqoe() {
		return appqoe;
	}

	public Boolean get_bgp() {
		return bgp;
	}

	public Boolean get_cf() {
		return cf;
	}

	public Boolean get_ch() {
		return ch;
	}

	public Boolean get_cloudbridge() {
		return cloudbridge;
	}

	public Boolean get_cmp() {
		return cmp;
	}

	public Boolean get_contentaccelerator() {
		return contentaccelerator;
	}

	public Boolean get_cr() {
		return cr;
	}

	public Boolean get_cs() {
		return cs;
	}

	public Boolean get_feo() {
		return feo;
	}

	public Boolean get_gslb() {
		return gslb;
	}

	public Boolean get_hdosp() {
		return hdosp;
	}

	public Boolean get_htmlinjection() {
		return htmlinjection;
	}

	public Boolean get_ic() {
		return ic;
	}

	public Boolean get_ipv6pt() {
		return ipv6pt;
	}

	public Boolean get_isis() {
		return isis;
	}

	public Boolean get_lb() {
		return lb;
	}

	public Boolean get_ospf() {
		return ospf;
	}

	public Boolean get_pq() {
		return pq;
	}

	public Boolean get_push() {
		return push;
	}

	public Boolean get_responder() {
		return responder;
	}

	public Boolean get_rewrite() {
		return rewrite;
	}

	public Boolean get_rip() {
		return rip;
	}

	public Boolean get_rise() {
		return rise;
	}

	public Boolean get_sc() {
		return sc;
	}

	public Boolean get_sp() {
		return sp;
	}

	public Boolean get_ssl() {
		return ssl;
	}

	public Boolean get_vpath() {
		return vpath;
	}

	public Boolean get_wl() {
		return wl;
	}

	public static nsfeature get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsfeature", nsfeature.class);
	}
}
