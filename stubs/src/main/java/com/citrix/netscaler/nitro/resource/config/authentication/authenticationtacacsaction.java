// Stand-in for com.citrix.netscaler.nitro.resource.config.authentication.authenticationtacacsaction of the NetScaler NITRO Java SDK, not served by any registry: the "authenticationtacacsaction"
// resource, read from the appliance with GET /nitro/v1/config/authenticationtacacsaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationtacacsaction extends base_resource {

	private String accounting;
	private String authorization;
	private Long authtimeout;
	private String defaultauthenticationgroup;
	private String name;
	private String serverip;
	private Integer serverport;

	public String get_accounting() {
		return accounting;
	}

	public String get_authorization() {
		return authorization;
	}

	public Long get_authtimeout() {
		return authtimeout;
	}

	public String get_defaultauthenticationgroup() {
		return defaultauthenticationgroup;
	}

	public String get_name() {
		return name;
	}

	public String get_serverip() {
		return serverip;
	}

	public Integer get_serverport() {
		return serverport;
	}

	public static authenticationtacacsaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "authenticationtacacsaction", authenticationtacacsaction.class);
	}
}
