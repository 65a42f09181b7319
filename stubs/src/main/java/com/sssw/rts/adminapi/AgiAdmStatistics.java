// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. Server statistics of the admin API (called members only).
package com.sssw.rts.adminapi;

public interface AgiAdmStatistics {

	long getServerLoad();

	long getFreeThreadCount();

	long getIdleThreadCount();

	long getTotalThreadCount();

	long getHitCount();

	long getEmittedBytes();

	long getMeanRequestTime();

	long getMaxRequestTime();

	long getFreeMemory();

	long getTotalMemory();
}
