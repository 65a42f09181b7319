// Stand-in for com.citrix.netscaler.nitro.resource.config.audit.auditsyslogparams of the NetScaler NITRO Java SDK, not served by any registry: the "auditsyslogparams"
// resource, read from the appliance with GET /nitro/v1/config/auditsyslogparams and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.audit;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class auditsyslogparams extends base_resource {

	private String acl;
	private String appflowexport;
	private String dateformat;
	private String logfacility;
	private String[] loglevel;
	private String serverip;
	private Integer serverport;
	private String tcp;
	private String timezone;
	private String userdefinedauditlog;

	public String get_acl() {
		return acl;
	}

	public String get_appflowexport() {
		return appflowexport;
	}

	public String get_dateformat() {
		return dateformat;
	}

	public String get_logfacility() {
		return logfacility;
	}

	public String[] get_loglevel() {
		return loglevel;
	}

	public String get_serverip() {
		return serverip;
	}

	public Integer get_serverport() {
		return serverport;
	}

	public String get_tcp() {
		return tcp;
	}

	public String get_timezone() {
		return timezone;
	}

	public String get_userdefinedauditlog() {
		return userdefinedauditlog;
	}

	public static auditsyslogparams get(nitro_service service) throws Exception {
		return get_resource(service, "config", "auditsyslogparams", auditsyslogparams.class);
	}
}
