/*
 * Gathers runtime statistics from application-server agents through a CORBA management API and
 * stores them as comma-separated strings in static tables that all instances share. getTheMeasures
 * is the entry point. It throttles itself by measurePeriod, reuses one cached ORB per target, and
 * walks each agent on targetHost, that agent's partitions, and their EJB partition services. At
 * each level it hands the state properties to the private extractors. Agent entries are keyed
 * host-port, while partition and EJB entries are keyed host-port-partition, so the tables can be
 * matched by key prefix. The conversion helpers turn stored text fields into numbers and give -1
 * for anything that does not parse.
 */
import com.borland.enterprise.management.api.AgentFactory;
import com.borland.enterprise.management.api.IAgent;
import com.borland.enterprise.management.api.IPartition;
import com.borland.enterprise.management.api.IPartitionService;
import com.borland.enterprise.management.api.ORBBootstrap;
import com.borland.enterprise.management.api.impl.EjbPartitionService;

import java.util.Hashtable;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Subclasses read the static tables after calling getTheMeasures; the tables persist across
 * instances for the life of the class.
 */
public class BaseClass4BESTests extends GenericTest {
	/**
	 * Maps host-port to memory available, memory used, max memory used, active threads and
	 * partition count, in that order.
	 */
	protected static Hashtable agentStatistics = new Hashtable () ;
	/**
	 * Maps host-port-partition to the same four server fields plus the number of deployed
	 * archives.
	 */
	protected static Hashtable partitionStatistics = new Hashtable () ;
	protected static Hashtable cmpStatistics = new Hashtable () ;

	/**
	 * This and the four tables below are filled only by updateEjbStatistics and share its
	 * host-port-partition keys.
	 */
	protected static Hashtable ejbTransactionStatistics = new Hashtable () ;
	protected static Hashtable JDBC1Statistics = new Hashtable () ;
	protected static Hashtable JDBC2Statistics = new Hashtable () ;
	protected static Hashtable SFBeanStatistics = new Hashtable () ;
	protected static Hashtable ejbContainerStatistics = new Hashtable () ;
	/**
	 * Stays -1 until a pass finds the target agent, so the throttle in getTheMeasures does not
	 * apply before the first successful pass.
	 */
	protected static long lastMeasurementTime = -1;

	/**
	 * A static lock, because the synchronized modifier on getTheMeasures only excludes calls on
	 * the same instance.
	 */
	private static String somethingToSyncOn="a";
	/**
	 * Caches one ORB per targetHost:portNo so repeated passes reuse the management connection.
	 */
	private static Hashtable ORBs = new Hashtable () ;

	


    public BaseClass4BESTests (String[] args) {
        super(args) ;
    }

    protected  synchronized void getTheMeasures ()  {

		String userName = getValueForParam("User");
		String pasword   = getValueForParam("Password");
		String mgmtPortNo  = getValueForParam("Mgmt_port_no");
		String realm  = getValueForParam("Realm");

		// Serialises measurement passes across all instances and guards the throttle check
		// together with the update of lastMeasurementTime.
		synchronized (somethingToSyncOn) {
			long now = dateInfo.egetUTCDate();
			// With measurePeriod 60000 and a last pass at 1000, a call at 30000 returns early and
			// one at 61000 proceeds.
			if (lastMeasurementTime > -1) {
				// we have made a measurement before, so lets check if its too
				// early to make another set of measurements
				if ((now - lastMeasurementTime) < measurePeriod)
					return;
			}
		// update our statistics before we ask for actual measurements
		Runtime currRuntime = Runtime.getRuntime();

		currRuntime.totalMemory() ;
		currRuntime.freeMemory() ;

	   try {

			// Errors from bootstrapping or querying, including a null Password parameter, land in
			// the catch below and leave lastMeasurementTime unchanged.
			ORB orb = (ORB) ORBs.get(targetHost + ":" + portNo);
			if (orb == null) {
				orb = ORBBootstrap.getORB(null,null,mgmtPortNo, userName,pasword.toCharArray() ,realm);
  			    ORBs.put(targetHost + ":" + portNo,orb);
			}
			IAgent[] agents = AgentFactory.useOrbTolistAgentsInOrbDomain(orb);
 		    System.out.println("length " + agents.length);
			boolean pingable = false;
            for (int i = 0; i < agents.length ; i++) {
				IAgent  agent = agents[i] ;
 				agent.getName();
                // An agent is skipped unless it reports a numeric smart-agent port and a host
                // address equal to targetHost.
                String port = getSmartAgentPort (agent.getProperties()) ;
                if (port == null) continue ;

 				String host  = getHostAddress (agent.getStateProperties()) ;
                if (host == null) continue ;
                if (!host.equals(targetHost)) continue;

                pingable = true;
                String stats = getAgentStatistics (agent.getStateProperties()) ;
                IPartition [] partitions = agent.getPartitions () ;
				String pKey = host + "-" + port;
				synchronized (agentStatistics) {
					agentStatistics.put(pKey , stats + "," + partitions.length) ;
				}

				for (int j = 0; j < partitions.length ; j++) {
					IPartition testPartition = partitions[j];
					String moreStats = getPartitionStatistics (testPartition.getStateProperties()) ;
					// Extends the agent key with the partition name, so EJB statistics for this
					// partition share the same key.
					String key = pKey + "-" + testPartition.getName() ;
					synchronized (partitionStatistics) {
					   partitionStatistics.put(key, moreStats + "," + testPartition.getDeployedArchives().size() );
					}

					IPartitionService [ ]  services = partitions[j].getPartitionServices ();
     				for (int k = 0; k < services.length ; k++) {
						IPartitionService service = services[k] ;
						// Only EJB partition services carry the timer properties that
						// updateEjbStatistics reads.
						if (service instanceof EjbPartitionService) {
      				    updateEjbStatistics(service.getStateProperties() , key) ;
						}
					}
				}
			}

			// Returning here without setting lastMeasurementTime lets the next call retry at once
			// instead of waiting out measurePeriod.
			if (!pingable) {
				// we could NOT ping it. so print a stern error message.
				System.out.println("Unable to find BES server at " + targetHost + ":" + portNo);
				return;
			}

			// if we could ping this BES; get the date...
			lastMeasurementTime = dateInfo.egetUTCDate();

			currRuntime = null ;
			System.gc() ;
		} catch (Exception exxx) {
			exxx.printStackTrace();
		}

		}
		return;
    }

    /**
     * Returns the property text only when Integer.parseInt accepts it, so "14000" passes while
     * "abc" or an out-of-int-range value gives null.
     */
    private String getSmartAgentPort (Properties prop) {
        String port = prop.getProperty ("default.smartagent.port") ;
        if (port == null) return null;
        try {
           Integer.parseInt(port);
           return port;
        } catch (NumberFormatException exc) {
          return null;
        }

    }

    private String  getHostAddress (Properties prop) {
        String address = prop.getProperty("server.hostaddress") ;
        if (address == null) return null ;
        return address ;
    }


     /**
      * A missing property concatenates as the text "null", so the result always has four
      * comma-separated fields, such as "512,256,300,42".
      */
     private String getAgentStatistics (Properties prop) {
        String mem_available = prop.getProperty("server.memory_available") ;
        String mem_used      = prop.getProperty("server.memory_used") ;
        String max_mem_used  = prop.getProperty("server.max_memory_used") ;
        String Active_threads= prop.getProperty("server.active_thread_count") ;

        return mem_available + "," + mem_used + "," + max_mem_used + "," + Active_threads  ;
     }

     /**
      * Reads the same four server keys, but from the partition's own state properties.
      */
     private String getPartitionStatistics (Properties prop) {
        // I guess they are identical at the moment.
        return  getAgentStatistics (prop) ;
     }

     /**
      * Each table is locked on its own, so the five entries for one key are written one after
      * another and not as a single update.
      */
     private void updateEjbStatistics (Properties prop, String key) {
		String beginTx = prop.getProperty ("ejbcontainer.timer.BeginTx") ;
		String commitTx = prop.getProperty ("ejbcontainer.timer.CommitTx") ;
		String rollbackTx = prop.getProperty ("ejbcontainer.timer.RollbackTx") ;
		synchronized (ejbTransactionStatistics) {
			ejbTransactionStatistics.put (key, beginTx + "," + commitTx + "," + rollbackTx) ;
		}

		String entityHome = prop.getProperty ("ejbcontainer.timer.EntityHome") ;
		String cmp = prop.getProperty ("ejbcontainer.timer.CMP") ;
		String cmpInit = prop.getProperty ("ejbcontainer.timer.CMP_Init") ;
		String cmpQuery = prop.getProperty ("ejbcontainer.timer.CMP_Query") ;
		String cmpUpdate = prop.getProperty ("ejbcontainer.timer.CMP_Update") ;
		String cmpGetConn = prop.getProperty ("ejbcontainer.timer.CMP_GetConn") ;
		String cmpPrepareStmt = prop.getProperty ("ejbcontainer.timer.CMP_PrepareStmt") ;
		synchronized (cmpStatistics) {
			// Field order here fixes the column order that readers of cmpStatistics must follow.
			cmpStatistics.put (key, entityHome + "," + cmp + "," + cmpInit + "," + cmpQuery + ","
			+ cmpUpdate + "," + cmpGetConn + "," + cmpPrepareStmt) ;
		}


		String jdbc1GetCon = prop.getProperty ("ejbcontainer.timer.Jdbc1_GetCon") ;
		String jdbc1NewCon = prop.getProperty ("ejbcontainer.timer.Jdbc1_NewCon") ;
		String jdbc1RegRes = prop.getProperty ("ejbcontainer.timer.Jdbc1_RegRes") ;

		synchronized (JDBC1Statistics) {
			JDBC1Statistics.put (key, jdbc1GetCon + "," + jdbc1NewCon + "," + jdbc1RegRes) ;
		}

		String jdbc2GetCon = prop.getProperty ("ejbcontainer.timer.Jdbc2_GetCon") ;
		String jdbc2NewCon = prop.getProperty ("ejbcontainer.timer.Jdbc2_NewCon") ;
		String jdbc2RegRes = prop.getProperty ("ejbcontainer.timer.Jdbc2_RegRes") ;
		String jdbc2NewXaCon = prop.getProperty ("ejbcontainer.timer.Jdbc2_NewXaCon") ;
		String jdbc2XaStart = prop.getProperty ("ejbcontainer.timer.Jdbc2_XaStart") ;
		String jdbc2XaEnd = prop.getProperty ("ejbcontainer.timer.Jdbc2_XaEnd") ;

		synchronized (JDBC2Statistics) {
			JDBC2Statistics.put (key, jdbc2GetCon + "," + jdbc2NewCon + "," + jdbc2RegRes + ","
			+ jdbc2NewXaCon + "," + jdbc2XaStart  + "," + jdbc2XaEnd) ;
		}





		String activateSb = prop.getProperty ("ejbcontainer.timer.Activate_SB") ;
		String passivateSb     = prop.getProperty ("ejbcontainer.timer.Passivate_SB") ;
		synchronized (SFBeanStatistics) {
			SFBeanStatistics.put (key, activateSb + "," + passivateSb) ;
		}

		String dispatchPoa = prop.getProperty ("ejbcontainer.timer.Dispatch_POA") ;
		String dispatchHome = prop.getProperty ("ejbcontainer.timer.Dispatch_Home") ;
		String dispatchRHome = prop.getProperty ("ejbcontainer.timer.Dispatch_RHome") ;
		String dispatchBean = prop.getProperty ("ejbcontainer.timer.Dispatch_Bean") ;

		String resourceCommit = prop.getProperty ("ejbcontainer.timer.ResourceCommit") ;
		String synchronization = prop.getProperty ("ejbcontainer.timer.Synchronization") ;
		String loadClass = prop.getProperty ("ejbcontainer.timer.LoadClass") ;
		String orbActivate = prop.getProperty ("ejbcontainer.timer.ORB_Activate") ;
		String orbDeactivate = prop.getProperty ("ejbcontainer.timer.ORB_Deactivate") ;

		synchronized (ejbContainerStatistics) {
	 		// Nine dispatch, resource and ORB timer fields go in together; any missing one appears
	 		// as "null".
	 		ejbContainerStatistics.put (key, dispatchPoa + "," + dispatchHome
			+ "," + dispatchRHome + "," + dispatchBean + "," + resourceCommit + "," + synchronization
			+ "," + loadClass + "," + orbActivate
			+ "," + orbDeactivate) ;
		}



     }

	/**
	 * Divides by 1048576, so "2097152" gives 2.0; text that does not parse, including a stored
	 * "null", gives -1.
	 */
	protected double convertToMBs (String input) {
		double ret = -1 ;
		try {
			ret = (Double.parseDouble(input) / (1024.0 * 1024.0)) ;
		} catch (NumberFormatException exc) {
			ret = -1;
		}

		return ret;

	}

	/**
	 * A parsed value of -1 cannot be told apart from the -1 this method returns for text that does
	 * not parse.
	 */
	protected double convertToDouble (String input) {
		double ret = -1 ;
		try {
			ret = Double.parseDouble(input);
		} catch (NumberFormatException exc) {
			ret = -1;
		}

		return ret;

	}

}
