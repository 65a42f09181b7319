// Stand-in for com.citrix.netscaler.nitro.resource.config.authentication.authenticationvserver of the NetScaler NITRO Java SDK, not served by any registry: the "authenticationvserver"
// resource, read from the appliance with GET /nitro/v1/config/authenticationvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.authentication;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class authenticationvserver extends base_resource {

	private String appflowlog;
	private String authentication;
	private String authenticationdomain;
	private String backupvserver;
	private String cachetype;
	private String cachevserver;
	private Long clttimeout;
	private String comment;
	private String curstate;
	private String disableprimaryondown;
	private String downstateflush;
	private Long failedlogintimeout;
	private Boolean groupextraction;
	private String httpprofilename;
	private String ip;
	private String listenpolicy;
	private Long listenpriority;
	private Long maxloginattempts;
	private String name;
	private String ngname;
	private String policy;
	private Integer port;
	private String precedence;
	private Long priority;
	private String redirect;
	private String redirecturl;
	private String rule;
	private Boolean secondary;
	private String servicetype;
	private String somethod;
	private String sopersistence;
	private Long sopersistencetimeout;
	private Long sothreshold;
	private Integer status;
	private String tcpprofilename;
	private String type;
	private String value;
	private Long vstype;
	private Long weight;

	public String get_appflowlog() {
		return appflowlog;
	}

	public String get_authentication() {
		return authentication;
	}

	public String get_authenticationdomain() {
		return authenticationdomain;
	}

	public String get_backupvserver() {
		return backupvserver;
	}

	public String get_cachetype() {
		return cachetype;
	}

	public String get_cachevserver() {
		return cachevserver;
	}

	public Long get_clttimeout() {
		return clttimeout;
	}

	public String get_comment() {
		return comment;
	}

	public String get_curstate() {
		return curstate;
	}

	public String get_disableprimaryondown() {
		return disableprimaryondown;
	}

	public String get_downstateflush() {
		return downstateflush;
	}

	public Long get_failedlogintimeout() {
		return failedlogintimeout;
	}

	public Boolean get_groupextraction() {
		return groupextraction;
	}

	public String get_httpprofilename() {
		return httpprofilename;
	}

	public String get_ip() {
		return ip;
	}

	public String get_listenpolicy() {
		return listenpolicy;
	}

	public Long get_listenpriority() {
		return listenpriority;
	}

	public Long get_maxloginattempts() {
		return maxloginattempts;
	}

	public String get_name() {
		return name;
	}

	public String get_ngname() {
		return ngname;
	}

	public String get_policy() {
		return policy;
	}

	public Integer get_port() {
		return port;
	}

	public String get_precedence() {
		return precedence;
	}

	public Long get_priority() {
		return priority;
	}

	public String get_redirect() {
		return redirect;
	}

	public String get_redirecturl() {
		return redirecturl;
	}

	public String get_rule() {
		return rule;
	}

	public Boolean get_secondary() {
		return secondary;
	}

	public String get_servicetype() {
		return servicetype;
	}

	public String get_somethod() {
		return somethod;
	}

	public String get_sopersistence() {
		return sopersistence;
	}

	public Long get_sopersistencetimeout() {
		return sopersistencetimeout;
	}

	public Long get_sothreshold() {
		return sothreshold;
	}

	public Integer get_status() {
		return status;
	}

	public String get_tcpprofilename() {
		return tcpprofilename;
	}

	public String get_type() {
		return type;
	}

	public String get_value() {
		return value;
	}

	public Long get_vstype() {
		return vstype;
	}

	public Long get_weight() {
		return weight;
	}

	public static authenticationvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "authenticationvserver", authenticationvserver.class);
	}
}
