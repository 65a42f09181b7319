// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. Admin view of a server (called members only).
package com.sssw.rts.adminapi;

import java.util.Enumeration;

public interface AgiAdmServer {

	AgiAdmStatistics getStatistics();

	Enumeration getSessions();
}
