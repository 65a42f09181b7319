// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nshttpprofile of the NetScaler NITRO Java SDK, not served by any registry: the "nshttpprofile"
// resource, read from the appliance with GET /nitro/v1/config/nshttpprofile and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds each HTTP profile as read-only values with one list-all get; unlike the NITRO SDK class,
 * it has no setters, no get by name or options, and no add, update, unset or delete calls, so
 * nothing here can change a profile on the appliance.
 */
public class nshttpprofile extends base_resource {

	private String adpttimeout;
	private String clientiphdrexpr;
	private String cmponpush;
	private String conmultiplex;
	private String dropextracrlf;
	private String dropextradata;
	private String dropinvalreqs;
	private Long incomphdrdelay;
	private String markconnreqinval;
	private String markhttp09inval;
	private Long maxheaderlen;
	private Long maxreq;
	private Long maxreusepool;
	private String name;
	private String persistentetag;
	private Long reqtimeout;
	private String reqtimeoutaction;
	private Long reusepooltimeout;
	private String rtsptunnel;
	private String spdy;
	private String weblog;
	private String websocket;

	public String get_adpttimeout() {
		return adpttimeout;
	}

	public String get_clientiphdrexpr() {
		return clientiphdrexpr;
	}

	public String get_cmponpush() {
		return cmponpush;
	}

	public String get_conmultiplex() {
		return conmultiplex;
	}

	public String get_dropextracrlf() {
		return dropextracrlf;
	}

	public String get_dropextradata() {
		return dropextradata;
	}

	public String get_dropinvalreqs() {
		return dropinvalreqs;
	}

	public Long get_incomphdrdelay() {
		return incomphdrdelay;
	}

	public String get_markconnreqinval() {
		return markconnreqinval;
	}

	public String get_markhttp09inval() {
		return markhttp09inval;
	}

	public Long get_maxheaderlen() {
		return maxheaderlen;
	}

	public Long get_maxreq() {
		return maxreq;
	}

	public Long get_maxreusepool() {
		return maxreusepool;
	}

	public String get_name() {
		return name;
	}

	public String get_persistentetag() {
		return persistentetag;
	}

	public Long get_reqtimeout() {
		return reqtimeout;
	}

	public String get_reqtimeoutaction() {
		return reqtimeoutaction;
	}

	public Long get_reusepooltimeout() {
		return reusepooltimeout;
	}

	public String get_rtsptunnel() {
		return rtsptunnel;
	}

	public String get_spdy() {
		return spdy;
	}

	public String get_weblog() {
		return weblog;
	}

	public String get_websocket() {
		return websocket;
	}

	public static nshttpprofile[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nshttpprofile", nshttpprofile.class);
	}
}
