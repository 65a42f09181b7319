// Stand-in for com.citrix.netscaler.nitro.resource.config.authentication.authenticationradiusaction of the NetScaler NITRO Java SDK, not served by any registry: the "authenticationradiusaction"
// resource, read from the appliance with GET /nitro/v1/config/authenticationradiusaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationradiusaction extends base_resource {

	private String accounting;
	private Long authtimeout;
	private String callingstationid;
	private String defaultauthenticationgroup;
	private Long ipattributetype;
	private Long ipvendorid;
	private String name;
	private String passencoding;
	private Long pwdattributetype;
	private Long pwdvendorid;
	private Long radattributetype;
	private String radgroupseparator;
	private String radgroupsprefix;
	private String radnasid;
	private String radnasip;
	private Long radvendorid;
	private String serverip;
	private String servername;
	private Integer serverport;

	public String get_accounting() {
		return accounting;
	}

	public Long get_authtimeout() {
		return authtimeout;
	}

	public String get_callingstationid() {
		return callingstationid;
	}

	public String get_defaultauthenticationgroup() {
		return defaultauthenticationgroup;
	}

	public Long get_ipattributetype() {
		return ipattributetype;
	}

	public Long get_ipvendorid() {
		return ipvendorid;
	}

	public String get_name() {
		return name;
	}

	public String get_passencoding() {
		return passencoding;
	}

	public Long get_pwdattributetype() {
		return pwdattributetype;
	}

	public Long get_pwdvendorid() {
		return pwdvendorid;
	}

	public Long get_radattributetype() {
		return radattributetype;
	}

	public String get_radgroupseparator() {
		return radgroupseparator;
	}

	public String get_radgroupsprefix() {
		return radgroupsprefix;
	}

	public String get_radnasid() {
		return radnasid;
	}

	public String get_radnasip() {
		return radnasip;
	}

	public Long get_radvendorid() {
		return radvendorid;
	}

	public String get_serverip() {
		return serverip;
	}

	public String get_servername() {
		return servername;
	}

	public Integer get_serverport() {
		return serverport;
	}

	public static authenticationradiusaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "authenticationradiusaction", authenticationradiusaction.class);
	}
}
