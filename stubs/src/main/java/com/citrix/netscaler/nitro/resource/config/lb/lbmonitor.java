// Stand-in for com.citrix.netscaler.nitro.resource.config.lb.lbmonitor of the NetScaler NITRO Java SDK, not served by any registry: the "lbmonitor"
// resource, read from the appliance with GET /nitro/v1/config/lbmonitor and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.lb;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * This stub only reads monitors. The SDK class also has setters, calls that change configuration,
 * and a get that fetches one monitor by name, none of which exist here.
 */
public class lbmonitor extends base_resource {

	private String action;
	private Integer alertretries;
	private String destip;
	private Integer destport;
	private Long deviation;
	private Integer downtime;
	private Integer dynamicinterval;
	private Integer dynamicresponsetimeout;
	private Integer failureretries;
	private Integer interval;
	private String iptunnel;
	private String lrtm;
	private String monitorname;
	private String netprofile;
	private Integer resptimeout;
	private Long resptimeoutthresh;
	private Integer retries;
	private String reverse;
	private String secure;
	private String state;
	private Integer successretries;
	private String tos;
	private Long tosid;
	private String transparent;
	private String type;

	public String get_action() {
		return action;
	}

	public Integer get_alertretries() {
		return alertretries;
	}

	public String get_destip() {
		return destip;
	}

	public Integer get_destport() {
		return destport;
	}

	public Long get_deviation() {
		return deviation;
	}

	public Integer get_downtime() {
		return downtime;
	}

	public Integer get_dynamicinterval() {
		return dynamicinterval;
	}

	public Integer get_dynamicresponsetimeout() {
		return dynamicresponsetimeout;
	}

	public Integer get_failureretries() {
		return failureretries;
	}

	public Integer get_interval() {
		return interval;
	}

	public String get_iptunnel() {
		return iptunnel;
	}

	public String get_lrtm() {
		return lrtm;
	}

	public String get_monitorname() {
		return monitorname;
	}

	public String get_netprofile() {
		return netprofile;
	}

	public Integer get_resptimeout() {
		return resptimeout;
	}

	public Long get_resptimeoutthresh() {
		return resptimeoutthresh;
	}

	public Integer get_retries() {
		return retries;
	}

	public String get_reverse() {
		return reverse;
	}

	public String get_secure() {
		return secure;
	}

	public String get_state() {
		return state;
	}

	public Integer get_successretries() {
		return successretries;
	}

	public String get_tos() {
		return tos;
	}

	public Long get_tosid() {
		return tosid;
	}

	public String get_transparent() {
		return transparent;
	}

	public String get_type() {
		return type;
	}

	public static lbmonitor[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "lbmonitor", lbmonitor.class);
	}
}
