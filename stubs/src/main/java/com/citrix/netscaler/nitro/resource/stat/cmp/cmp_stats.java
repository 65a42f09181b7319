// Stand-in for com.citrix.netscaler.nitro.resource.stat.cmp.cmp_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "cmp" statistics, read with GET /nitro/v1/stat/cmp and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.cmp;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class cmp_stats extends base_resource {

	private Long comptotalrequests;
	private Long comptotalrxbytes;
	private Long comptotaltxbytes;
	private Long comptotalrxpackets;
	private Long comptotaltxpackets;
	private Double delcmpratio;
	private Double decomptcpratio;
	private Double comptcpratio;
	private Long comptcptotalrxbytes;
	private Long comptcptotaltxbytes;
	private Long comptcptotalrxpackets;
	private Long comptcptotaltxpackets;
	private Long comptcptotalquantum;
	private Long comptcptotalpush;
	private Long comptcptotaleoi;
	private Long comptcptotaltimer;
	private Long decomptcprxbytes;
	private Long decomptcptxbytes;
	private Long decomptcprxpackets;
	private Long decomptcptxpackets;
	private Long decomptcperrdata;
	private Long decomptcperrlessdata;
	private Long decomptcperrmoredata;
	private Long decomptcperrmemory;
	private Long decomptcperrunknown;

	public Long get_comptotalrequests() {
		return comptotalrequests;
	}

	public Long get_comptotalrxbytes() {
		return comptotalrxbytes;
	}

	public Long get_comptotaltxbytes() {
		return comptotaltxbytes;
	}

	public Long get_comptotalrxpackets() {
		return comptotalrxpackets;
	}

	public Long get_comptotaltxpackets() {
		return comptotaltxpackets;
	}

	public Double get_delcmpratio() {
		return delcmpratio;
	}

	public Double get_decomptcpratio() {
		return decomptcpratio;
	}

	public Double get_comptcpratio() {
		return comptcpratio;
	}

	public Long get_comptcptotalrxbytes() {
		return comptcptotalrxbytes;
	}

	public Long get_comptcptotaltxbytes() {
		return comptcptotaltxbytes;
	}

	public Long get_comptcptotalrxpackets() {
		return comptcptotalrxpackets;
	}

	public Long get_comptcptotaltxpackets() {
		return comptcptotaltxpackets;
	}

	public Long get_comptcptotalquantum() {
		return comptcptotalquantum;
	}

	public Long get_comptcptotalpush() {
		return comptcptotalpush;
	}

	public Long get_comptcptotaleoi() {
		return comptcptotaleoi;
	}

	public Long get_comptcptotaltimer() {
		return comptcptotaltimer;
	}

	public Long get_decomptcprxbytes() {
		return decomptcprxbytes;
	}

	public Long get_decomptcptxbytes() {
		return decomptcptxbytes;
	}

	public Long get_decomptcprxpackets() {
		return decomptcprxpackets;
	}

	public Long get_decomptcptxpackets() {
		return decomptcptxpackets;
	}

	public Long get_decomptcperrdata() {
		return decomptcperrdata;
	}

	public Long get_decomptcperrlessdata() {
		return decomptcperrlessdata;
	}

	public Long get_decomptcperrmoredata() {
		return decomptcperrmoredata;
	}

	public Long get_decomptcperrmemory() {
		return decomptcperrmemory;
	}

	public Long get_decomptcperrunknown() {
		return decomptcperrunknown;
	}

	public static cmp_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "cmp", cmp_stats.class);
	}
}
