import java.util.Hashtable;
import java.util.Vector;

 /*
  * Reports the input rate, output rate and bandwidth usage of every
  * operational network interface, read over SNMP.
  */
public class NetworkBandwidthTest extends EgSnmpTest{

  // operational status values of an interface that is up
  private String s_operable = "1";
  /**
   * An interface counts as up when the status is "1" or "up".
   */
  private String s_upoperable = "up";

  /**
   * Rates are expressed in units of 1048576.
   */
  private double
    MbTob =         1048576.0;

  private String
	  nwIfdevOid           = ".1.3.6.1.2.1.2.2.1.1"           ,
	  nwIfdevnameOid       = ".1.3.6.1.2.1.2.2.1.2"           ,
	  nwIfdevOperStatOid   = ".1.3.6.1.2.1.2.2.1.8"           ,
	  nwIfdevSpeedOid      = ".1.3.6.1.2.1.2.2.1.5"           ,
	  nwIfdevInoctOid      = ".1.3.6.1.2.1.2.2.1.10"          ,
	  nwIfdevOutoctOid     = ".1.3.6.1.2.1.2.2.1.16"          ;


  /**
   * reRun counts runs until interfaces are rediscovered. It starts at 12, and after a failed
   * rediscovery it is set to 2.
   */
  private int
    inputRateIndex     = 0,
    outputRateIndex    = 1,
    pctBandwidthIndex   = 2,
    reRun = 12;

  private int reDiscoveryCount = 12;

  // data members

  private Vector
    v_idOfInterfaces  = new Vector();

  private Hashtable
    h_name           = new Hashtable()   ,
    h_speed       = new Hashtable()   ,
    h_previnOcts  = new Hashtable(),
    h_prevoutOcts = new Hashtable(),
    h_inOcts      = new Hashtable()    ,
    h_outOcts     = new Hashtable()   ;

  long
    l_inocts     = 0,
    l_outocts    = 0,
    l_speed      = 0;

  double
    d_pctbwidth = 0;

  Long
    L_inocts,
    L_outocts,
    L_speed ;

  String
    s_if_id,
    s_if_name ;

  String index="";

  /**
   * Constructor loads special params
   * such as <code>snmpCommunity</code>.
   *
   */

  public NetworkBandwidthTest(String Args[]){

    super(Args);
    numOutputFields = 3;
    L_inocts = new Long(0);
    L_outocts = new Long(0);
    L_speed = new Long(0);
    s_if_id = "";
    s_if_name = "";
    index = ""; // this string has the indices

    // look for "-host" and parse the next argument as the host name
    // if the -host switch is not present, exit
    if ( (Args.length < 2) || (! (Args[0]).equalsIgnoreCase("-host"))) {
      System.err.println(   "Usage: NetworkBandwidthTest "
                          + "-host <targetHost> "
                          + "-snmpPort <snmpPort> "
                          + "-snmpCommunity <community>"
                        );
      System.exit(-1);
    }

    targetHost = new String(Args[1]);

    if (Args.length > 2) {
      for (int i=2; i < Args.length; i++) {
        if (Args[i].equalsIgnoreCase("-snmpPort")) {
          i++;
          // A switch with no value that follows stops parsing with the settings read so far.
          // Discovery is then skipped.
          if (i >= Args.length) {
            System.err.println(   "Usage:NetworkBandwidthTest "
                                + "-host <targetHost> "
                                + "-snmpPort <snmpPort> "
                                + "-snmpCommunity <community>"
                              );
            return;
          }
          snmpPortNo = new String(Args[i]);
        } else if (Args[i].equalsIgnoreCase("-snmpCommunity")) {
          i++;
          if (i >= Args.length) {
            System.err.println(   "Usage:NetworkBandwidthTest "
                                + "-host <targetHost> "
                                + "-snmpPort <snmpPort> "
                                + "-snmpCommunity <community>"
                              );
            return;
          }
          community = new String(Args[i]);
        }
      } // end for -- done procesing args
    } // end if -- check for additional args

    discNetworkInterfaces();

  } // end constructor

  public static void main(String args[]){
    NetworkBandwidthTest nwt = new NetworkBandwidthTest(args);
    for (int i=0; i < nwt.lhs.length; i++){
    }
    nwt.executeTest();
    nwt.executeTest();
    nwt.executeTest();
    nwt.executeTest();
    nwt.executeTest();

  }

  private boolean discNetworkInterfaces()
  {
    // Now execute the command to get network interface operational status
    boolean gotOper = runSnmpCmdForOid(nwIfdevOperStatOid);
    if (gotOper == false) {
      // Unable to read the operational status of interfaces
      return false;
    } else if (lhs.length <= 0) {
      // Unable to learn how many interfaces to test.  None?
      return false;
    } else {

      Vector v_tmpId = new Vector();
      // Collect the interfaces whose operational status is up

      for(int i =0 ; i < lhs.length; i++) {
        // Only interfaces that are up are kept.
        if ( ( (rhs[i]).equals(s_operable)) || ( (rhs[i]).equalsIgnoreCase(s_upoperable))) {
          v_tmpId.addElement(lhs[i]);
        }
      }

      // add the interfaces to the our list of interfaces only if the list of
      // interfaces changes

      if ((v_idOfInterfaces.size() == 0) || !(v_tmpId.equals(v_idOfInterfaces))) {
        v_idOfInterfaces = (Vector)v_tmpId.clone();
        results = new Hashtable();
        initHashtables("Prev");
      }

      if(v_idOfInterfaces.size()> 0)
      {
        if (getSpeed())
        {
          return true;
        }
        else
        {
          // Didn't get speed
          return false;
        }

      }
      else
      {
        // all interfaces down
        return false;
      }
    }
  }

  /**
   * Computes the input rate, output rate and bandwidth usage of every
   * operational interface. There is one result per interface.
   *
   * @return always <code>true</code>
   */

  public boolean executeTest()
  {
    initTest();

    // Rediscovery happens every 12 runs, and right away once no interfaces were found.
    if (reRun <= 0) {
      if (! discNetworkInterfaces()) {
        // lost communication with device.
        updateAllResultSets();
        reRun = 2;
        return true;
      } else {
        reRun = reDiscoveryCount;
      }

    }

    reRun--;

    // Sets reRun to 0 to force rediscovery on the next run.
    if (v_idOfInterfaces.size() < 1) {
      // This means there are no interfaces on this machine
      updateAllResultSets();
      reRun = 0;
      return true;
    }

    h_inOcts.clear();

    h_outOcts.clear();

    // The two loops below get the bytes received and sent since the
    // previous run. A missing, unset or decreasing counter resets the
    // previous values instead.

    initHashtables("Curr");


    // Handle the current values of the hashtables

    boolean gotIn = runSnmpCmdForOid(nwIfdevInoctOid);
    if ( (gotIn == false) || (lhs.length <= 0)) {
      // Unable to read In-octets of interfaces
      initHashtables("Prev");
      updateAllResultSets();
      return true;
    }

    boolean doResetLoad = false;
    // A delta is taken only against a valid earlier counter. A missing value, a -1 marker or a
    // decrease such as a counter wrap stops the loop and resets the baseline.
    if (h_previnOcts.size() > 0) {

      for(int i=0;i<lhs.length;i++)  {
        if (v_idOfInterfaces.contains(lhs[i]))  {
          L_inocts = (Long)h_previnOcts.get(lhs[i]);
          if(L_inocts == null) {
            doResetLoad = true;
            break;
          }
          l_inocts = L_inocts.longValue();

           if (l_inocts == -1) {
            doResetLoad = true;
            break;
          }
          else {
            doResetLoad = false;
          }

          l_inocts = (Long.parseLong(rhs[i])) - l_inocts;

          if ( l_inocts < 0) {
            doResetLoad = true;
            break;
          }
          h_previnOcts.put(lhs[i], new Long(rhs[i]));
          h_inOcts.put(lhs[i], (new Long(l_inocts)));
        } // end if(v_idOfInterfaces...
      }     
    }

    // Stores a baseline without reporting. At least two runs are needed before any rates appear.
    if (  (h_previnOcts.size()<=0) || (doResetLoad == true)){

    // This will come in here for the first time around

      for( int i=0;i<lhs.length;i++){
        h_previnOcts.put(lhs[i],new Long(rhs[i]));
      }

      initHashtables("Curr");

      doResetLoad = true;
    }

    /////////////////////////////////////////////////////////////////////  OUTPUT OCTET TABLE ////////////////////////////////////////////////
  
    // get the outoct values
    boolean gotOut = runSnmpCmdForOid(nwIfdevOutoctOid);
    // Handled like the input counters. A reset of either direction skips reporting for this run.
    if ( (gotOut == false) || (lhs.length <= 0)) {
      // Unable to read Out-octets of interfaces
      initHashtables("Prev");
      updateAllResultSets();
      return true;
    }

    // Handle the outgoing traffic for the interfaces
    // This is done in a similar manner to the in-coming traffic
    // done above

    boolean doResetBytesSent = false;
    if (h_prevoutOcts.size() > 0) {
      for(int i=0;i<lhs.length;i++){
        if (v_idOfInterfaces.contains(lhs[i]))
        {
          L_outocts = (Long) h_prevoutOcts.get(lhs[i]);
          if (L_outocts == null) {
            doResetBytesSent = true;
            break;
          }
          l_outocts = L_outocts.longValue();

          if (l_outocts == -1) {
            doResetBytesSent = true;
            break;
          }
          else {
            doResetBytesSent = false;
          }
          l_outocts = ( new Long(rhs[i])).longValue() -l_outocts;

          if (l_outocts < 0) {
            doResetBytesSent = true;
            break;
          }
          h_prevoutOcts.put(lhs[i],(new Long(rhs[i])));
          h_outOcts.put(lhs[i], (new Long(l_outocts)));
        } // if..
      } // for..
    }


    // reset the prev_outocts if it, or the in-octets above, are not valid.

    if ( ( h_prevoutOcts.size()<=0) || doResetBytesSent == true || doResetLoad == true) {
      // Resets the baseline for all rows, not only interfaces that are up, and reports nothing
      // this run.
      for( int i=0;i<lhs.length;i++) {
        h_prevoutOcts.put(lhs[i],new Long(rhs[i]));
      }

      initHashtables("Curr");
      updateAllResultSets();
      return true;
    }

    // Compute the bandwidth utilization of each interface.
    // At this pt we have all the informationm we need, and so
    // we can go ahead and compute the bandwidth utilization.

    index = siteName + siteAndInfoSeparator +infoFieldSeparator;

    for (int i = 0; i < v_idOfInterfaces.size(); i++) {
      s_if_id = (String) v_idOfInterfaces.elementAt(i);
      if (s_if_id == null) {
        continue;
      }
      L_speed = (Long) h_speed.get(s_if_id);
      // Interfaces without a speed, or with zero speed, are skipped to avoid dividing by zero.
      if (L_speed == null || L_speed.longValue() == 0) {
        continue;
      }
      s_if_name = (String) h_name.get(s_if_id);
      if (s_if_name == null) {
        continue;
      }
      s_if_name = s_if_name.trim();

      L_inocts = (Long) h_inOcts.get(s_if_id);
      L_outocts = (Long) h_outOcts.get(s_if_id);

      if ((s_if_id == null) || (L_inocts == null) || (L_outocts == null) ||
          (L_speed == null) ) {
        System.out.println("ERROR in NETWORK BANDWIDTH TEST " +  s_if_id +
                           " " + L_inocts +
                           " " + L_outocts +
                           " " + L_speed);

        // Dump some debugging content

        System.out.println("\tDebugging ...");
        for (int k = 0; k < v_idOfInterfaces.size(); k++) {
          String _id = (String) v_idOfInterfaces.elementAt(k);
          System.out.println("\tIf["+k+"]="+_id);
          System.out.println("\t\t"+ (Long) h_inOcts.get(_id));
          System.out.println("\t\t"+ (Long) h_outOcts.get(_id));
          System.out.println("\t\t"+ (Long) h_speed.get(_id));
        }

        continue;

      }

      double InLoad = L_inocts.doubleValue(),
             OutLoad = L_outocts.doubleValue(),
             speed_of_interface = (L_speed.doubleValue()) / MbTob,
             demand_on_link,
             utilization_of_link;

      // Reports -5 for every measure and resets the previous counters when the speed, the loads or
      // the interval cannot be used.
      if ((speed_of_interface <= 0) ||
          (InLoad < 0) ||
          (OutLoad < 0) ||
          (timeSinceLastTest <= 0)) {
        // no usable speed, load or interval: reset the previous counters
        // and report unavailable values

    	  initHashtables("Prev");
          d_pctbwidth = -5.0;
          utilization_of_link = -5.0;
          demand_on_link      = -5.0;

      }
      else
      {

      // 1Mb = 1048576 bytes or 8.388608e+06 bits
      // inocts, outocts as bytes --> to Mb / sec
        demand_on_link        =             ( (InLoad) * 8.0) / timeSinceLastTest / MbTob;
        utilization_of_link   =                  ((OutLoad * 8.0) / timeSinceLastTest) / MbTob;
        // Both directions are measured against the speed and clamped to 0 to 100. An interface at
        // full speed both ways still reports 100.
        d_pctbwidth = (demand_on_link + utilization_of_link)*100.0 / speed_of_interface;
        if (d_pctbwidth < 0)
        {
          d_pctbwidth = 0;
        }
        else if (d_pctbwidth > 100)
        {
          d_pctbwidth = 100;
        }
      }    

      addValueToResultSet(index + s_if_name, outputRateIndex,    utilization_of_link);
      addValueToResultSet(index + s_if_name, inputRateIndex,     demand_on_link);
      addValueToResultSet(index + s_if_name, pctBandwidthIndex,   d_pctbwidth);
    }

    updateAllResultSets();
    return true;
  }


  /**
   * Retrieves the speed and name of each interface from the network device.
   *
   */

  public boolean getSpeed()
  {
    h_speed.clear();
    // Now execute the command to get network interface speed
    boolean gotSpeed = runSnmpCmdForOid(nwIfdevSpeedOid);
    if (gotSpeed) {
      for(int i=0;i<lhs.length;i++) {
        if (v_idOfInterfaces.contains(lhs[i])) {
          h_speed.put(lhs[i], new Long(rhs[i]));
        }
      }
      h_name.clear();

      boolean ifNameStatus = runSnmpCmdForOid(nwIfdevnameOid);
      if (ifNameStatus) {
        for (int i=0; i < lhs.length; i++) {
          if (v_idOfInterfaces.contains(lhs[i])) {
            h_name.put(lhs[i], rhs[i]);
          }
        }
        if (h_speed.size() != h_name.size() || h_speed.size() <= 0) {
          // speeds and names don't match up
          return false;
        }
      } else {
        // Unable to read the interface names
        return false;
      }
    } else {
      return false;
    }
    return true;
  }


  /**
   * Sets the octet counters of every interface to -1.
   *
   * @param prev "Prev" to reset the previous counters, anything else to
   *             reset the current ones.
   *
   */

  public void initHashtables(String prev) {
    if (prev.equals("Prev")) {
      for(int i=0;i<v_idOfInterfaces.size();i++)
      {
        h_previnOcts.put(v_idOfInterfaces.elementAt(i),new Long(-1));
        h_prevoutOcts.put(v_idOfInterfaces.elementAt(i),new Long(-1));
      }
    } else {

      for(int i=0;i<v_idOfInterfaces.size();i++)
      {
        h_inOcts.put(v_idOfInterfaces.elementAt(i), new Long(-1));
        h_outOcts.put(v_idOfInterfaces.elementAt(i),new Long(-1));
      }
    }
  } // end initHashtables()

}
