// Stand-in for com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey of the NetScaler NITRO Java SDK, not served by any registry: the "sslcertkey"
// resource, read from the appliance with GET /nitro/v1/config/sslcertkey and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ssl;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class sslcertkey extends base_resource {

	private String cert;
	private String certkey;
	private String clientcertnotafter;
	private String clientcertnotbefore;
	private Integer daystoexpiration;
	private String expirymonitor;
	private String issuer;
	private String key;
	private String linkcertkeyname;
	private Integer publickeysize;
	private String status;
	private String subject;

	public String get_cert() {
		return cert;
	}

	public String get_certkey() {
		return certkey;
	}

	public String get_clientcertnotafter() {
		return clientcertnotafter;
	}

	public String get_clientcertnotbefore() {
		return clientcertnotbefore;
	}

	public Integer get_daystoexpiration() {
		return daystoexpiration;
	}

	public String get_expirymonitor() {
		return expirymonitor;
	}

	public String get_issuer() {
		return issuer;
	}

	public String get_key() {
		return key;
	}

	public String get_linkcertkeyname() {
		return linkcertkeyname;
	}

	public Integer get_publickeysize() {
		return publickeysize;
	}

	public String get_status() {
		return status;
	}

	public String get_subject() {
		return subject;
	}

	public static sslcertkey[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "sslcertkey", sslcertkey.class);
	}
}
