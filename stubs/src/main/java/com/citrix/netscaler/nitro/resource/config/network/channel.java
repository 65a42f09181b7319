// Stand-in for com.citrix.netscaler.nitro.resource.config.network.channel of the NetScaler NITRO Java SDK, not served by any registry: the "channel"
// resource, read from the appliance with GET /nitro/v1/config/channel and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.network;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class channel extends base_resource {

	private String actflowctl;
	private Long bandwidthhigh;
	private Long bandwidthnormal;
	private String devicename;
	private String hamonitor;
	private String id;
	private String ifalias;
	private String mac;
	private Long mtu;
	private String reqspeed;
	private String speed;
	private String state;
	private String tagall;
	private Long throughput;

	public String get_actflowctl() {
		return actflowctl;
	}

	public Long get_bandwidthhigh() {
		return bandwidthhigh;
	}

	public Long get_bandwidthnormal() {
		return bandwidthnormal;
	}

	public String get_devicename() {
		return devicename;
	}

	public String get_hamonitor() {
		return hamonitor;
	}

	public String get_id() {
		return id;
	}

	public String get_ifalias() {
		return ifalias;
	}

	public String get_mac() {
		return mac;
	}

	public Long get_mtu() {
		return mtu;
	}

	public String get_reqspeed() {
		return reqspeed;
	}

	public String get_speed() {
		return speed;
	}

	public String get_state() {
		return state;
	}

	public String get_tagall() {
		return tagall;
	}

	public Long get_throughput() {
		return throughput;
	}

	public static channel[] get(nitro_service service) throws Exception {
		return get_resources(service, "config", "channel", channel.class);
	}
}
