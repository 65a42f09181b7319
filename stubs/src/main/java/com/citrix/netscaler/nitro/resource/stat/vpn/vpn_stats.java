// Stand-in for com.citrix.netscaler.nitro.resource.stat.vpn.vpn_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "vpn" statistics, read with GET /nitro/v1/stat/vpn and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpn_stats extends base_resource {

	private Long dnsreqhit;
	private Long winsrequesthit;
	private Long cfghtmlserved;
	private Long cpsconnsuccess;
	private Long cpsconnfailure;
	private Long csrconnsuccess;
	private Long csrconnfailure;
	private Long iipdisabledmipused;
	private Long iipfailedmipused;
	private Long iipdisabledmipdisabled;
	private Long iipfailedmipdisabled;
	private Long staconnsuccess;
	private Long staconnfailure;
	private Long stamonsent;
	private Long stamonrcvd;
	private Long stamonsucc;
	private Long stamonfail;
	private Long starequestsent;
	private Long staresponserecvd;
	private Long socksmethreqrcvd;
	private Long socksmethreqsent;
	private Long socksmethresprcvd;
	private Long socksmethrespsent;
	private Long socksconnreqrcvd;
	private Long socksconnreqsent;
	private Long socksconnresprcvd;
	private Long socksconnrespsent;
	private Long socksservererror;
	private Long socksclienterror;
	private Long icalicensefailure;
	private Long totalcsconnsucc;
	private Long totalfsrequest;

	public Long get_dnsreqhit() {
		return dnsreqhit;
	}

	public Long get_winsrequesthit() {
		return winsrequesthit;
	}

	public Long get_cfghtmlserved() {
		return cfghtmlserved;
	}

	public Long get_cpsconnsuccess() {
		return cpsconnsuccess;
	}

	public Long get_cpsconnfailure() {
		return cpsconnfailure;
	}

	public Long get_csrconnsuccess() {
		return csrconnsuccess;
	}

	public Long get_csrconnfailure() {
		return csrconnfailure;
	}

	public Long get_iipdisabledmipused() {
		return iipdisabledmipused;
	}

	public Long get_iipfailedmipused() {
		return iipfailedmipused;
	}

	public Long get_iipdisabledmipdisabled() {
		return iipdisabledmipdisabled;
	}

	public Long get_iipfailedmipdisabled() {
		return iipfailedmipdisabled;
	}

	public Long get_staconnsuccess() {
		return staconnsuccess;
	}

	public Long get_staconnfailure() {
		return staconnfailure;
	}

	public Long get_stamonsent() {
		return stamonsent;
	}

	public Long get_stamonrcvd() {
		return stamonrcvd;
	}

	public Long get_stamonsucc() {
		return stamonsucc;
	}

	public Long get_stamonfail() {
		return stamonfail;
	}

	public Long get_starequestsent() {
		return starequestsent;
	}

	public Long get_staresponserecvd() {
		return staresponserecvd;
	}

	public Long get_socksmethreqrcvd() {
		return socksmethreqrcvd;
	}

	public Long get_socksmethreqsent() {
		return socksmethreqsent;
	}

	public Long get_socksmethresprcvd() {
		return socksmethresprcvd;
	}

	public Long get_socksmethrespsent() {
		return socksmethrespsent;
	}

	public Long get_socksconnreqrcvd() {
		return socksconnreqrcvd;
	}

	public Long get_socksconnreqsent() {
		return socksconnreqsent;
	}

	public Long get_socksconnresprcvd() {
		return socksconnresprcvd;
	}

	public Long get_socksconnrespsent() {
		return socksconnrespsent;
	}

	public Long get_socksservererror() {
		return socksservererror;
	}

	public Long get_socksclienterror() {
		return socksclienterror;
	}

	public Long get_icalicensefailure() {
		return icalicensefailure;
	}

	public Long get_totalcsconnsucc() {
		return totalcsconnsucc;
	}

	public Long get_totalfsrequest() {
		return totalfsrequest;
	}

	public static vpn_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "vpn", vpn_stats.class);
	}
}
