// Stand-in for com.citrix.netscaler.nitro.resource.stat.protocol.protocolicmp_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "protocolicmp" statistics, read with GET /nitro/v1/stat/protocolicmp and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.protocol;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class protocolicmp_stats extends base_resource {

	private Long icmprxpktsrate;
	private Long icmptotrxbytes;
	private Long icmptottxbytes;
	private Long icmptotrxpkts;
	private Long icmptottxpkts;
	private Long icmptotrxecho;
	private Long icmptottxechoreply;
	private Long icmptotpktsdropped;
	private Long icmptotneedfragrx;
	private Long icmptotportunreachable;
	private Long icmptxpktsrate;
	private Long icmprxbytesrate;
	private Long icmptxbytesrate;
	private Long icmprxechorate;
	private Long icmptxechoreplyrate;

	public Long get_icmprxpktsrate() {
		return icmprxpktsrate;
	}

	public Long get_icmptotrxbytes() {
		return icmptotrxbytes;
	}

	public Long get_icmptottxbytes() {
		return icmptottxbytes;
	}

	public Long get_icmptotrxpkts() {
		return icmptotrxpkts;
	}

	public Long get_icmptottxpkts() {
		return icmptottxpkts;
	}

	public Long get_icmptotrxecho() {
		return icmptotrxecho;
	}

	public Long get_icmptottxechoreply() {
		return icmptottxechoreply;
	}

	public Long get_icmptotpktsdropped() {
		return icmptotpktsdropped;
	}

	public Long get_icmptotneedfragrx() {
		return icmptotneedfragrx;
	}

	public Long get_icmptotportunreachable() {
		return icmptotportunreachable;
	}

	public Long get_icmptxpktsrate() {
		return icmptxpktsrate;
	}

	public Long get_icmprxbytesrate() {
		return icmprxbytesrate;
	}

	public Long get_icmptxbytesrate() {
		return icmptxbytesrate;
	}

	public Long get_icmprxechorate() {
		return icmprxechorate;
	}

	public Long get_icmptxechoreplyrate() {
		return icmptxechoreplyrate;
	}

	public static protocolicmp_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "protocolicmp", protocolicmp_stats.class);
	}
}
