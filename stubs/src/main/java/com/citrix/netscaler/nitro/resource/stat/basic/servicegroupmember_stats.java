// Stand-in for com.citrix.netscaler.nitro.resource.stat.basic.servicegroupmember_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the member statistics of a service group, which the appliance gives inside stat/servicegroup/<name>?statbindings=yes, filled by name from the members of a
// stat/servicegroup answer; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.basic;

import com.citrix.netscaler.nitro.resource.base.base_resource;

public class servicegroupmember_stats extends base_resource {

	private String primaryipaddress;
	private String state;
	private Integer primaryport;
	private Long requestbytesrate;
	private Long responsebytesrate;
	private Long totalrequests;
	private Long totalresponses;
	private Long requestsrate;
	private Long totalrequestbytes;
	private Long totalresponsebytes;
	private Long cursrvrconnections;
	private Long surgecount;

	public String get_primaryipaddress() {
		return primaryipaddress;
	}

	public String get_state() {
		return state;
	}

	public Integer get_primaryport() {
		return primaryport;
	}

	public Long get_requestbytesrate() {
		return requestbytesrate;
	}

	public Long get_responsebytesrate() {
		return responsebytesrate;
	}

	public Long get_totalrequests() {
		return totalrequests;
	}

	public Long get_totalresponses() {
		return totalresponses;
	}

	public Long get_requestsrate() {
		return requestsrate;
	}

	public Long get_totalrequestbytes() {
		return totalrequestbytes;
	}

	public Long get_totalresponsebytes() {
		return totalresponsebytes;
	}

	public Long get_cursrvrconnections() {
		return cursrvrconnections;
	}

	public Long get_surgecount() {
		return surgecount;
	}
}
