// Stand-in for com.citrix.netscaler.nitro.resource.config.gslb.gslbvserver of the NetScaler NITRO Java SDK, not served by any registry: the "gslbvserver"
// resource, read from the appliance with GET /nitro/v1/config/gslbvserver and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.gslb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Unlike the SDK class, this stub has no setters and no calls that change the appliance's
 * configuration, so its fields are only ever what get fills in from the appliance.
 */
public class gslbvserver extends base_resource {

	private String backupip;
	private String backuplbmethod;
	private String backupvserver;
	private String comment;
	private String cookie_domain;
	private Long cookietimeout;
	private String disableprimaryondown;
	private String dnsrecordtype;
	private String domainname;
	private String dynamicweight;
	private String iptype;
	private String lbmethod;
	private String name;
	private String netmask;
	private Long persistenceid;
	private String persistencetype;
	private String persistmask;
	private String servicename;
	private String servicetype;
	private Long sitedomainttl;
	private String sitepersistence;
	private String state;
	private Integer status;
	private Long timeout;
	private Long tolerance;
	private Long ttl;
	private Long v6netmasklen;
	private Long v6persistmasklen;
	private String vsvrbindsvcip;
	private Integer vsvrbindsvcport;
	private Long weight;

	public String get_backupip() {
		return backupip;
	}

	public String get_backuplbmethod() {
		return backuplbmethod;
	}

	public String get_backupvserver() {
		return backupvserver;
	}

	public String get_comment() {
		return comment;
	}

	public String get_cookie_domain() {
		return cookie_domain;
	}

	public Long get_cookietimeout() {
		return cookietimeout;
	}

	public String get_disableprimaryondown() {
		return disableprimaryondown;
	}

	public String get_dnsrecordtype() {
		return dnsrecordtype;
	}

	public String get_domainname() {
		return domainname;
	}

	public String get_dynamicweight() {
		return dynamicweight;
	}

	public String get_iptype() {
		return iptype;
	}

	public String get_lbmethod() {
		return lbmethod;
	}

	public String get_name() {
		return name;
	}

	public String get_netmask() {
		return netmask;
	}

	public Long get_persistenceid() {
		return persistenceid;
	}

	public String get_persistencetype() {
		return persistencetype;
	}

	public String get_persistmask() {
		return persistmask;
	}

	public String get_servicename() {
		return servicename;
	}

	public String get_servicetype() {
		return servicetype;
	}

	public Long get_sitedomainttl() {
		return sitedomainttl;
	}

	public String get_sitepersistence() {
		return sitepersistence;
	}

	public String get_state() {
		return state;
	}

	public Integer get_status() {
		return status;
	}

	public Long get_timeout() {
		return timeout;
	}

	public Long get_tolerance() {
		return tolerance;
	}

	public Long get_ttl() {
		return ttl;
	}

	public Long get_v6netmasklen() {
		return v6netmasklen;
	}

	public Long get_v6persistmasklen() {
		return v6persistmasklen;
	}

	public String get_vsvrbindsvcip() {
		return vsvrbindsvcip;
	}

	public Integer get_vsvrbindsvcport() {
		return vsvrbindsvcport;
	}

	public Long get_weight() {
		return weight;
	}

	public static gslbvserver[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "gslbvserver", gslbvserver.class);
	}
}
