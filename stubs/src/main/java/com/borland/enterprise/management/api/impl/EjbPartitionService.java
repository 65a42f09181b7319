// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. The EJB container service of a
// partition, told apart from the other partition services by its type (called members only).
package com.borland.enterprise.management.api.impl;

import com.borland.enterprise.management.api.IPartitionService;

public abstract class EjbPartitionService implements IPartitionService {
}
