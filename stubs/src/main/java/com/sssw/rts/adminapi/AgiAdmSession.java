// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. A server session as listed by the admin API (called members only).
package com.sssw.rts.adminapi;

public interface AgiAdmSession {

	String getState();
}
