// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. A management agent of the
// domain (called members only).
package com.borland.enterprise.management.api;

import java.util.Properties;

public interface IAgent {

	String getName();

	Properties getProperties();

	Properties getStateProperties();

	IPartition[] getPartitions();
}
