// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. Lists the agents of a
// management domain through its ORB. The VisiBroker domain protocol is not available to this
// stand-in, so it fails with org.omg.CORBA.NO_IMPLEMENT (no ORB of this stand-in ever reaches it).
package com.borland.enterprise.management.api;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;

public class AgentFactory {

	public static IAgent[] useOrbTolistAgentsInOrbDomain(ORB orb) {
		throw new NO_IMPLEMENT("The VisiBroker management domain protocol is not available");
	}
}
