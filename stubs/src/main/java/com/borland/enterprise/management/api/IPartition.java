// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. A server partition hosted by an
// agent (called members only).
package com.borland.enterprise.management.api;

import java.util.Collection;
import java.util.Properties;

public interface IPartition {

	String getName();

	Properties getStateProperties();

	Collection getDeployedArchives();

	IPartitionService[] getPartitionServices();
}
