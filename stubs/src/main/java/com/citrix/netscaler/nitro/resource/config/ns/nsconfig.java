// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nsconfig of the NetScaler NITRO Java SDK, not served by any registry: the "nsconfig"
// resource, read from the appliance with GET /nitro/v1/config/nsconfig and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Getters only: the SDK class also has save and clear calls that act on the appliance; this stub
 * can only read the settings.
 */
public class nsconfig extends base_resource {

	private Long exclusivequotamaxclient;
	private Long exclusivequotaspillover;
	private Long grantquotamaxclient;
	private Long grantquotaspillover;
	private String[] ifnum;
	private String ipaddress;
	private String lastconfigchangedtime;
	private String lastconfigsavetime;
	private String netmask;
	private Long nsvlan;
	private String systemtype;
	private String tagged;
	private String timezone;

	public Long get_exclusivequotamaxclient() {
		return exclusivequotamaxclient;
	}

	public Long get_exclusivequotaspillover() {
		return exclusivequotaspillover;
	}

	public Long get_grantquotamaxclient() {
		return grantquotamaxclient;
	}

	public Long get_grantquotaspillover() {
		return grantquotaspillover;
	}

	public String[] get_ifnum() {
		return ifnum;
	}

	public String get_ipaddress() {
		return ipaddress;
	}

	public String get_lastconfigchangedtime() {
		return lastconfigchangedtime;
	}

	public String get_lastconfigsavetime() {
		return lastconfigsavetime;
	}

	public String get_netmask() {
		return netmask;
	}

	public Long get_nsvlan() {
		return nsvlan;
	}

	public String get_systemtype() {
		return systemtype;
	}

	public String get_tagged() {
		return tagged;
	}

	public String get_timezone() {
		return timezone;
	}

	public static nsconfig get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nsconfig", nsconfig.class);
	}
}
