/*
 * Polls one host over SNMP and turns its standard interface tables into per-interface measures
 * plus a "Total" row. Each computeMeasures call first runs discInterfaces, which rebuilds the
 * interface index list, the names and the speeds only on every twelfth call. It then walks the
 * status columns, counter columns, speed and queue length. Most counters are stored twice: the
 * h_prev* tables keep the last raw reading per ifIndex between polls, and the matching h_* tables
 * hold this poll's delta. Each runSnmpCmdForOid call leaves its index/value pairs in the inherited
 * lhs and rhs arrays, so every loop must read them before the next walk replaces them. The value
 * -5 marks any reading that is unknown or could not be computed.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NexusInterfaceTest extends EgSnmpGenericTest {

   /**
    * Status codes are accepted in numeric form ("1" up, "2" down, "5" dormant, as in IF-MIB) and
    * as text ("up", "down", "dormant"), because agents may return either.
    */
   private static String s_operable="1";
   private static String s_dormant="5";
   private static String s_upoperable="up";
   private static String s_updormant="dormant";
   private static String s_downoperable="down";
   private static String s_down="2";
   /**
    * Holds the result of the last fallback walk in getSpeed, getSpeedOnly and discInterfaces. It
    * is only read right after it is set.
    */
   private boolean netResult=false;
   /**
    * These are MIB-II ifTable columns: ifDescr, ifSpeed in bit/s, and the 32-bit ifInOctets and
    * ifOutOctets. They are used when -useExtension is off, and as fallbacks when the ifXTable
    * columns return nothing.
    */
   private static String oldnwIfdevnameOid=".1.3.6.1.2.1.2.2.1.2";  //IfDescr
   private static String oldnwIfdevSpeedOid=".1.3.6.1.2.1.2.2.1.5";
   private static String oldnwIfdevInoctOid=".1.3.6.1.2.1.2.2.1.10";
   private static String oldnwIfdevOutoctOid=".1.3.6.1.2.1.2.2.1.16";
   /**
    * Walked only when isCisco is set and useAlias is not. The first two dot-separated parts of
    * each returned index become an "a/b" port name, and the value is taken as the ifIndex it
    * names.
    */
   private static String ciscoPortIfIndex=".1.3.6.1.4.1.9.5.1.4.1.1.11";
   /**
    * ifAdminStatus and ifOperStatus. Admin status tells a down interface (200) apart from one that
    * is not operating for another reason (0).
    */
   private static String nwIfdevAdminStatOid=".1.3.6.1.2.1.2.2.1.7";
   private static String nwIfdevOperStatOid=".1.3.6.1.2.1.2.2.1.8";
   private static String nwIfAliasOid = ".1.3.6.1.2.1.31.1.1.1.18";
   /**
    * Its values are stored raw per index in h_erroid and become the last per-interface measure.
    * They are not differenced.
    */
   private static String erroid=".1.3.6.1.4.1.9.9.276.1.1.2.1.9";
   /**
    * Set once in the constructor, either to the ifXTable columns (-useExtension) or to the ifTable
    * columns.
    */
   private String nwIfdevnameOid=null;
   private String nwIfdevSpeedOid=null;
   private String nwIfdevInoctOid=null;
   private String nwIfdevOutoctOid=null;

   /**
    * These are ifXTable columns: ifName, ifHighSpeed in Mbit/s, and the 64-bit ifHCInOctets and
    * ifHCOutOctets.
    */
   private static String newnwIfdevnameOid=".1.3.6.1.2.1.31.1.1.1.1"; //IfName
   private static String newnwIfdevSpeedOid=".1.3.6.1.2.1.31.1.1.1.15";
   private static String newnwIfdevInoctOid=".1.3.6.1.2.1.31.1.1.1.6";
   private static String newnwIfdevOutoctOid=".1.3.6.1.2.1.31.1.1.1.10";
   /**
    * These are ifTable columns for errors, discards, non-unicast and unicast packets, unknown
    * protocols, and ifOutQLen. All are differenced between polls except ifOutQLen, which is
    * reported as read.
    */
   private static String nwIfdevInerroid=".1.3.6.1.2.1.2.2.1.14";
   private static String nwIfdevOuterroid=".1.3.6.1.2.1.2.2.1.20";
   private static String nwIfdevIndiscard=".1.3.6.1.2.1.2.2.1.13";
   private static String nwIfdevOutdiscard=".1.3.6.1.2.1.2.2.1.19";
   private static String nwIfdevInNonucast=".1.3.6.1.2.1.2.2.1.12";
   private static String nwIfdevOutNonucast=".1.3.6.1.2.1.2.2.1.18";
   private static String nwIfdevInucast=".1.3.6.1.2.1.2.2.1.11";
   private static String nwIfdevoutucast=".1.3.6.1.2.1.2.2.1.17";
   private static String nwIfdevunknownProtos=".1.3.6.1.2.1.2.2.1.15";
   private static String nwIfdevQueuelen=".1.3.6.1.2.1.2.2.1.21";
   /**
    * These three flags latch a fallback. Once the preferred ifXTable column returns nothing and
    * the alternative answers, later polls go straight to the alternative until the preferred
    * column is probed again.
    */
   private boolean isAlternative = false;
   private boolean isOctetsDefault = false; 
   private boolean  isUnicastDefault = false;
  
   /**
    * These are ifXTable multicast and broadcast columns in 64-bit form with 32-bit alternatives.
    * isAlternative chooses between the two sets, and all four in/out pairs follow the same choice.
    */
   private static String newnwIfdevInMulticast=".1.3.6.1.2.1.31.1.1.1.8";   //ifHCInMulticastPkts
   private static String newnwIfdevInMulticast_alternative=".1.3.6.1.2.1.31.1.1.1.2";    //ifInMulticastPkts
   private static String newnwIfdevOutMulticast=".1.3.6.1.2.1.31.1.1.1.12";  //ifHCOutMulticastPkts
   private static String newnwIfdevOutMulticast_alternative=".1.3.6.1.2.1.31.1.1.1.4"; //ifOutMulticastPkts
   private static String newnwIfdevInBroadcast=".1.3.6.1.2.1.31.1.1.1.9";   //ifHCInBroadcastPkts
   private static String newnwIfdevInBroadcast_alternative=".1.3.6.1.2.1.31.1.1.1.3";  //ifInBroadcastPkts
   private static String newnwIfdevOutBroadcast=".1.3.6.1.2.1.31.1.1.1.13";   //ifHCOutBroadcastPkts
   private static String newnwIfdevOutBroadcast_alternative=".1.3.6.1.2.1.31.1.1.1.5"; //ifOutBroadcastPkts
   
   private static String newnwIfdevInUnicast=".1.3.6.1.2.1.31.1.1.1.7";      //ifHCInUcastPkts
   private static String newnwIfdevOutUnicast=".1.3.6.1.2.1.31.1.1.1.11";    //ifHCOutUcastPkts

   /**
    * Both tables are keyed by ifIndex string. h_name maps an index to the display name used as the
    * measure key. h_speed maps an index to a Long in bit/s.
    */
   private Hashtable h_name = new Hashtable();
   private Hashtable h_speed= new Hashtable();

   /**
    * Each h_prevX table keeps the last valid raw counter per index and survives between polls.
    * Each h_X table receives this poll's delta, or -5 when no earlier reading exists or the
    * counter went backwards.
    */
   private Hashtable h_previnOcts = new Hashtable();
   private Hashtable h_prevoutOcts = new Hashtable();
   private Hashtable h_inOcts = new Hashtable();
   private Hashtable h_outOcts = new Hashtable();
   private Hashtable h_inerr = new Hashtable();
   private Hashtable h_previnerr = new Hashtable();
   private Hashtable h_outerr= new Hashtable();
   private Hashtable h_prevouterr= new Hashtable();
   private Hashtable h_indiscard = new Hashtable();
   private Hashtable h_previndiscard = new Hashtable();
   private Hashtable h_outdiscard = new Hashtable();
   private Hashtable h_prevoutdiscard = new Hashtable();
   private Hashtable h_inNonucast = new Hashtable();
   private Hashtable h_previnNonucast = new Hashtable();
   private Hashtable h_outNonucast= new Hashtable();
   private Hashtable h_prevoutNonucast= new Hashtable();
   private Hashtable h_inucast = new Hashtable();
   private Hashtable h_previnucast = new Hashtable();
   private Hashtable h_outucast = new Hashtable();
   private Hashtable h_prevoutucast = new Hashtable();
   private Hashtable h_unknownprotos = new Hashtable();
   private Hashtable h_prevunknownprotos = new Hashtable();
   /**
    * Queue length per index, stored as a Double gauge. It is never differenced.
    */
   private Hashtable h_quelen = new Hashtable();

   private Hashtable h_outMulticast=new Hashtable();
   private Hashtable h_outBroadcast=new Hashtable();
   private Hashtable h_inMulticast=new Hashtable();
   private Hashtable h_inBroadcast=new Hashtable();
   private Hashtable h_prevoutMulticast=new Hashtable();
   private Hashtable h_prevoutBroadcast=new Hashtable();
   private Hashtable h_previnMulticast=new Hashtable();
   private Hashtable h_previnBroadcast=new Hashtable();
   /**
    * Raw erroid values per index for the current poll only.
    */
   private Hashtable h_erroid=new Hashtable();
   
   /**
    * Traffic in bit/s is divided by 1024*1024, and speed in bit/s by 1000*1000. Utilization then
    * compares these two scaled values.
    */
   private static double MbTob = 1024.0*1024;
   private static double bToMb = 1000.0*1000;
   public boolean showDetails =false;
   /**
    * Interfaces are rediscovered on one call out of every maxRediscPeriod calls. See
    * discInterfaces.
    */
   private int maxRediscPeriod =12;
   /**
    * The ifIndex strings found at the last discovery. Every per-index table is filtered by or
    * iterated over this list.
    */
   private Vector ifList = new Vector();
   /**
    * fullDuplex chooses max(in, out) rather than in+out for utilization. When reportDownIf is
    * false (-onlyUp True), interfaces whose status value is 0 are skipped.
    */
   private boolean fullDuplex=true;
   private boolean reportDownIf=true;
   /**
    * Static, so the count set by the first instance from the threshold configuration applies to
    * all later instances.
    */
   private static int numMeasures=16;
   /**
    * Starts at -1 so the first discInterfaces call moves it to 0 and discovers right away.
    */
   private int rediscCount =-1;
   private boolean isCisco = false;
   /**
    * Every ifIndex ever seen up or dormant, kept for the life of the instance. With
    * -discoverByState, an interface reading 0 is reported only if it is listed here.
    */
   private ArrayList isValidLhs = new ArrayList();
   private boolean discoverState=false;
   private boolean useAlias=false;
   private boolean useExtension=false;
   private boolean bothname=false;
   /**
    * Static guard, so only the first instance constructed reads the threshold configuration.
    */
   public static boolean ft=true;

	/**
	 * Drops only this poll's delta tables and h_erroid. The h_prev* baselines are kept, so the
	 * next poll can still compute deltas.
	 */
	public void freeTest() {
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

		  h_outMulticast=new Hashtable();
		  h_outBroadcast=new Hashtable();
		  h_inMulticast=new Hashtable();
		  h_inBroadcast=new Hashtable();


		  h_erroid=new Hashtable();
	}

   /**
    * Reads the flags, fixes the measure count and the default values, chooses the name, speed and
    * octet columns, and multiplies the inherited timeout by four.
    */
   public NexusInterfaceTest (String[] args) {
      super(args);

      if (ft) {
      	  ft=false;
	      EgThresholdInfo  overrideTh=new EgThresholdInfo("agent");
	      String[] tsts=overrideTh.getMeasurementsForTest("NexusInterfaceTest");
	      // When the agent's threshold info lists measurements for this test, their count replaces
	      // the default of 16. When it lists none, 16 stays.
	      if (tsts!=null) { numMeasures=tsts.length; }
	      tsts=null;
      }
      setMeasureCount(numMeasures);
      //parse the test-specific command line flags
      if (args.length > 2) {
         for (int i=2; i<args.length; i++){
            if (args[i].equalsIgnoreCase("-useExtension")){
               i++;
               if (i < args.length){
                  String useExt = args[i];
                  // Only "True" or "Yes", in any case, turn the option on. Any other value turns
                  // it off.
                  if (useExt.equalsIgnoreCase("True") || useExt.equalsIgnoreCase("Yes")){
                     useExtension = true;
                  }
                  else {
                     useExtension = false;
                  }
               }
            }
            else if (args[i].equalsIgnoreCase("-fullduplex")){
               i++;
               if (i < args.length){
                  String fd = args[i];
                  if (fd.equalsIgnoreCase("True") || fd.equalsIgnoreCase("Yes")){
                     fullDuplex = true;
                  }
                  else {
                     fullDuplex = false;
                  }
               }
            }
            else if (args[i].equalsIgnoreCase("-useAlias")){
                i++;
                if (i < args.length){
                   String useAls = args[i];
                   if (useAls.equalsIgnoreCase("True") || useAls.equalsIgnoreCase("Yes")){
                	  useAlias = true;
                   }
                   else {
                	  useAlias = false;
                   }
                }
             }
	    else if (args[i].equalsIgnoreCase("-show_alias_and_interface_name")){
                i++;
                if (i < args.length){
                   String useAls = args[i];
                   if (useAls.equalsIgnoreCase("True") || useAls.equalsIgnoreCase("Yes")){
                	  bothname = true;
                   }
                   else {
                	  bothname = false;
                   }
                }
             }

            else if (args[i].equalsIgnoreCase("-onlyUp")){
               // The meaning is inverted here: "-onlyUp True" sets reportDownIf to false.
               i++;
               if (i < args.length){
                  String fd = args[i];
                  if (fd.equalsIgnoreCase("True") || fd.equalsIgnoreCase("Yes")){
                     reportDownIf = false;
                  }
                  else {
                   reportDownIf = true;
                  }
               }
            }
            else if (args[i].equalsIgnoreCase("-isCiscoCatalyst")){
                i++;
                if (i < args.length){
                   String fd = args[i];
                   if (fd.equalsIgnoreCase("True") || fd.equalsIgnoreCase("Yes")){
                	   isCisco = true;
                   }
                   else {
                	  isCisco = false;
                   }
                }
             }
            else if (args[i].equalsIgnoreCase("-discoverByState")){
                i++;
                if (i < args.length){
                   String ds = args[i];
                   if (ds.equalsIgnoreCase("True") || ds.equalsIgnoreCase("Yes")){
                	      discoverState = true;
                   }
                   else {
                	      discoverState = false;
                   }
                }
             }
            else if (args[i].equalsIgnoreCase("-ShowDetails")){
               i++;
               if (i < args.length){
                  String fd = args[i];
                  if (fd.equalsIgnoreCase("True") || fd.equalsIgnoreCase("Yes")){
                     showDetails = true;
                  }
                  else {
	                  showDetails = false;
                  }
               }
            }
		 }
      }
      // Every measure defaults to -5, the same marker the computation uses for an unknown value.
      double [] v = new double[numMeasures];
      for (int i=0; i < numMeasures; i++) {
      v[i] = -5;
      }
      setDefaultFinalValues(v);
      
      this.eg_default_value=-5;
      
      // This choice decides which columns getSpeed reads for names. The octet columns are still
      // chosen again on each poll in computeMeasures.
      if(useExtension){
         nwIfdevnameOid=newnwIfdevnameOid;
         nwIfdevSpeedOid=newnwIfdevSpeedOid;
         nwIfdevInoctOid=newnwIfdevInoctOid;
         nwIfdevOutoctOid=newnwIfdevOutoctOid;
      }
      else{
            
         nwIfdevnameOid=oldnwIfdevnameOid;
         nwIfdevSpeedOid=oldnwIfdevSpeedOid;
         nwIfdevInoctOid=oldnwIfdevInoctOid;
         nwIfdevOutoctOid=oldnwIfdevOutoctOid;
     }
      // Quadruples whatever timeout the base class set. defaultTimeout keeps the scaled value.
      timeout=timeout*4;
      defaultTimeout = timeout;
      System.out.println("NexusInterfaceTest - timeout set to "+timeout);
   }
   /**
    * Runs two polls on one instance. The first only sets the counter baselines. The second yields
    * deltas and, with timeSinceLastTest set to 10, nonzero rates.
    */
   public static void main(String[] argv) {
      NexusInterfaceTest  test = new NexusInterfaceTest (argv);
      Hashtable h = new Hashtable();
      test.computeMeasures(h);
      test.timeSinceLastTest = 10;
      test.computeMeasures(h);
   }
   

   /**
    * Fills h_speed and h_name for the indexes in ifList and returns true only if both end up
    * non-empty. If the ifSpeed walk fails it returns false at once, leaving h_name as it was.
    */
   public boolean getSpeed () {
      h_speed.clear();

      ArrayList temparray= new ArrayList();
      //ifSpeed first; with -useExtension the ifHighSpeed value (in Mbps) overrides it
      long mult=1000000;
      // ifSpeed is always read first, so every index has a bit/s value even if the later
      // ifHighSpeed walk is missing or partial.
      if (runSnmpCmdForOid(oldnwIfdevSpeedOid)) {
	
         for (int i = 0; i < lhs.length; i++) {
            if(!temparray.contains(lhs[i]))
               temparray.add(lhs[i]);
            // Indexes outside ifList are ignored here and in every later filter.
            if (ifList.contains(lhs[i]))
               h_speed.put (lhs[i], new Long (rhs[i]));
         }

         if (useExtension){

            // If ifHighSpeed fails or comes back empty, ifSpeed is read again with a multiplier of
            // 1, so the values stay the same.
            netResult=runSnmpCmdForOid(newnwIfdevSpeedOid);
            if((!netResult) || (lhs == null || lhs.length==0)){                   
                 netResult=runSnmpCmdForOid(oldnwIfdevSpeedOid);
                 mult=1;
            }

            if ((netResult) && (lhs != null && lhs.length > 0)) {
               for (int i = 0; i < lhs.length; i++) {
                  if(temparray.contains(lhs[i]))
                     temparray.add(lhs[i]);
                  if (ifList.contains(lhs[i])){
                     // ifHighSpeed is in Mbit/s and is scaled to bit/s to match ifSpeed. If it
                     // falls back to the ifSpeed column, those bit/s values are kept as they are.
                     long iSpeed=new Long(rhs[i])*mult;

                     h_speed.put (lhs[i], new Long(iSpeed));
                  }
               }
            }
         }
      } else {
         return false;
      }

      // Names are rebuilt from scratch. The three sources below are tried in this order: Cisco
      // port names, then aliases, then ifName or ifDescr.
      h_name.clear();
      String cName=null;
      // This path puts every returned port into h_name, even ones not in ifList, and returns early
      // when it produced anything.
      if (isCisco&&!useAlias) {
         if (runSnmpCmdForOid(ciscoPortIfIndex)) {
            for (int i = 0; i < lhs.length; i++) {
               String clhs=lhs[i];
               // Example: an index "2.14" with value "37" gives h_name entry "37" -> "2/14". An
               // index with only one part is skipped.
               StringTokenizer ctk= new StringTokenizer(clhs,".");
               if (ctk.countTokens()>=2){
                  cName=ctk.nextToken()+"/"+ctk.nextToken();
                  h_name.put(rhs[i],cName);
               }
            }
            if (h_name.size() > 0 && h_speed.size() > 0)  return true;
         }
      }
      Hashtable tempht= new Hashtable();
      // Prefers the configured name column. If it yields nothing, it uses ifDescr.
      tempht=getmeasure(nwIfdevnameOid);
      if ((tempht==null) || tempht.size()==0) tempht=getmeasure(oldnwIfdevnameOid);

       // Aliases win over interface names. An index whose alias is missing or blank falls back to
       // its ifName or ifDescr.
       if (useAlias) {
		  Hashtable tempaliashas= new Hashtable();
      	  if(runSnmpCmdForOid(nwIfAliasOid)) {

	    	  for( int i=0; i< lhs.length; i++) {
                  // Blank indexes and blank alias values are dropped, so such interfaces fall back
                  // to their interface name below.
                  if (lhs[i] == null || lhs[i].trim().length() == 0) continue;
                  if (rhs[i] == null || rhs[i].trim().length() == 0) continue;
                  if (ifList.contains(lhs[i])){
                     tempaliashas.put(lhs[i],rhs[i]);
                  }
	    	  }
         } 
          // Iterates every index that has a name, not only the indexes in ifList.
          Enumeration f = tempht.keys();
          while (f.hasMoreElements()) {
             String key= (String)f.nextElement();
             String aprop= (String)tempaliashas.get(key);
             String iprop= (String)tempht.get(key);
             if(iprop == null) continue;
             if(aprop != null && aprop.length() != 0){
                // Example: alias "uplink" and name "Eth1/1" give "uplink:Eth1/1". Results of 128
                // characters or more are cut to their first 127 characters.
                if(bothname) {  
                   aprop= aprop + ":" + iprop;
                   if(aprop.length() >= 128) {
                         aprop=aprop.substring(0,127);
                   }
                   // Hashtable.contains checks values, not keys. If the combined name already
                   // belongs to another index, it is prefixed with this index, for example
                   // "5:uplink:Eth1/1", and cut to 127 characters if needed.
                   if (h_name.contains(aprop)) {
                      aprop= key + ":" + aprop;
                      if(aprop.length() >= 128){
                         aprop=aprop.substring(0,127);
                       }
                       h_name.put(key,aprop);
                   }
                   else {
                      h_name.put(key,aprop);
                   }
                }
                else {

                   // Without -show_alias_and_interface_name a repeated alias is made unique the
                   // same way, as "index:alias", but with no length limit.
                   if (h_name.contains(aprop)) {
                      aprop= key + ":" + aprop;
                      h_name.put(key,aprop);
                   }
                   else {
                      h_name.put(key,aprop);
                   }
                }
             }
             else {
                   // Interfaces without an alias use their interface name, prefixed with the index
                   // when that name is already taken.
                   if (h_name.contains(iprop)) {
                      iprop= key + ":" + iprop;
                      h_name.put(key,iprop);
                   }
                   else {
                      h_name.put(key,iprop);
                   }
             }
          }
          // When aliases produced names and speeds exist, the method stops here. Otherwise it
          // falls through to the plain name walk, which only fills indexes still missing.
          if (h_name.size() > 0 && h_speed.size() > 0) return true;
	    }

         // Becomes true once any two non-blank names are equal. It then applies to all indexes,
         // not only to the pair that clashed.
         boolean same=false;


         // The name column is walked again here, because getmeasure above has already overwritten
         // lhs and rhs.
         netResult = runSnmpCmdForOid(nwIfdevnameOid);
         if ((!netResult) || (lhs == null || lhs.length == 0)) {
          	 netResult = runSnmpCmdForOid(oldnwIfdevnameOid);
			}

         if ((netResult) && (lhs != null && lhs.length > 0)) {

           //when two interfaces share a name, every name gets its index as a prefix
           for (int i=0;i< rhs.length;i++) {
               String temp=rhs[i];
		
               // Blank or null names never count as duplicates. The outer loop stops as soon as
               // one duplicate is found.
               for(int j=0;j< rhs.length;j++) {
	               if ((j!=i) && (rhs[j]!=null) && (rhs[j].trim().length()!=0)){
	                  if((temp != null ) && (temp.trim().length()!=0) && (rhs[j].equals(temp))) {
	                     same=true;
	    	             break;
		           }
               	}
              }
		 
              if(same==true) {
                  break;
              }
		 
	      }
           for (int i = 0; i < lhs.length; i++) {
              if (ifList.contains(lhs[i])){
        

                 if(!same){

                  // containsKey keeps any name already set by the alias or Cisco paths. Only
                  // indexes without a name are filled.
                  if(!h_name.containsKey(lhs[i])) h_name.put(lhs[i],rhs[i]);
                   }
                  else {

                    if(!h_name.containsKey(lhs[i])) { 
                        String leftsidename=lhs[i];
                        // Example: names ["eth0", "eth1", "eth0"] at indexes 1, 2 and 3 make every
                        // name prefixed, such as "3:eth0" and "2:eth1".
                        String  reallhsname=leftsidename + ":" + rhs[i];

                        h_name.put(lhs[i],reallhsname);
		      }
                  }
               }
           }
		
         } else {
           return false;
         }

		

      // A successful name walk can still end false when h_speed or h_name is empty, for example
      // when no returned index is in ifList.
      if (h_name.size() > 0 && h_speed.size() > 0){
         return true;
      }
      return false;
   }
 

  /**
   * Walks one column and returns an index -> value table. A failed walk gives an empty table, not
   * null.
   */
  public  Hashtable getmeasure( String oidname) {
   boolean getvalue=false;

   getvalue = runSnmpCmdForOid(oidname);
    Hashtable getphysinstance = new Hashtable();
    String name="";
    String value="";

    if(getvalue) {

      for(int i=0; i < lhs.length; i++ ) {

	 getphysinstance.put(lhs[i],rhs[i]);
       }

    }
    return   getphysinstance;
  }
 
   /**
    * Resets the baselines of the eleven ifTable-based counters, so the next poll reports -5 deltas
    * for them. The multicast and broadcast baselines are left as they are.
    */
   private void  initPrev () {
      h_previnOcts = new Hashtable();
      h_prevoutOcts = new Hashtable();
      h_previnerr = new Hashtable();
      h_prevouterr = new Hashtable();
      h_previndiscard = new Hashtable();
      h_prevoutdiscard = new Hashtable();
      h_previnNonucast = new Hashtable();
      h_prevoutNonucast= new Hashtable();
      h_previnucast = new Hashtable();
      h_prevoutucast = new Hashtable();
      h_prevunknownprotos = new Hashtable();
   }

   /**
    * Rebuilds ifList on one call in maxRediscPeriod and does nothing on the others. Example with
    * the period of 12: rediscCount goes -1 -> 0 (discover), then 1 through 11 (skip), then 12 is
    * reset to 0 (discover).
    */
   private void discInterfaces () {
      rediscCount++;
      if (rediscCount >= maxRediscPeriod) {
         rediscCount = 0;
      }
      if (rediscCount != 0) {
         return;
      }

      // ifAdminStatus is used only for its indexes, which become the new interface list.
      boolean getValue=runSnmpCmdForOid(nwIfdevAdminStatOid);

      // Setting the count back to -1 makes the next call try discovery again instead of waiting a
      // full period.
      if((!getValue) || (lhs==null || lhs.length==0)) {
      	  rediscCount=-1;
         return ;
      }

      boolean changed=false;
      Vector v = new Vector();
      for (int i = 0; i < lhs.length; i++) {
         v.add(lhs[i]);
      }
      // With -useExtension, indexes that appear only in ifName, or in ifDescr if ifName is empty,
      // are added to the list too.
      if(useExtension){

         getValue=runSnmpCmdForOid(newnwIfdevnameOid);
         if((!getValue) || (lhs==null || lhs.length==0)) {
           getValue=runSnmpCmdForOid(oldnwIfdevnameOid);

         }

         if((getValue) && (lhs!=null && lhs.length>0)) {
           for (int i=0;i< lhs.length;i++) {
             if(!v.contains(lhs[i])){
               v.add(lhs[i]);
             }
            }
         }

      }                                             

      // The old and new lists count as the same only if they have equal size and each contains
      // every entry of the other. Order does not matter.
      if (v.size() == ifList.size()) {
         for (int i = 0; i < v.size(); i++) {
            String s = (String) v.get(i);
            if (!ifList.contains(s)) {
               changed = true;
               break;
            }
         }
         if (!changed) {
            for (int i = 0; i < ifList.size(); i++) {
               String s = (String) ifList.get(i);
               if (!v.contains(s)) {
                  changed = true;
                  break;
               }
            }
         }
      }
      else {
         changed = true;
      }

      // A changed set of indexes clears the counter baselines, so no delta is computed across
      // lists that differ.
      if (changed) {
         initPrev();
      }
      ifList = v;
      // Names and speeds are refreshed on every discovery, whether or not the index set changed.
      getSpeed();
      return;
    }

   /**
    * Returns -5 for a null or non-numeric string, so the callers' ">= 0" checks treat it as
    * unknown.
    */
   private double  getValue (String s) {
      double d=-5;
      try {
         d = Double.parseDouble(s);
      }
      catch (Exception e) {
     
      }
      return d;
   }

   /**
    * Resetting the baselines here means the poll after a failure reports -5 deltas and does not
    * compare against stale readings.
    */
   private void  error (String reason) {
      System.out.println (reason);
     initPrev();
   }


   /**
    * Refreshes only speeds, using the same ifSpeed-then-ifHighSpeed rule as getSpeed, and leaves
    * the names alone. It returns false only if the ifSpeed walk fails.
    */
   private boolean getSpeedOnly () {
      h_speed = new Hashtable ();
      ArrayList temparray= new ArrayList();
      if (runSnmpCmdForOid(oldnwIfdevSpeedOid)) {
	
         for (int i = 0; i < lhs.length; i++) {
            if(!temparray.contains(lhs[i])){
               temparray.add(lhs[i]);
            }
            if (ifList.contains(lhs[i])) {
               // new Long throws NumberFormatException for a non-numeric speed value, and that
               // exception leaves the method.
               h_speed.put (lhs[i], new Long (rhs[i]));
            }
         }

         if (useExtension){
            long mult=1000000;
            netResult=runSnmpCmdForOid(newnwIfdevSpeedOid);
            if((!netResult) || (lhs == null || lhs.length==0)){
               netResult=runSnmpCmdForOid(oldnwIfdevSpeedOid);
               mult=1;
            }
            if ((netResult) && (lhs != null && lhs.length > 0)) {
               for (int i = 0; i < lhs.length; i++) {
                  if(temparray.contains(lhs[i])){
                     temparray.add(lhs[i]);
                  }

                  if (ifList.contains(lhs[i])) {
                     long iSpeed=new Long(rhs[i])*mult;

                     h_speed.put (lhs[i], new Long(iSpeed));
                  }
               }
            }
         }
      }
      else {
         return false;
      }
      return true;
   }

   /**
    * Reads ifOutQLen for the indexes in ifList. A non-numeric value makes new Double throw
    * NumberFormatException.
    */
   private boolean getQueueLen () {
      h_quelen = new Hashtable();

      if (runSnmpCmdForOid(nwIfdevQueuelen)) {
         for (int i = 0; i < lhs.length; i++) {
            if (ifList.contains(lhs[i]))
               h_quelen.put (lhs[i], new Double (rhs[i]));
         }
      }
      else {
         return false;
      }
      return true;
   }


 // runs the measurement and logs how long it took
 public void computeMeasures (Hashtable params) {
 	long t1=System.currentTimeMillis();
 	// A null str sends each interface's row to addNewMeasure. In that case the returned table is
 	// empty and is ignored here.
 	computeMeasures(params,null);
 	long t2= System.currentTimeMillis();
	System.out.println(entity+" ComputeMeasures takes "+ (t2-t1) + " for "+ reportingName);
 } 


   /**
    * Runs discovery, collects status and counter deltas, converts them into rates and utilization,
    * and emits one row per named interface and one "Total" row. It returns null when there is
    * nothing to monitor or the oper-status walk fails. In that case no row at all is emitted.
    */
   public Hashtable computeMeasures (Hashtable oMeasures, String str) {

      discInterfaces();




      if (ifList.size() == 0) {
         System.out.println ("NOTHING TO MONITOR ... OOoops "+targetHost);
         return null;
      }
      
      // The delta tables are replaced on every poll, so indexes missing from this poll's walks
      // read as null below and become -5.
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
      boolean getValue;
      Hashtable h_operable_status = new Hashtable ();

      // admin status per interface index
      Hashtable h_if_status= new Hashtable();
			   // The admin status table is filled only if the walk returned rows. It stays empty
			   // otherwise.
			   boolean newStatus = runSnmpCmdForOid(nwIfdevAdminStatOid);
			 	 if ((newStatus)&&(lhs.length > 0)){
					   for (int i = 0; i < lhs.length; i++) {
			              h_if_status .put(lhs[i], rhs[i]);
                    }
				 }

      boolean done=false;

      done = runSnmpCmdForOid(nwIfdevOperStatOid);
	   // An AGENT_SETTINGS value for NexusInterfaceTest:dormant in eg_tests.ini overrides the
	   // default of 300 reported for dormant interfaces.
	   String loc=EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini";  
	   IniFile egTestsIni=new IniFile(loc);
           String cpsection="AGENT_SETTINGS";
           String cpaddress="NexusInterfaceTest:dormant";
     	   String dormantValue = "";
           dormantValue=egTestsIni.getValue(cpsection,cpaddress);
           dormantValue=dormantValue.trim();
      // The oper-status walk must succeed. Its failure also clears every baseline through error().
      if (!(done && lhs.length > 0)) {
         error("In ifAvail Check "+targetHost);
         return null;
      }

      // oper status: up -> 100, dormant -> configured value or 300,
      // otherwise 200 when admin status is down, else 0
      for (int i = 0; i < lhs.length; i++) {
		
         // Every oper-status row is mapped, even for indexes outside ifList. Up is reported as
         // 100.
         if(rhs[i].equals(s_operable) || rhs[i].equalsIgnoreCase(s_upoperable)) { 
            h_operable_status.put(lhs[i], new Long(100));
            if (!isValidLhs.contains(lhs[i]))
               isValidLhs.add(lhs[i]);
            continue;
         }
              
		  if ( rhs[i].equalsIgnoreCase(s_updormant) || rhs[i].equals(s_dormant) ) {
				  
		     if((dormantValue != null) && ( dormantValue.length()>0)){
				  // The configured dormant value must be a whole number. Otherwise new Long throws
				  // NumberFormatException and the poll aborts.
				  h_operable_status.put(lhs[i], new Long(dormantValue));
				  if (!isValidLhs.contains(lhs[i]))
					  isValidLhs.add(lhs[i]);
             }
			  else{
				  h_operable_status.put(lhs[i], new Long(300));
				  if (!isValidLhs.contains(lhs[i]))
					  isValidLhs.add(lhs[i]);
             }
		     continue;
          }

         // For an interface that is neither up nor dormant, its admin status decides the value.
         // Admin down gives 200, and anything else gives 0. An index with no admin entry gets no
         // status and later reports -5. The continue only skips to the next admin key.
         Enumeration adminKeys = h_if_status.keys();
         while (adminKeys.hasMoreElements()) {
            String adminKey = (String) adminKeys.nextElement();
            String adminState = (String) h_if_status.get(adminKey);
            if (adminKey.equalsIgnoreCase(lhs[i])) {
               if (!adminState.equals(s_downoperable) && !adminState.equals(s_down)) {
                  h_operable_status.put(lhs[i], new Long(0));
                  continue;
               }
               h_operable_status.put(lhs[i], new Long(200));
            }
         }
      }

        
      ArrayList temparray=null;
      if (useExtension) {

         // In the extension path, 64-bit ifHCInOctets is tried first. If it fails and 32-bit
         // ifInOctets answers, isOctetsDefault latches to the 32-bit column for later polls.
         if (!isOctetsDefault) {
            getValue=runSnmpCmdForOid(newnwIfdevInoctOid);
            if((!getValue) || ( lhs==null || lhs.length==0)) {
               getValue=runSnmpCmdForOid(oldnwIfdevInoctOid);
               if((getValue) && ( lhs!= null && lhs.length>0)) {
                  isOctetsDefault = true;
               }
            }
            else {
               isOctetsDefault = false;
            }
         }
         else {
            getValue=runSnmpCmdForOid(oldnwIfdevInoctOid);
			      }
      }
      else {
         getValue=runSnmpCmdForOid(oldnwIfdevInoctOid);
      }

      if ((getValue) && ( lhs!= null && lhs.length>0)) {
         temparray= new ArrayList();
         for (int i = 0; i < lhs.length; i++) {
            if(!temparray.contains(lhs[i])){
               temparray.add(lhs[i]);
            }
            double dvalue=getValue(rhs[i]);

            double dprevvalue=-5;

            // A baseline exists only if an earlier poll read a valid value for this index.
            if (h_previnOcts.containsKey(lhs[i])) {
                 dprevvalue=(Double)h_previnOcts.get(lhs[i]);
            }

            double dval=-5;

            // Example: the previous reading is 1000 and the current one is 1500, so the delta is
            // 500. If the counter wrapped or reset to 200, the negative difference is reported as
            // -5.
            if( (dvalue>=0) && (dprevvalue>=0)) {
              double temp=dvalue-dprevvalue;
               if (temp >= 0) {
                  dval = temp;
               }
               else {
                  dval=-5;
               }
            }
            else {
               dval=-5;
            }
            // The baseline advances only on a valid reading. A failed parse keeps the older value
            // for the next poll.
            if(dvalue >=0)h_previnOcts.put(lhs[i],new Double(dvalue));
            h_inOcts.put(lhs[i],new Double(dval));

		 }
      }

      // The out-octet walk shares the isOctetsDefault flag with the in-octet walk. Whichever of
      // the two falls back first switches both.
      if (useExtension) {
         if (!isOctetsDefault) {
            getValue=runSnmpCmdForOid(newnwIfdevOutoctOid);
            if((!getValue) || ( lhs==null || lhs.length==0)) {
               getValue=runSnmpCmdForOid(oldnwIfdevOutoctOid);
               if((getValue) && ( lhs!= null && lhs.length>0)) {
                  isOctetsDefault = true;
               }
            }
            else {
               isOctetsDefault = false;
            }
         }
         else {
            getValue=runSnmpCmdForOid(oldnwIfdevOutoctOid);
         }
	   }
      else {
        getValue=runSnmpCmdForOid(oldnwIfdevOutoctOid);
      }

      temparray= new  ArrayList();
      if((getValue) && ( lhs!= null && lhs.length>0)) {
         for (int i = 0; i < lhs.length; i++) {
            if(!temparray.contains(lhs[i])) {
               temparray.add(lhs[i]);
            }
            double dvalue=getValue(rhs[i]);

            double dprevvalue=-5;

            if(h_prevoutOcts.containsKey(lhs[i])) {
               dprevvalue=(Double)h_prevoutOcts.get(lhs[i]);
            }

            double dval=-5;

            if( (dvalue>=0) && (dprevvalue>=0)) {
                double temp=dvalue-dprevvalue;
                if (temp >= 0) {
                  dval = temp;
               }
               else {
                  dval=-5;
               }
            }
            else {
               dval=-5;
            }
            if(dvalue >=0)h_prevoutOcts.put(lhs[i],new Double(dvalue));
            h_outOcts.put(lhs[i],new Double(dval));
        }
      }
        
      // The error and discard counters below follow the same rule as the octets: delta since the
      // last valid reading, or -5.
      getValue=runSnmpCmdForOid(nwIfdevInerroid);
      if((getValue) && ( lhs!= null && lhs.length>0)) {

         for (int i = 0; i < lhs.length; i++) {
            double dvalue=getValue(rhs[i]);

            double dprevvalue=-5;

            if(h_previnerr.containsKey(lhs[i])){
              dprevvalue=(Double)h_previnerr.get(lhs[i]);
            }

            double dval=-5;

            if( (dvalue>=0) && (dprevvalue>=0)){
               double temp=dvalue-dprevvalue;
               if (temp >= 0) {
                  dval = temp;
               }
               else {
                  dval=-5;
               }
            }
            else {
               dval=-5;
            }
            if(dvalue >=0)h_previnerr.put(lhs[i],new Double(dvalue));
             h_inerr.put(lhs[i],new Double(dval));

         }
      }


      getValue=runSnmpCmdForOid(nwIfdevOuterroid);
      if((getValue) && ( lhs!= null&&lhs.length>0)) {

         for (int i = 0; i < lhs.length; i++) {
            double dvalue=getValue(rhs[i]);

            double dprevvalue=-5;

            if(h_prevouterr.containsKey(lhs[i])){
              dprevvalue=(Double)h_prevouterr.get(lhs[i]);
            }
            double dval=-5;

            if( (dvalue>=0) && (dprevvalue>=0)){
               double temp=dvalue-dprevvalue;
               if (temp >= 0) {
                  dval = temp;
               }
               else {
                  dval=-5;
               }
            }
            else {
              dval=-5;
            }

            if(dvalue >=0)h_prevouterr.put(lhs[i],new Double(dvalue));
            h_outerr.put(lhs[i],new Double(dval));
         }
      }

      getValue=runSnmpCmdForOid(nwIfdevIndiscard);
      if((getValue) && ( lhs!= null&&lhs.length>0)) {

         for (int i = 0; i < lhs.length; i++) {
            double dvalue=getValue(rhs[i]);
            double dprevvalue=-5;

            if(h_previndiscard.containsKey(lhs[i])){
              dprevvalue=(Double)h_previndiscard.get(lhs[i]);
            }
            double dval=-5;

            if( (dvalue>=0) && (dprevvalue>=0)){
           
               double temp=dvalue-dprevvalue;
               if (temp >= 0) {
                  dval = temp;
               }
               else {
                  dval=-5;
               }
            }
            else {
              dval=-5;
            }

            if(dvalue >=0)h_previndiscard.put(lhs[i],new Double(dvalue));
            h_indiscard.put(lhs[i],new Double(dval));
         }
      }



     
      getValue=runSnmpCmdForOid(nwIfdevOutdiscard);
      if((getValue) && ( lhs!= null&&lhs.length>0)){

         for (int i = 0; i < lhs.length; i++) {
            double dvalue=getValue(rhs[i]);

            double dprevvalue=-5;

            if(h_prevoutdiscard.containsKey(lhs[i])){
              dprevvalue=(Double)h_prevoutdiscard.get(lhs[i]);
            }
            double dval=-5;

            if( (dvalue>=0) && (dprevvalue>=0)){
              double temp=dvalue-dprevvalue;
              if (temp >= 0) {
                  dval = temp;
              }
              else{
                 dval=-5;
              }
            }
            else {
              dval=-5;
            }

            if(dvalue >=0)h_prevoutdiscard.put(lhs[i],new Double(dvalue));
            h_outdiscard.put(lhs[i],new Double(dval));
         }
      }

      // Without -useExtension, non-unicast and unicast packets come straight from the ifTable.
      // With it, non-unicast is built from multicast plus broadcast, and unicast prefers the
      // 64-bit columns.
      if(!useExtension){
         getValue=runSnmpCmdForOid(nwIfdevInNonucast);
         if((getValue) && ( lhs!= null && lhs.length>0)){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_previnNonucast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_previnNonucast.get(lhs[i]);
               }
               double dval=-5;

               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                    dval = temp;
                  }
               
                  else {
                     dval=-5;
                  }
               }
               else {
                  dval=-5;
               }


               if(dvalue >=0)h_previnNonucast.put(lhs[i],new Double(dvalue));
               h_inNonucast.put(lhs[i],new Double(dval));
            }
         }

         getValue=runSnmpCmdForOid(nwIfdevOutNonucast);
         if((getValue) && ( lhs!= null&&lhs.length>0)){

            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_prevoutNonucast.containsKey(lhs[i])){
                 dprevvalue=(Double)h_prevoutNonucast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                     dval = temp;
                  }
                  else {
                     dval=-5;
                  }
               }
               else {
                  dval=-5;
               }

              if(dvalue >=0)h_prevoutNonucast.put(lhs[i],new Double(dvalue));
              h_outNonucast.put(lhs[i],new Double(dval));
            }
         }

         getValue=runSnmpCmdForOid(nwIfdevInucast);
         if((getValue) && ( lhs!= null&&lhs.length>0)){

            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_previnucast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_previnucast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                    dval = temp;
                  }
                  else {
                    dval=-5;
                  }
               }
               else {
                 dval=-5;
               }

              if(dvalue >=0)h_previnucast.put(lhs[i],new Double(dvalue));
              h_inucast.put(lhs[i],new Double(dval));
            }
         }

         getValue=runSnmpCmdForOid(nwIfdevoutucast);
         if((getValue) && ( lhs!= null&&lhs.length>0)){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_prevoutucast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_prevoutucast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                    dval = temp;
                  }
                  else {
                    dval=-5;
                  }
               }
               else {
                  dval=-5;
               }
               if(dvalue >=0)h_prevoutucast.put(lhs[i],new Double(dvalue));
               h_outucast.put(lhs[i],new Double(dval));
            }
         }               
      }
      else {
         // Only the in-multicast probe decides isAlternative. The broadcast and out-multicast
         // walks that follow use whichever set it chose.
         if (!isAlternative){
            getValue = runSnmpCmdForOid(newnwIfdevInMulticast);
            if ((!getValue)||((lhs==null) || (lhs.length==0))){
               getValue = runSnmpCmdForOid(newnwIfdevInMulticast_alternative);
               if ((getValue)&&(lhs !=null) &&(lhs.length >0)) {
                  isAlternative = true;
               }
            } else 
             {
               isAlternative = false;
            } 
         }
         else {
            getValue = runSnmpCmdForOid(newnwIfdevInMulticast_alternative);
         }
         // This loop checks only that lhs is non-empty, not the walk's result.
         if(lhs!= null&&lhs.length>0){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_previnMulticast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_previnMulticast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp>=0) {
                     dval =temp;
                  }
                  else {
                     dval =-5;
                  }
               }
               else {
                 dval=-5;
               }
               if(dvalue >=0)h_previnMulticast.put(lhs[i],new Double(dvalue));
               h_inMulticast.put(lhs[i],new Double(dval));
            }
         }

         if (!isAlternative){
            getValue=runSnmpCmdForOid(newnwIfdevInBroadcast);
         }                                                  
         else {
            getValue =runSnmpCmdForOid(newnwIfdevInBroadcast_alternative);
         }
         if(lhs!= null&&lhs.length>0){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               if(h_previnBroadcast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_previnBroadcast.get(lhs[i]);
               }
                double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp>=0) {
                     dval =temp;
                  }
                  else {
                     dval =-5;
                  }
               }
               else {
                 dval=-5;
               }
               if(dvalue >=0)h_previnBroadcast.put(lhs[i],new Double(dvalue));
               h_inBroadcast.put(lhs[i],new Double(dval));
            }
         }
                                                        

         if(!isAlternative){
            getValue=runSnmpCmdForOid(newnwIfdevOutMulticast);
         }
         else{
            getValue=runSnmpCmdForOid(newnwIfdevOutMulticast_alternative);
         }

         if(lhs!= null&&lhs.length>0){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue = getValue(rhs[i]);
               double dprevvalue=-5;

               if (h_prevoutMulticast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_prevoutMulticast.get(lhs[i]);
               }

               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                     dval = temp;
                  }
                  else {
                     dval=-5;
                  }
               }
               else {
                  dval=-5;
               }
               if(dvalue >=0)h_prevoutMulticast.put(lhs[i],new Double(dvalue));
               h_outMulticast.put(lhs[i],new Double(dval));
            }
         }

         if(!isAlternative){
            getValue=runSnmpCmdForOid(newnwIfdevOutBroadcast);
         }
         else{
            getValue=runSnmpCmdForOid(newnwIfdevOutBroadcast_alternative);
         }
         if (lhs!= null&&lhs.length>0) {
            for (int i = 0; i < lhs.length; i++) {
               double dvalue = getValue(rhs[i]);
               double dprevvalue=-5;

               if (h_prevoutBroadcast.containsKey(lhs[i])) {
                  dprevvalue=(Double)h_prevoutBroadcast.get(lhs[i]);
               }

               double dval=-5;
               if ( (dvalue>=0) && (dprevvalue>=0)) {
                  double temp=dvalue-dprevvalue;
                  if (temp >=0) {
                     dval = temp;
                  }
                  else {
                     dval=-5;
                  }
               }
               else {
                  dval=-5;
               }

               if(dvalue >=0)h_prevoutBroadcast.put(lhs[i],new Double(dvalue));
               h_outBroadcast.put(lhs[i],new Double(dval));
            }
         }

         // The 64-bit unicast columns are tried first. Falling back to ifInUcastPkts latches
         // isUnicastDefault, the same way as the octet flag.
         if (!isUnicastDefault) {
            getValue = runSnmpCmdForOid(newnwIfdevInUnicast);
            if ((!getValue)||((lhs==null) || (lhs.length==0))) {
               getValue = runSnmpCmdForOid(nwIfdevInucast);
               if ((getValue)&&(lhs !=null) &&(lhs.length >0)) {
                  isUnicastDefault = true;
               }
            }
            else {
               isUnicastDefault = false;
            } 
         }
         else {
            getValue = runSnmpCmdForOid(nwIfdevInucast);
         }
         if(lhs!= null&&lhs.length>0){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;

               // Extension mode stores unicast baselines in the same h_previnucast and
               // h_prevoutucast tables as the ifTable path.
               if(h_previnucast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_previnucast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0) {
                    dval = temp;
                  }
                  else {
                    dval=-5;
                  }
               }
               else {
                 dval=-5;
               }

              if(dvalue >=0)h_previnucast.put(lhs[i],new Double(dvalue));
              h_inucast.put(lhs[i],new Double(dval));
            }
         }

         if(!isUnicastDefault){
            getValue=runSnmpCmdForOid(newnwIfdevOutUnicast);
         }
         else{
            getValue=runSnmpCmdForOid(nwIfdevoutucast);
         }
         if(lhs!= null&&lhs.length>0){
            for (int i = 0; i < lhs.length; i++) {
               double dvalue=getValue(rhs[i]);
               double dprevvalue=-5;
               if(h_prevoutucast.containsKey(lhs[i])){
                  dprevvalue=(Double)h_prevoutucast.get(lhs[i]);
               }
               double dval=-5;
               if( (dvalue>=0) && (dprevvalue>=0)){
                  double temp=dvalue-dprevvalue;
                  if (temp >= 0){
                    dval = temp;
                  }
                  else {
                    dval=-5;
                  }
               }
               else {
                  dval=-5;
               }
               if(dvalue >=0)h_prevoutucast.put(lhs[i],new Double(dvalue));
               h_outucast.put(lhs[i],new Double(dval));
            }
         }
      }

      // Unknown-protocol packets are differenced like the other counters. The loop runs whenever
      // lhs is non-empty.
      getValue=runSnmpCmdForOid(nwIfdevunknownProtos);
      if(lhs!= null&&lhs.length>0){
         for (int i = 0; i < lhs.length; i++) {
            double dvalue=getValue(rhs[i]);
            double dprevvalue=-5;

            if(h_prevunknownprotos.containsKey(lhs[i])){
              dprevvalue=(Double)h_prevunknownprotos.get(lhs[i]);
            }
            double dval=-5;
            if( (dvalue>=0) && (dprevvalue>=0)){
               double temp=dvalue-dprevvalue;
               if (temp >= 0) 
               {
                 dval = temp;
               }
               else
               {
                 dval=-5;
               }
            }
            else
            {
              dval=-5;
            }
            if(dvalue >=0)h_prevunknownprotos.put(lhs[i],new Double(dvalue));
            h_unknownprotos.put(lhs[i],new Double(dval));
			}
      }
	   System.out.println("h_unknownprotos ==========>>"+h_unknownprotos);

      // Raw values only. No baseline is kept for this column.
      getValue=runSnmpCmdForOid(erroid);
      if((getValue) && ( lhs!= null&&lhs.length>0))
       {
         for(int i=0; i<lhs.length;i++)
         {
            double dvalue=getValue(rhs[i]);
            h_erroid.put(lhs[i],new Double(dvalue));
         }
      }
		System.out.println("Nexus interface test==============>,"+h_erroid);
	
 
      // Speeds are read again on every poll. Names are only refreshed at discovery.
      getValue= getSpeedOnly();
 
      getValue=getQueueLen();
     

      // These sums feed the "Total" row. Each one adds only values that are not negative, so -5
      // entries never lower a total.
      double dsumInOcts=0;
      double dsumOutOcts=0;
      double dsumInerr=0;
      double dsumOuterr=0;
      double dsumIndiscard=0;
      double dsumOutdiscard=0;
      double dsumInNonucast=0;
      double dsumOutNonucast=0;
      double dsumInucast=0;
      double dsumOutucast=0;
      double dsumunknownProtos=0;
      // dav_kt adds up valid utilizations and sum_people counts them. A count of zero sends the
      // Total row down the all -5 branch.
      double dav_kt=0;
      double sum_people=0;
      // Filled only when str is not null. Its keys are display names and its values are measure
      // lists.
      Hashtable iftable= new Hashtable();
      
      for (int i = 0; i < ifList.size(); i++) {
         String s_if_name = (String) ifList.get(i);
       
         if (s_if_name == null) continue;

         // An interface with no status entry keeps -5.
         Long lOperable =(Long)h_operable_status.get(s_if_name);
         long operable =-5;

         if(lOperable !=null)
         {
            operable = lOperable.longValue();
         }
			
         // With -onlyUp True, status 0 interfaces are skipped entirely. Down (200), dormant and
         // unknown (-5) interfaces are still reported.
         if (!reportDownIf) {
		     		if (operable==0) continue;
         }
         // An interface at 0 that was never up or dormant during this instance's life is left out.
         // One that was up before is still reported.
         if (discoverState) {
     
            if ( (operable==0) && (!isValidLhs.contains(s_if_name)))
               continue;
           
         }
       
         // Example: ifSpeed 100,000,000 bit/s gives speed 100, and an ifHighSpeed of 10,000 times
         // 1,000,000 gives 10,000. A missing speed gives -5.
         Long lspeed= (Long) h_speed.get(s_if_name);
     
         double speed=-5;

         if (lspeed!=null) 
         {
            speed =lspeed.doubleValue() / bToMb;
         }
			
         Double lQuelen= (Double)h_quelen.get(s_if_name);
         double qu=-5;
         if (lQuelen != null)
         {
            qu=(double) lQuelen;
         }
         // Only interfaces with a display name produce a row or add to the totals. The if block
         // that starts here runs to the end of the loop body.
         String s_if = (String)h_name.get(s_if_name);
        if (s_if != null)
         {
            s_if = s_if.trim();
            Double dhPrevIntemp=  (Double) h_inOcts.get(s_if_name);
           
            Double dhPrevOuttemp=  (Double) h_outOcts.get(s_if_name);
            Double dhPrevInerr= (Double)h_inerr.get(s_if_name);
            Double dhPrevOuterr = (Double)h_outerr.get(s_if_name);
            Double dhPrevIndiscard =(Double)h_indiscard.get(s_if_name);
            Double dhPrevOutdiscard =(Double)h_outdiscard.get(s_if_name);
            Double dhPrevInNonucast =(Double)h_inNonucast.get(s_if_name);
            Double dhPrevOutNonucast =(Double)h_outNonucast.get(s_if_name);
            Double dhPrevInucast =(Double)h_inucast.get(s_if_name);
            Double dhPrevOutucast =(Double) h_outucast.get(s_if_name);
            Double dhPrevunknownprotos=(Double) h_unknownprotos.get(s_if_name);

           double dverr=-5;
			 Double lIserr= (Double)h_erroid.get(s_if_name);
			 double iserr=-5;
			 if (lIserr != null)
			 {
				iserr = lIserr;
			 }
		
			 // An erroid value of exactly 5 is reported as 0. All other values pass through
			 // unchanged.
			 if((iserr>0) && (iserr==5))
			 {
				iserr=0;
         }
		
	
System.out.println("key======>"+s_if_name);
System.out.println("errorid======>"+iserr);
          		
         double dInMulticast=-5;
         double dOutMulticast=-5;
         double dInBroadcast=-5;
         double dOutBroadcast=-5;
         double dOutNonucast=-5;
         double dInNonucast=-5;
          
          // Under extension, non-unicast is multicast plus broadcast in the same direction, and
          // only when both halves are valid. Otherwise it is -5.
          if(useExtension)
          {
            Double lInMulticast =(Double)h_inMulticast.get(s_if_name);
            Double lOutMulticast =(Double)h_outMulticast.get(s_if_name);
            Double lInBroadcast =(Double)h_inBroadcast.get(s_if_name);
            Double lOutBroadcast =(Double)h_outBroadcast.get(s_if_name);
           
            if(lInMulticast != null) dInMulticast =lInMulticast;
            if(lOutMulticast != null) dOutMulticast =lOutMulticast;
            if(lOutBroadcast != null) dOutBroadcast =lOutBroadcast;
            if(lInBroadcast != null) dInBroadcast =lInBroadcast;


            if( (dInMulticast >=0) && (dInBroadcast >=0)) 
            { 
               dInNonucast= dInMulticast+dInBroadcast ;
            }
            if ( (dOutMulticast>=0) && (dOutBroadcast >=0)) 
            { 
               dOutNonucast=dOutMulticast+dOutBroadcast;
            }
          }
			 else
			 {
            if (dhPrevInNonucast != null)
            {
               dInNonucast = dhPrevInNonucast.doubleValue();
            }
            if (dhPrevOutNonucast != null)
            {
              dOutNonucast = dhPrevOutNonucast.doubleValue();
            }
          }

         double dinOcts=-5;
         double doutOcts=-5;

         if (dhPrevIntemp != null)
         {
            dinOcts=dhPrevIntemp.doubleValue();
         }

         if (dhPrevOuttemp != null)
         {
           doutOcts=dhPrevOuttemp.doubleValue();
         }

         double dinerr=-5;

         if (dhPrevInerr != null)
         {
            dinerr = dhPrevInerr.doubleValue();
         }

         double doutOuterr=-5;

         if (dhPrevOuterr != null)
         {
           doutOuterr = dhPrevOuterr.doubleValue();
         }

         double dindiscard=-5;

         if (dhPrevIndiscard != null)
         {
            dindiscard= dhPrevIndiscard.doubleValue();
         }

         double doutOutdiscard=-5;

         if (dhPrevOutdiscard != null)
         {
           doutOutdiscard= dhPrevOutdiscard.doubleValue();
         }

         double dinucast=-5;

         if (dhPrevInucast != null)
         {
            dinucast= dhPrevInucast.doubleValue();
         }

         double doutoutucast=-5;

         if (dhPrevOutucast != null)
         {
          doutoutucast= dhPrevOutucast.doubleValue();
         }

         double dunknownProtos=-5;

         if (dhPrevunknownprotos != null)
         {
          dunknownProtos= dhPrevunknownprotos.doubleValue();
         }

         double dtotPktsIn=-5;
			 double dutil=-5;

         // Each counter delta becomes a rate per unit of timeSinceLastTest. With no elapsed time,
         // or when the delta is -5, the value is left as it is.
         if ( (dinerr>=0) && timeSinceLastTest>0) 
         { dinerr = dinerr/ timeSinceLastTest; }
		
         if ( (doutOuterr>=0) && timeSinceLastTest>0) 
         { doutOuterr = doutOuterr/ timeSinceLastTest; }

         if ( (dindiscard>=0) && timeSinceLastTest>0) 
         { dindiscard = dindiscard/ timeSinceLastTest; }

         if ( (doutOutdiscard>=0) && timeSinceLastTest>0) 
         { doutOutdiscard = doutOutdiscard/ timeSinceLastTest; }

         if ( (dInNonucast>=0) && timeSinceLastTest>0) 
         { dInNonucast = dInNonucast/ timeSinceLastTest; }

         if ( (dOutNonucast>=0) && timeSinceLastTest>0) 
         { dOutNonucast = dOutNonucast/ timeSinceLastTest; }

         if ( (dinucast>=0) && timeSinceLastTest>0) 
         { dinucast = dinucast/ timeSinceLastTest; }

         if ( (doutoutucast>=0) && timeSinceLastTest>0) 
         { doutoutucast = doutoutucast/ timeSinceLastTest; }

         if ( (dunknownProtos>=0) && timeSinceLastTest>0) 
         { dunknownProtos = dunknownProtos/ timeSinceLastTest; }


         // Utilization is computed only when both directions have valid deltas. If either is
         // missing, both traffic values and utilization become -5.
         if ((dinOcts>=0) && (doutOcts>=0) && (timeSinceLastTest>0))
         {
            dinOcts = dinOcts * 8 / timeSinceLastTest  ; // bytes to bit, i.e. *8
            doutOcts = doutOcts * 8 /  timeSinceLastTest ;

            // Example: 7,500,000 bytes in 60 gives 1,000,000 bit/s. Divided by 1,048,576 this is
            // about 0.954.
            dinOcts /= MbTob;
            doutOcts /= MbTob;
             
            if (speed <= 0) {
               dutil=-5;
            }
            else {
               // Example with speed 100, in 0.954 and out 0.5: full duplex gives max(0.954,
               // 0.5)*100/100 = 0.954, and half duplex gives (0.954+0.5)*100/100 = 1.454. A speed
               // of 0 or -5 gives -5.
               if (fullDuplex){
					 double maxUtil=dinOcts;
					if ( maxUtil < doutOcts) { maxUtil = doutOcts; }
					 
                dutil= maxUtil*100 / speed;
               }
               else
               {
                     
                  dutil = (dinOcts+ doutOcts) *100 / speed;
               }
               // Utilization is clamped to the range 0 to 100, so out-of-range speed or counter
               // values cannot push it outside the range.
               if (dutil < 0)
               {
                  dutil = 0;            
               }
               else if (dutil > 100)
               {
                   dutil = 100;
               }
            }
		  
         }
         else
         {
            dinOcts=-5;
            doutOcts=-5;
            dutil=-5;
         }

         if (dutil >= 0) {
            dav_kt += dutil;
            sum_people += 1;
         }
         if (dinOcts >= 0) dsumInOcts += dinOcts;
         if (doutOcts >= 0) dsumOutOcts += doutOcts;
         if (dinerr >= 0) dsumInerr += dinerr;
         if (doutOuterr >= 0) dsumOuterr += doutOuterr;
         if (dindiscard >= 0) dsumIndiscard += dindiscard;
         if (doutOutdiscard >= 0) dsumOutdiscard += doutOutdiscard;
         if (dInNonucast >= 0) dsumInNonucast += dInNonucast;
         if (dOutNonucast >= 0) dsumOutNonucast += dOutNonucast;
         if (dinucast >= 0) dsumInucast += dinucast;
         if (doutoutucast >= 0) dsumOutucast += doutoutucast;
         if (dunknownProtos >= 0) dsumunknownProtos += dunknownProtos;

         // a zero reading on an interface that is not operating is reported as unavailable
         if (operable == 0) {
            // The totals were added before this masking, so a zero on a non-operating interface
            // turns into -5 for its own row only.
            if (dinOcts == 0) dinOcts = -5;
            if (doutOcts == 0) doutOcts = -5;
            if (dutil == 0) dutil = -5;
            if (speed == 0) speed = -5;
            if (dinerr == 0) dinerr = -5;
            if (doutOuterr == 0) doutOuterr = -5;
            if (dindiscard == 0) dindiscard = -5;
            if (doutOutdiscard == 0) doutOutdiscard = -5;
            if (dInNonucast == 0) dInNonucast = -5;
            if (dOutNonucast == 0) dOutNonucast = -5;
            if (dinucast == 0) dinucast = -5;
            if (doutoutucast == 0) doutoutucast = -5;
            if (dunknownProtos == 0) dunknownProtos = -5;
            if (qu == 0) qu = -5;
         }
   
         // The order is fixed: status, in and out traffic, utilization and speed, then ten counter
         // rates and queue length in the order below, then the erroid value. That is 16 entries
         // when numMeasures is above 5.
         ArrayList lMeasures= new ArrayList();
		   lMeasures.add(new Double(operable));
		   lMeasures.add(new Double(dinOcts));
         lMeasures.add(new Double(doutOcts));
         lMeasures.add(new Double(dutil));
         lMeasures.add(new Double(speed));

			// With the threshold configuration cut to five measures, only the first five are sent.
			if (numMeasures > 5) {
			lMeasures.add(new Double(dinerr));
         lMeasures.add(new Double(doutOuterr));
         lMeasures.add(new Double(dindiscard));
         lMeasures.add(new Double(doutOutdiscard));
         lMeasures.add(new Double(dInNonucast));
   		lMeasures.add(new Double(dOutNonucast));
   		lMeasures.add(new Double(dinucast));
 	    	lMeasures.add(new Double(doutoutucast));
         lMeasures.add(new Double(dunknownProtos));
         lMeasures.add(new Double(qu));
			lMeasures.add(new Double(iserr));
			}

         System.out.println("NIF Target Host Name is "+targetHost+" "+s_if+"Measures is  "+lMeasures);

         System.out.println("str::"+str);

     
         System.out.println("Add New measure Called :s_if_name:: "+s_if+" :MeasureList"+lMeasures);

         // str only decides where the row goes. When str is set, rows are returned to the caller
         // instead of being added here, but the Total row below is always added directly.
         if (str == null)
         {
		   System.out.println("inside add new measure before transmitting");
            addNewMeasure(s_if,lMeasures);
			System.out.println("inside add new measure Add New measure Called :s_if_name:: "+ s_if +" :MeasureList"+lMeasures);
         }
         else
         {
            iftable.put(s_if,lMeasures);
         }

      }
	   
         }
		
			System.out.println("In the line number 1724");
			
			
         if (sum_people>0)
         {
		
         
         double av_su =dav_kt/sum_people;
         
         if (av_su<0)
         {
		 
             av_su=-5;
         }
         
         // The Total row has no single status, utilization, speed, queue length or erroid value,
         // so those slots are -5. The rest are sums of the per-interface rates and traffic.
         ArrayList lMeasures_total= new ArrayList();
		   lMeasures_total.add(new Double(-5));
		   lMeasures_total.add(new Double(dsumInOcts));
         lMeasures_total.add(new Double(dsumOutOcts));
         lMeasures_total.add(new Double(-5));
         lMeasures_total.add(new Double(-5));
        
			if(numMeasures > 5) {
         	lMeasures_total.add(new Double(dsumInerr));
         	lMeasures_total.add(new Double(dsumOuterr));
         	lMeasures_total.add(new Double(dsumIndiscard));
         	lMeasures_total.add(new Double(dsumOutdiscard));
         	lMeasures_total.add(new Double(dsumInNonucast ));
   		lMeasures_total.add(new Double(dsumOutNonucast));
   		lMeasures_total.add(new Double(dsumInucast));
 	    	lMeasures_total.add(new Double(dsumOutucast ));
         	lMeasures_total.add(new Double(dsumunknownProtos));
         	lMeasures_total.add(new Double(-5));
         	lMeasures_total.add(new Double(-5));
			}
         addNewMeasure("Total",lMeasures_total);
			
	}

	
	else
	{
		
        // Used when no interface had a valid utilization this poll. Every slot is -5, including
        // the counters that may have been summed.
        ArrayList lMeasures_total= new ArrayList();
		      lMeasures_total.add(new Double(-5));
		      lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));

		if(numMeasures>5) {
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
        	lMeasures_total.add(new Double(-5));
   		lMeasures_total.add(new Double(-5));
   		lMeasures_total.add(new Double(-5));
 	    	lMeasures_total.add(new Double(-5));
         lMeasures_total.add(new Double(-5));
         lMeasures_total.add(new Double(-5));
         lMeasures_total.add(new Double(-5));
			}
        
         addNewMeasure("Total",lMeasures_total);
		
	}

         // Empty when str was null, because the rows then went to addNewMeasure.
         return iftable;

   }
}
