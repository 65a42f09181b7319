// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nstcpprofile of the NetScaler NITRO Java SDK, not served by any registry: the "nstcpprofile"
// resource, read from the appliance with GET /nitro/v1/config/nstcpprofile and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds each TCP profile as read-only values with one list-all get; unlike the NITRO SDK class, it
 * has no setters, no get by name or options, and no add, update, unset or delete calls, so
 * profiles can be read but never created or changed on the appliance through this stub.
 */
public class nstcpprofile extends base_resource {

	private String ackaggregation;
	private String ackonpush;
	private Long buffersize;
	private Long delayedack;
	private String dsack;
	private String dynamicreceivebuffering;
	private String ecn;
	private String establishclientconn;
	private String flavor;
	private String frto;
	private Long initialcwnd;
	private String ka;
	private Long kaconnidletime;
	private Long kamaxprobes;
	private Long kaprobeinterval;
	private String kaprobeupdatelastactivity;
	private Long maxburst;
	private Long maxpktpermss;
	private Long minrto;
	private String mptcp;
	private String mptcpdropdataonpreestsf;
	private String mptcpfastopen;
	private Long mptcpsessiontimeout;
	private Long mss;
	private String nagle;
	private String name;
	private Long oooqsize;
	private Long pktperretx;
	private String rstmaxack;
	private String rstwindowattenuate;
	private String sack;
	private Long sendbuffsize;
	private Long slowstartincr;
	private String spoofsyndrop;
	private String syncookie;
	private String tcpsegoffload;
	private String timestamp;
	private String ws;
	private Long wsval;

	public String get_ackaggregation() {
		return ackaggregation;
	}

	public String get_ackonpush() {
		return ackonpush;
	}

	public Long get_buffersize() {
		return buffersize;
	}

	public Long get_delayedack() {
		return delayedack;
	}

	public String get_dsack() {
		return dsack;
	}

	public String get_dynamicreceivebuffering() {
		return dynamicreceivebuffering;
	}

	public String get_ecn() {
		return ecn;
	}

	public String get_establishclientconn() {
		return establishclientconn;
	}

	public String get_flavor() {
		return flavor;
	}

	public String get_frto() {
		return frto;
	}

	public Long get_initialcwnd() {
		return initialcwnd;
	}

	public String get_ka() {
		return ka;
	}

	public Long get_kaconnidletime() {
		return kaconnidletime;
	}

	public Long get_kamaxprobes() {
		return kamaxprobes;
	}

	public Long get_kaprobeinterval() {
		return kaprobeinterval;
	}

	public String get_kaprobeupdatelastactivity() {
		return kaprobeupdatelastactivity;
	}

	public Long get_maxburst() {
		return maxburst;
	}

	public Long get_maxpktpermss() {
		return maxpktpermss;
	}

	public Long get_minrto() {
		return minrto;
	}

	public String get_mptcp() {
		return mptcp;
	}

	public String get_mptcpdropdataonpreestsf() {
		return mptcpdropdataonpreestsf;
	}

	public String get_mptcpfastopen() {
		return mptcpfastopen;
	}

	public Long get_mptcpsessiontimeout() {
		return mptcpsessiontimeout;
	}

	public Long get_mss() {
		return mss;
	}

	public String get_nagle() {
		return nagle;
	}

	public String get_name() {
		return name;
	}

	public Long get_oooqsize() {
		return oooqsize;
	}

	public Long get_pktperretx() {
		return pktperretx;
	}

	public String get_rstmaxack() {
		return rstmaxack;
	}

	public String get_rstwindowattenuate() {
		return rstwindowattenuate;
	}

	public String get_sack() {
		return sack;
	}

	public Long get_sendbuffsize() {
		return sendbuffsize;
	}

	public Long get_slowstartincr() {
		return slowstartincr;
	}

	public String get_spoofsyndrop() {
		return spoofsyndrop;
	}

	public String get_syncookie() {
		return syncookie;
	}

	public String get_tcpsegoffload() {
		return tcpsegoffload;
	}

	public String get_timestamp() {
		return timestamp;
	}

	public String get_ws() {
		return ws;
	}

	public Long get_wsval() {
		return wsval;
	}

	public static nstcpprofile[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "nstcpprofile", nstcpprofile.class);
	}
}
