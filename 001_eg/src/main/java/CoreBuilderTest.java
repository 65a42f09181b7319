/*
 * Polls an SNMP table of slot entries, builds per-slot community, name and host:port maps, and
 * keeps one NetworkInterfaceTest per discovered slot plus a "mgmt" one built from the original
 * arguments. computeMeasures counts calls and reruns discovery every discPeriod calls. Each slot's
 * measures are then reported under names prefixed by that test's key and a colon. The per-slot
 * tests are rebuilt only when the set of slot keys changes, so between rediscoveries the same test
 * objects are reused.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class fetches measures from corebuilder boxes
 *
 */
public class CoreBuilderTest extends EgSnmpGenericTest {

  /**
   * Each value gives a slot's community; the text after '@' becomes the slot name.
   */
  private static String corebuilderOid = ".1.3.6.1.2.1.47.1.2.1.1.4";
  /**
   * Each value is expected as "host:port" for the slot with the same key.
   */
  private static String corebuilderIpOid = ".1.3.6.1.2.1.47.1.2.1.1.5";

  /**
   * Keyed by the lhs strings of the first walk, as are slotNames and ips.
   */
  private Hashtable communities = new Hashtable();
  private Hashtable slotNames = new Hashtable();
  private Hashtable ips = new Hashtable();

  private String myArgs[] = null;

  /**
   * Tests keyed by slot name plus "mgmt"; replaced as a whole only on a module change.
   */
  private Hashtable nit = new Hashtable();

  // rediscover modules every discPeriod calls to computeMeasures
  private int discPeriod = 1 * 12;
  /**
   * Starting one below the period makes the very first computeMeasures call run discovery.
   */
  private int curr = discPeriod - 1;

  public
  CoreBuilderTest ( String[] args )
  {
    super ( args );
    myArgs = args;
  }

  private void
  discoverModules()
  {
    boolean moduleChange = false;

    if ( runSnmpCmdForOid ( corebuilderOid ) )
    {
      if ( ( lhs != null ) && ( lhs.length > 0 ) && ( rhs != null ) &&
           ( rhs.length > 0 ) )
      {
        // Kept only to compare the old slot keys with the new ones.
        Hashtable savedComms = communities;

        // Fresh maps, so slots that vanished drop out instead of lingering.
        communities = new Hashtable();
        slotNames = new Hashtable();
        ips = new Hashtable();

        for ( int i = 0; i < lhs.length; i ++ )
        {
          communities.put ( lhs[i], rhs[i] );

          String slotName = rhs[i];
          // Example: "public@slot3" gives slot name "slot3"; a value without '@' is used whole.
          int index = slotName.indexOf ( "@" );
          if ( index >= 0 )
          {
            slotName = slotName.substring ( index + 1 );
          }
          slotNames.put ( lhs[i], slotName );
        }

        // Only the key set is compared: same keys with different community values do not count as
        // a change.
        if ( savedComms.size() != communities.size() )
        {
          moduleChange = true;
        }
        else
        {
          for ( Enumeration e = savedComms.keys();
                e.hasMoreElements(); )
          {
            String slot = (String) e.nextElement();
            if ( ! communities.containsKey ( slot ) )
            {
              moduleChange = true;
              break;
            }
          }
        }

        // This walk overwrites lhs and rhs, so it must run after the first loop has consumed them.
        if ( runSnmpCmdForOid ( corebuilderIpOid ) )
        {
          if ( ( lhs != null ) && ( lhs.length > 0 ) )
          {
            for ( int i = 0; i < lhs.length; i ++ )
            {
              ips.put ( lhs[i], rhs[i] );
            }
          }
        }
      }
    }

    // With no change the existing tests are kept, along with whatever state they hold.
    if ( moduleChange )
    {
      nit = new Hashtable();
      nit.put ( "mgmt", new NetworkInterfaceTest ( myArgs ) );

      for ( Enumeration en = slotNames.keys();
            en.hasMoreElements(); )
      {
        String slot = (String) en.nextElement();
        String comm = (String) communities.get ( slot );
        String slotName = (String) slotNames.get ( slot );
        String ip = (String) ips.get ( slot );

        // A slot with no ip entry gets no test.
        if ( ( comm != null ) && ( ip != null ) )
        {
          int inx = ip.indexOf ( ":" );
          String port = ip.substring ( inx + 1 );
          String host = ip.substring ( 0, inx );

          // copy the arguments, replacing community, host and port for this slot
          String[] args = new String[myArgs.length];
          // Each value that follows one of the three flags is replaced; index 0 has no preceding
          // flag, so it is always copied as is.
          for ( int i = 0; i < myArgs.length; i ++ )
          {
            args[i] = myArgs[i];
            if ( i != 0 )
            {
              if ( args[i-1].equals ( "-snmpCommunity" ) )
              {
                args[i] = comm;
              }
              else if ( args[i-1].equals ( "-targetHost" ) )
              {
                args[i] = host;
              }
              else if ( args[i-1].equals ( "-snmpPort" ) )
              {
                args[i] = port;
              }
            }
          }

          nit.put ( slotName, new NetworkInterfaceTest ( args ) );
        }
      }
    }
  }

  public void
  computeMeasures ( Hashtable hash )
  {
    // With discPeriod 12, discovery runs on calls 1, 13, 25 and so on.
    curr ++;
    if ( curr >= discPeriod )
    {
      curr = 0;
      discoverModules();
    }

    for ( Enumeration enn = nit.keys();
          enn.hasMoreElements(); )
    {
      String slot = (String) enn.nextElement();
      NetworkInterfaceTest nt = (NetworkInterfaceTest) nit.get ( slot );
      Hashtable ht = nt.computeMeasures ( hash, "from corebuilder" );
      // A slot returning null is skipped, so the other slots are still measured this call.
      if ( ht == null )
      {
        continue;
      }
      doWork ( slot, ht );
    }
  }

  private void
  doWork ( String prefix, Hashtable measures )
  {
    for ( Enumeration e = measures.keys();
          e.hasMoreElements(); )
    {
      String attr = (String) e.nextElement();
      ArrayList values = (ArrayList) measures.get ( attr );
      // Example: key "slot3" and attribute "inOctets" give the measure name "slot3:inOctets".
      addNewMeasure ( prefix + ":" + attr, values );
    }
  }
}
