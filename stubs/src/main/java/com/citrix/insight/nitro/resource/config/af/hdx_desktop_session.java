// Stand-in for com.citrix.insight.nitro.resource.config.af.hdx_desktop_session of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "hdx_desktop_session"
// resource, read from the appliance with GET /nitro/v1/config/hdx_desktop_session and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class hdx_desktop_session extends base_resource {

	private Integer acr_count;
	private Double bandwidth;
	private String city;
	private String client_ip_address;
	private Double client_latency;
	private Integer client_side_ns_delay;
	private Integer client_srtt;
	private String client_type;
	private String client_version;
	private Integer clientside_0_win;
	private Integer clientside_cb;
	private Integer clientside_packet_retransmits;
	private Integer clientside_rto;
	private String country;
	private Integer euem;
	private Integer host_delay;
	private String ica_device_ip_address;
	private Double ica_rtt;
	private String id;
	private Integer is_msi;
	private Integer l7_clientside_latency;
	private Integer l7_serverside_latency;
	private Double latitude;
	private Double longitude;
	private String region;
	private String server_ip_address;
	private Double server_latency;
	private Integer server_side_ns_delay;
	private Integer server_srtt;
	private Integer serverside_0_win;
	private Integer serverside_cb;
	private Integer serverside_packet_retransmits;
	private Integer serverside_rto;
	private Double session_duration;
	private Integer sr_reconnect_count;
	private String state;
	private Double total_bytes;
	private String user_type;
	private String vdi_image_name;

	public Integer get_acr_count() {
		return acr_count;
	}

	public Double get_bandwidth() {
		return bandwidth;
	}

	public String get_city() {
		return city;
	}

	public String get_client_ip_address() {
		return client_ip_address;
	}

	public Double get_client_latency() {
		return client_latency;
	}

	public Integer get_client_side_ns_delay() {
		return client_side_ns_delay;
	}

	public Integer get_client_srtt() {
		return client_srtt;
	}

	public String get_client_type() {
		return client_type;
	}

	public String get_client_version() {
		return client_version;
	}

	public Integer get_clientside_0_win() {
		return clientside_0_win;
	}

	public Integer get_clientside_cb() {
		return clientside_cb;
	}

	public Integer get_clientside_packet_retransmits() {
		return clientside_packet_retransmits;
	}

	public Integer get_clientside_rto() {
		return clientside_rto;
	}

	public String get_country() {
		return country;
	}

	public Integer get_euem() {
		return euem;
	}

	public Integer get_host_delay() {
		return host_delay;
	}

	public String get_ica_device_ip_address() {
		return ica_device_ip_address;
	}

	public Double get_ica_rtt() {
		return ica_rtt;
	}

	public String get_id() {
		return id;
	}

	public Integer get_is_msi() {
		return is_msi;
	}

	public Integer get_l7_clientside_latency() {
		return l7_clientside_latency;
	}

	public Integer get_l7_serverside_latency() {
		return l7_serverside_latency;
	}

	public Double get_latitude() {
		return latitude;
	}

	public Double get_longitude() {
		return longitude;
	}

	public String get_region() {
		return region;
	}

	public String get_server_ip_address() {
		return server_ip_address;
	}

	public Double get_server_latency() {
		return server_latency;
	}

	public Integer get_server_side_ns_delay() {
		return server_side_ns_delay;
	}

	public Integer get_server_srtt() {
		return server_srtt;
	}

	public Integer get_serverside_0_win() {
		return serverside_0_win;
	}

	public Integer get_serverside_cb() {
		return serverside_cb;
	}

	public Integer get_serverside_packet_retransmits() {
		return serverside_packet_retransmits;
	}

	public Integer get_serverside_rto() {
		return serverside_rto;
	}

	public Double get_session_duration() {
		return session_duration;
	}

	public Integer get_sr_reconnect_count() {
		return sr_reconnect_count;
	}

	public String get_state() {
		return state;
	}

	public Double get_total_bytes() {
		return total_bytes;
	}

	public String get_user_type() {
		return user_type;
	}

	public String get_vdi_image_name() {
		return vdi_image_name;
	}

	public static hdx_desktop_session[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "hdx_desktop_session", option == null ? null : option.to_query(), hdx_desktop_session.class);
	}
}
