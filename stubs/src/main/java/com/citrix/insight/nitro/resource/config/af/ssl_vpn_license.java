// Stand-in for com.citrix.insight.nitro.resource.config.af.ssl_vpn_license of the NetScaler Insight Center NITRO Java SDK, not served by any registry: the "ssl_vpn_license"
// resource, read from the appliance with GET /nitro/v1/config/ssl_vpn_license and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.insight.nitro.resource.config.af;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;

public class ssl_vpn_license extends base_resource {

	private Integer license_in_use;
	private Integer total_license;

	public Integer get_license_in_use() {
		return license_in_use;
	}

	public Integer get_total_license() {
		return total_license;
	}

	public static ssl_vpn_license[] get_with_options(nitro_service service, options option) throws Exception {
		return get_resources(service, "config", "ssl_vpn_license", option == null ? null : option.to_query(), ssl_vpn_license.class);
	}
}
