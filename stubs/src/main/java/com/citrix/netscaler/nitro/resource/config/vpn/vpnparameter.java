// Stand-in for com.citrix.netscaler.nitro.resource.config.vpn.vpnparameter of the NetScaler NITRO Java SDK, not served by any registry: the "vpnparameter"
// resource, read from the appliance with GET /nitro/v1/config/vpnparameter and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.vpn;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class vpnparameter extends base_resource {

	private Long apptokentimeout;
	private String clientchoices;
	private String clientcleanupprompt;
	private String[] clientconfiguration;
	private Long clientidletimeoutwarning;
	private String clientlessmodeurlencoding;
	private String clientlesspersistentcookie;
	private String clientlessvpnmode;
	private String emailhome;
	private String kcdaccount;
	private String locallanaccess;
	private String loginscript;
	private String logoutscript;
	private Long mdxtokentimeout;
	private Long sesstimeout;
	private String splittunnel;
	private String sso;
	private String ssocredential;
	private String uitheme;
	private String windowsautologon;
	private String windowsclienttype;

	public Long get_apptokentimeout() {
		return apptokentimeout;
	}

	public String get_clientchoices() {
		return clientchoices;
	}

	public String get_clientcleanupprompt() {
		return clientcleanupprompt;
	}

	public String[] get_clientconfiguration() {
		return clientconfiguration;
	}

	public Long get_clientidletimeoutwarning() {
		return clientidletimeoutwarning;
	}

	public String get_clientlessmodeurlencoding() {
		return clientlessmodeurlencoding;
	}

	public String get_clientlesspersistentcookie() {
		return clientlesspersistentcookie;
	}

	public String get_clientlessvpnmode() {
		return clientlessvpnmode;
	}

	public String get_emailhome() {
		return emailhome;
	}

	public String get_kcdaccount() {
		return kcdaccount;
	}

	public String get_locallanaccess() {
		return locallanaccess;
	}

	public String get_loginscript() {
		return loginscript;
	}

	public String get_logoutscript() {
		return logoutscript;
	}

	public Long get_mdxtokentimeout() {
		return mdxtokentimeout;
	}

	public Long get_sesstimeout() {
		return sesstimeout;
	}

	public String get_splittunnel() {
		return splittunnel;
	}

	public String get_sso() {
		return sso;
	}

	public String get_ssocredential() {
		return ssocredential;
	}

	public String get_uitheme() {
		return uitheme;
	}

	public String get_windowsautologon() {
		return windowsautologon;
	}

	public String get_windowsclienttype() {
		return windowsclienttype;
	}

	public static vpnparameter get(nitro_service service) throws Exception {
		return get_resource(service, "config", "vpnparameter", vpnparameter.class);
	}
}
