// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. A service running in a
// partition (called members only).
package com.borland.enterprise.management.api;

import java.util.Properties;

public interface IPartitionService {

	Properties getStateProperties();
}
