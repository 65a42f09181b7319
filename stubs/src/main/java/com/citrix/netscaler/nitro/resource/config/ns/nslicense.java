// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nslicense of the NetScaler NITRO Java SDK, not served by any registry: the "nslicense"
// resource, read from the appliance with GET /nitro/v1/config/nslicense and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds the appliance's licensed-feature flags and user counts as read-only values fetched by a
 * single get; the NITRO SDK class also has a get(service, options) overload, which this stub
 * leaves out, so callers cannot pass request options here.
 */
public class nslicense extends base_resource {

	private Boolean aaa;
	private Boolean appflow;
	private Boolean appflowica;
	private Boolean appfw;
	private Boolean appqoe;
	private Boolean bgp;
	private Boolean cf;
	private Boolean ch;
	private Boolean cloudbridge;
	private Boolean cluster;
	private Boolean cmp;
	private Boolean contentaccelerator;
	private Boolean cr;
	private Boolean cs;
	private Boolean delta;
	private Long f_ica_users;
	private Long f_sslvpn_users;
	private Boolean feo;
	private Boolean gslb;
	private Boolean gslbp;
	private Boolean hdosp;
	private Boolean ic;
	private Boolean ipv6pt;
	private Boolean isenterpriselic;
	private Boolean isis;
	private Boolean isplatinumlic;
	private Boolean isstandardlic;
	private Boolean lb;
	private Long modelid;
	private Boolean nsxn;
	private Boolean ospf;
	private Boolean pq;
	private Boolean push;
	private Boolean responder;
	private Boolean rewrite;
	private Boolean rip;
	private Boolean rise;
	private Boolean routing;
	private Boolean sc;
	private Boolean sp;
	private Boolean sslvpn;
	private Boolean vpath;
	private Boolean wl;

	public Boolean get_aaa() {
		return aaa;
	}

	public Boolean get_appflow() {
		return appflow;
	}

	public Boolean get_appflowica() {
		return appflowica;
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

	public Boolean get_cluster() {
		return cluster;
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

	public Boolean get_delta() {
		return delta;
	}

	public Long get_f_ica_users() {
		return f_ica_users;
	}

	public Long get_f_sslvpn_users() {
		return f_sslvpn_users;
	}

	public Boolean get_feo() {
		return feo;
	}

	public Boolean get_gslb() {
		return gslb;
	}

	public Boolean get_gslbp() {
		return gslbp;
	}

	public Boolean get_hdosp() {
		return hdosp;
	}

	public Boolean get_ic() {
		return ic;
	}

	public Boolean get_ipv6pt() {
		return ipv6pt;
	}

	public Boolean get_isenterpriselic() {
		return isenterpriselic;
	}

	public Boolean get_isis() {
		return isis;
	}

	public Boolean get_isplatinumlic() {
		return isplatinumlic;
	}

	public Boolean get_isstandardlic() {
		return isstandardlic;
	}

	public Boolean get_lb() {
		return lb;
	}

	public Long get_modelid() {
		return modelid;
	}

	public Boolean get_nsxn() {
		return nsxn;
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

	public Boolean get_routing() {
		return routing;
	}

	public Boolean get_sc() {
		return sc;
	}

	public Boolean get_sp() {
		return sp;
	}

	public Boolean get_sslvpn() {
		return sslvpn;
	}

	public Boolean get_vpath() {
		return vpath;
	}

	public Boolean get_wl() {
		return wl;
	}

	public static nslicense get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nslicense", nslicense.class);
	}
}
