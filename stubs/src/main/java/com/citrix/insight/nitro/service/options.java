// Stand-in for com.citrix.insight.nitro.service.options of the NetScaler Insight Center NITRO Java SDK, not
// served by any registry: the options of a get_with_options call (time window, paging, order, filter),
// sent as the query string of the NITRO GET.
package com.citrix.insight.nitro.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class options {

	private final Map<String, String> args = new LinkedHashMap<String, String>();

	private void set(String key, Object value) {
		if (value == null) {
			args.remove(key);
		} else {
			args.put(key, String.valueOf(value));
		}
	}

	public void set_duration(String duration) {
		set("duration", duration);
	}

	public void set_duration_summary(int value) {
		set("duration_summary", Integer.valueOf(value));
	}

	public void set_type(String type) {
		set("type", type);
	}

	public void set_pagesize(int pagesize) {
		set("pagesize", Integer.valueOf(pagesize));
	}

	public void set_asc(boolean asc) {
		set("asc", asc ? "yes" : "no");
	}

	public void set_order_by(String orderBy) {
		set("order_by", orderBy);
	}

	public void set_filter(String filter) {
		set("filter", filter);
	}

	public void set_detailview(boolean detailview) {
		set("detailview", Boolean.valueOf(detailview));
	}

	public void set_cr_enabled(int value) {
		set("cr_enabled", Integer.valueOf(value));
	}

	/** The options as a URL query string. */
	public String to_query() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : args.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
