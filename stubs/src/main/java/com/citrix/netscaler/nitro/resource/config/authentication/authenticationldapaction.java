// Stand-in for com.citrix.netscaler.nitro.resource.config.authentication.authenticationldapaction of the NetScaler NITRO Java SDK, not served by any registry: the "authenticationldapaction"
// resource, read from the appliance with GET /nitro/v1/config/authenticationldapaction and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationldapaction extends base_resource {

	private String authentication;
	private Long authtimeout;
	private String defaultauthenticationgroup;
	private String followreferrals;
	private String groupattrname;
	private String ldapbase;
	private String ldapbinddn;
	private String ldaphostname;
	private String ldaploginname;
	private Long maxldapreferrals;
	private String name;
	private String requireuser;
	private String searchfilter;
	private String sectype;
	private String serverip;
	private String servername;
	private Integer serverport;
	private String ssonameattribute;
	private String subattributename;
	private String svrtype;
	private String validateservercert;

	public String get_authentication() {
		return authentication;
	}

	public Long get_authtimeout() {
		return authtimeout;
	}

	public String get_defaultauthenticationgroup() {
		return defaultauthenticationgroup;
	}

	public String get_followreferrals() {
		return followreferrals;
	}

	public String get_groupattrname() {
		return groupattrname;
	}

	public String get_ldapbase() {
		return ldapbase;
	}

	public String get_ldapbinddn() {
		return ldapbinddn;
	}

	public String get_ldaphostname() {
		return ldaphostname;
	}

	public String get_ldaploginname() {
		return ldaploginname;
	}

	public Long get_maxldapreferrals() {
		return maxldapreferrals;
	}

	public String get_name() {
		return name;
	}

	public String get_requireuser() {
		return requireuser;
	}

	public String get_searchfilter() {
		return searchfilter;
	}

	public String get_sectype() {
		return sectype;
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

	public String get_ssonameattribute() {
		return ssonameattribute;
	}

	public String get_subattributename() {
		return subattributename;
	}

	public String get_svrtype() {
		return svrtype;
	}

	public String get_validateservercert() {
		return validateservercert;
	}

	public static authenticationldapaction[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "authenticationldapaction", authenticationldapaction.class);
	}
}
