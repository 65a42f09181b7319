/*
 * Reads fixed lists of WebLogic configuration and runtime MBean attributes over JMX and flattens
 * each group into a list of tagged strings. Every public method runs the same sequence: setArgs
 * stores the target and credentials, an inherited getMBeanServerConnection variant opens the
 * connection, the MBean names are then read from the inherited fields serverRT (one MBean) or
 * serverRT1 (several), each attribute is fetched in turn, and closeConnector runs before the list
 * is returned. "[eG_Info]" entries carry a group header, "[eG_Measure]" entries carry one
 * attribute value each, and "-" replaces null, empty or unreadable values. Each attribute always
 * adds exactly one entry, so positions in the list identify attributes.
 */
import java.util.ArrayList;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * This class provides methods to extract configuration data from WebLogic MBeans.
 */

public class WLAPIFactory_cf extends WLConfigBase {

    // JNDI factory class name.
    private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    private static final int VALUE = 124;

    // Parameters needed for connecting to the server.
    String host = "";
    /**
     * Connection settings default to empty strings. Every public method below declares parameters
     * named port, user and password that hide these fields, so inside those methods the names
     * refer to the arguments, not to these defaults.
     */
    String port = "";
    String user = "";
    String password = "";
    String server = "";
    /**
     * Defaults for the target: version "9" and the WebLogic t3 protocol. No method shown here
     * assigns these fields, so they keep these values unless other code changes them.
     */
    String version = "9";
    String protocol = "t3";
    String method = "";
    /**
     * Flag defaulting to false; nothing in this class reads or changes it.
     */
    boolean debug = false;

    /**
     * <p/>
     * Extracts AppDeployments configured in the specified server.
     *
     * @return list of details of AppDeployments configured.
     */
    public ArrayList getWLAppDeployments_cf(String object1, String server1, String port, String user, String password) {
        // Each of these 20 names adds exactly one Measure entry per MBean, in this order. With two
        // deployment MBeans the result holds 2 headers plus 40 values, 42 entries in all.
        // Reordering or inserting a name shifts every later value by one slot.
        String attribName[] = {"ApplicationName", "Parent", "Type", "AbsoluteInstallDir",
                "AbsolutePlanDir", "AbsolutePlanPath", "AbsoluteSourcePath",
                "ApplicationIdentifier", "CompatibilityName", "DeploymentOrder",
                "InstallDir", "ModuleType", "PlanDir", "PlanPath", "SecurityDDModel",
                "SourcePath", "StagingMode", "ValidateDDSecurityData", "VersionIdentifier", "Notes"};

        MBeanServerConnection connRT = null;

        // The arguments go straight to the inherited setArgs before any connection is attempted.
        // The connection call on the next statement depends on this order, since it takes no
        // target or credentials of its own.
        setArgs(object1, server1, port, user, password);

        // The two-string connection form is paired here with a loop over serverRT1, the inherited
        // array of MBean names read once the call returns. A null connection skips the loop, so
        // the method returns an empty list after closeConnector.
        connRT = getMBeanServerConnection("DomainConfiguration", "AppDeployments");
        ArrayList<String> appDeploy = new ArrayList<String>();
        String serverName = null;

        Object attrValue = null;

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                // The header text comes from getServer applied to the ObjectName's string form. It
                // is added before any attribute, so each group opens with exactly one Info entry.
                serverName = getServer(serverRT1[i].toString());
                appDeploy.add("[eG_Info]" + serverName);
                for (int j = 0; j < attribName.length; j++) {
                    // The try covers a single attribute read. A missing or unreadable attribute
                    // costs only its own slot, which is filled with "-", and the loop continues
                    // with the next name.
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        // A null attribute and an empty string both end up as "-": null through
                        // the else branch, the empty string through the check after toString.
                        // Example: a Notes value of "" is written as "[eG_Measure]-".
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            appDeploy.add("[eG_Measure]" + attrValue);
                        } else {
                            appDeploy.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        appDeploy.add("[eG_Measure]-");
                    }
                }
            }
        }

        // closeConnector runs whether or not a connection was obtained. A failed connect therefore
        // still yields an empty list, never null.
        closeConnector();
        return appDeploy;
    }

    /**
     * <p/>
     * Extracts DeploymentConfiguration configured in the specified server.
     *
     * @return list of details of DeploymentConfiguration configured.
     */
    public ArrayList getWLDeploymentConfig_cf(String object1, String server1, String port, String user, String password) {
        // Six names and a single MBean, so a successful connection gives exactly six Measure
        // entries and no Info header at all.
        String attribName[] = {"Name", "Parent", "Type", "RemoteDeployerEJBEnabled",
                "RestageOnlyOnRedeploy", "Notes"};

        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The form with a trailing true is paired here with the single inherited name serverRT,
        // not the serverRT1 array used after the two-string form.
        connRT = getMBeanServerConnection("DomainConfiguration", "DeploymentConfiguration", true);

        ArrayList<String> deplyConfig = new ArrayList<String>();
        Object attrValue = null;

        // Only connRT is tested here. serverRT is passed to getAttribute as it stands, and any
        // exception from that call lands in the per-attribute catch, which gives "-".
        if (connRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        // toString turns numbers, booleans and object values alike into text
                        // before the empty check runs.
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        deplyConfig.add("[eG_Measure]" + attrValue);
                    } else {
                        deplyConfig.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    deplyConfig.add("[eG_Measure]-");
                }
            }
        }

        // The connector is closed before the list is handed back, so the caller receives plain
        // strings with no open connection tied to them.
        closeConnector();
        return deplyConfig;
    }

    /**
     * <p/>
     * Extracts Cluster details configured in the specified server.
     *
     * @return list of details of Cluster configured.
     */
    public ArrayList getWLCluster_cf(String object1, String server1, String port, String user, String password) {
        // 39 names, so this method returns either an empty list or exactly 39 Measure entries in
        // this order. There is no Info header because only one MBean is read.
        String attribName[] = {"Name", "Parent", "Type",
                "AdditionalAutoMigrationAttempts", "AutoMigrationTableName",
                "ClientCertProxyEnabled", "ClusterAddress", "ClusterType", "DefaultLoadAlgorithm",
                "FencingGracePeriodMillis", "FrontendHost", "FrontendHTTPPort", "FrontendHTTPSPort",
                "HealthCheckIntervalMillis", "HealthCheckPeriodsUntilFencing", "HttpTraceSupportEnabled",
                "IdlePeriodsUntilTimeout", "InterClusterCommLinkHealthCheckInterval",
                "JobSchedulerTableName", "MemberWarmupTimeoutSeconds", "MigrationBasis",
                "MillisToSleepBetweenAutoMigrationAttempts", "MulticastAddress",
                "MulticastBufferSize", "MulticastDataEncryption", "MulticastPort", "MulticastSendDelay",
                "MulticastTTL", "NumberOfServersInClusterAddress", "PersistSessionsOnShutdown",
                "RemoteClusterAddress", "ReplicationChannel", "ReplicationTimeoutEnabled",
                "SecureReplicationEnabled", "ServiceAgeThresholdSeconds",
                "SessionFlushInterval", "SessionFlushThreshold",
                "WeblogicPluginEnabled", "Notes"};

        MBeanServerConnection connRT = null;

        // The arguments are stored first because the connection call that follows takes only
        // lookup keys, not a host or credentials.
        setArgs(object1, server1, port, user, password);

        // The three-string form ending in "server" is paired with the single MBean name serverRT.
        // The guard below requires that name to be non-null before any read happens.
        connRT = getMBeanServerConnection("ServerConfiguration", "Cluster", "server");

        ArrayList<String> clusterStats = new ArrayList<String>();
        Object attrValue = null;

        // Both tests must pass. If either fails, nothing is read and the empty list is returned
        // after closeConnector.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    // A non-null value of any type is reported through its toString text, so
                    // numeric and boolean settings reach the list unchanged in form.
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        clusterStats.add("[eG_Measure]" + attrValue);
                    } else {
                        clusterStats.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // Any exception from the read, including one raised because the attribute name
                    // is unknown to this MBean, keeps the row length by adding "-".
                    clusterStats.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return clusterStats;
    }

    /**
     * <p/>
     * Extracts Custom Resources configured in the specified server.
     *
     * @return list of details of SystemResources configured.
     */
    public ArrayList getWLCustomResource_cf(String object1, String server1, String port, String user, String password) {
        // This list starts with Parent rather than Name, so the only label for each group is the
        // Info header derived from the MBean name. Each group has one header plus ten values.
        String attribName[] = {"Parent", "Type", "CompatibilityName", "DeploymentOrder",
                "DescriptorBeanClass", "DescriptorFileName", "ModuleType", "ResourceClass",
                "SourcePath", "Notes"};

        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the connection with the "SystemResources" key, and the loop then walks
        // serverRT1. Three names there would give 3 × 11 = 33 entries.
        connRT = getMBeanServerConnection("DomainConfiguration", "SystemResources");

        Object attrValue = null;
        ArrayList<String> customRes = new ArrayList<String>();
        String serverName = null;

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                // The header is built from the same serverRT1[i] that the inner loop queries, so
                // every value in a group belongs to the MBean named in its header.
                serverName = getServer(serverRT1[i].toString());
                customRes.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // Reads attribute j of the current MBean. The outcome below always adds
                        // exactly one entry, keeping groups aligned.
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            customRes.add("[eG_Measure]" + attrValue);
                        } else {
                            customRes.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        customRes.add("[eG_Measure]-");
                    }
                }
            }
        }

        // Reached on normal completion of the loops, including the case where no connection was
        // obtained.
        closeConnector();
        return customRes;
    }

    /**
     * <p/>
     * Extracts COM details configured in the specified server.
     *
     * @return list of details of COM configured.
     */
    public ArrayList getWLCom_cf(String object1, String server1, String port, String user, String password) {
        // Ten names for one MBean, so a successful run gives ten Measure entries and no header.
        String attribName[] = {"Name", "Parent", "Type", "ApartmentThreaded", "MemoryLoggingEnabled",
                "NativeModeEnabled", "NTAuthHost", "PrefetchEnums", "VerboseLoggingEnabled", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Same "server"-scoped form as the other single-MBean methods. The COM key selects the
        // MBean, and serverRT names it afterwards.
        connRT = getMBeanServerConnection("ServerConfiguration", "COM", "server");

        ArrayList<String> com = new ArrayList<String>();
        Object attrValue = null;

        // A null connection or a null serverRT leaves the list empty, which a caller can tell
        // apart from a list of ten "-" entries.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        // Non-empty text is prefixed unchanged, so a value that itself contains
                        // brackets or commas is passed through as is.
                        com.add("[eG_Measure]" + attrValue);
                    } else {
                        com.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    com.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return com;
    }

    /**
     * <p/>
     * Finds the Deployments and their configuration details in the specified domain.
     *
     * @return list of details of deployments.
     */
    public ArrayList getWLHTTPProxyDetails_cf(String object1, String server1, String port, String user, String password) {
        // 15 names, including MBeanInfo and ObjectName. Their values are reported through their
        // toString output like every other attribute.
        String attribName[] = {"Name", "Parent", "Type",
                "CachingDisabled", "DeploymentOrder", "HealthCheckInterval", "InitialConnections",
                "MaxConnections", "MaxHealthCheckInterval", "MaxRetries", "MBeanInfo", "ObjectName",
                "Registered", "ServerList", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "Deployments" key. Each name in serverRT1 then gets one header and 15
        // values, so three names give 48 entries.
        connRT = getMBeanServerConnection("DomainConfiguration", "Deployments");
        String serverName = null;
        Object attrValue = null;
        ArrayList<String> httpProxy = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                // The header precedes the values, so a reader can split the list by treating every
                // Info entry as the start of a new group of 15.
                serverName = getServer(serverRT1[i].toString());
                httpProxy.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            httpProxy.add("[eG_Measure]" + attrValue);
                        } else {
                            httpProxy.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A failed read still adds its slot, so the group keeps exactly 15 values
                        // after its header.
                        httpProxy.add("[eG_Measure]-");
                    }
                }
            }
        }


        closeConnector();
        return httpProxy;
    }

    /**
     * <p/>
     * Extracts IIOP details configured in the specified server.
     *
     * @return list of details of IIOP configured.
     */
    public ArrayList getWLIIOPDetails_cf(String object1, String server1, String port, String user, String password) {
        // 17 names for a single MBean, giving 17 Measure entries when the connection and serverRT
        // are both present.
        String attribName[] = {"Name", "Parent", "Type", "CompleteMessageTimeout",
                "DefaultCharCodeset", "DefaultMinorVersion", "DefaultWideCharCodeset", "EnableIORServlet",
                "IdleConnectionTimeout", "MaxMessageSize", "SystemSecurity", "TxMechanism",
                "UseFullRepositoryIdList", "UseJavaSerialization", "UseSerialFormatVersion2", "UseStatefulAuthentication",
                "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Uses the "IIOP" key with the "server" scope, and then reads the single name serverRT.
        connRT = getMBeanServerConnection("ServerConfiguration", "IIOP", "server");

        Object attrValue = null;
        ArrayList<String> iiop = new ArrayList<String>();

        // Without both a connection and a name, the loop is skipped entirely and the list stays
        // empty.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        iiop.add("[eG_Measure]" + attrValue);
                    } else {
                        iiop.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    iiop.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return iiop;
    }

    /**
     * <p/>
     * Extracts JDBCStores details configured in the specified server.
     *
     * @return list of details of JDBCStores configured.
     */
    public ArrayList getWLJDBCStoreDetails_cf(String object1, String server1, String port, String user, String password) {
        // 21 names per store. Names that a particular MBean does not expose fail in getAttribute
        // and are reported as "-", so every group keeps 1 + 21 entries.
        String attribName[] = {"Parent", "Type", "DeletesPerBatchMaximum", "DeletesPerStatementMaximum",
                "DeploymentOrder", "InsertsPerBatchMaximum", "LogicalName", "XAResourceName",
                "ApplicationPassword", "ApplicationPasswordEncrypted", "FailoverAddresses", "MaximumPoolSize",
                "MinimumPoolSize", "PrimaryAddresses", "RecvTimeout", "SecurityContextEnabled", "UserName",
                "UserPassword", "UserPasswordEncrypted", "UserRole", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "JDBCStores" key is paired with a loop over serverRT1, so each store MBean becomes
        // its own header-led group.
        connRT = getMBeanServerConnection("DomainConfiguration", "JDBCStores");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> jdbcStore = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                // The header uses getServer on the ObjectName text, the same way every other
                // multi-MBean method here builds it.
                serverName = getServer(serverRT1[i].toString());
                jdbcStore.add("[eG_Info]" + serverName);
                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            // The value entry follows its header and the earlier values of the
                            // same store in attribute order, so position within the group
                            // identifies the attribute.
                            jdbcStore.add("[eG_Measure]" + attrValue);
                        } else {
                            jdbcStore.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        jdbcStore.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return jdbcStore;
    }

    /**
     * <p/>
     * Extracts JDBCSystemResources details configured in the specified server.
     *
     * @return list of details of JDBCSystemResources configured.
     */
    public ArrayList getWLJDBCSystemResources_cf(String object1, String server1, String port, String user, String password) {
        // Nine names, so each JDBC system resource yields one header plus nine values. Two
        // resources give 20 entries.
        String attribName[] = {"Parent", "Type", "CompatibilityName", "DeploymentOrder",
                "DeploymentPrincipalName", "DescriptorFileName", "ModuleType", "SourcePath", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the connection with the "JDBCSystemResources" key, and serverRT1 then supplies
        // one name per resource.
        connRT = getMBeanServerConnection("DomainConfiguration", "JDBCSystemResources");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> jdbcSystemResource = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                // A new header opens each resource's group before its nine values are read.
                serverName = getServer(serverRT1[i].toString());
                jdbcSystemResource.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            jdbcSystemResource.add("[eG_Measure]" + attrValue);
                        } else {
                            jdbcSystemResource.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // Keeps the group at nine values even when this attribute cannot be read.
                        jdbcSystemResource.add("[eG_Measure]-");
                    }
                }
            }
        }


        closeConnector();
        return jdbcSystemResource;
    }

    /**
     * <p/>
     * Extracts JTA details configured in the specified server.
     *
     * @return list of details of JTA configured.
     */
    public ArrayList getWLJTADetails_cf(String object1, String server1, String port, String user, String password) {
        // 17 names for the single JTA MBean, so a full result has 17 Measure entries and no
        // header.
        String attribName[] = {"Name", "Parent", "Type", "AbandonTimeoutSeconds",
                "BeforeCompletionIterationLimit", "CheckpointIntervalSeconds", "ForgetHeuristics",
                "MaxResourceRequestsOnServer", "MaxResourceUnavailableMillis", "MaxTransactions",
                "MaxUniqueNameStatistics", "MaxXACallMillis", "SecurityInteropMode",
                "SerializeEnlistmentsGCIntervalMillis", "TimeoutSeconds", "UnregisterResourceGracePeriod", "Notes"};

        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The trailing-true form is followed, as in the other methods that use it with a domain
        // key, by reads from the single name serverRT.
        connRT = getMBeanServerConnection("DomainConfiguration", "JTA", true);
        Object attrValue = null;

        ArrayList<String> jta = new ArrayList<String>();

        // Both connRT and serverRT must be present, otherwise the list is returned empty.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        jta.add("[eG_Measure]" + attrValue);
                    } else {
                        jta.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // One failed read adds one "-" and leaves the remaining attributes to be read
                    // normally.
                    jta.add("[eG_Measure]-");
                }
            }
        }


        closeConnector();
        return jta;
    }

    /**
     * <p/>
     * Extracts JTAMigratables details configured in the specified server.
     *
     * @return list of details of JTAMigratables configured.
     */
    public ArrayList getWLJTAMigratableDetails_cf(String object1, String server1, String port, String user, String password) {
        // Nine names read from one MBean, giving nine Measure entries on success.
        String attribName[] = {"Name", "Parent", "Type", "AdditionalMigrationAttempts",
                "CurrentServerRunning", "DestinationServerRunning", "MillisToSleepBetweenAttempts",
                "PreScript", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "JTAMigratableTarget" key with the "server" scope selects the MBean, and serverRT
        // names it.
        connRT = getMBeanServerConnection("ServerConfiguration", "JTAMigratableTarget", "server");
        Object attrValue = null;
        ArrayList<String> jtaMigratable = new ArrayList<String>();

        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        // As in every single-MBean method here, no Info entry is written, so the
                        // first Measure entry is always the Name attribute.
                        jtaMigratable.add("[eG_Measure]" + attrValue);
                    } else {
                        jtaMigratable.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    jtaMigratable.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return jtaMigratable;
    }

    /**
     * <p/>
     * Extracts Library details configured in the specified server.
     *
     * @return list of details of Library configured.
     */
    public ArrayList getWLLibraryDetails_cf(String object1, String server1, String port, String user, String password) {
        // 25 names per library MBean. Each group therefore holds 26 entries, and two libraries
        // give 52.
        String attribName[] = {"Name", "Parent", "Type", "ObjectName",
                "AbsoluteInstallDir", "AbsolutePlanDir", "AbsolutePlanPath", "AbsoluteSourcePath",
                "ApplicationIdentifier", "ApplicationName", "CachingDisabled",
                "CompatibilityName", "DeploymentOrder", "InstallDir", "MBeanInfo",
                "ModuleType", "PlanDir", "PlanPath", "Registered", "SecurityDDModel", "SourcePath",
                "StagingMode", "ValidateDDSecurityData", "VersionIdentifier", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "Libraries" key, and the loop then walks serverRT1, one group per name.
        connRT = getMBeanServerConnection("DomainConfiguration", "Libraries");

        Object attrValue = null;
        ArrayList<String> jvm = new ArrayList<String>();
        String serverName = null;

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // The header precedes each library's 25 values, so Info entries mark the group
                // boundaries.
                jvm.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            jvm.add("[eG_Measure]" + attrValue);
                        } else {
                            jvm.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A failed read keeps the group at 25 values by adding "-".
                        jvm.add("[eG_Measure]-");
                    }
                }
            }
        }


        closeConnector();
        return jvm;
    }

    /**
     * <p/>
     * Extracts Machine details configured in the specified server.
     *
     * @return list of details of Machine configured.
     */
    public ArrayList getWLMachineDetails_cf(String object1, String server1, String port, String user, String password) {
        // Five names. Addresses is handled as a string array and joined, while the others go
        // through toString.
        String attribName[] = {"Name", "Parent", "Type", "Addresses", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "Machine" key with the "server" scope selects the MBean, and the single name
        // serverRT is read below.
        connRT = getMBeanServerConnection("ServerConfiguration", "Machine", "server");

        Object attrValue = null;
        String attrVal = null;
        ArrayList<String> machine = new ArrayList<String>();

        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = "-";
                    // Addresses comes back as an array, so its elements are concatenated instead
                    // of using the array's toString, which would not list the elements.
                    if (attribName[j].equalsIgnoreCase("Addresses")) {
                        // join the address list into a comma separated value
                        attrVal = "";
                        // The cast assumes a String array. A different type throws
                        // ClassCastException, and a null array throws on its length; both land in
                        // the catch and give "-".
                        String[] stringValue = (String[]) connRT.getAttribute(serverRT, attribName[j]);
                        for (int k = 0; k < stringValue.length; k++) {
                            attrVal = attrVal + stringValue[k] + ", ";
                        }
                        // Trace for ["hostA", "hostB"]: the loop builds "hostA, hostB, ", trim
                        // gives "hostA, hostB,", and cutting at the last comma gives "hostA,
                        // hostB". An empty array leaves "" with no comma, which the check below
                        // turns into "-".
                        if (attrVal.indexOf(",") != -1) {
                            attrVal = attrVal.trim();
                            attrVal = attrVal.substring(0, attrVal.lastIndexOf(","));
                        }
                    } else {
                        // A null attribute makes toString throw, which the catch reports as "-".
                        // Null values therefore still produce their slot.
                        attrVal = connRT.getAttribute(serverRT, attribName[j]).toString();
                    }
                    // This check covers both branches, so an empty joined address list and an
                    // empty text value are reported the same way.
                    if (null == attrVal || "".equals(attrVal)) {
                        attrVal = "-";
                    }
                    machine.add("[eG_Measure]" + attrVal);
                } catch (Exception e) {
                    machine.add("[eG_Measure]-");
                }
            }
        }


        closeConnector();
        return machine;
    }

    /**
     * <p/>
     * Extracts Mail Session details configured in the specified server.
     *
     * @return list of details of Mail Session configured.
     */
    public ArrayList getWLMailSession_cf(String object1, String server1, String port, String user, String password) {
        // Six names per mail session, so each group is one header plus six values.
        String attribName[] = {"Parent", "Type", "DeploymentOrder",
                "JNDIName", "Properties", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "MailSessions" key, and each name in serverRT1 then gets its own group.
        connRT = getMBeanServerConnection("DomainConfiguration", "MailSessions");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> execute = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // Header first, then the six attribute values of the same MBean.
                execute.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            execute.add("[eG_Measure]" + attrValue);
                        } else {
                            execute.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // Any read failure keeps the six-value group length.
                        execute.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return execute;
    }

    /**
     * <p/>
     * Extracts MaxThreadsConstraints details configured in the specified server.
     *
     * @return list of details of MaxThreadsConstraints configured.
     */
    public ArrayList getWLMaxThreadsConstraints_cf(String object1, String server1, String port, String user, String password) {
        // Six names per constraint MBean, giving seven entries per group including the header.
        String attribName[] = {"Parent", "Type", "DeploymentOrder",
                "ConnectionPoolName", "Count", "Notes"};

        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Uses the domain-specific connection variant with three keys, then walks serverRT1 just
        // like the two-string form.
        connRT = getMBeanServerConnectionForDomain("DomainConfiguration", "SelfTuning", "MaxThreadsConstraints");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> maxTrdConst = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // Each constraint's group is opened by a header built from its ObjectName text.
                maxTrdConst.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            maxTrdConst.add("[eG_Measure]" + attrValue);
                        } else {
                            maxTrdConst.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A failed read still adds "-", so groups stay seven entries long.
                        maxTrdConst.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return maxTrdConst;
    }

    /**
     * <p/>
     * Extracts MessagingBridges details configured in the specified server.
     *
     * @return list of details of MessagingBridges configured.
     */
    public ArrayList getWLMsgingBridgeDetails_cf(String object1, String server1, String port, String user, String password) {
        // 18 names per bridge, so each group is 19 entries and three bridges give 57.
        String attribName[] = {"Parent", "Type", "AsyncEnabled", "BatchInterval",
                "BatchSize", "DeploymentOrder", "DurabilityEnabled", "IdleTimeMaximum",
                "PreserveMsgProperty", "QOSDegradationAllowed", "QualityOfService",
                "ReconnectDelayIncrease", "ReconnectDelayMaximum", "ReconnectDelayMinimum",
                "Selector", "Started", "TransactionTimeout", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "MessagingBridges" key is followed by a loop over serverRT1, one group per bridge.
        connRT = getMBeanServerConnection("DomainConfiguration", "MessagingBridges");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> msgBridge = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // The header is added before the bridge's values, marking where its 18 values
                // begin.
                msgBridge.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            msgBridge.add("[eG_Measure]" + attrValue);
                        } else {
                            msgBridge.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // Keeps the bridge's group at 18 values when an attribute read fails.
                        msgBridge.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return msgBridge;
    }

    /**
     * <p/>
     * Extracts SAFAgents details configured in the specified server.
     *
     * @return list of details of SAFAgents configured.
     */
    public ArrayList getWLSAFAgentDetails_cf(String object1, String server1, String port, String user, String password) {
        // 26 names per agent, the longest multi-MBean list here. Each group is 27 entries long.
        String attribName[] = {"Parent", "Type", "AcknowledgeInterval",
                "BytesMaximum", "BytesThresholdHigh", "BytesThresholdLow",
                "ConversationIdleTimeMaximum", "DefaultRetryDelayBase",
                "DefaultRetryDelayMaximum", "DefaultRetryDelayMultiplier",
                "DefaultTimeToLive", "DeploymentOrder", "ForwardingPausedAtStartup",
                "IncomingPausedAtStartup", "LoggingEnabled", "MaximumMessageSize",
                "MessageBufferSize", "MessagesMaximum", "MessagesThresholdHigh",
                "MessagesThresholdLow", "PagingDirectory", "ReceivingPausedAtStartup",
                "ServiceType", "WindowInterval", "WindowSize", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "SAFAgents" key, and the loop then reads every name in serverRT1.
        connRT = getMBeanServerConnection("DomainConfiguration", "SAFAgents");

        String serverName = null;
        Object attrValue = null;
        ArrayList<String> safAgent = new ArrayList<String>();

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // One header per agent, taken from getServer on the ObjectName text.
                safAgent.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            safAgent.add("[eG_Measure]" + attrValue);
                        } else {
                            safAgent.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A read failure keeps the agent's group at 26 values.
                        safAgent.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return safAgent;
    }

    /**
     * <p/>
     * Extracts SecurityConfiguration details configured in the specified server.
     *
     * @return list of details of SecurityConfiguration configured.
     */
    public ArrayList getWLSecurityConfiguration_cf(String object1, String server1, String port, String user, String password) {
        // 16 names from one MBean, giving 16 Measure entries and no header on success.
        String attribName[] = {"Name", "Parent", "Type",
                "AnonymousAdminLookupEnabled", "CompatibilityConnectionFiltersEnabled",
                "ConnectionFilter", "ConnectionLoggerEnabled", "ConsoleFullDelegationEnabled",
                "Credential", "DowngradeUntrustedPrincipals", "EnforceStrictURLPattern",
                "EnforceValidBasicAuthCredentials", "NodeManagerPassword", "NodeManagerUsername",
                "WebAppFilesCaseInsensitive", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The trailing-true form is paired with the single name serverRT, as in the other
        // domain-level single-MBean methods.
        connRT = getMBeanServerConnection("DomainConfiguration", "SecurityConfiguration", true);

        Object attrValue = null;
        ArrayList<String> securityConfig = new ArrayList<String>();

        // Skips all reads unless both the connection and the name are present.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        securityConfig.add("[eG_Measure]" + attrValue);
                    } else {
                        securityConfig.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // Keeps exactly 16 entries even when individual reads fail.
                    securityConfig.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return securityConfig;
    }

    /**
     * <p/>
     * Extracts ServerRuntimes details configured in the specified server.
     *
     * @return list of details of ServerRuntimes configured.
     */
    public ArrayList getWLServerRuntimes_cf(String object1, String server1, String port, String user, String password) {
        // 14 names starting with Type, so the only name-based label of each group is the Info
        // header built from the MBean name.
        String attribName[] = {"Type", "AdministrationPort", "AdministrationPortEnabled",
                "ListenAddress", "ListenPort", "ListenPortEnabled",
                "ServerClasspath", "SocketsOpenedTotalCount", "SSLListenAddress", "SSLListenPort",
                "SSLListenPortEnabled", "State", "StateVal", "WeblogicVersion"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The only call here with a single key and a boolean. Unlike the other true-flag calls, it
        // is followed by a loop over serverRT1, one group per server runtime.
        connRT = getMBeanServerConnection("ServerRuntimes", true);

        Object attrValue = null;
        ArrayList<String> serverRuntime = new ArrayList<String>();
        String serverName = null;

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // Each runtime's group is opened by its header. Two runtimes give 2 × 15 = 30
                // entries.
                serverRuntime.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            serverRuntime.add("[eG_Measure]" + attrValue);
                        } else {
                            serverRuntime.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A failed read keeps the runtime's group at 14 values.
                        serverRuntime.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return serverRuntime;
    }

    /**
     * <p/>
     * Extracts ServerStart details configured in the specified server.
     *
     * @return list of details of ServerStart configured.
     */
    public ArrayList getWLServerStartDetails_cf(String object1, String server1, String port, String user, String password) {
        // 12 names read from one MBean, producing 12 Measure entries on success.
        String attribName[] = {"Name", "Parent", "Type", "Arguments",
                "BeaHome", "ClassPath", "JavaHome", "JavaVendor", "RootDirectory",
                "SecurityPolicyFile", "Username", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "ServerStart" key with the "server" scope selects the MBean, which serverRT names.
        connRT = getMBeanServerConnection("ServerConfiguration", "ServerStart", "server");

        Object attrValue = null;
        ArrayList<String> serverStart = new ArrayList<String>();

        // An empty result means either no connection or no MBean name, since every successful path
        // adds 12 entries.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        serverStart.add("[eG_Measure]" + attrValue);
                    } else {
                        serverStart.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    serverStart.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return serverStart;
    }

    /**
     * <p/>
     * Extracts SNMPAgent details configured in the specified server.
     *
     * @return list of details of SNMPAgent configured.
     */
    public ArrayList getWLSNMPAgentDetails_cf(String object1, String server1, String port, String user, String password) {
        // 12 names, all read from the single name serverRT.
        String attribName[] = {"Name", "Parent", "Type", "CommunityPrefix",
                "DebugLevel", "Enabled", "MibDataRefreshInterval", "SendAutomaticTrapsEnabled",
                "ServerStatusCheckIntervalFactor", "SNMPPort", "SNMPTrapVersion", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Uses the trailing-true form with the "SNMPAgent" key, followed by single-MBean reads.
        connRT = getMBeanServerConnection("DomainConfiguration", "SNMPAgent", true);

        Object attrValue = null;
        ArrayList<String> snmpAgent = new ArrayList<String>();

        // Both a connection and a name are required before any attribute is requested.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        snmpAgent.add("[eG_Measure]" + attrValue);
                    } else {
                        snmpAgent.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    snmpAgent.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return snmpAgent;
    }

    /**
     * <p/>
     * Extracts SSL details configured in the specified server.
     *
     * @return list of details of SSL configured.
     */
    public ArrayList getWLSSLDetails_cf(String object1, String server1, String port, String user, String password) {
        // 24 names. Ciphersuites is joined from a string array, and every other name is converted
        // with toString.
        String attribName[] = {"Name", "Parent", "Type", "CertAuthenticator",
                "Ciphersuites", "ClientCertificateEnforced",
                "Enabled", "ExportKeyLifespan", "HostnameVerificationIgnored",
                "HostnameVerifier", "IdentityAndTrustLocations", "InboundCertificateValidation",
                "ListenPort", "LoginTimeoutMillis", "OutboundCertificateValidation",
                "PeerValidationEnforced", "ServerCertificateChainFileName",
                "ServerCertificateFileName", "ServerKeyFileName", "ServerPrivateKeyAlias",
                "SSLRejectionLoggingEnabled", "TrustedCAFileName", "TwoWaySSLEnabled", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "SSL" key with the "server" scope selects the single MBean read below through
        // serverRT.
        connRT = getMBeanServerConnection("ServerConfiguration", "SSL", "server");

        Object attrValue = null;
        ArrayList<String> ssl = new ArrayList<String>();
        String attrVal = null;

        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                attrValue = "-";
                try {
                    // get the configuration of the server
                    if (attribName[j].equalsIgnoreCase("Ciphersuites")) {
                        // join the cipher suites into a comma separated value
                        attrVal = "";
                        // A non-array value or a null array throws here or on its length, and the
                        // catch reports "-" for this slot.
                        String[] stringValue = (String[]) connRT.getAttribute(serverRT, attribName[j]);
                        for (int k = 0; k < stringValue.length; k++) {
                            attrVal = attrVal + stringValue[k] + ", ";
                        }
                        // Trace for ["A", "B", "C"]: the builder yields "A, B, C, ", trim gives
                        // "A, B, C,", and cutting at the last comma gives "A, B, C". An empty
                        // array keeps "" and becomes "-" below.
                        if (attrVal.indexOf(",") != -1) {
                            attrVal = attrVal.trim();
                            attrVal = attrVal.substring(0, attrVal.lastIndexOf(","));
                        }
                    } else {
                        // A null attribute throws at toString, and the catch turns that into "-",
                        // so null values keep their slot.
                        attrVal = connRT.getAttribute(serverRT, attribName[j]).toString();
                    }
                    // Shared by both branches, so an empty cipher list and an empty scalar value
                    // are both reported as "-".
                    if (null == attrVal || "".equals(attrVal)) {
                        attrVal = "-";
                    }
                    ssl.add("[eG_Measure]" + attrVal);
                } catch (Exception e) {
                    ssl.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return ssl;
    }

    /**
     * <p/>
     * Extracts WebAppContainer details configured in the specified server.
     *
     * @return list of details of WebAppContainer configured.
     */
    public ArrayList getWLWebAppContainer_cf(String object1, String server1, String port, String user, String password) {
        // 26 names from one MBean, so a successful result holds exactly 26 Measure entries.
        String attribName[] = {"Name", "Parent", "Type", "AllowAllRoles",
                "AuthCookieEnabled", "ClientCertProxyEnabled", "FilterDispatchedRequestsEnabled",
                "HttpTraceSupportEnabled", "JSPCompilerBackwardsCompatible", "MaxPostSize",
                "MaxPostTimeSecs", "MimeMappingFile", "OptimisticSerialization", "OverloadProtectionEnabled",
                "P3PHeaderValue", "PostTimeoutSecs", "ReloginEnabled", "RetainOriginalURL",
                "RtexprvalueJspParamName", "ServletAuthenticationFormURL", "ServletReloadCheckSecs",
                "WAPEnabled", "WeblogicPluginEnabled", "WorkContextPropagationEnabled",
                "XPoweredByHeaderLevel", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The trailing-true form with the "WebAppContainer" key is followed by reads from
        // serverRT.
        connRT = getMBeanServerConnection("DomainConfiguration", "WebAppContainer", true);

        Object attrValue = null;
        ArrayList<String> webAppContainer = new ArrayList<String>();

        // Nothing is read unless both the connection and the name are present.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        webAppContainer.add("[eG_Measure]" + attrValue);
                    } else {
                        webAppContainer.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // Keeps the result at 26 entries when an individual read fails.
                    webAppContainer.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return webAppContainer;
    }

    /**
     * <p/>
     * Extracts WebServer details configured in the specified server.
     *
     * @return list of details of WebServer configured.
     */
    public ArrayList getWLWebServer_cf(String object1, String server1, String port, String user, String password) {
        // 40 names, the longest list here. A successful result is exactly 40 Measure entries in
        // this order.
        String attribName[] = {"Name", "Parent", "Type", "AcceptContextPathInGetRealPath",
                "AuthCookieEnabled", "Charsets", "ChunkedTransferDisabled", "DebugEnabled",
                "DefaultWebAppContextRoot", "DeploymentOrder", "FrontendHost", "FrontendHTTPPort",
                "FrontendHTTPSPort", "HttpsKeepAliveSecs", "KeepAliveEnabled", "KeepAliveSecs",
                "LogFileBufferKBytes", "LogFileCount", "LogFileFlushSecs", "LogFileFormat",
                "LogFileLimitEnabled", "LogFileName", "LoggingEnabled", "LogRotationPeriodMins",
                "LogRotationTimeBegin", "LogRotationType", "LogTimeInGMT", "MaxLogFileSizeKBytes",
                "MaxPostSize", "MaxPostTimeSecs", "OverloadResponseCode", "PostTimeoutSecs",
                "SendServerHeaderEnabled", "SingleSignonDisabled", "URLResource", "UseHeaderEncoding",
                "UseHighestCompatibleHTTPVersion", "WAPEnabled", "WriteChunkBytes", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "WebServer" key with the "server" scope selects the MBean, which serverRT names.
        connRT = getMBeanServerConnection("ServerConfiguration", "WebServer", "server");

        Object attrValue = null;
        ArrayList<String> webServer = new ArrayList<String>();

        // The empty list signals that no connection or no name was available. Otherwise 40 entries
        // are always added.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        webServer.add("[eG_Measure]" + attrValue);
                    } else {
                        webServer.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // A failed read keeps the list at 40 entries.
                    webServer.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return webServer;
    }

    /**
     * <p/>
     * Extracts WebService details configured in the specified server.
     *
     * @return list of details of WebService configured.
     */
    public ArrayList getWLWebService_cf(String object1, String server1, String port, String user, String password) {
        // Seven names from one MBean, giving seven Measure entries on success.
        String attribName[] = {"Name", "Parent", "Type", "CallbackQueue",
                "JmsConnectionFactory", "MessagingQueue", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "WebService" key with the "server" scope, followed by reads from serverRT.
        connRT = getMBeanServerConnection("ServerConfiguration", "WebService", "server");

        Object attrValue = null;
        ArrayList<String> webService = new ArrayList<String>();

        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        webService.add("[eG_Measure]" + attrValue);
                    } else {
                        webService.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    // A failure adds "-" and the remaining names are still read.
                    webService.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return webService;
    }

    /**
     * <p/>
     * Extracts DFServerDiagnostic details configured in the specified server.
     *
     * @return list of details of DFServerDiagnostic configured.
     */
    public ArrayList getWLDFServerDiagnostic_cf(String object1, String server1, String port, String user, String password) {
        // 12 names read from one MBean, producing 12 Measure entries.
        String attribName[] = {"Name", "Parent", "Type",
                "DiagnosticContextEnabled", "DiagnosticDataArchiveType", "DiagnosticStoreDir",
                "EventPersistenceInterval", "EventsImageCaptureInterval", "ImageDir", "ImageTimeout",
                "SynchronousEventPersistenceEnabled","Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "ServerDiagnosticConfig" key with the "server" scope selects the MBean read through
        // serverRT.
        connRT = getMBeanServerConnection("ServerConfiguration", "ServerDiagnosticConfig", "server");

        Object attrValue = null;
        ArrayList<String> dfServerDiagnostic = new ArrayList<String>();

        // The loop runs only when both the connection and the name are present.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        dfServerDiagnostic.add("[eG_Measure]" + attrValue);
                    } else {
                        dfServerDiagnostic.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    dfServerDiagnostic.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return dfServerDiagnostic;
    }

    /**
     * <p/>
     * Extracts WorkManager details configured in the specified server.
     *
     * @return list of details of WorkManager configured.
     */
    public ArrayList getWLWorkManager_cf(String object1, String server1, String port, String user, String password) {
        // Five names per work manager, so each group is one header plus five values.
        String attribName[] = {"Parent", "Type", "DeploymentOrder", "IgnoreStuckThreads", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The domain-specific variant with the "WorkManagers" key, followed by a loop over
        // serverRT1 as in the other multi-MBean methods.
        connRT = getMBeanServerConnectionForDomain("DomainConfiguration", "SelfTuning", "WorkManagers");

        Object attrValue = null;
        ArrayList<String> workManager = new ArrayList<String>();
        String serverName = null;

        if (connRT != null) {
            for (int i = 0; i < serverRT1.length; i++) {
                serverName = getServer(serverRT1[i].toString());
                // The header marks the start of each work manager's five values.
                workManager.add("[eG_Info]" + serverName);

                for (int j = 0; j < attribName.length; j++) {
                    try {
                        // get the configuration of the server
                        attrValue = connRT.getAttribute(serverRT1[i], attribName[j]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            workManager.add("[eG_Measure]" + attrValue);
                        } else {
                            workManager.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // A failed read keeps the group at five values.
                        workManager.add("[eG_Measure]-");
                    }
                }
            }
        }


        closeConnector();
        return workManager;
    }

    /**
     * <p/>
     * Extracts XMLRegistry details configured in the specified server.
     *
     * @return list of details of XMLRegistry configured.
     */
    public ArrayList getWLXMLRegistry_cf(String object1, String server1, String port, String user, String password) {
        // Eight names from one MBean, giving eight Measure entries on success.
        String attribName[] = {"Name", "Parent", "Type", "DocumentBuilderFactory",
                "SAXParserFactory", "TransformerFactory", "WhenToCache", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);
        // The arguments stored on the line above are in place before this connection call, which
        // takes only lookup keys.
        connRT = getMBeanServerConnection("ServerConfiguration", "XMLRegistry", "server");

        Object attrValue = null;
        ArrayList<String> xmlReg = new ArrayList<String>();

        // Without both a connection and a name, the result is the empty list.
        if (connRT != null && serverRT != null) {
            for (int j = 0; j < attribName.length; j++) {
                try {
                    // get the configuration of the server
                    attrValue = connRT.getAttribute(serverRT, attribName[j]);
                    if (attrValue != null) {
                        attrValue = attrValue.toString();
                        if (null == attrValue || "".equals(attrValue)) {
                            attrValue = "-";
                        }
                        xmlReg.add("[eG_Measure]" + attrValue);
                    } else {
                        xmlReg.add("[eG_Measure]-");
                    }
                } catch (Exception e) {
                    xmlReg.add("[eG_Measure]-");
                }
            }
        }

        closeConnector();
        return xmlReg;
    }

    /**
     * <p/>
     * Extracts JMSQueues details configured in the specified server.
     *
     * @return list of details of JMSQueues configured.
     */
    public ArrayList getWLJMSQueues_cf(String object1, String server1, String port, String user, String password) {
        // 18 names per queue. Name is emitted as the Info header, and the other 17 as Measure
        // entries, in this order.
        String attribName[] = {"Name", "AttachSender", "ConsumptionPausedAtStartup",
                "DefaultTargetingEnabled", "DefaultUnitOfOrder", "DestinationKeys",
                "IncompleteWorkExpirationTime", "InsertionPausedAtStartup",
                "JMSCreateDestinationIdentifier", "JNDIName", "LocalJNDIName",
                "MaximumMessageSize", "MessagingPerformancePreference", "ProductionPausedAtStartup",
                "SAFExportPolicy", "SubDeploymentName", "UnitOfWorkHandlingPolicy", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "JMSSystemResources" key. Each name in serverRT1 is a system resource whose
        // queues are read in two steps below.
        connRT = getMBeanServerConnection("DomainConfiguration", "JMSSystemResources");

        String attrValue = null;
        ArrayList<String> queueDetails = new ArrayList<String>();
        ObjectName[] jmsQueue = null;

        // The null and empty tests on serverRT1 mean this method returns an empty list, rather
        // than throwing, when there are no resource names.
        if (connRT != null && serverRT1 != null && serverRT1.length > 0) {
            for (int i = 0; i < serverRT1.length; i++) {
                // Reset for each resource, so that a failed lookup on one resource cannot reuse
                // the queue array of the previous one.
                jmsQueue = null;
                ObjectName jmsResource = null;
                try {
                    // Two-step navigation: the resource's JMSResource attribute is an ObjectName,
                    // and that MBean's Queues attribute lists the queue names. A failure in either
                    // step prints a trace and leaves jmsQueue null, so the resource adds no
                    // entries.
                    jmsResource = (ObjectName) connRT.getAttribute(serverRT1[i], "JMSResource");
                    jmsQueue = (ObjectName[]) connRT.getAttribute(jmsResource, "Queues");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A resource with no queues adds nothing, not even a header, so the output
                // contains groups only for queues that exist.
                if (jmsQueue != null && jmsQueue.length > 0) {
                    for (int j = 0; j < jmsQueue.length; j++) {
                        for (int k = 0; k < attribName.length; k++) {
                            try {
                                // DestinationKeys is an array and is joined into one
                                // comma-separated text, while every other name uses toString.
                                if (attribName[k].equalsIgnoreCase("DestinationKeys")) {
                                    // join the destination keys into a comma separated value
                                    attrValue = "";
                                    String[] stringValue = (String[]) connRT.getAttribute(jmsQueue[j], attribName[k]);
                                    for (int l = 0; l < stringValue.length; l++) {
                                        attrValue = attrValue + stringValue[l] + ", ";
                                    }
                                    // Trace for ["k1", "k2"]: "k1, k2, " becomes "k1, k2". For an
                                    // empty array the value stays "" here, because the "-"
                                    // substitution sits only in the else branch below.
                                    if (attrValue.indexOf(",") != -1) {
                                        attrValue = attrValue.trim();
                                        attrValue = attrValue.substring(0, attrValue.lastIndexOf(","));
                                    }
                                } else {
                                    // A null attribute throws at toString and the catch writes
                                    // "-". An empty text value is replaced with "-".
                                    attrValue = connRT.getAttribute(jmsQueue[j], attribName[k]).toString();
                                    if (null == attrValue || "".equals(attrValue)) {
                                        attrValue = "-";
                                    }
                                }

                                // The queue's Name becomes the group header. If reading Name
                                // fails, the catch writes a Measure "-" instead, and that queue's
                                // group has no Info entry. Three queues read cleanly give 3 × 18 =
                                // 54 entries.
                                if (attribName[k].equalsIgnoreCase("Name")) {
                                    queueDetails.add("[eG_Info]" + attrValue);
                                } else {
                                    queueDetails.add("[eG_Measure]" + attrValue);
                                }
                            } catch (Exception e) {
                                // Each attribute slot is filled even on failure, so every queue
                                // contributes exactly 18 entries.
                                queueDetails.add("[eG_Measure]-");
                            }
                        }
                    }
                }
            }
        }

        closeConnector();
        return queueDetails;
    }

    /**
     * <p/>
     * Extracts JMSTopics details configured in the specified server.
     *
     * @return list of details of JMSTopics configured.
     */
    public ArrayList getWLJMSTopics_cf(String object1, String server1, String port, String user, String password) {
        // Same 18 names and order as the queue method. Name becomes each topic's Info header and
        // the rest become Measure entries.
        String attribName[] = {"Name", "AttachSender", "ConsumptionPausedAtStartup",
                "DefaultTargetingEnabled", "DefaultUnitOfOrder", "DestinationKeys",
                "IncompleteWorkExpirationTime", "InsertionPausedAtStartup",
                "JMSCreateDestinationIdentifier", "JNDIName", "LocalJNDIName",
                "MaximumMessageSize", "MessagingPerformancePreference", "ProductionPausedAtStartup",
                "SAFExportPolicy", "SubDeploymentName", "UnitOfWorkHandlingPolicy", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "JMSSystemResources" key again, and serverRT1 lists the resources whose topics are
        // read.
        connRT = getMBeanServerConnection("DomainConfiguration", "JMSSystemResources");

        String attrValue = null;
        ArrayList<String> topicDetails = new ArrayList<String>();
        ObjectName[] jmsTopics = null;

        // This mirrors the queue extraction but reads the Topics attribute of each JMSResource.
        if (connRT != null && serverRT1 != null && serverRT1.length > 0) {
            for (int i = 0; i < serverRT1.length; i++) {
                // Cleared per resource so a failed lookup leaves no stale topic array from the
                // previous resource.
                jmsTopics = null;
                ObjectName jmsResource = null;
                try {
                    // JMSResource gives the resource's MBean name, and its Topics attribute gives
                    // the topic names. Any failure prints a trace and the resource contributes
                    // nothing.
                    jmsResource = (ObjectName) connRT.getAttribute(serverRT1[i], "JMSResource");
                    jmsTopics = (ObjectName[]) connRT.getAttribute(jmsResource, "Topics");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Resources without topics add no entries at all.
                if (jmsTopics != null && jmsTopics.length > 0) {
                    for (int j = 0; j < jmsTopics.length; j++) {
                        for (int k = 0; k < attribName.length; k++) {
                            try {
                                // DestinationKeys is joined from its array. Every other attribute
                                // goes through toString.
                                if (attribName[k].equalsIgnoreCase("DestinationKeys")) {
                                    // join the destination keys into a comma separated value
                                    attrValue = "";
                                    String[] stringValue = (String[]) connRT.getAttribute(jmsTopics[j], attribName[k]);
                                    for (int l = 0; l < stringValue.length; l++) {
                                        attrValue = attrValue + stringValue[l] + ", ";
                                    }
                                    // Trims the trailing separator: ["a"] builds "a, " and becomes
                                    // "a". An empty array leaves the empty string in place.
                                    if (attrValue.indexOf(",") != -1) {
                                        attrValue = attrValue.trim();
                                        attrValue = attrValue.substring(0, attrValue.lastIndexOf(","));
                                    }
                                } else {
                                    // A null value throws here and is reported as "-" by the
                                    // catch. An empty text becomes "-".
                                    attrValue = connRT.getAttribute(jmsTopics[j], attribName[k]).toString();
                                    if (null == attrValue || "".equals(attrValue)) {
                                        attrValue = "-";
                                    }
                                }
                                // Name opens the topic's group as an Info entry. A failed Name
                                // read yields a Measure "-" in its place.
                                if (attribName[k].equalsIgnoreCase("Name")) {
                                    topicDetails.add("[eG_Info]" + attrValue);
                                } else {
                                    topicDetails.add("[eG_Measure]" + attrValue);
                                }
                            } catch (Exception e) {
                                // Every attribute adds one entry, so each topic contributes
                                // exactly 18.
                                topicDetails.add("[eG_Measure]-");
                            }
                        }
                    }
                }
            }
        }

        closeConnector();
        return topicDetails;
    }

    /**
     * <p/>
     * Extracts JMSServer details configured in the specified server.
     *
     * @return list of details of JMSServer configured.
     */
    public ArrayList getWLJMSServer_cf(String object1, String server1, String port, String user, String password) {
        // 24 names per JMS server. Name is the Info header, followed by 23 Measure entries.
        String attribName[] = {"Name", "Parent", "Type", "AllowsPersistentDowngrade",
                "BlockingSendPolicy", "BytesMaximum", "BytesThresholdHigh",
                "BytesThresholdLow", "ConsumptionPausedAtStartup",
                "DeploymentOrder", "ExpirationScanInterval",
                "HostingTemporaryDestinations", "InsertionPausedAtStartup",
                "MaximumMessageSize", "MessageBufferSize", "MessagesMaximum", "MessagesThresholdHigh",
                "MessagesThresholdLow", "PagingDirectory", "ProductionPausedAtStartup",
                "StoreEnabled", "TemporaryTemplateName", "TemporaryTemplateResource", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // The "JMSServers" key, and each name in serverRT1 is one JMS server read directly.
        connRT = getMBeanServerConnection("DomainConfiguration", "JMSServers");

        Object attrValue = null;
        ArrayList<String> jmsServer = new ArrayList<String>();

        // An absent or empty serverRT1 yields an empty list. Otherwise each name adds 24 entries.
        if (connRT != null && serverRT1 != null && serverRT1.length > 0) {
            for (int j = 0; j < serverRT1.length; j++) {
                for (int k = 0; k < attribName.length; k++) {
                    try {
                        // The index j walks MBean names here and k walks attributes, the reverse
                        // of the letters used in most methods above.
                        attrValue = connRT.getAttribute(serverRT1[j], attribName[k]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            // A non-empty Name becomes the header, and an empty one becomes
                            // "[eG_Info]-". A null Name goes to the else branch and is written as
                            // a Measure "-", so that group has no header.
                            if (attribName[k].equalsIgnoreCase("Name")) {
                                jmsServer.add("[eG_Info]" + attrValue);
                            } else {
                                jmsServer.add("[eG_Measure]" + attrValue);
                            }
                        } else {
                            jmsServer.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        // Keeps the 24-entry group length when a read fails.
                        jmsServer.add("[eG_Measure]-");
                    }
                }
            }
        }

        closeConnector();
        return jmsServer;
    }

    /**
     * <p/>
     * Extracts FileStore details configured in the specified server.
     *
     * @return list of details of FileStore configured.
     */
    public ArrayList getWLFileStore_cf(String object1, String server1, String port, String user, String password) {
        // Seven names per file store. Name becomes the Info header and the other six are Measure
        // entries.
        String attribName[] = {"Name", "Parent", "Type", "XAResourceName",
                "DeploymentOrder", "LogicalName", "Notes"};
        MBeanServerConnection connRT = null;

        setArgs(object1, server1, port, user, password);

        // Requests the "FileStores" key, and serverRT1 then lists the stores read below.
        connRT = getMBeanServerConnection("DomainConfiguration", "FileStores");

        Object attrValue = null;
        ArrayList<String> fileStore = new ArrayList<String>();

        // Two stores read cleanly give 2 × 7 = 14 entries. No names give an empty list.
        if (connRT != null && serverRT1 != null && serverRT1.length > 0) {
            for (int j = 0; j < serverRT1.length; j++) {
                for (int k = 0; k < attribName.length; k++) {
                    try {
                        attrValue = connRT.getAttribute(serverRT1[j], attribName[k]);
                        if (attrValue != null) {
                            attrValue = attrValue.toString();
                            if (null == attrValue || "".equals(attrValue)) {
                                attrValue = "-";
                            }
                            // Name becomes the group header. Every other attribute is added as a
                            // Measure entry in array order.
                            if (attribName[k].equalsIgnoreCase("Name")) {
                                fileStore.add("[eG_Info]" + attrValue);
                            } else {
                                fileStore.add("[eG_Measure]" + attrValue);
                            }
                        } else {
                            // A null value, including a null Name, is written as a Measure "-".
                            fileStore.add("[eG_Measure]-");
                        }
                    } catch (Exception e) {
                        fileStore.add("[eG_Measure]-");
                    }
                }
            }
        }

        // closeConnector runs after the loops finish, including when no connection or no names
        // were available.
        closeConnector();
        return fileStore;
    }
}
