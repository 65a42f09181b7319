package com.eg;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Finds the domain controllers of the domain this host belongs to: the DNS service records
 * _ldap._tcp.dc._msdcs.<domain> name them (without them, the addresses of the domain name itself
 * are taken, as a Windows domain name resolves to its controllers). Only the controllers that
 * accept a connection on the given directory port are returned, as IP addresses.
 */
public class DomainNameDiscover {
	private static final int CONNECT_TIMEOUT = 3000;

	/**
	 * Returns each controller address once, in the order the records and DNS name them. The list
	 * is empty when no local domain is known or nothing answers on the port.
	 */
	public ArrayList getDomainName(String port) {
		ArrayList ipList = new ArrayList();
		String domain = getLocalDomain();
		if (domain == null || domain.length() == 0) {
			return ipList;
		}
		// Also used when port is null or not a number, as the failed parse is caught.
		int portNo = 389;
		try {
			portNo = Integer.parseInt(port.trim());
		} catch (Exception e) {
		}
		ArrayList hosts = new ArrayList();
		DirContext ctx = null;
		try {
			Hashtable env = new Hashtable();
			env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
			ctx = new InitialDirContext(env);
			// A failed lookup leaves hosts empty, so the domain name itself is resolved instead.
			Attributes attrs = ctx.getAttributes("_ldap._tcp.dc._msdcs." + domain, new String[] { "SRV" });
			Attribute srv = attrs.get("SRV");
			if (srv != null) {
				NamingEnumeration en = srv.getAll();
				while (en.hasMore()) {
					// priority weight port target
					StringTokenizer st = new StringTokenizer(en.next().toString(), " ");
					// The record text is "priority weight port target", and a shorter entry is
					// skipped. The record's own port is ignored: portNo is what gets probed.
					if (st.countTokens() < 4) {
						continue;
					}
					st.nextToken();
					st.nextToken();
					st.nextToken();
					String target = st.nextToken();
					// DNS gives absolute names ending in '.'; the dot is dropped before the name
					// is resolved.
					if (target.endsWith(".")) {
						target = target.substring(0, target.length() - 1);
					}
					hosts.add(target);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (ctx != null) {
					ctx.close();
				}
			} catch (Exception e) {
			}
		}
		if (hosts.size() == 0) {
			hosts.add(domain);
		}
		for (int i = 0; i < hosts.size(); i++) {
			try {
				// A name that does not resolve is skipped, and the remaining names are still
				// tried.
				InetAddress[] addrs = InetAddress.getAllByName((String) hosts.get(i));
				for (int j = 0; j < addrs.length; j++) {
					String ip = addrs[j].getHostAddress();
					// The duplicate check comes first, so an address named by two records is
					// probed only once. Each probe can take up to CONNECT_TIMEOUT (3 s).
					if (!ipList.contains(ip) && isListening(addrs[j], portNo)) {
						ipList.add(ip);
					}
				}
			} catch (Exception e) {
			}
		}
		return ipList;
	}

	/**
	 * The DNS domain of this host: USERDNSDOMAIN on Windows, else the part of the host's full
	 * name after its first dot.
	 */
	private String getLocalDomain() {
		String domain = System.getenv("USERDNSDOMAIN");
		if (domain != null && domain.trim().length() > 0) {
			return domain.trim().toLowerCase();
		}
		try {
			String fqdn = InetAddress.getLocalHost().getCanonicalHostName();
			int dot = fqdn.indexOf('.');
			if (dot > 0 && !IPV6Helper.validateIPV4(fqdn) && !IPV6Helper.validateIPV6(fqdn)) {
				return fqdn.substring(dot + 1);
			}
		} catch (Exception e) {
		}
		return null;
	}

	private boolean isListening(InetAddress addr, int port) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(addr, port), CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				s.close();
			} catch (Exception e) {
			}
		}
	}
}
