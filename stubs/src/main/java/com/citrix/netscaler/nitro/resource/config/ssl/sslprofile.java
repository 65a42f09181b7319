// Stand-in for com.citrix.netscaler.nitro.resource.config.ssl.sslprofile of the NetScaler NITRO Java SDK, not served by any registry: the "sslprofile"
// resource, read from the appliance with GET /nitro/v1/config/sslprofile and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ssl;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * The SDK class also has set_ methods and calls that change the profile on the appliance; this
 * stub has only getters, so nothing here can alter a profile.
 */
public class sslprofile extends base_resource {

	private String cipherredirect;
	private String cipherurl;
	private Integer cleartextport;
	private String clientauth;
	private String clientcert;
	private String denysslreneg;
	private String dh;
	private Long dhcount;
	private String dhfile;
	private String dropreqwithnohostheader;
	private Long encrypttriggerpktcount;
	private String ersa;
	private Long ersacount;
	private String insertionencoding;
	private String name;
	private String nonfipsciphers;
	private String pushenctrigger;
	private Long pushenctriggertimeout;
	private Long pushflag;
	private String quantumsize;
	private String redirectportrewrite;
	private String sendclosenotify;
	private String sessreuse;
	private Long sesstimeout;
	private String snienable;
	private String ssl3;
	private String sslprofiletype;
	private String sslredirect;
	private Long ssltriggertimeout;
	private String strictcachecks;
	private String tls1;
	private String tls11;
	private String tls12;

	public String get_cipherredirect() {
		return cipherredirect;
	}

	public String get_cipherurl() {
		return cipherurl;
	}

	public Integer get_cleartextport() {
		return cleartextport;
	}

	public String get_clientauth() {
		return clientauth;
	}

	public String get_clientcert() {
		return clientcert;
	}

	public String get_denysslreneg() {
		return denysslreneg;
	}

	public String get_dh() {
		return dh;
	}

	public Long get_dhcount() {
		return dhcount;
	}

	public String get_dhfile() {
		return dhfile;
	}

	public String get_dropreqwithnohostheader() {
		return dropreqwithnohostheader;
	}

	public Long get_encrypttriggerpktcount() {
		return encrypttriggerpktcount;
	}

	public String get_ersa() {
		return ersa;
	}

	public Long get_ersacount() {
		return ersacount;
	}

	public String get_insertionencoding() {
		return insertionencoding;
	}

	public String get_name() {
		return name;
	}

	public String get_nonfipsciphers() {
		return nonfipsciphers;
	}

	public String get_pushenctrigger() {
		return pushenctrigger;
	}

	public Long get_pushenctriggertimeout() {
		return pushenctriggertimeout;
	}

	public Long get_pushflag() {
		return pushflag;
	}

	public String get_quantumsize() {
		return quantumsize;
	}

	public String get_redirectportrewrite() {
		return redirectportrewrite;
	}

	public String get_sendclosenotify() {
		return sendclosenotify;
	}

	public String get_sessreuse() {
		return sessreuse;
	}

	public Long get_sesstimeout() {
		return sesstimeout;
	}

	public String get_snienable() {
		return snienable;
	}

	public String get_ssl3() {
		return ssl3;
	}

	public String get_sslprofiletype() {
		return sslprofiletype;
	}

	public String get_sslredirect() {
		return sslredirect;
	}

	public Long get_ssltriggertimeout() {
		return ssltriggertimeout;
	}

	public String get_strictcachecks() {
		return strictcachecks;
	}

	public String get_tls1() {
		return tls1;
	}

	public String get_tls11() {
		return tls11;
	}

	public String get_tls12() {
		return tls12;
	}

	/**
	 * Only the form that lists every profile is here; the SDK class also has get(service, String)
	 * to fetch one profile by name.
	 */
	public static sslprofile[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "sslprofile", sslprofile.class);
	}
}
