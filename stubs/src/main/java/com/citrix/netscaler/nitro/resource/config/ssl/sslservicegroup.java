// Stand-in for com.citrix.netscaler.nitro.resource.config.ssl.sslservicegroup of the NetScaler NITRO Java SDK, not served by any registry: the "sslservicegroup"
// resource, read from the appliance with GET /nitro/v1/config/sslservicegroup and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ssl;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Unlike the SDK class, which also has set_ methods and an update call, this stub only reads
 * fields.
 */
public class sslservicegroup extends base_resource {

	private Boolean ca;
	private String cipherredirect;
	private String cipherurl;
	private String clientauth;
	private String clientcert;
	private String commonname;
	private String crlcheck;
	private String dh;
	private Long dhcount;
	private String dhfile;
	private String ersa;
	private Long ersacount;
	private String nonfipsciphers;
	private String ocspcheck;
	private String sendclosenotify;
	private String serverauth;
	private String servicegroupname;
	private String servicename;
	private String sessreuse;
	private Long sesstimeout;
	private Boolean snicert;
	private String ssl2;
	private String ssl3;
	private String sslprofile;
	private String sslredirect;
	private String sslv2redirect;
	private String sslv2url;
	private String tls1;

	public Boolean get_ca() {
		return ca;
	}

	public String get_cipherredirect() {
		return cipherredirect;
	}

	public String get_cipherurl() {
		return cipherurl;
	}

	public String get_clientauth() {
		return clientauth;
	}

	public String get_clientcert() {
		return clientcert;
	}

	public String get_commonname() {
		return commonname;
	}

	public String get_crlcheck() {
		return crlcheck;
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

	public String get_ersa() {
		return ersa;
	}

	public Long get_ersacount() {
		return ersacount;
	}

	public String get_nonfipsciphers() {
		return nonfipsciphers;
	}

	public String get_ocspcheck() {
		return ocspcheck;
	}

	public String get_sendclosenotify() {
		return sendclosenotify;
	}

	public String get_serverauth() {
		return serverauth;
	}

	public String get_servicegroupname() {
		return servicegroupname;
	}

	public String get_servicename() {
		return servicename;
	}

	public String get_sessreuse() {
		return sessreuse;
	}

	public Long get_sesstimeout() {
		return sesstimeout;
	}

	public Boolean get_snicert() {
		return snicert;
	}

	public String get_ssl2() {
		return ssl2;
	}

	public String get_ssl3() {
		return ssl3;
	}

	public String get_sslprofile() {
		return sslprofile;
	}

	public String get_sslredirect() {
		return sslredirect;
	}

	public String get_sslv2redirect() {
		return sslv2redirect;
	}

	public String get_sslv2url() {
		return sslv2url;
	}

	public String get_tls1() {
		return tls1;
	}

	/**
	 * The SDK class also has get(service, String) to fetch the entry for one service group name;
	 * this stub only lists all entries.
	 */
	public static sslservicegroup[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "sslservicegroup", sslservicegroup.class);
	}
}
