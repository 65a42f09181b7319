import com.citrix.netscaler.nitro.resource.config.ns.nsconfig;
import com.citrix.netscaler.nitro.resource.config.ns.nsfeature;
import com.citrix.netscaler.nitro.resource.config.ns.nshardware;
import com.citrix.netscaler.nitro.resource.config.ns.nslicense;
import com.citrix.netscaler.nitro.resource.config.ns.nsmode;
import com.citrix.netscaler.nitro.service.nitro_service;
import java.util.ArrayList;
import java.util.Hashtable;

// Reads Citrix NetScaler configuration (system info, licenses, modes and features) and stores
// each result in a shared table keyed by the reporting name.
public class CtxNsConfigTestBase extends GenericTest {

	/**
	 * Shared by every instance and keyed by reportingName, so all tests with the same reporting
	 * name read and overwrite one stored time.
	 */
	private static Hashtable lastTimeHash = new Hashtable();

	private long lastTime = 0;

	private void setLastExecutionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	/**
	 * Leaves lastTime unchanged when nothing is stored for this reporting name, so a first run
	 * keeps the initial 0.
	 */
	private void getLastExectionTime() {
		Long l = (Long) lastTimeHash.get(reportingName);
		if (l != null) {
			lastTime = l.longValue();
		}
	}

	/**
	 * Static, so every test instance writes here, and a later run for the same reportingName
	 * replaces the earlier list. Hashtable rejects null keys and values, so a null reportingName
	 * throws and lands in the method's catch block.
	 */
	protected static Hashtable systemInfoHash = new Hashtable();

	/**
	 * Corresponds to the System Information column
	 */
	private void setSystemInfo(nitro_service service) {

		try {
			nsconfig config = nsconfig.get(service);

			if (config == null) {
				// An empty list replaces any earlier entry, so readers see "no data" rather than
				// the previous run's values. When an exception is thrown instead, nothing is
				// stored and the earlier entry stays.
				systemInfoHash.put(reportingName, new ArrayList());
				return;
			}

			String ip = config.get_ipaddress();
			String mask = config.get_netmask();
			String systemType = config.get_systemtype();
			String timezone = config.get_timezone();
			String lastConfigChangedTime = config
					.get_lastconfigchangedtime();
			String lastConfigSaveTime = config
					.get_lastconfigsavetime();

			// Without hardware data the string fields stay "" and the numeric fields stay null, so
			// readers must handle both forms in those positions.
			String hwDescription = "";
			Long sysid = null;
			Integer day = null;
			Integer month = null;
			Integer year = null;
			Integer cpuFreq = null;
			String host = null;
			String serialNo = "";
			String encodedSerialNo = "";

			// Corresponds to Hardware Information
			nshardware hardware = nshardware.get(service);
			if (hardware != null) {
				hwDescription = hardware.get_hwdescription();
				sysid = hardware.get_sysid();
				day = hardware.get_manufactureday();
				month = hardware.get_manufacturemonth();
				year = hardware.get_manufactureyear();
				cpuFreq = hardware.get_cpufrequncy();
				host = hardware.get_host();
				serialNo = hardware.get_serialno();
				encodedSerialNo = hardware.get_encodedserialno();
			}

			// Each list position matches one column of the System Information output. Reordering
			// or inserting entries shifts every later column, so the six config values must come
			// first and the nine hardware values after them.
			ArrayList a = new ArrayList();
			a.add(ip);
			a.add(mask);
			a.add(systemType);
			a.add(timezone);
			a.add(lastConfigChangedTime);
			a.add(lastConfigSaveTime);

			a.add(hwDescription);
			a.add(sysid);
			a.add(day);
			a.add(month);
			a.add(year);
			a.add(cpuFreq);
			a.add(host);
			a.add(serialNo);
			a.add(encodedSerialNo);

			systemInfoHash.put(reportingName, a);

		} catch (Exception e) {
			// The error is logged and swallowed, so the other sections can still be collected.
			// This section's entry is left as it was.
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	protected static Hashtable licensesHash = new Hashtable();

	private void setLicensesConfig(nitro_service service) {

		try {
			nslicense license = nslicense.get(service);

			if (license == null) {
				licensesHash.put(reportingName, new ArrayList());
				return;
			}

			// Checked in the order Standard, Enterprise, Platinum, so the first true flag wins. A
			// null or false flag falls through, and "-" remains when none is set.
			String licType = "-";
			if (license.get_isstandardlic() != null
					&& license.get_isstandardlic().booleanValue()) {
				licType = "Standard";
			} else if (license.get_isenterpriselic() != null
					&& license.get_isenterpriselic().booleanValue()) {
				licType = "Enterprise";
			} else if (license.get_isplatinumlic() != null
					&& license.get_isplatinumlic().booleanValue()) {
				licType = "Platinum";
			}

			Long lmid = license.get_modelid();
			String lb = getBooleanAsYesOrNo(license.get_lb());
			String sslvpn = getBooleanAsYesOrNo(license.get_sslvpn());
			String cs = getBooleanAsYesOrNo(license.get_cs());
			String cr = getBooleanAsYesOrNo(license.get_cr());
			String gslb = getBooleanAsYesOrNo(license.get_gslb());
			String gslbp = getBooleanAsYesOrNo(license.get_gslbp());
			String aaa = getBooleanAsYesOrNo(license.get_aaa());
			String nsxn = getBooleanAsYesOrNo(license.get_nsxn());
			Long fsslvpn = license.get_f_sslvpn_users();
			Long fica = license.get_f_ica_users();

			String cluster = getBooleanAsYesOrNo(license.get_cluster());
			String wl = getBooleanAsYesOrNo(license.get_wl());
			String ic = getBooleanAsYesOrNo(license.get_ic());
			String feo = getBooleanAsYesOrNo(license.get_feo());
			String rw = getBooleanAsYesOrNo(license.get_rewrite());
			String res = getBooleanAsYesOrNo(license.get_responder());
			String cmp = getBooleanAsYesOrNo(license.get_cmp());
			String cf = getBooleanAsYesOrNo(license.get_cf());

			String appfw = getBooleanAsYesOrNo(license.get_appfw());
			String cb = getBooleanAsYesOrNo(license.get_cloudbridge());
			String pq = getBooleanAsYesOrNo(license.get_pq());
			String sc = getBooleanAsYesOrNo(license.get_sc());
			String sp = getBooleanAsYesOrNo(license.get_sp());
			String dos = getBooleanAsYesOrNo(license.get_hdosp());
			String af = getBooleanAsYesOrNo(license.get_appflow());
			String vf = getBooleanAsYesOrNo(license.get_appflowica());
			String v6 = getBooleanAsYesOrNo(license.get_ipv6pt());
			String routing = getBooleanAsYesOrNo(license.get_routing());
			String bgp = getBooleanAsYesOrNo(license.get_bgp());
			String ospf = getBooleanAsYesOrNo(license.get_ospf());
			String rip = getBooleanAsYesOrNo(license.get_rip());
			String isis = getBooleanAsYesOrNo(license.get_isis());
			String ca = getBooleanAsYesOrNo(license.get_contentaccelerator());
			String qoe = getBooleanAsYesOrNo(license.get_appqoe());
			String push = getBooleanAsYesOrNo(license.get_push());
			String wl2 = getBooleanAsYesOrNo(license.get_wl());
			String vp = getBooleanAsYesOrNo(license.get_vpath());
			String rise = getBooleanAsYesOrNo(license.get_rise());
			String ch = getBooleanAsYesOrNo(license.get_ch());

			// These fields are always "-" here, but they hold their positions so later entries
			// stay aligned with their columns.
			String ssl = "-";
			String link = "-";
			String imasynch = "-";

			String rip2 = getBooleanAsYesOrNo(license.get_rip());
			String delta = getBooleanAsYesOrNo(license.get_delta());

			// The list order defines the license columns. Its size is fixed at 47 entries: 12 in
			// the first block plus 35 after it. Every add must stay in step with the reader's
			// column indexes.
			ArrayList a = new ArrayList();
			a.add(licType);
			a.add(lmid);
			a.add(lb);
			a.add(sslvpn);
			a.add(cs);
			a.add(cr);
			a.add(gslb);
			a.add(gslbp);
			a.add(aaa);
			a.add(nsxn);
			a.add(fsslvpn);
			a.add(fica);

			a.add(cluster);
			a.add(wl);
			a.add(ic);
			a.add(feo);
			a.add(rw);
			a.add(res);
			a.add(cmp);
			a.add(cf);
			a.add(appfw);
			a.add(cb);
			a.add(pq);
			a.add(sc);
			a.add(sp);
			a.add(dos);
			a.add(af);
			a.add(vf);
			a.add(v6);
			a.add(routing);
			a.add(bgp);
			a.add(ospf);
			a.add(rip);
			a.add(isis);
			a.add(ca);
			a.add(qoe);
			a.add(push);
			a.add(wl2);
			a.add(vp);
			a.add(rise);
			a.add(ch);
			a.add(ssl);
			a.add(link);
			a.add(imasynch);
			a.add(rip2);
			a.add(delta);

			licensesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	protected static Hashtable modesHash = new Hashtable();

	private void setConfigureModes(nitro_service service) {

		try {
			nsmode mode = nsmode.get(service);
			if (mode == null) {
				modesHash.put(reportingName, new ArrayList());
				return;
			}

			String fr = getBooleanAsYesOrNo(mode.get_fr());
			String usip = getBooleanAsYesOrNo(mode.get_usip());
			String tcpb = getBooleanAsYesOrNo(mode.get_tcpb());
			
			String edge = getBooleanAsYesOrNo(mode.get_edge());
			
			String l3 = getBooleanAsYesOrNo(mode.get_l3());
			String sradv = getBooleanAsYesOrNo(mode.get_sradv());
			String iradv = getBooleanAsYesOrNo(mode.get_iradv());
			String dradv = getBooleanAsYesOrNo(mode.get_dradv6());
			// Always "-" here, but it keeps position 9 so the entries after it line up.
			String mbf = "-";

			String apnr = getBooleanAsYesOrNo(mode.get_rise_apbr());
			String rhi = getBooleanAsYesOrNo(mode.get_rise_rhi());

			String l2 = getBooleanAsYesOrNo(mode.get_l2());
			String cka = getBooleanAsYesOrNo(mode.get_cka());
			String mbf2 = getBooleanAsYesOrNo(mode.get_mbf());
			String urp = getBooleanAsYesOrNo(mode.get_usnip());
			String pmtud = getBooleanAsYesOrNo(mode.get_pmtud());
			String dradv6 = getBooleanAsYesOrNo(mode.get_dradv());
			String sradv6 = getBooleanAsYesOrNo(mode.get_sradv6());
			String bdg = getBooleanAsYesOrNo(mode.get_bridgebpdus());

			// Positions 0 to 8 are the first mode group, 9 and 10 are the two rise entries, and 11
			// to 18 are the rest. The order must match the reader's columns.
			ArrayList a = new ArrayList();
			a.add(fr);
			a.add(usip);
			a.add(tcpb);
			a.add(edge);
			a.add(l3);
			a.add(sradv);
			a.add(iradv);
			a.add(dradv);
			a.add(mbf);

			a.add(apnr);
			a.add(rhi);

			a.add(l2);
			a.add(cka);
			a.add(mbf2);
			a.add(urp);
			a.add(pmtud);
			a.add(dradv6);
			a.add(sradv6);
			a.add(bdg);

			modesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	protected static Hashtable basicFeaturesHash = new Hashtable();

	private void setConfigureBasicFeatures(nitro_service service) {

		try {
			// This method and the advanced-features method each call nsfeature.get separately, so
			// the two lists can come from different reads of the device.
			nsfeature feature = nsfeature.get(service);
			if (feature == null) {
				basicFeaturesHash.put(reportingName, new ArrayList());
				return;
			}

			String ssl = getBooleanAsYesOrNo(feature.get_ssl());
			String lb = getBooleanAsYesOrNo(feature.get_lb());
			String cf = getBooleanAsYesOrNo(feature.get_cf());
			String rw = getBooleanAsYesOrNo(feature.get_rewrite());
			String aaa = getBooleanAsYesOrNo(feature.get_aaa());
			String cmp = getBooleanAsYesOrNo(feature.get_cmp());
			String cs = getBooleanAsYesOrNo(feature.get_cs());
			String ic = getBooleanAsYesOrNo(feature.get_ic());
			// Always "-" here, but it keeps position 8 so appfw stays last, at index 9.
			String vpn = "-";
			String appfw = getBooleanAsYesOrNo(feature.get_appfw());

			// Ten entries in fixed column order, and readers index into this list by position.
			ArrayList a = new ArrayList();
			a.add(ssl);
			a.add(lb);
			a.add(cf);
			a.add(rw);
			a.add(aaa);
			a.add(cmp);
			a.add(cs);
			a.add(ic);
			a.add(vpn);
			a.add(appfw);

			basicFeaturesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	protected static Hashtable advancedFeaturesHash = new Hashtable();

	private void setConfigureAdvancedFeatures(nitro_service service) {

		try {
			nsfeature feature = nsfeature.get(service);
			if (feature == null) {
				advancedFeaturesHash.put(reportingName, new ArrayList());
				return;
			}

			String sp = getBooleanAsYesOrNo(feature.get_sp());
			String pq = getBooleanAsYesOrNo(feature.get_pq());
			String cr = getBooleanAsYesOrNo(feature.get_cr());
			String wl = getBooleanAsYesOrNo(feature.get_wl());
			String rip = getBooleanAsYesOrNo(feature.get_rip());
			String v6pt = getBooleanAsYesOrNo(feature.get_ipv6pt());
			String lfh = getBooleanAsYesOrNo(feature.get_htmlinjection());
			String vpc = getBooleanAsYesOrNo(feature.get_appflow());
			String isis = getBooleanAsYesOrNo(feature.get_isis());
			String qoe = getBooleanAsYesOrNo(feature.get_appqoe());
			String ca = getBooleanAsYesOrNo(feature
					.get_contentaccelerator());
			String vp = getBooleanAsYesOrNo(feature.get_vpath());
			// Like dnn and ftf below, this is always "-" here and only holds its column position.
			String nr = "-";
			String sc = getBooleanAsYesOrNo(feature.get_sc());
			String dos = getBooleanAsYesOrNo(feature.get_hdosp());
			String glb = getBooleanAsYesOrNo(feature.get_gslb());
			String ospf = getBooleanAsYesOrNo(feature.get_ospf());
			String bgp = getBooleanAsYesOrNo(feature.get_bgp());
			String res = getBooleanAsYesOrNo(feature.get_responder());
			String push = getBooleanAsYesOrNo(feature.get_push());
			String cb = getBooleanAsYesOrNo(feature.get_cloudbridge());
			String ch = getBooleanAsYesOrNo(feature.get_ch());
			String fe = getBooleanAsYesOrNo(feature.get_feo());
			String dnn = "-";
			String ftf = "-";
			String rise = getBooleanAsYesOrNo(feature.get_rise());

			// Twenty-six entries in fixed column order. The "-" entries sit at indexes 12, 23 and
			// 24, and rise is last at 25.
			ArrayList a = new ArrayList();
			a.add(sp);
			a.add(pq);
			a.add(cr);
			a.add(wl);
			a.add(rip);
			a.add(v6pt);
			a.add(lfh);
			a.add(vpc);
			a.add(isis);
			a.add(qoe);
			a.add(ca);
			a.add(vp);
			a.add(nr);
			a.add(sc);
			a.add(dos);
			a.add(glb);
			a.add(ospf);
			a.add(bgp);
			a.add(res);
			a.add(push);
			a.add(cb);
			a.add(ch);
			a.add(fe);
			a.add(dnn);
			a.add(ftf);
			a.add(rise);

			advancedFeaturesHash.put(reportingName, a);

		} catch (Exception e) {
			logToErrorFile("ERROR", "CtxNsConfigTestBase",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

}
