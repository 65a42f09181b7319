// Stand-in for com.citrix.insight.nitro.service.nitro_service of the NetScaler Insight Center NITRO Java
// SDK, not served by any registry: the same NITRO REST session as the appliance's (login POST
// /nitro/v1/config/login, NITRO_AUTH_TOKEN cookie, GET /nitro/v1/config/<type>), raising this SDK's
// nitro_exception.
package com.citrix.insight.nitro.service;

import com.citrix.insight.nitro.exception.nitro_exception;

public class nitro_service extends com.citrix.netscaler.nitro.service.nitro_service {

	public nitro_service(String ip, String protocol) {
		super(ip, protocol);
	}

	public void login(String username, String password, Integer timeout) throws Exception {
		login(username, password, timeout == null ? null : Long.valueOf(timeout.longValue()));
	}

	protected Exception newException(String message, int errorcode) {
		return new nitro_exception(message, errorcode);
	}
}
