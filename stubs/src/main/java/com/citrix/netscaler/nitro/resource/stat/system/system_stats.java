// Stand-in for com.citrix.netscaler.nitro.resource.stat.system.system_stats of the NetScaler NITRO Java SDK, not served
// by any registry: the "system" statistics, read with GET /nitro/v1/stat/system and filled by name from its
// JSON; only the members the agent calls.
package com.citrix.netscaler.nitro.resource.stat.system;

import com.citrix.netscaler.nitro.resource.base.base_resource;
import com.citrix.netscaler.nitro.service.nitro_service;

public class system_stats extends base_resource {

	private Double cpuusagepcnt;
	private Double mgmtcpuusagepcnt;
	private Double pktcpuusagepcnt;
	private Long numcpus;
	private String starttime;
	private Long disk0size;
	private Long disk0used;
	private Double disk0perusage;
	private Long disk0avail;
	private Long disk1size;
	private Long disk1used;
	private Double disk1perusage;
	private Long disk1avail;
	private Double voltagevcc0;
	private Double voltagevcc1;
	private Double voltagevtt;
	private Double voltagev33main;
	private Double voltagev33stby;
	private Double voltagev5p;
	private Double voltagev5n;
	private Double voltagev5sb;
	private Double voltagev12p;
	private Double voltagev12n;
	private Double voltagevbat;
	private Long cpufan0speed;
	private Long cpufan1speed;
	private Long cpu0temp;
	private Long cpu1temp;
	private Long internaltemp;
	private Long systemfanspeed;
	private Long fan0speed;
	private Long fanspeed;
	private Long fan2speed;
	private Long fan3speed;
	private Long fan4speed;
	private Long fan5speed;
	private Double auxvolt0;
	private Double auxvolt1;
	private Double auxvolt2;
	private Double auxvolt3;
	private Double auxvolt4;
	private Double auxvolt5;
	private Double auxvolt6;
	private Double auxvolt7;
	private Long auxtemp0;
	private Long auxtemp1;
	private Long auxtemp2;
	private Long auxtemp3;
	private String powersupply1status;
	private String powersupply2status;
	private String powersupply3status;
	private String powersupply4status;

	public Double get_cpuusagepcnt() {
		return cpuusagepcnt;
	}

	public Double get_mgmtcpuusagepcnt() {
		return mgmtcpuusagepcnt;
	}

	public Double get_pktcpuusagepcnt() {
		return pktcpuusagepcnt;
	}

	public Long get_numcpus() {
		return numcpus;
	}

	public String get_starttime() {
		return starttime;
	}

	public Long get_disk0size() {
		return disk0size;
	}

	public Long get_disk0used() {
		return disk0used;
	}

	public Double get_disk0perusage() {
		return disk0perusage;
	}

	public Long get_disk0avail() {
		return disk0avail;
	}

	public Long get_disk1size() {
		return disk1size;
	}

	public Long get_disk1used() {
		return disk1used;
	}

	public Double get_disk1perusage() {
		return disk1perusage;
	}

	public Long get_disk1avail() {
		return disk1avail;
	}

	public Double get_voltagevcc0() {
		return voltagevcc0;
	}

	public Double get_voltagevcc1() {
		return voltagevcc1;
	}

	public Double get_voltagevtt() {
		return voltagevtt;
	}

	public Double get_voltagev33main() {
		return voltagev33main;
	}

	public Double get_voltagev33stby() {
		return voltagev33stby;
	}

	public Double get_voltagev5p() {
		return voltagev5p;
	}

	public Double get_voltagev5n() {
		return voltagev5n;
	}

	public Double get_voltagev5sb() {
		return voltagev5sb;
	}

	public Double get_voltagev12p() {
		return voltagev12p;
	}

	public Double get_voltagev12n() {
		return voltagev12n;
	}

	public Double get_voltagevbat() {
		return voltagevbat;
	}

	public Long get_cpufan0speed() {
		return cpufan0speed;
	}

	public Long get_cpufan1speed() {
		return cpufan1speed;
	}

	public Long get_cpu0temp() {
		return cpu0temp;
	}

	public Long get_cpu1temp() {
		return cpu1temp;
	}

	public Long get_internaltemp() {
		return internaltemp;
	}

	public Long get_systemfanspeed() {
		return systemfanspeed;
	}

	public Long get_fan0speed() {
		return fan0speed;
	}

	public Long get_fanspeed() {
		return fanspeed;
	}

	public Long get_fan2speed() {
		return fan2speed;
	}

	public Long get_fan3speed() {
		return fan3speed;
	}

	public Long get_fan4speed() {
		return fan4speed;
	}

	public Long get_fan5speed() {
		return fan5speed;
	}

	public Double get_auxvolt0() {
		return auxvolt0;
	}

	public Double get_auxvolt1() {
		return auxvolt1;
	}

	public Double get_auxvolt2() {
		return auxvolt2;
	}

	public Double get_auxvolt3() {
		return auxvolt3;
	}

	public Double get_auxvolt4() {
		return auxvolt4;
	}

	public Double get_auxvolt5() {
		return auxvolt5;
	}

	public Double get_auxvolt6() {
		return auxvolt6;
	}

	public Double get_auxvolt7() {
		return auxvolt7;
	}

	public Long get_auxtemp0() {
		return auxtemp0;
	}

	public Long get_auxtemp1() {
		return auxtemp1;
	}

	public Long get_auxtemp2() {
		return auxtemp2;
	}

	public Long get_auxtemp3() {
		return auxtemp3;
	}

	public String get_powersupply1status() {
		return powersupply1status;
	}

	public String get_powersupply2status() {
		return powersupply2status;
	}

	public String get_powersupply3status() {
		return powersupply3status;
	}

	public String get_powersupply4status() {
		return powersupply4status;
	}

	public static system_stats get(nitro_service service) throws Exception {
		return get_resource(service, "stat", "system", system_stats.class);
	}
}
