package com.eg;

import java.util.StringTokenizer;

/**
 * Checks IPv4 and IPv6 address literals and puts IPv6 addresses into the bracketed form that
 * URLs need (http://[fe80::1]:80/...).
 */
public class IPV6Helper {

	/**
	 * Returns the host as it must be written in a URL: an IPv6 address is enclosed in square
	 * brackets, every other host (IPv4 address, host name, already bracketed address) is returned
	 * unchanged.
	 */
	public static String getValidIPAddress(String host) {
		if (host == null) {
			return host;
		}
		// The trimmed text is tested, but a host that is not IPv6 comes back untrimmed.
		// "[fe80::1]" fails the test and so is returned unchanged.
		String trimmed = host.trim();
		if (validateIPV6(trimmed)) {
			return "[" + trimmed + "]";
		}
		return host;
	}

	/**
	 * Encloses an IPv6 host of the given URL in square brackets. A URL whose host is an IPv4
	 * address, a name or an already bracketed address is returned unchanged.
	 */
	public static String getIPv6FormatURL(String url) {
		if (url == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		int hostStart = (schemeEnd >= 0) ? schemeEnd + 3 : 0;
		int hostEnd = url.indexOf('/', hostStart);
		if (hostEnd < 0) {
			hostEnd = url.length();
		}
		String authority = url.substring(hostStart, hostEnd);
		// The last '@' ends the user info; it is put back in front of the brackets.
		int at = authority.lastIndexOf('@');
		String userInfo = "";
		if (at >= 0) {
			userInfo = authority.substring(0, at + 1);
			authority = authority.substring(at + 1);
		}
		// No IPv6 address has fewer than two colons, so none or one colon means a name or IPv4,
		// possibly with a port.
		if (authority.startsWith("[") || authority.indexOf(':') == authority.lastIndexOf(':')) {
			// bracketed already, or at most one colon (host:port)
			return url;
		}
		String hostPart = authority;
		String portPart = "";
		// The whole authority is tried first. "1:2:3:4:5:6:7:8:80" has nine groups and fails, so
		// the host is "1:2:3:4:5:6:7:8" and the port is ":80". "fe80::1:8080" already passes whole
		// and is bracketed whole.
		if (!validateIPV6(hostPart)) {
			int lastColon = authority.lastIndexOf(':');
			hostPart = authority.substring(0, lastColon);
			portPart = authority.substring(lastColon);
			if (!validateIPV6(hostPart)) {
				return url;
			}
		}
		return url.substring(0, hostStart) + userInfo + "[" + hostPart + "]" + portPart
				+ url.substring(hostEnd);
	}

	/**
	 * True for a dotted IPv4 address of four decimal parts, each 0 to 255.
	 */
	public static boolean validateIPV4(String ip) {
		if (ip == null) {
			return false;
		}
		ip = ip.trim();
		// StringTokenizer skips empty parts, so without this check "1..2.3.4" would give four
		// tokens.
		if (ip.length() == 0 || ip.startsWith(".") || ip.endsWith(".") || ip.indexOf("..") >= 0) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(ip, ".");
		if (st.countTokens() != 4) {
			return false;
		}
		while (st.hasMoreTokens()) {
			String part = st.nextToken();
			// Leading zeros are allowed: "010" is read as 10.
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				// isDigit also accepts digits of other scripts; the '9' bound keeps only ASCII.
				if (!Character.isDigit(part.charAt(i)) || part.charAt(i) > '9') {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for an IPv6 address in any of its text forms: eight groups of up to four hex digits,
	 * one "::" standing for one or more zero groups, an IPv4 address as the last two groups, and
	 * an optional zone index after '%' (letters, digits, '_', '.', '-').
	 */
	public static boolean validateIPV6(String ip) {
		if (ip == null) {
			return false;
		}
		ip = ip.trim();
		// The zone index is everything after the first '%'; it is checked, then cut off.
		int zone = ip.indexOf('%');
		if (zone >= 0) {
			String zoneId = ip.substring(zone + 1);
			if (zoneId.length() == 0) {
				return false;
			}
			for (int i = 0; i < zoneId.length(); i++) {
				char c = zoneId.charAt(i);
				if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '_' || c == '.' || c == '-')) {
					return false;
				}
			}
			ip = ip.substring(0, zone);
		}
		if (ip.length() < 2 || ip.indexOf(':') < 0) {
			return false;
		}
		int doubleColon = ip.indexOf("::");
		// Only one "::" is allowed.
		if (doubleColon >= 0 && ip.indexOf("::", doubleColon + 1) >= 0) {
			return false;
		}
		// "::1" and "1::" pass; ":1" and "1:" do not.
		if ((ip.startsWith(":") && !ip.startsWith("::")) || (ip.endsWith(":") && !ip.endsWith("::"))) {
			return false;
		}
		// split keeping empty parts
		java.util.ArrayList groups = new java.util.ArrayList();
		int start = 0;
		for (int i = 0; i <= ip.length(); i++) {
			if (i == ip.length() || ip.charAt(i) == ':') {
				groups.add(ip.substring(start, i));
				start = i + 1;
			}
		}
		int count = 0;
		for (int i = 0; i < groups.size(); i++) {
			String g = (String) groups.get(i);
			if (g.length() == 0) {
				continue; // part of "::"
			}
			if (i == groups.size() - 1 && g.indexOf('.') >= 0) {
				if (!validateIPV4(g)) {
					return false;
				}
				count += 2;
				continue;
			}
			if (g.length() > 4) {
				return false;
			}
			for (int j = 0; j < g.length(); j++) {
				// Character.digit also accepts non-ASCII hex digits; the 'f' bound keeps only
				// ASCII. 'A' to 'F' still pass.
				if (Character.digit(g.charAt(j), 16) < 0 || g.charAt(j) > 'f') {
					return false;
				}
			}
			count++;
		}
		if (doubleColon >= 0) {
			// "::" must stand for at least one group, so "1:2:3:4:5:6:7::8" is rejected, while
			// "::" alone counts 0 and passes.
			return count < 8;
		}
		return count == 8;
	}
}
