// Stand-in for com.citrix.netscaler.nitro.resource.config.ns.nstcpparam of the NetScaler NITRO Java SDK, not served by any registry: the "nstcpparam"
// resource, read from the appliance with GET /nitro/v1/config/nstcpparam and filled by name from its JSON;
// only the members the agent calls.
package com.citrix.netscaler.nitro.resource.config.ns;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

/**
 * Holds the global TCP settings as read-only values fetched by a single get; unlike the NITRO SDK
 * class, it has no setters, no get(service, options) overload and no update or unset calls, so
 * these settings can be read but never written back to the appliance through this stub.
 */
public class nstcpparam extends base_resource {

	private String ackonpush;
	private String connflushifnomem;
	private Long connflushthres;
	private Long delayedack;
	private String downstaterst;
	private Long initialcwnd;
	private String learnvsvrmss;
	private String limitedpersist;
	private Long maxburst;
	private Long maxdynserverprobes;
	private Integer maxpktpermss;
	private Long maxsynackretx;
	private Long maxsynhold;
	private Long maxsynholdperprobe;
	private Long maxtimewaitconn;
	private Integer minrto;
	private String mptcpchecksum;
	private String mptcpconcloseonpassivesf;
	private String mptcpimmediatesfcloseonfin;
	private Long mptcpmaxpendingsf;
	private Long mptcpmaxsf;
	private Long mptcppendingjointhreshold;
	private Long mptcprtostoswitchsf;
	private Long mptcpsfreplacetimeout;
	private Long mptcpsftimeout;
	private String mptcpusebackupondss;
	private Long msslearndelay;
	private Long msslearninterval;
	private String nagle;
	private Long oooqsize;
	private Integer pktperretx;
	private String sack;
	private Integer slowstartincr;
	private String synattackdetection;
	private Long synholdfastgiveup;
	private Long tcpmaxretries;
	private String ws;
	private Long wsval;

	public String get_ackonpush() {
		return ackonpush;
	}

	public String get_connflushifnomem() {
		return connflushifnomem;
	}

	public Long get_connflushthres() {
		return connflushthres;
	}

	public Long get_delayedack() {
		return delayedack;
	}

	public String get_downstaterst() {
		return downstaterst;
	}

	public Long get_initialcwnd() {
		return initialcwnd;
	}

	public String get_learnvsvrmss() {
		return learnvsvrmss;
	}

	public String get_limitedpersist() {
		return limitedpersist;
	}

	public Long get_maxburst() {
		return maxburst;
	}

	public Long get_maxdynserverprobes() {
		return maxdynserverprobes;
	}

	public Integer get_maxpktpermss() {
		return maxpktpermss;
	}

	public Long get_maxsynackretx() {
		return maxsynackretx;
	}

	public Long get_maxsynhold() {
		return maxsynhold;
	}

	public Long get_maxsynholdperprobe() {
		return maxsynholdperprobe;
	}

	public Long get_maxtimewaitconn() {
		return maxtimewaitconn;
	}

	public Integer get_minrto() {
		return minrto;
	}

	public String get_mptcpchecksum() {
		return mptcpchecksum;
	}

	public String get_mptcpconcloseonpassivesf() {
		return mptcpconcloseonpassivesf;
	}

	public String get_mptcpimmediatesfcloseonfin() {
		return mptcpimmediatesfcloseonfin;
	}

	public Long get_mptcpmaxpendingsf() {
		return mptcpmaxpendingsf;
	}

	public Long get_mptcpmaxsf() {
		return mptcpmaxsf;
	}

	public Long get_mptcppendingjointhreshold() {
		return mptcppendingjointhreshold;
	}

	public Long get_mptcprtostoswitchsf() {
		return mptcprtostoswitchsf;
	}

	public Long get_mptcpsfreplacetimeout() {
		return mptcpsfreplacetimeout;
	}

	public Long get_mptcpsftimeout() {
		return mptcpsftimeout;
	}

	public String get_mptcpusebackupondss() {
		return mptcpusebackupondss;
	}

	public Long get_msslearndelay() {
		return msslearndelay;
	}

	public Long get_msslearninterval() {
		return msslearninterval;
	}

	public String get_nagle() {
		return nagle;
	}

	public Long get_oooqsize() {
		return oooqsize;
	}

	public Integer get_pktperretx() {
		return pktperretx;
	}

	public String get_sack() {
		return sack;
	}

	public Integer get_slowstartincr() {
		return slowstartincr;
	}

	public String get_synattackdetection() {
		return synattackdetection;
	}

	public Long get_synholdfastgiveup() {
		return synholdfastgiveup;
	}

	public Long get_tcpmaxretries() {
		return tcpmaxretries;
	}

	public String get_ws() {
		return ws;
	}

	public Long get_wsval() {
		return wsval;
	}

	public static nstcpparam get(nitro_service service) throws Exception {
		return get_resource(service, "config", "nstcpparam", nstcpparam.class);
	}
}
