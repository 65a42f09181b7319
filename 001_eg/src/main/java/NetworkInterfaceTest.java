/*
 * Collects per-interface traffic, error and status measures from a device over SNMP and reports
 * one row per interface plus a Total row. Each computeMeasures call first runs discInterfaces,
 * which on the first call and every 12th call after rebuilds the list of monitored indexes and,
 * through getSpeed, the speed and display-name tables. It then walks the status and counter OIDs,
 * turns each counter into a delta against the h_prev* tables kept between calls, and converts the
 * deltas into rates using timeSinceLastTest. Constructor options choose between the older table
 * OIDs and the extension OIDs, and several flags fall back to the older OIDs for good once a newer
 * walk comes back empty. Every walk result is read from the inherited lhs (indexes) and rhs
 * (values) arrays right after runSnmpCmdForOid, so no other walk may run in between, and -5 marks
 * a value as unavailable throughout.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NetworkInterfaceTest extends EgSnmpGenericTest
{

    /**
     * Operational and admin states are matched in three forms: the bare number (these digits), a
     * word (s_upoperable and the like) and a word with the number in brackets (s_newOperable and
     * the like), so agents that render enumerations differently map to the same status code in
     * computeMeasures.
     */
    private static String s_operable   = "1";
    private static String s_down       = "2";
    private static String s_dormant    = "5";
    private static String s_nPresent   = "6";
    private static String s_lowLayerDown = "7";

    private static String s_upoperable = "up";
    private static String s_newOperable= "up(1)";
    private static String s_newDown    = "down(2)";
    private static String s_newUpdormant = "dormant(5)";
    private static String str_newNotPresent = "notPresent(6)";
    private static String str_newLowLayerDown = "lowerLayerDown(7)";

    private static String s_downoperable = "down";
    private static String s_updormant    = "dormant";
    private static String str_notPresent = "notPresent";
    private static String str_lowLayerDown ="lowerLayerDown";


    /**
     * MbTob (2^20) divides bits of traffic into the reported in/out rates, while bToMb (10^6)
     * divides interface speed in bits per second, e.g. a speed of 100,000,000 becomes 100.
     */
    private static double MbTob = 1048576.0;
    private static double bToMb = 1000000.0;
    /**
     * Parsed -Speed_Multiply_Factor, recomputed for each interface that has a speed and multiplied
     * into speedVal; text that does not parse gives -5, which makes the speed negative and the
     * utilization -5.
     */
    private double MultipleFactor ;

	/**
	 * Replaces the current-cycle delta tables, including the four multicast and broadcast ones
	 * that computeMeasures does not reset itself; the h_prev* baselines are left alone, so deltas
	 * continue on the next cycle.
	 */
	public void freeTest()
	{
		h_inOcts  = new Hashtable();
		h_outOcts = new Hashtable();
		h_inerr   = new Hashtable();
		h_outerr  = new Hashtable();
		h_indiscard = new Hashtable();
		h_outdiscard = new Hashtable();
		h_inNonucast = new Hashtable();
		h_outNonucast = new Hashtable();
		h_inucast   = new Hashtable();
		h_outucast  = new Hashtable();
		h_unknownprotos = new Hashtable();
		h_outMulticast = new Hashtable();
		h_outBroadcast = new Hashtable();
		h_inMulticast  = new Hashtable();
		h_inBroadcast  = new Hashtable();
	}

    private boolean netResult = false;
	/**
	 * Raw -Speed_Multiply_Factor text: the constructor turns None into "1", and computeMeasures
	 * turns null or blank into "1" the first time an interface with a speed needs it.
	 */
	String xfactor = null;

    private static String oldnwIfdevnameOid   = ".1.3.6.1.2.1.2.2.1.2";
    private static String oldnwIfdevSpeedOid  = ".1.3.6.1.2.1.2.2.1.5";
    private static String oldnwIfdevInoctOid  = ".1.3.6.1.2.1.2.2.1.10";
    private static String oldnwIfdevOutoctOid = ".1.3.6.1.2.1.2.2.1.16";
    private static String ciscoPortIfIndex    = ".1.3.6.1.4.1.9.5.1.4.1.1.11";
    private static String nwIfdevAdminStatOid = ".1.3.6.1.2.1.2.2.1.7";
    private static String nwIfdevOperStatOid  = ".1.3.6.1.2.1.2.2.1.8";
	private static String nwIfAliasOid        = ".1.3.6.1.2.1.31.1.1.1.18";

    private String nwIfdevnameOid = null;
    private String nwIfdevSpeedOid = null;
    private String nwIfdevInoctOid = null;
    private String nwIfdevOutoctOid = null;

    private static String newnwIfdevnameOid   = ".1.3.6.1.2.1.31.1.1.1.1";
    private static String newnwIfdevSpeedOid  = ".1.3.6.1.2.1.31.1.1.1.15";
    private static String newnwIfdevInoctOid  = ".1.3.6.1.2.1.31.1.1.1.6";
    private static String newnwIfdevOutoctOid = ".1.3.6.1.2.1.31.1.1.1.10";
    private static String nwIfdevInerroid     = ".1.3.6.1.2.1.2.2.1.14";
    private static String nwIfdevOuterroid    = ".1.3.6.1.2.1.2.2.1.20";
    private static String nwIfdevIndiscard    = ".1.3.6.1.2.1.2.2.1.13";
    private static String nwIfdevOutdiscard   = ".1.3.6.1.2.1.2.2.1.19";
    private static String nwIfdevInNonucast   = ".1.3.6.1.2.1.2.2.1.12";
    private static String nwIfdevOutNonucast  = ".1.3.6.1.2.1.2.2.1.18";
    private static String nwIfdevInucast      = ".1.3.6.1.2.1.2.2.1.11";
    private static String nwIfdevoutucast     = ".1.3.6.1.2.1.2.2.1.17";
    private static String nwIfdevunknownProtos= ".1.3.6.1.2.1.2.2.1.15";
    private static String nwIfdevQueuelen     = ".1.3.6.1.2.1.2.2.1.21";

    /* SNMP v2 OIDs - new */
    private boolean isAlternative             = false;
    /**
     * Set once either octet block has fallen back from the new OID to the old one; the in and out
     * blocks both read it, so a fallback in the in block sends the out block straight to the old
     * OID as well.
     */
    private boolean isOctetsDefault           = false;
    /**
     * Becomes true when the new in-unicast walk is empty but the old one answers; from then on
     * both unicast walks use the old OIDs, feeding the same h_previnucast and h_prevoutucast
     * baselines as the non-extension path.
     */
    private boolean isUnicastDefault          = false;
    /**
     * Each multicast and broadcast counter has an alternative OID; the in-multicast probe in
     * computeMeasures alone decides, through isAlternative, which set all four walks use, and once
     * the alternative has been chosen it is kept.
     */
    private static String newnwIfdevInMulticast   = ".1.3.6.1.2.1.31.1.1.1.8";
    private static String newnwIfdevInMulticast_alternative = ".1.3.6.1.2.1.31.1.1.1.2";
    private static String newnwIfdevOutMulticast  = ".1.3.6.1.2.1.31.1.1.1.12";
    private static String newnwIfdevOutMulticast_alternative = ".1.3.6.1.2.1.31.1.1.1.4";
    private static String newnwIfdevInBroadcast   = ".1.3.6.1.2.1.31.1.1.1.9";
    private static String newnwIfdevInBroadcast_alternative = ".1.3.6.1.2.1.31.1.1.1.3";
    private static String newnwIfdevOutBroadcast  = ".1.3.6.1.2.1.31.1.1.1.13";
    private static String newnwIfdevOutBroadcast_alternative = ".1.3.6.1.2.1.31.1.1.1.5";
    private static String newnwIfdevInUnicast     = ".1.3.6.1.2.1.31.1.1.1.7";
    private static String newnwIfdevOutUnicast    = ".1.3.6.1.2.1.31.1.1.1.11";

    /**
     * h_name maps an interface index to its display name and h_speed maps it to bits per second;
     * getSpeed rebuilds both on rediscovery, and getSpeedOnly replaces h_speed on every cycle.
     */
    private Hashtable h_name      = new Hashtable();
    private Hashtable h_speed     = new Hashtable();
    /**
     * Each h_prev* table keeps the last raw counter per index while the matching current table
     * holds this cycle's delta; a baseline is stored only when the new reading parsed as
     * non-negative, so an unreadable sample leaves the older baseline in place.
     */
    private Hashtable h_previnOcts= new Hashtable();
    private Hashtable h_prevoutOcts= new Hashtable();
    private Hashtable h_inOcts   = new Hashtable();
    private Hashtable h_outOcts  = new Hashtable();
    private Hashtable h_inerr    = new Hashtable();
    private Hashtable h_previnerr= new Hashtable();
    private Hashtable h_outerr   = new Hashtable();
    private Hashtable h_prevouterr = new Hashtable();
    private Hashtable h_indiscard= new Hashtable();
    private Hashtable h_previndiscard= new Hashtable();
    private Hashtable h_outdiscard= new Hashtable();
    private Hashtable h_prevoutdiscard= new Hashtable();
    private Hashtable h_inNonucast= new Hashtable();
    private Hashtable h_previnNonucast= new Hashtable();
    private Hashtable h_outNonucast= new Hashtable();
    private Hashtable h_prevoutNonucast= new Hashtable();
    private Hashtable h_inucast  = new Hashtable();
    private Hashtable h_previnucast= new Hashtable();
    private Hashtable h_outucast = new Hashtable();
    private Hashtable h_prevoutucast= new Hashtable();
    private Hashtable h_unknownprotos= new Hashtable();
    private Hashtable h_prevunknownprotos= new Hashtable();
    private Hashtable h_quelen    = new Hashtable();

    /**
     * Filled only on the -useExtension path and cleared only by freeTest, not at the start of
     * computeMeasures.
     */
    private Hashtable h_outMulticast = new Hashtable();
    private Hashtable h_outBroadcast = new Hashtable();
    private Hashtable h_inMulticast  = new Hashtable();
    private Hashtable h_inBroadcast   = new Hashtable();

    private Hashtable h_prevoutMulticast = new Hashtable();
    private Hashtable h_prevoutBroadcast = new Hashtable();
    private Hashtable h_previnMulticast  = new Hashtable();
    private Hashtable h_previnBroadcast  = new Hashtable();

	public boolean showDetails      = false;
	public boolean showConcise 		= false;

	/**
	 * Names already handed out in plain form during the current getSpeed call when duplicates
	 * exist; a later index with the same name gets its index prefixed instead.
	 */
	public ArrayList devNameList = new ArrayList();
	/**
	 * Last non-negative in/out rate in Mbps per index, reused when the current rate is unavailable
	 * and the status is above 0; initPrev does not clear these.
	 */
	private Hashtable previous_inOctetHash = new Hashtable();
	private Hashtable previous_outOctetHash = new Hashtable();

    /**
     * With rediscCount starting at -1, discInterfaces rediscovers on the first call and then each
     * time the count wraps back to 0, i.e. on calls 1, 13, 25 and so on.
     */
    private int    maxRediscPeriod = 12; // mutiples of test run interval
    /**
     * Indexes to report, replaced as a whole by discInterfaces; every lookup table in the class is
     * keyed by these index strings.
     */
    private Vector ifList          = new Vector();
    private boolean fullDuplex     = true;
    private boolean reportDownIf     = true;
    /**
     * Static, so the count read from threshold info by the first instance is shared by all
     * instances; a count above 5 adds ten detail values to every row.
     */
    private static int numMeasures = 15;
    private int rediscCount = -1;

    private boolean isCisco      = false;
    /**
     * Indexes that have shown an up, notPresent, dormant or lowerLayerDown state in any cycle; the
     * list is never pruned, so with -discoverByState such an index keeps being reported after it
     * drops to status 0.
     */
    private ArrayList isValidLhs   = new ArrayList();
    private boolean discoverState  = false;
    private boolean useAlias       = false;
    private boolean useExtension      = false;
	private boolean bothname = false;
	/**
	 * Static first-time flag: only the first instance constructed reads the measure count from
	 * threshold info.
	 */
	public static boolean ft = true;
	private boolean isNewSpeed = true; // disable if not supported
	private boolean isNewSpeedOnly = true;
    private boolean isNewInOctets = true;
    private boolean isNewOutOctets = true;
    private double prev_dl_inocts = 0 ;
    private double prev_dl_outocts = 0;

    /**
     * Chooses the extension name OID over the older one; discInterfaces and getSpeed set it false
     * for good when that walk comes back empty.
     */
    boolean isNewMIBName = false;

    /**
     * Command line parameters
     *  -useAlias False or True in using ifAlias instead of the interface name
     *  Test Specific parameters :
     *  -useExtension False or True in using just ifTable or Extension
     *  -discoverByState False or True if state=down then excluded
     *  -onlyUp False or True if down devices not to be reported
     *  -fullduplex False or True .. control the utilization report
     */
    public NetworkInterfaceTest(String args[])
    {
		super(args);

		if(ft) {
			ft = false;
			EgThresholdInfo th = new EgThresholdInfo("agent");
			String measures[] = th.getMeasurementsForTest("NetworkInterfaceTest");
			if(measures != null)
				numMeasures = measures.length;
			th = null;
		}

		this.setMeasureCount(numMeasures);

		IniFile appProps = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
	    // Options are read from the third argument on, and each one consumes the next argument;
	    // True or Yes in any case switches it on and any other word switches it off, a flag with
	    // no value after it is ignored, and unrecognised words are skipped.
	    if(args.length > 2)
		{
			for(int i=2;i< args.length;i++)
			{
				if(args[i].equalsIgnoreCase("-useExtension"))
				{
					i++;
					if(i==args.length)
						continue;
					String xtensionEnabled = args[i];
					if(xtensionEnabled.equalsIgnoreCase("True") || xtensionEnabled.equalsIgnoreCase("Yes"))
						useExtension = true;
					else
						useExtension = false;
				}
				else if(args[i].equalsIgnoreCase("-fullduplex"))
				{
					i++;
					if(i==args.length)
						continue;
					String fulldup = args[i];

					if(fulldup.equalsIgnoreCase("True") || fulldup.equalsIgnoreCase("Yes"))
						fullDuplex = true;
					else
						fullDuplex = false;
				}
				else if(args[i].equalsIgnoreCase("-useAlias"))
				{
					i++;
					if(i==args.length)
						continue;
					String aliasEnabled = args[i];
					if(aliasEnabled.equalsIgnoreCase("True") || aliasEnabled.equalsIgnoreCase("Yes"))
						useAlias = true;
					else
						useAlias = false;
				}
				else if(args[i].equalsIgnoreCase("-show_alias_and_interface_name"))
				{
					i++;
					if(i==args.length)
						continue;
					String aliasName = args[i];
					if(aliasName.equalsIgnoreCase("True") || aliasName.equalsIgnoreCase("Yes"))
						bothname = true;
					else
						bothname = false;
				}
				else if(args[i].equalsIgnoreCase("-onlyUp"))
				{
					i++;
					if(i==args.length)
						continue;
					String portup = args[i];
					// Stored inverted: True sets reportDownIf to false, so computeMeasures drops
					// interfaces whose status is 0.
					if(portup.equalsIgnoreCase("True") || portup.equalsIgnoreCase("Yes"))
						reportDownIf = false;
					else
						reportDownIf = true;
				} else if(args[i].equalsIgnoreCase("-isCiscoCatalyst"))
				{
					i++;
					if(i==args.length)
						continue;
					String ciscoCat = args[i];
					if(ciscoCat.equalsIgnoreCase("True") || ciscoCat.equalsIgnoreCase("Yes"))
						isCisco = true;
					else
						isCisco = false;
				}
				else if(args[i].equalsIgnoreCase("-discoverByState"))
				{
					i++;
					if(i==args.length)
						continue;
					String isDiscByState = args[i];

					if(isDiscByState.equalsIgnoreCase("True") || isDiscByState.equalsIgnoreCase("Yes"))
						discoverState = true;
					else
						discoverState = false;
				}
				else if(args[i].equalsIgnoreCase("-ShowDetails"))
				{
					i++;
					if(i==args.length)
						continue;
					String shDetails = args[i];

					if(shDetails.equalsIgnoreCase("True") || shDetails.equalsIgnoreCase("Yes"))
						showDetails = true;
					else
						showDetails = false;
				}

				else if(args[i].equalsIgnoreCase("-Speed_Multiply_Factor"))
				{
					i++;
					if(i==args.length)
						continue;
					xfactor = args[i];
					// Any text other than None is kept as given and parsed per interface in
					// computeMeasures.
					if(xfactor.equalsIgnoreCase("None") || xfactor.equalsIgnoreCase(null))
						xfactor = "1";

				}
				else if(args[i].equalsIgnoreCase("-show_concise_metrics"))
				{
					i++;
					if(i==args.length)
						continue;
					String shDetails = args[i];

					if(shDetails.equalsIgnoreCase("True") || shDetails.equalsIgnoreCase("Yes"))
						showConcise = true;
					else
						showConcise = false;
				}
			}
	    }

	    // Every measure defaults to -5, the value used throughout this class for unavailable.
	    double[] default_values = new double[numMeasures];
	    for(int i=0;i<default_values.length;i++) default_values[i] = -5;
	    this.setDefaultFinalValues(default_values);
	    eg_default_value = -5;

		if(useExtension)
		{
			// new ones
			nwIfdevSpeedOid = newnwIfdevSpeedOid ;
			nwIfdevInoctOid = newnwIfdevInoctOid ;
			nwIfdevOutoctOid = newnwIfdevOutoctOid;
		}
		else {
			nwIfdevSpeedOid = oldnwIfdevSpeedOid ;
			nwIfdevInoctOid = oldnwIfdevInoctOid ;
			nwIfdevOutoctOid = oldnwIfdevOutoctOid;
		}

    	// The inherited timeout is multiplied by four and recorded as defaultTimeout for this
    	// test.
    	timeout *= 4;
    	defaultTimeout = timeout;
    	// Only the word yes, in any case and after trimming, selects the extension name OID.
    	String val = appProps.getValue("AGENT_SETTINGS","NetworkInterfaceTest:useExtMIBIFName").trim();
    	if (val.equalsIgnoreCase("yes")) {
    	    isNewMIBName = true;
    	}
    	else {
    	    isNewMIBName = false;
    	}
    }

    public static void main(String args[])
    {
		// Runs two cycles: the first has no baselines, so its deltas are -5; the second sets
		// timeSinceLastTest to 10 so rates can be derived from the stored baselines.
		NetworkInterfaceTest nt = new NetworkInterfaceTest(args);

		nt.computeMeasures(new Hashtable());

		nt.timeSinceLastTest = 10;
		nt.computeMeasures(new Hashtable());

    }

    /**
     * Rebuilds h_speed for the indexes in ifList and then h_name, returning true only when both
     * end up non-empty. Three naming paths are tried in order: the port-index walk when
     * -isCiscoCatalyst is on without -useAlias, then alias names when -useAlias is on, then the
     * plain name walk. An earlier path returns as soon as both tables are filled; otherwise its
     * entries stay, and the plain path adds names only for indexes still unnamed.
     */
    public boolean getSpeed()
    {
		h_speed.clear();
		ArrayList speedList = new ArrayList();
		// The new speed OID is tried only while isNewSpeed holds; if it returns nothing, the old
		// OID fills h_speed and isNewSpeed stays false on every later call.
		if(useExtension && isNewSpeed)
		{
			netResult = runSnmpCmdForOid( newnwIfdevSpeedOid );
			if( netResult && lhs != null && lhs.length > 0 ) {
				for (int i = 0;i <lhs.length; i++) {
				   if (speedList.contains(lhs[i]) == false) {
						speedList.add(lhs[i]);
				   }
				   if (ifList.contains(lhs[i])) {
						// the extension reports the speed in Mbps
						Long speed = new Long(rhs[i]);
						// Example: rhs 1000 gives 1,000,000,000, the bits-per-second unit the old
						// OID already uses.
						long actSpeed = speed.longValue() * 1000000;
						h_speed.put(lhs[i],new Long(actSpeed));
				   }
				}
			}
			else {
				netResult = runSnmpCmdForOid( oldnwIfdevSpeedOid );

				if( netResult && lhs != null && lhs.length > 0 )
				{
					for(int i=0;i<lhs.length;i++)
					{
					  if(!speedList.contains( lhs[i] ))
									speedList.add( lhs[i] );

					  if(ifList.contains(lhs[i]))
					  {
						Long speedVal = new Long(rhs[i]);
						h_speed.put(lhs[i],speedVal);
					  }
					 }
				}
				isNewSpeed = false;
			}

		}else {
			netResult = runSnmpCmdForOid( oldnwIfdevSpeedOid );
			System.out.println(this.entity + "_getSpeed() Old OID running..");

			if( netResult ) {
				if (lhs != null && lhs.length > 0)
				{
					for (int i = 0;i< lhs.length; i++)
					{
					   if (speedList.contains(lhs[i]) == false)
					   {
						  speedList.add(lhs[i]);
					   }
					   if (ifList.contains(lhs[i]))
					   {
						Long speed = new Long(rhs[i]);
						h_speed.put(lhs[i],speed);
					   }
					}
				}
			}

		}
        h_name.clear();
        devNameList.clear();
        // Each walk index with at least two dot-separated parts becomes "first/second" and is
        // keyed by the walk's value, e.g. index 3.12 with value 45 names interface 45 "3/12";
        // indexes with fewer parts are skipped.
        if( isCisco && !useAlias && runSnmpCmdForOid( ciscoPortIfIndex ) )
        {
		    for(int i=0;i<lhs.length;i++)
		    {
				String odid = lhs[i];

				StringTokenizer st = new StringTokenizer(odid,".");
				int numComps = st.countTokens();

				if(numComps >= 2)
				{
				  String compPortName = st.nextToken();
				  compPortName += "/";
				  compPortName += st.nextToken();
				  h_name.put(rhs[i], compPortName);
				}
			}

			if(h_name.size() > 0 && h_speed.size() > 0)
							return( true );
        }
        // ethernet get table
       Hashtable h_nwIfdevnameOid = new Hashtable();
       // An empty result from the extension name OID switches to the older OID for this and every
       // later call.
       if (isNewMIBName) {
           h_nwIfdevnameOid = this.getmeasure(newnwIfdevnameOid);
           if (h_nwIfdevnameOid == null || h_nwIfdevnameOid.size() == 0) {
               h_nwIfdevnameOid = this.getmeasure(oldnwIfdevnameOid);
               isNewMIBName = false;
           }
       }
       else {
           h_nwIfdevnameOid = this.getmeasure(oldnwIfdevnameOid);
       }

		if(useAlias)
		{
			Hashtable h_nwIfAlias = new Hashtable();

			// Aliases are kept only for listed indexes whose index and alias text are both
			// non-blank; other indexes fall back to their plain name below.
			if(runSnmpCmdForOid( nwIfAliasOid))
			{
				for (int i=0;i < lhs.length; i++)
				{
					String index = lhs[i];
					if(index == null || index.trim().length() == 0) continue;

					String value = rhs[i];
					if(value == null || value.trim().length() == 0) continue;
					if(ifList.contains(lhs[i]))
							h_nwIfAlias.put( lhs[i], rhs[i]);
				}
			}

			// Hashtable key order is not defined, so when two indexes share a name the one
			// enumerated first keeps it and the other gets "index:" prefixed; with bothname the
			// joined text is cut to 127 characters, e.g. alias "uplink" and name "Gi0/1" on index
			// 5 give "uplink:Gi0/1", or "5:uplink:Gi0/1" if that is taken.
			Enumeration nameKeys = h_nwIfdevnameOid.keys();
			while(nameKeys.hasMoreElements())
			{
				   String ind = (String)nameKeys.nextElement();
				   String aliasValue = (String)h_nwIfAlias.get(ind);
				   String realName   = (String)h_nwIfdevnameOid.get(ind);
				   if(realName == null) continue;
				   if(aliasValue != null && aliasValue.length() != 0) {
				   if( bothname ) {
					   String str = aliasValue + ":" + realName;
					   if(str.length() >= 128) {
						    str = str.substring(0, 127);
					   }
					   if(h_name.contains(str))
					   {
						   String alias = ind+":"+str;
						   if(alias.length() >= 128) {
							alias = alias.substring(0, 127);
						   }
						   h_name.put(ind,alias);
					   }
					   else
						h_name.put(ind,str);
				   }	else {
					   if(h_name.contains(aliasValue))
					   {
					        h_name.put(ind,ind+":"+aliasValue);
					   }
					   else
							h_name.put(ind,aliasValue);
				   }
			   }else {
						   if(h_name.contains(realName))
						   {
							  h_name.put(ind,ind+":"+realName);
						   }
						   else
							 h_name.put(ind,realName);
					}
			}

			if(h_name.size() > 0 && h_speed.size() > 0)
				return( true );
		}
   	   // The name table is walked again here because the alias walk and getmeasure have replaced
   	   // lhs and rhs since.
   	   if (isNewMIBName) {
   	       netResult = runSnmpCmdForOid( newnwIfdevnameOid );
   	       if (!netResult || lhs == null || lhs.length <= 0) {
   	           netResult = runSnmpCmdForOid( oldnwIfdevnameOid);
   	           isNewMIBName = false;
   	       }
   	   }
   	   else {
   	       netResult = runSnmpCmdForOid( oldnwIfdevnameOid);
   	   }
      if( netResult ) {
		   if(lhs != null && lhs.length > 0)
		   {
			// One duplicate anywhere in the names switches to de-duplication, where the first
			// index keeps the plain name and later ones get "index:name". devNameList is cleared
			// at the start of each call, so names stay the same from one cycle to the next.
			boolean duplicateSeen = false;
		    // The scan stops at the first repeated non-blank name; blank names never count as
		    // duplicates.
		    for(int i=0;i<rhs.length;i++) {
		        for( int j=0;j<rhs.length;j++) {
		            if (j!= i) {
		               if(rhs[j] != null && rhs[j].trim().length() != 0 && rhs[j].equals(rhs[i]))
		               {
		               	duplicateSeen = true;
		               	break;
		               }
		            }
		        }
		            if (duplicateSeen) break;
		    }
		     // Only listed indexes are named, and names set by an earlier path are kept.
		     for (int i = 0;i<lhs.length; i++) {
		         if(ifList.contains(lhs[i])) {
					 if(duplicateSeen == false)
					 {
						 if(!h_name.containsKey(lhs[i]))
							h_name.put(lhs[i], rhs[i]);
					 }
					 else {

						 if(!h_name.containsKey(lhs[i]))
						 {
							if(!devNameList.contains(rhs[i]))
							{
								devNameList.add(rhs[i]);
								h_name.put(lhs[i], rhs[i]);
							}else {
								h_name.put(lhs[i], lhs[i]+":"+rhs[i]);
							}

						 }

					 }
				   }
		     }
		     if(h_name.size() > 0 && h_speed.size() > 0) {
		     return (true);
		     }
		     else {
		     	return false;
		     }
		}
        }
        return( false );

    }

    /**
     * Walks one OID into an index-to-value table; a failed walk gives an empty table, which
     * getSpeed takes as the cue to fall back to the older name OID.
     */
    public Hashtable getmeasure(String oid)
    {
        boolean netResult = runSnmpCmdForOid( oid );
        Hashtable data = new Hashtable();
        String index = "";
        String value = "";

		if(netResult)
		{
			for (int i=0;i < lhs.length; i++)
			{
				index  = lhs[i];
				value  = rhs[i];
				data.put( index, value);
			}
		}
		return data;
    }

   /**
    * Drops the eleven baselines for the older-table counters so the next cycle records fresh ones
    * (its deltas are -5) instead of subtracting readings taken from a different interface set; the
    * four multicast and broadcast baselines and the retained rates stay.
    */
   private void initPrev()
   {
     h_previnOcts  = new Hashtable();
	h_prevoutOcts = new Hashtable();
	h_previnerr   = new Hashtable();
	h_prevouterr  = new Hashtable();
	h_previndiscard = new Hashtable();
	h_prevoutdiscard = new Hashtable();
	h_previnNonucast = new Hashtable();
	h_prevoutNonucast = new Hashtable();
	h_previnucast  = new Hashtable();
	h_prevoutucast = new Hashtable();
	h_prevunknownprotos = new Hashtable();

   }
	/**
	 * Builds a candidate index list from the admin status walk plus any extra indexes from the
	 * name walk and compares it with ifList as sets. A change in either direction clears baselines
	 * through initPrev before ifList is replaced, and getSpeed then runs in both cases so speeds
	 * and names follow the list. A failed or empty admin walk leaves ifList unchanged and sets
	 * rediscCount to -1 so the next call tries again.
	 */
	private void discInterfaces()
	{
	// control redisc
	 this.rediscCount++;
	 // Counts 0 through 11; only a call that lands on 0 goes on to rediscover.
	 if(rediscCount >= maxRediscPeriod) rediscCount = 0;
	 if(rediscCount != 0) return;
         // get list of admin status
         boolean netResult = runSnmpCmdForOid( nwIfdevAdminStatOid );
         if(netResult  && lhs != null && lhs.length > 0)
         {
		boolean isChanged = false;
		Vector oldIfList = new Vector();
		for(int i = 0; i < lhs.length; i++) oldIfList.add(lhs[i]);
		if (isNewMIBName) {
		    if (runSnmpCmdForOid(newnwIfdevnameOid) && lhs != null && lhs.length > 0) {
		        for( int i = 0 ; i < lhs.length; i++)
		        {
		            if(!oldIfList.contains(lhs[i])) {
		                oldIfList.add(lhs[i]);
		            }
		        }
		    }
		    else if (runSnmpCmdForOid(oldnwIfdevnameOid) && lhs != null && lhs.length > 0) {
		        for( int i = 0 ; i < lhs.length; i++)
		        {
		            if(!oldIfList.contains(lhs[i])) {
		                oldIfList.add(lhs[i]);
		            }
		        }
		        isNewMIBName = false;
		    }
		}
		else if (runSnmpCmdForOid(oldnwIfdevnameOid) && lhs != null && lhs.length > 0) {
		    for( int i = 0 ; i < lhs.length; i++)
		    {
		        if(!oldIfList.contains(lhs[i])) {
		            oldIfList.add(lhs[i]);
		        }
		    }
		}
		// Equal sizes still need both containment checks, e.g. [1,2] against [1,3] has the same
		// size but a different set.
		if(oldIfList.size() == ifList.size())
		{
			for(int i = 0 ; i < oldIfList.size(); i++) {
			String ll = (String) oldIfList.get(i);
			if(!ifList.contains(ll)) { isChanged =  true; break;}
			}
			if(!isChanged) {
			for(int i = 0 ; i < ifList.size(); i++) {
				String ll = (String) ifList.get(i);
				if(!oldIfList.contains(ll)) { isChanged =  true; break;}
			}}
		}
		else isChanged = true;

		if(isChanged) initPrev();
		ifList = oldIfList;
		// Runs after ifList is replaced because getSpeed keeps only entries for indexes in ifList.
		getSpeed();
         }
	 else {
	   rediscCount = -1; // always check

	 }
	}

	/**
	 * Parses a reading as a double; null or non-numeric text gives -5, so the delta code treats
	 * the sample as missing and keeps the older baseline.
	 */
	private  double getValue (String valueStr)
	{
	  double value = -5;
      try {
	  value = Double.parseDouble(valueStr);
	  } catch( Exception  ex ) { ;}
	  return value;
	}

	private  void  error( String errorStr)
	{
		// computeMeasures calls this when the operational status walk fails and then returns null
		// for that cycle.
		System.out.println(errorStr);
		// clear the previous values so you can compute the difference
		// and avoide wrong values.
		initPrev();
	}

        /**
         * Applies the same speed logic as the start of getSpeed on every cycle without touching
         * names; it keeps its own fallback flag isNewSpeedOnly, so a fallback here does not change
         * getSpeed's choice. Returns true when any listed index got a speed.
         */
        private boolean getSpeedOnly() {
            h_speed = new Hashtable();
            ArrayList speedList = new ArrayList();
            if(useExtension && isNewSpeedOnly) {
            netResult = runSnmpCmdForOid( newnwIfdevSpeedOid );
            if( netResult && lhs != null && lhs.length > 0 ) {
            for(int i=0;i < lhs.length; i++) {
               if(speedList.contains(lhs[i]) == false)
                 speedList.add(lhs[i]);
               if(ifList.contains(lhs[i])) {
                 // the extension reports the speed in Mbps
                 Long speed = new Long(rhs[i]);
                 long actSpeed = speed.longValue() * 1000000;
                 h_speed.put(lhs[i],new Long(actSpeed));
               }
            }
            }
            else {
                 netResult = runSnmpCmdForOid(oldnwIfdevSpeedOid);
                 if(netResult && lhs != null && lhs.length > 0) {
                   for(int i=0;i<lhs.length;i++) {
                    if(!speedList.contains(lhs[i]))
                         speedList.add(lhs[i]);
                     if(ifList.contains(lhs[i])) {
                      Long speedVal = new Long(rhs[i]);
                      h_speed.put(lhs[i],speedVal);
                      }
                  }
                }
                isNewSpeedOnly = false;
            }
        }
        else {

            netResult = runSnmpCmdForOid(oldnwIfdevSpeedOid);

            if( netResult ) {
               if(lhs != null && lhs.length > 0) {
                for(int i=0;i<lhs.length;i++) {
                     if(!speedList.contains(lhs[i]))
                         speedList.add(lhs[i]);
                     if(ifList.contains(lhs[i])) {
                       Long speedVal = new Long(rhs[i]);
                       h_speed.put(lhs[i],speedVal);
                     }
                }
               }
            }

        }

        if(h_speed.size() > 0)
          return( true );
        else
          return( false );
        }

        /**
         * Fills h_quelen with the queue length of each listed index; returns true whenever the
         * walk succeeds, even if no index matched, and leaves h_quelen empty when it fails.
         */
        private boolean getQueueLen() {
            h_quelen = new Hashtable();
             if( runSnmpCmdForOid( nwIfdevQueuelen ) ) {
							for (int i = 0;i < lhs.length; i++)
                if(ifList.contains(lhs[i]))
                     h_quelen.put(lhs[i],new Double(rhs[i]));
                    return( true );
             }
             return( false );
        }

    /**
     * Runs a cycle with a null action so every row goes to addNewMeasure; the returned table is
     * then empty and unused.
     */
    public void computeMeasures( Hashtable data )
    {
	  long currTime = System.currentTimeMillis();
	  Hashtable mydata = this.computeMeasures( data, null);
	  long tookTime = System.currentTimeMillis();
	}

    /**
     * One monitoring cycle: rediscovery, status, counter deltas, then one row per interface and a
     * Total row. With a null action the rows go to addNewMeasure, otherwise they are collected in
     * the returned table keyed by display name; the Total row goes to addNewMeasure in both cases.
     * Returns null without any rows when nothing is monitored or the operational status walk
     * fails.
     */
    public Hashtable computeMeasures(Hashtable data, String action)
    {
	discInterfaces();

	if(ifList.size() == 0) {
          System.out.println("NOTHING TO MONITOR ... OOoops "+targetHost);
          return null;
        }
	IniFile appProps = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		// Current deltas are rebuilt on each call, so an interface missing from a walk has no
		// entry and reports -5.
		h_inOcts = new Hashtable();
		h_outOcts = new Hashtable();
		h_inerr = new Hashtable();
		h_outerr = new Hashtable();
		h_indiscard = new Hashtable();
		h_outdiscard = new Hashtable();
		h_inNonucast = new Hashtable();
		h_outNonucast = new Hashtable();
		h_inucast = new Hashtable();
		h_outucast = new Hashtable();
		h_unknownprotos = new Hashtable();
        Hashtable h_nwIfdevOperStat = new Hashtable();
        Hashtable h_nwIfdevAdminStat = new  Hashtable();

		// Admin status is needed only for the fallback status code of interfaces in none of the
		// recognised operational states.
		if(runSnmpCmdForOid( nwIfdevAdminStatOid ) && lhs.length > 0)
		{
			for (int i = 0;i < lhs.length; i++)
			{
				h_nwIfdevAdminStat.put(lhs[i], rhs[i]);
			}
		}
		boolean operResult = runSnmpCmdForOid( nwIfdevOperStatOid );
		String isDormant  = appProps.getValue("AGENT_SETTINGS","NetworkInterfaceTest:dormant").trim();
		if(!(operResult && lhs.length > 0))
		{
			error("In ifAvail Check " + targetHost);
			return null;
		}

		// Status codes: up 100, not present 400, dormant 300 or the configured value, lower layer
		// down 500; an index in any other state that has no admin entry gets no code and later
		// reports -5.
		for (int i = 0;i < lhs.length; i++)
		{
		    if(rhs[i].equals(s_operable) || rhs[i].equalsIgnoreCase(s_upoperable) || rhs[i].equalsIgnoreCase(s_newOperable))
			{
				h_nwIfdevOperStat.put(lhs[i], new Long(100));
				if( !isValidLhs.contains(lhs[i])) isValidLhs.add(lhs[i]);
			}
			else if(rhs[i].equals(s_nPresent) || rhs[i].equalsIgnoreCase(str_notPresent) || rhs[i].equalsIgnoreCase(str_newNotPresent))
			{
				h_nwIfdevOperStat.put(lhs[i], new Long(400));
				if( !isValidLhs.contains(lhs[i])) isValidLhs.add(lhs[i]);
			}
			else if(rhs[i].equalsIgnoreCase(s_updormant) || rhs[i].equals(s_dormant) ||rhs[i].equals(s_newUpdormant)) {
				// a configured value overrides the default dormant status
				if(isDormant != null && isDormant.length() > 0)
				{
					// The configured dormant value must be a whole number for new Long to accept
					// it.
					h_nwIfdevOperStat.put(lhs[i], new Long(isDormant));
					if(!isValidLhs.contains(lhs[i])) isValidLhs.add(lhs[i]);
				}
				else
				{
					h_nwIfdevOperStat.put(lhs[i], new Long(300));
					if(!isValidLhs.contains(lhs[i])) isValidLhs.add(lhs[i]);
				}
			}
			else if(rhs[i].equals(s_lowLayerDown) || rhs[i].equalsIgnoreCase(str_lowLayerDown)|| rhs[i].equalsIgnoreCase(str_newLowLayerDown) )
			{
				h_nwIfdevOperStat.put(lhs[i], new Long(500));
				if(!isValidLhs.contains(lhs[i])) isValidLhs.add(lhs[i]);
			}
			else
			{
			  // any other state: 200 when administratively down, otherwise 0
			  boolean b_flag = false;
			  Enumeration it_admin = h_nwIfdevAdminStat.keys();
			  while( it_admin.hasMoreElements())
			  {
				String admin_key = (String)it_admin.nextElement();
				String admin_value = (String)h_nwIfdevAdminStat.get(admin_key);

				// Admin keys are compared case-insensitively but admin values exactly, unlike the
				// operational values above.
				if(admin_key.equalsIgnoreCase(lhs[i]))
				{
					if(admin_value.equals(s_downoperable) || admin_value.equals(s_down) || admin_value.equals(s_newDown))
					{
							h_nwIfdevOperStat.put(lhs[i], new Long(200));
					}
					else
					{
						b_flag = true;
					}
				}
			  }

			  if( b_flag)
			  {
				h_nwIfdevOperStat.put(lhs[i], new Long(0));
			  }
			}
		}

	ArrayList OctetIndex = new ArrayList();
	//Fetching the inOctets information from the target
	boolean dl_testResult = false;
	// In-octets use the extension OID only while isNewInOctets holds; if it is empty, the old OID
	// answers this and all later cycles, and isOctetsDefault records whether the old one worked.
	if(useExtension && isNewInOctets) {
	    if (!isOctetsDefault) {
    	    dl_testResult = runSnmpCmdForOid(newnwIfdevInoctOid);
    	    if (dl_testResult && lhs != null && lhs.length != 0) {
    	        isOctetsDefault = false;
    	    }
    	    else {
    	        dl_testResult = runSnmpCmdForOid(oldnwIfdevInoctOid);
    	        isNewInOctets = false;
    	        if (dl_testResult && lhs != null && lhs.length >  0) {
    	            isOctetsDefault = true;
    	        }
    	        else {
    	            isOctetsDefault = false;
    	        }
    	    }
	    }
	    else {
	        dl_testResult = runSnmpCmdForOid(oldnwIfdevInoctOid);
	    }
	}
	else  {
	    dl_testResult = runSnmpCmdForOid(oldnwIfdevInoctOid);
	}
	// Example: baseline 5,000 and reading 8,000 give 3,000; after a counter reset (reading 1,200)
	// the delta is clamped to 0, whereas the other counters below report -5; the first sample for
	// an index gives -5.
	if(dl_testResult && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i< lhs.length; i++)
		{
			String index = lhs[i];
			if(!OctetIndex.contains(lhs[i])) OctetIndex.add(lhs[i]);
			double inVal = getValue( rhs[i]);
			double previnOcts = -5;
			if( h_previnOcts.containsKey(index)) {
				previnOcts = ((Double)h_previnOcts.get( index )).doubleValue();
			}
			double inOcts = -5;
			if(inVal >= 0 && previnOcts >= 0)
			{
			  inOcts = inVal - previnOcts;
			  if( inOcts < 0 )
				inOcts = 0;
			}
			if(inVal >= 0)
			h_previnOcts.put(index, new Double( inVal ) );

			h_inOcts.put( index, new Double(inOcts ) );
		}
    }

	ArrayList OctetOutIndex = new ArrayList();
	boolean dl_testOutResult = false;
	// Reads isOctetsDefault as set by the in-octets block, so a fallback there skips the extension
	// OID here too.
	if(useExtension && isNewOutOctets) {
	    if (!isOctetsDefault) {
    	   dl_testOutResult = runSnmpCmdForOid(newnwIfdevOutoctOid);
    	   if (dl_testOutResult && lhs != null && lhs.length != 0) {
    	       isOctetsDefault = false;
    	   }
    	   else {
    	       dl_testOutResult = runSnmpCmdForOid(oldnwIfdevOutoctOid);
    	       isNewOutOctets = false;
    	       if (dl_testOutResult && lhs != null && lhs.length >  0) {
    	           isOctetsDefault = true;
    	       }
    	       else {
    	        isOctetsDefault = false;
    	       }
    	   }
	    } else {
    	    dl_testOutResult = runSnmpCmdForOid(oldnwIfdevOutoctOid);
    	}

	}
	else  {
	    dl_testOutResult = runSnmpCmdForOid(oldnwIfdevOutoctOid);
	}
	if(dl_testOutResult && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i<lhs.length; i++)
		{
			String index = lhs[i];
			if(!OctetOutIndex.contains(lhs[i]))
			OctetOutIndex.add(lhs[i]);
			double outVal = getValue( rhs[i]);
			double prevOutOcts = -5;
			if( h_prevoutOcts.containsKey( index )) {
			prevOutOcts = ((Double)(h_prevoutOcts.get( index ))).doubleValue();
			}
			double outOcts = -5;
			if(outVal >= 0 && prevOutOcts >= 0)
			{
			outOcts = outVal - prevOutOcts;
			if( outOcts <  0 )
				outOcts = 0;
			}

				if(outVal >= 0)
					h_prevoutOcts.put(index, new Double(outVal));

			h_outOcts.put( index, new Double( outOcts ) );
			}
    }

	// Concise mode skips every detail walk, queue length included; the detail tables stay empty
	// and rows carry -5 in their place.
	if (!showConcise) {
	if( runSnmpCmdForOid(nwIfdevInerroid) && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i< lhs.length; i++)
		{
			String index = lhs[i];
			double inVal = getValue( rhs[i] );
			double previnerr = -5;
			// for the delta
			if( h_previnerr.containsKey( index )) {
			    previnerr = ((Double)(h_previnerr.get( index ))).doubleValue();
			}
			double inerr = -5;
			if(inVal >= 0 && previnerr >= 0 )
			{
				// Unlike octets, a negative error delta is reported as -5 rather than 0.
				inerr = inVal - previnerr;
				if( inerr < 0 )
				inerr = -5;
			}
			if(inVal >= 0)
				h_previnerr.put( index, new Double( inVal ) );

			h_inerr.put( index, new Double( inerr ));
		}
	}

    if(runSnmpCmdForOid(nwIfdevOuterroid ) && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i<lhs.length; i++)
		{
			String index = lhs[i];
			double outVal = getValue( rhs[i] );
			double prevouterr = -5;
			// for the delta
			if( h_prevouterr.containsKey( index )) {
			prevouterr = ((Double)(h_prevouterr.get( index ))).doubleValue();
			}
			double outerr = -5;
			if(outVal >= 0 && prevouterr >= 0)
			{
				outerr = outVal - prevouterr;
				if( outerr < 0 )
				outerr = -5;
			}
			if(outVal >= 0)
				h_prevouterr.put( index, new Double( outVal ) );

			h_outerr.put( index, new Double( outerr ));
		}
	}

	if( runSnmpCmdForOid(nwIfdevIndiscard) && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i< lhs.length; i++)
		{
			String index = lhs[i];
			double inVal = getValue( rhs[i] );
			double previndisc = -5;
			// for the delta
			if( h_previndiscard.containsKey( index )) {
			previndisc = ((Double)(h_previndiscard.get( index ))).doubleValue();
			}
			double indisc = -5;
			if(inVal >= 0 && previndisc >= 0)
			{
				indisc = inVal - previndisc;
				if( indisc < 0 )
				indisc = -5;
			}
			if(inVal >= 0)
				h_previndiscard.put( index, new Double( inVal ) );

			h_indiscard.put( index, new Double( indisc ));
		}
	}

	if( runSnmpCmdForOid(nwIfdevOutdiscard) && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i<lhs.length; i++)
		{
			String index = lhs[i];
			double outVal = getValue( rhs[i] );
			double prevoutdisc = -5;
			// for the delta
			if( h_prevoutdiscard.containsKey( index )) {
			prevoutdisc = ((Double)(h_prevoutdiscard.get( index ))).doubleValue();
			}
			double outdisc = -5;
			if(outVal >= 0 && prevoutdisc >= 0)
			{
				outdisc = outVal - prevoutdisc;
				if( outdisc < 0 )
				outdisc = -5;
			}
			if(outVal >= 0)
				h_prevoutdiscard.put( index, new Double( outVal ) );

			h_outdiscard.put( index, new Double( outdisc ));
		}
	}
	// InNon-ucast and OutNonucast are computed only for snmp v1
	if(!useExtension)
	{
    if(runSnmpCmdForOid(nwIfdevInNonucast) && lhs != null && lhs.length > 0)
    {
		for (int i = 0;i< lhs.length; i++)
		{
			String index = lhs[i];
			double inVal = getValue( rhs[i] );
			double previnnonucast = -5;
			// for the delta
			if( h_previnNonucast.containsKey( index )) {
			previnnonucast = ((Double)(h_previnNonucast.get( index ))).doubleValue();
			}
			double innonucast = -5;
			if(inVal >= 0 && previnnonucast >= 0)
			{
				innonucast = inVal - previnnonucast;
				if( innonucast < 0 )
				innonucast = -5;
			}
			if(inVal >= 0)
				h_previnNonucast.put( index, new Double( inVal ) );

			h_inNonucast.put( index, new Double( innonucast ) );
		}
	}

		if(runSnmpCmdForOid( nwIfdevOutNonucast ) && lhs != null && lhs.length > 0)
		{
			for (int i = 0;i< lhs.length; i++)
			{
				String index = lhs[i];
				double outVal = getValue( rhs[i] );
				double prevoutnonucast = -5;
				//	for the delta
				if( h_prevoutNonucast.containsKey( index )) {
				prevoutnonucast = ((Double)(h_prevoutNonucast.get( index ))).doubleValue();
				}
				double outnonucast = -5;
				if(outVal >= 0 && prevoutnonucast >= 0) {
					outnonucast = outVal - prevoutnonucast;
					if( outnonucast < 0 )
					outnonucast = -5;
				}
				if(outVal >= 0)
					h_prevoutNonucast.put( index, new Double( outVal ) );

				h_outNonucast.put( index, new Double( outnonucast ) );
			}
		}

		// Unicast deltas on this path share the h_previnucast and h_prevoutucast baselines with
		// the extension path.
		if(runSnmpCmdForOid(nwIfdevInucast) && lhs != null && lhs.length > 0)
	{
		for (int i = 0;i< lhs.length; i++)
		{
			String index = lhs[i];
			double inVal = getValue( rhs[i] );
			double previnucast = -5;
			//	for the delta
			if( h_previnucast.containsKey( index )) {
			previnucast = ((Double)(h_previnucast.get( index ))).doubleValue();
			}
			double inucast = -5;
			if(inVal >= 0 && previnucast >= 0)
			{
				inucast = inVal - previnucast;
				if( inucast < 0 )
				inucast = -5;
			}
			if(inVal >= 0)
				h_previnucast.put( index, new Double( inVal ) );

			h_inucast.put( index, new Double( inucast ) );
		}
	}

		if(runSnmpCmdForOid(nwIfdevoutucast ) && lhs != null && lhs.length > 0)
		{
			for (int i = 0;i< lhs.length; i++)
			{
				String index = lhs[i];
				double outVal = getValue( rhs[i] );
				double prevoutucast = -5;
				//	for the delta
				if( h_prevoutucast.containsKey( index )) {
				prevoutucast = ((Double)(h_prevoutucast.get( index ))).doubleValue();
				}
				double outucast = -5;
				if(outVal >= 0 && prevoutucast >= 0) {
					outucast = outVal - prevoutucast;
					if( outucast < 0 )
					outucast = -5;
				}
				if(outVal >= 0)
				h_prevoutucast.put( index, new Double( outVal ) );

				h_outucast.put( index, new Double(outucast ));
			}
		}
	} else {

		// multicast counters, falling back to the alternative table
		if (!isAlternative)
		{
		    // The probe runs only until the alternative OID has been chosen once; the walk made in
		    // this condition is the one the loop below reads, so no other walk may come between.
		    if (runSnmpCmdForOid(newnwIfdevInMulticast) && lhs != null && lhs.length != 0) {
		        isAlternative = false;
		    }
		    else if (runSnmpCmdForOid(newnwIfdevInMulticast_alternative) && lhs != null && lhs.length > 0) {
		        isAlternative = true;
		    }
		    else {
		        isAlternative = false;
		    }
		}
		else {
		    runSnmpCmdForOid(newnwIfdevInMulticast_alternative);
		}
			if(lhs != null && lhs.length > 0)
			{
				for (int i = 0;i< lhs.length; i++)
				{
					String index = lhs[i];
					double inVal = getValue( rhs[i] );
					double previnmulticast = -5;
					if( h_previnMulticast.containsKey( index )) {
					previnmulticast = ((Double)(h_previnMulticast.get( index ))).doubleValue();
					}
					double inMulticast = -5;
					if(inVal >= 0 && previnmulticast >= 0)
					{
					inMulticast = inVal - previnmulticast;
					if( inMulticast <  0 )
						inMulticast = -5;
					}
					if(inVal >= 0)
					h_previnMulticast.put( index, new Double( inVal ) );

				h_inMulticast.put( index, new Double( inMulticast ));
				}
			}
		    // The remaining three multicast and broadcast walks follow the choice made by the
		    // in-multicast probe.
		    if(!isAlternative )
		    {
		        runSnmpCmdForOid(newnwIfdevInBroadcast);
		    }
		    else {
		        runSnmpCmdForOid(newnwIfdevInBroadcast_alternative);
		    }

			if(lhs != null && lhs.length > 0)
			{
				for (int i = 0;i< lhs.length; i++)
				{
					String index = lhs[i];
					double inVal = getValue( rhs[i] );
					double previnbroadcast= -5;
					if( h_previnBroadcast.containsKey( index )) {
					previnbroadcast = ((Double)(h_previnBroadcast.get( index ))).doubleValue();
					}
					double inBroadcast = -5;
					if(inVal >= 0 && previnbroadcast >= 0)
					{
					inBroadcast = inVal - previnbroadcast;
					if( inBroadcast <  0 )
					inBroadcast = -5;
					}
					if(inVal >= 0)
					h_previnBroadcast.put( index, new Double( inVal ) );

				h_inBroadcast.put( index, new Double( inBroadcast ));
				}
			}
			if(!isAlternative)
			{
		        runSnmpCmdForOid(newnwIfdevOutMulticast);
			}
			else {
		        runSnmpCmdForOid(newnwIfdevOutMulticast_alternative);
			}

			if(lhs != null && lhs.length > 0)
			{
				for (int i = 0;i< lhs.length; i++)
				{
					String index = lhs[i];
					double outVal = getValue( rhs[i] );
					double prevoutmulticast = -5;
					if( h_prevoutMulticast.containsKey( index )) {
					prevoutmulticast = ((Double)(h_prevoutMulticast.get( index ))).doubleValue();
					}
					double outMulticast = -5;
					if(outVal >= 0 && prevoutmulticast >= 0)
					{
					outMulticast = outVal - prevoutmulticast;
					if( outMulticast <  0 )
						outMulticast = -5;
					}
					if(outVal >= 0)
					h_prevoutMulticast.put( index, new Double( outVal ) );

				h_outMulticast.put( index, new Double( outMulticast ));
				}
			}
			if(!isAlternative)
			{
				runSnmpCmdForOid(newnwIfdevOutBroadcast);
			}
			else {
				runSnmpCmdForOid(newnwIfdevOutBroadcast_alternative);
			}
			if(lhs != null && lhs.length > 0)
			{
				for (int i = 0;i< lhs.length; i++)
				{
					String index = lhs[i];
					double outVal = getValue( rhs[i] );
					double prevoutbroadcast= -5;
					if( h_prevoutBroadcast.containsKey( index )) {
					prevoutbroadcast = ((Double)(h_prevoutBroadcast.get( index ))).doubleValue();
					}
					double outBroadcast = -5;
					if(outVal >= 0 && prevoutbroadcast >= 0)
					{
					outBroadcast = outVal - prevoutbroadcast;
					if( outBroadcast <  0 )
					outBroadcast = -5;
					}
					if(outVal >= 0)
					h_prevoutBroadcast.put( index, new Double( outVal ) );

				h_outBroadcast.put( index, new Double( outBroadcast ));
			}
		}
		// Tries the extension in-unicast OID first, falling back to the older one, which is then
		// used for both directions on all later cycles.
		if (!isUnicastDefault) {
		    if (runSnmpCmdForOid(newnwIfdevInUnicast) && lhs != null && lhs.length != 0) {
		        isUnicastDefault = false;
		    }
		    else if (runSnmpCmdForOid(nwIfdevInucast) && lhs != null && lhs.length >  0) {
		        isUnicastDefault = true;
		    }
		    else {
		        isUnicastDefault = false;
		    }
		}
		else {
		    runSnmpCmdForOid(nwIfdevInucast);
		}

		if(lhs != null && lhs.length > 0)
		{
			for (int i = 0;i< lhs.length; i++)
			{
				String index = lhs[i];
				double inVal = getValue( rhs[i] );
				double previnucast = -5;
				//	for the delta
				if( h_previnucast.containsKey( index )) {
				previnucast = ((Double)(h_previnucast.get( index ))).doubleValue();
				}
				double inucast = -5;
				if(inVal >= 0 && previnucast >= 0)
				{
					inucast = inVal - previnucast;
					if( inucast < 0 )
					inucast = -5;
				}
				if(inVal >= 0)
					h_previnucast.put( index, new Double( inVal ) );

				h_inucast.put( index, new Double( inucast ) );
			}
		}
		if(!isUnicastDefault) {
		    runSnmpCmdForOid(newnwIfdevOutUnicast);
		}
		else {
		    runSnmpCmdForOid(nwIfdevoutucast);
		}
		if(lhs != null && lhs.length > 0)
		{
			for (int i = 0;i<lhs.length; i++)
			{
				String index = lhs[i];
				double outVal = getValue( rhs[i] );
				double prevoutucast = -5;
				//	for the delta
				if( h_prevoutucast.containsKey( index )) {
				prevoutucast = ((Double)(h_prevoutucast.get( index ))).doubleValue();
				}
				double outucast = -5;
				if(outVal >= 0 && prevoutucast >= 0) {
					outucast = outVal - prevoutucast;
					if( outucast < 0 )
					outucast = -5;
				}
				if(outVal >= 0)
					h_prevoutucast.put( index, new Double( outVal ) );

				h_outucast.put( index, new Double(outucast ));
			}
		}
     }

	 // Unknown protocol counts are walked on both the extension and older paths.
	 runSnmpCmdForOid(nwIfdevunknownProtos);
		if(lhs != null && lhs.length > 0)
		{
			for (int i = 0;i< lhs.length; i++)
			{
				String index = lhs[i];
				double inVal = getValue( rhs[i] );
				double prevunknownprotos = -5;
				// for the delta
				if( h_prevunknownprotos.containsKey( index )) {
				prevunknownprotos = ((Double)(h_prevunknownprotos.get( index ))).doubleValue();
				}
				double unknownprotos = -5;
				if(inVal >= 0 && prevunknownprotos >= 0)
				{
				unknownprotos = inVal - prevunknownprotos;
				if( unknownprotos < 0 )
					unknownprotos = -5;
				}
				if(inVal >= 0)
				h_prevunknownprotos.put( index, new Double( inVal ) );

				h_unknownprotos.put( index, new Double ( unknownprotos ) );

			}
		}

	 // Queue length is read only in detail mode; the closing brace below ends the non-concise
	 // block.
	 getQueueLen();
	}

    // Speeds are read again every cycle, while names change only on rediscovery.
    getSpeedOnly();
    Hashtable res = new Hashtable();

      double totInp = 0.0;
      double totOutp = 0.0;
      double totUtz = 0.0;
      double totInErr = 0, totOutErr = 0, totInDiscard = 0, totOutDiscard = 0, totInNonUnicast = 0, totOutNonUnicast = 0, totInUnicast = 0, totOutUnicast = 0, totUnknownProtos = 0;
      // Counts interfaces with a valid utilization; the Total row shows real sums only when this
      // is above 0.
      double cntT = 0;

      for (int i = 0; i < ifList.size(); i++)
      {
		  String index = (String )(ifList.get(i));
		  if( index == null ) {
		  continue;
		  }

		  Long tmpStatus = (Long) h_nwIfdevOperStat.get( index );
		  long status = -5;
		  if(tmpStatus != null)
			  status = tmpStatus.longValue();

		  // Status 0 rows are dropped only with -onlyUp; with -discoverByState, status 0 indexes
		  // never seen in a valid state are also dropped.
		  if(!(reportDownIf || status != 0))
			  continue;
		  if(discoverState && status == 0 && !isValidLhs.contains(index))
			  continue;

		  Long speed = (Long) h_speed.get( index );
		  double speedVal = -5;
		  if(speed != null)
			  speedVal = speed.doubleValue() / bToMb;

		  Double qlen = (Double) h_quelen.get( index );
		  double qlenVal = -5;
		  if(qlen != null)
			  qlenVal = qlen.doubleValue();

		  String ifName = (String) h_name.get( index );
		  // An index without a name is skipped even when it has data.
		  if(ifName == null)
			  continue;
		  String displayName = ifName.trim();

		  double inErrVal = -5, outErrVal = -5, inDiscardVal = -5, outDiscardVal = -5;
		  double inUnicastVal = -5, outUnicastVal = -5;
		  double inMulticastVal = -5, outMulticastVal = -5, inBroadcastVal = -5, outBroadcastVal = -5;
		  double inNonUnicastVal = -5, outNonUnicastVal = -5, unknownProtosVal = -5;
		  double inOctVal = -5, outOctVal = -5;

		  Double inOcts = (Double) h_inOcts.get( index );
		  Double outOcts = (Double) h_outOcts.get( index );
		  if(!showConcise) {
			  Double inerr = (Double) h_inerr.get( index );
			  Double outerr = (Double) h_outerr.get( index );
			  Double indiscard = (Double) h_indiscard.get( index );
			  Double outdiscard = (Double) h_outdiscard.get( index );
			  Double innonucast = (Double) h_inNonucast.get( index );
			  Double outnonucast = (Double) h_outNonucast.get( index );
			  Double inucast = (Double) h_inucast.get( index );
			  Double outucast = (Double) h_outucast.get( index );
			  Double unknownprotos = (Double) h_unknownprotos.get( index );
			  if(useExtension) {
				  // non unicast is the sum of multicast and broadcast
				  Double inmulticast = (Double) h_inMulticast.get( index );
				  Double outmulticast = (Double) h_outMulticast.get( index );
				  Double inbroadcast = (Double) h_inBroadcast.get( index );
				  Double outbroadcast = (Double) h_outBroadcast.get( index );
				  if(inmulticast != null) inMulticastVal = inmulticast.doubleValue();
				  if(outmulticast != null) outMulticastVal = outmulticast.doubleValue();
				  if(outbroadcast != null) outBroadcastVal = outbroadcast.doubleValue();
				  if(inbroadcast != null) inBroadcastVal = inbroadcast.doubleValue();
				  if(inMulticastVal >= 0 && inBroadcastVal >= 0)
					  inNonUnicastVal = inMulticastVal + inBroadcastVal;
				  if(outMulticastVal >= 0 && outBroadcastVal >= 0)
					  outNonUnicastVal = outMulticastVal + outBroadcastVal;
			  }
			  else {
				  if(innonucast != null) inNonUnicastVal = innonucast.doubleValue();
				  if(outnonucast != null) outNonUnicastVal = outnonucast.doubleValue();
			  }
			  if(inerr != null) inErrVal = inerr.doubleValue();
			  if(outerr != null) outErrVal = outerr.doubleValue();
			  if(indiscard != null) inDiscardVal = indiscard.doubleValue();
			  if(outdiscard != null) outDiscardVal = outdiscard.doubleValue();
			  if(inucast != null) inUnicastVal = inucast.doubleValue();
			  if(outucast != null) outUnicastVal = outucast.doubleValue();
			  if(unknownprotos != null) unknownProtosVal = unknownprotos.doubleValue();
		  }
		  if(inOcts != null) inOctVal = inOcts.doubleValue();
		  if(outOcts != null) outOctVal = outOcts.doubleValue();

		  if(speed != null)
		  {
			  // Example: 1,000,000,000 bits per second gives 1000, times a factor of 1 gives 1000,
			  // or 500 with a factor of 0.5.
			  double speedMb = speed.doubleValue() / bToMb;
			  if (xfactor == null || xfactor.trim().length () == 0)
				  xfactor = "1";
			  MultipleFactor = getValue(xfactor);
			  speedVal = speedMb * MultipleFactor;
		  }

		  if(!showConcise) {
			  // Deltas become per-unit-of-timeSinceLastTest rates; -5 values are left untouched.
			  if(inErrVal >= 0 && timeSinceLastTest > 0) inErrVal /= timeSinceLastTest;
			  if(outErrVal >= 0 && timeSinceLastTest > 0) outErrVal /= timeSinceLastTest;
			  if(inDiscardVal >= 0 && timeSinceLastTest > 0) inDiscardVal /= timeSinceLastTest;
			  if(outDiscardVal >= 0 && timeSinceLastTest > 0) outDiscardVal /= timeSinceLastTest;
			  if(inNonUnicastVal >= 0 && timeSinceLastTest > 0) inNonUnicastVal /= timeSinceLastTest;
			  if(outNonUnicastVal >= 0 && timeSinceLastTest > 0) outNonUnicastVal /= timeSinceLastTest;
			  if(inUnicastVal >= 0 && timeSinceLastTest > 0) inUnicastVal /= timeSinceLastTest;
			  if(outUnicastVal >= 0 && timeSinceLastTest > 0) outUnicastVal /= timeSinceLastTest;
			  if(unknownProtosVal >= 0 && timeSinceLastTest > 0) unknownProtosVal /= timeSinceLastTest;
		  }

		  // octets to Mbps
		  double inVal;
		  // Example: a delta of 1,310,720 octets over a timeSinceLastTest of 10 gives 1,310,720 ×
		  // 8 / 10 / 1,048,576 = 1.0.
		  if(inOctVal >= 0 && timeSinceLastTest > 0)
			  inVal = inOctVal*8/timeSinceLastTest/MbTob;
		  else
			  inVal = -5;

		  double outVal;
		  if(outOctVal >= 0 && timeSinceLastTest > 0)
			  outVal = outOctVal*8/timeSinceLastTest/MbTob;
		  else
			  outVal = -5;

		  double pcentUtilzn;
		  // Example with speed 100, in 30 and out 50: full duplex uses the larger direction, 50%;
		  // otherwise the sum, 80%; results are kept within 0 to 100.
		  if( inVal >= 0 && outVal >= 0 && timeSinceLastTest > 0)
		  {
			  if( speedVal <= 0 ) pcentUtilzn = -5;
			  else
			  {
				  if( !fullDuplex)
					  pcentUtilzn  =  (inVal +outVal)*100.0/speedVal;
				  else
				  {
					  double maxSpeedUti = inVal;
					  if( maxSpeedUti < outVal ) maxSpeedUti = outVal;
					  pcentUtilzn    =  maxSpeedUti*100.0/speedVal;
				  }

				  if(pcentUtilzn < 0) pcentUtilzn = 0;
				  else if( pcentUtilzn > 100.0) pcentUtilzn = 100.0;
			  }
		  }
		  else
			  pcentUtilzn = -5;

		  if(pcentUtilzn >= 0) {
			  totUtz += pcentUtilzn;
			  cntT++;
		  }
		  if(inVal >= 0 ) totInp += inVal;
		  if(outVal >= 0 ) totOutp += outVal;
		  if(!showConcise) {
			  if(inErrVal >= 0) totInErr += inErrVal;
			  if(outErrVal >= 0) totOutErr += outErrVal;
			  if(inDiscardVal >= 0) totInDiscard += inDiscardVal;
			  if(outDiscardVal >= 0) totOutDiscard += outDiscardVal;
			  if(inNonUnicastVal >= 0) totInNonUnicast += inNonUnicastVal;
			  if(outNonUnicastVal >= 0) totOutNonUnicast += outNonUnicastVal;
			  if(inUnicastVal >= 0) totInUnicast += inUnicastVal;
			  if(outUnicastVal >= 0) totOutUnicast += outUnicastVal;
			  if(unknownProtosVal >= 0) totUnknownProtos += unknownProtosVal;
		  }

		  // zero values of a down interface are reported as not available
		  if(status == 0) {
			  // Totals were summed just above, so the zeros replaced here had added nothing to
			  // them.
			  if(inVal == 0) inVal = -5;
			  if(outVal == 0) outVal = -5;
			  if(pcentUtilzn == 0) pcentUtilzn = -5;
			  if(speedVal == 0) speedVal = -5;
			  if(inErrVal == 0) inErrVal = -5;
			  if(outErrVal == 0) outErrVal = -5;
			  if(inDiscardVal == 0) inDiscardVal = -5;
			  if(outDiscardVal == 0) outDiscardVal = -5;
			  if(inNonUnicastVal == 0) inNonUnicastVal = -5;
			  if(outNonUnicastVal == 0) outNonUnicastVal = -5;
			  if(inUnicastVal == 0) inUnicastVal = -5;
			  if(outUnicastVal == 0) outUnicastVal = -5;
			  if(unknownProtosVal == 0) unknownProtosVal = -5;
			  if(qlenVal == 0) qlenVal = -5;
		  }

		  ArrayList values = new ArrayList();
		  // Row order: status, in rate, out rate, utilization, speed, then the ten detail values
		  // when numMeasures exceeds 5.
		  values.add(new Double(status));
		  // keep the last rate when the current one is unavailable and the interface is not down
		  if(inVal >= 0) {
			  values.add(new Double(inVal));
			  previous_inOctetHash.put(index, new Double(inVal));
		  }
		  else if(status > 0) {
			  // Example: status 100, a current in rate of -5 after a reset baseline and a stored
			  // 12.5 report 12.5; status 0 reports -5.
			  if(previous_inOctetHash != null && previous_inOctetHash.size() > 0 && previous_inOctetHash.containsKey(index)) {
				  double prevIn = ((Double) previous_inOctetHash.get(index)).doubleValue();
				  values.add(new Double(prevIn));
				  System.out.println("Diff value of received data is below zero hence previous value retainedtargetHost:" + targetHost + " reportingName:" + reportingName + " currentTime:" + new Date());
			  }
			  else
				  values.add(new Double(-5));
		  }
		  else
			  values.add(new Double(-5));

		  if(outVal >= 0) {
			  values.add(new Double(outVal));
			  previous_outOctetHash.put(index, new Double(outVal));
		  }
		  else if(status > 0) {
			  if(previous_outOctetHash != null && previous_outOctetHash.size() > 0 && previous_outOctetHash.containsKey(index)) {
				  double prevOut = ((Double) previous_outOctetHash.get(index)).doubleValue();
				  values.add(new Double(prevOut));
				  System.out.println("Diff value of transmitted data is below zero hence previous value retainedtargetHost:" + targetHost + " reportingName:" + reportingName + " currentTime:" + new Date());
			  }
			  else
				  values.add(new Double(-5));
		  }
		  else
			  values.add(new Double(-5));

		  values.add(new Double(pcentUtilzn));
		  values.add(new Double(speedVal));
		  // Concise mode pads the ten detail slots with -5 so every row keeps the same length.
		  if(numMeasures > 5) {
			  if(!showConcise) {
				  values.add(new Double(inErrVal));
				  values.add(new Double(outErrVal));
				  values.add(new Double(inDiscardVal));
				  values.add(new Double(outDiscardVal));
				  values.add(new Double(inNonUnicastVal));
				  values.add(new Double(outNonUnicastVal));
				  values.add(new Double(inUnicastVal));
				  values.add(new Double(outUnicastVal));
				  values.add(new Double(unknownProtosVal));
				  values.add(new Double(qlenVal));
			  }
			  else {
				  for(int k = 0; k < 10; k++)
					  values.add(new Double(-5));
			  }
		  }
		  if(action == null)
			  addNewMeasure(displayName, values);
		  else
			  res.put(displayName, values);
      }

      // Total row: status, utilization and speed are -5, followed by summed in/out rates and
      // summed detail rates, with queue length -5.
      if(cntT > 0) {
		  ArrayList total = new ArrayList();
		  total.add(new Double(-5));
		  total.add(new Double(totInp));
		  total.add(new Double(totOutp));
		  total.add(new Double(-5));
		  total.add(new Double(-5));
		  if(numMeasures > 5) {
			  if(!showConcise) {
				  total.add(new Double(totInErr));
				  total.add(new Double(totOutErr));
				  total.add(new Double(totInDiscard));
				  total.add(new Double(totOutDiscard));
				  total.add(new Double(totInNonUnicast));
				  total.add(new Double(totOutNonUnicast));
				  total.add(new Double(totInUnicast));
				  total.add(new Double(totOutUnicast));
				  total.add(new Double(totUnknownProtos));
				  total.add(new Double(-5));
			  }
			  else {
				  for(int k = 0; k < 10; k++)
					  total.add(new Double(-5));
			  }
		  }
		  addNewMeasure("Total", total);
      }
      else {
		  // With no interface having a valid utilization, every Total value is -5, with 5 or 15
		  // values to match the row length.
		  ArrayList total = new ArrayList();
		  for(int k = 0; k < 5; k++)
			  total.add(new Double(-5));
		  if(numMeasures > 5) {
			  for(int k = 0; k < 10; k++)
				  total.add(new Double(-5));
		  }
		  addNewMeasure("Total", total);
      }
	return res;
    }

}
