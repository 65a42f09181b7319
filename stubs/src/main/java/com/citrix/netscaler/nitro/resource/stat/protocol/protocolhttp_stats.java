// Stand-in for com.citrix.netscaler.nitro.resource.stat.protocol.protocolhttp_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "protocolhttp" statistics, read with GET /nitro/v1/stat/protocolhttp and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.protocol;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class protocolhttp_stats extends base_resource {

	private Long httptotrequests;
	private Long httptotgets;
	private Long httptotposts;
	private Long httptotothers;
	private Long httptot11requests;
	private Long httptot10requests;
	private Long httptotchunkedrequests;
	private Long httperrincompleterequests;
	private Long httptotrxrequestbytes;
	private Long httptottxrequestbytes;
	private Long httptotresponses;
	private Long httptot11responses;
	private Long httptot10responses;
	private Long httptotchunkedresponses;
	private Long httperrincompleteheaders;
	private Long httperrincompleteresponses;
	private Long httperrserverbusy;
	private Long httptotrxresponsebytes;
	private Long httptottxresponsebytes;
	private Long httperrlargecontent;
	private Long httperrlargectlen;
	private Long httperrlargechunk;
	private Long httperrnoreusemultipart;
	private Long httprequestsrate;
	private Long httpresponsesrate;
	private Long httprxrequestbytesrate;

	public Long get_httptotrequests() {
		return httptotrequests;
	}

	public Long get_httptotgets() {
		return httptotgets;
	}

	public Long get_httptotposts() {
		return httptotposts;
	}

	public Long get_httptotothers() {
		return httptotothers;
	}

	public Long get_httptot11requests() {
		return httptot11requests;
	}

	public Long get_httptot10requests() {
		return httptot10requests;
	}

	public Long get_httptotchunkedrequests() {
		return httptotchunkedrequests;
	}

	public Long get_httperrincompleterequests() {
		return httperrincompleterequests;
	}

	public Long get_httptotrxrequestbytes() {
		return httptotrxrequestbytes;
	}

	public Long get_httptottxrequestbytes() {
		return httptottxrequestbytes;
	}

	public Long get_httptotresponses() {
		return httptotresponses;
	}

	public Long get_httptot11responses() {
		return httptot11responses;
	}

	public Long get_httptot10responses() {
		return httptot10responses;
	}

	public Long get_httptotchunkedresponses() {
		return httptotchunkedresponses;
	}

	public Long get_httperrincompleteheaders() {
		return httperrincompleteheaders;
	}

	public Long get_httperrincompleteresponses() {
		return httperrincompleteresponses;
	}

	public Long get_httperrserverbusy() {
		return httperrserverbusy;
	}

	public Long get_httptotrxresponsebytes() {
		return httptotrxresponsebytes;
	}

	public Long get_httptottxresponsebytes() {
		return httptottxresponsebytes;
	}

	public Long get_httperrlargecontent() {
		return httperrlargecontent;
	}

	public Long get_httperrlargectlen() {
		return httperrlargectlen;
	}

	public Long get_httperrlargechunk() {
		return httperrlargechunk;
	}

	public Long get_httperrnoreusemultipart() {
		return httperrnoreusemultipart;
	}

	public Long get_httprequestsrate() {
		return httprequestsrate;
	}

	public Long get_httpresponsesrate() {
		return httpresponsesrate;
	}

	public Long get_httprxrequestbytesrate() {
		return httprxrequestbytesrate;
	}

	public static protocolhttp_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "protocolhttp", protocolhttp_stats.class);
	}
}
