// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. Hands out the admin view of a connected server. The server's
// admin protocol is proprietary and not known to this stand-in, so getServer fails with an
// exception (callers catch it and report that no measures could be taken); it never invents data.
package com.sssw.rts.adminclient;

import com.sssw.rt.util.AgrServerSession;
import com.sssw.rts.adminapi.AgiAdmServer;

public class AgAdmin {

	public static AgiAdmServer getServer(AgrServerSession session) {
		throw new UnsupportedOperationException("SilverStream admin protocol is not available to talk to "
				+ session.getServerName());
	}
}
