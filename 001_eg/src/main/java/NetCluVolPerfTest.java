/*
 * Collects per-volume performance rates from a cluster over repeated cycles. Each cycle pages
 * through the volume performance-object instance list and drops names that match an exclude
 * pattern. It then fetches the 26 counters in batches of maxRecords instances, and getOutput fills
 * currPerfHT with one list per "name [uuid]" key: the reply timestamp followed by the counter
 * values. The first computeMeasures call only stores that table as prevPerfHT. Each later call
 * diffs current against previous per key, turns the differences into 14 rates and latencies in
 * calcPerfMeas, and reports them through addNewMeasure, so the same object must run at least two
 * cycles before any measure appears.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluVolPerfTest extends 
    NAUSDCluBase
{
  /**
   * Snapshot from the previous cycle, used as the baseline for differences; it is null until the
   * first cycle finishes, which is what makes that first cycle report nothing.
   */
  Hashtable prevPerfHT;
  /**
   * Exclude patterns from the exclude_volume parameter, each tested with isMatch against the bare
   * instance name.
   */
  ArrayList excludeList = new ArrayList();
  /**
   * Counter lists for the current cycle keyed by "name [uuid]"; replaced with an empty table at
   * the start of computeMeasures and filled batch by batch in getOutput.
   */
  Hashtable currPerfHT = new Hashtable();
  /**
   * Number of instance names sent in one perf-object-get-instances request.
   */
  private int maxRecords = 10;
      
  // Constructor

  public NetCluVolPerfTest ( String args[] )
  {
    super(args);
    // Number of measure attributes for this class
    this.setMeasureCount(14);
    String excludeVol = getValueForParam("exclude_volume");
    String recordsPerCall = getValueForParam("records_per_call");
    excludeList = new ArrayList();
    String delim = ",";
      
    if (excludeVol != null &&
	! excludeVol.equalsIgnoreCase("none")) {
      // StringTokenizer skips empty fields, so "vol0,,vol1" yields two patterns; spaces around
      // each pattern are trimmed before it is stored.
      StringTokenizer inxTokens = new StringTokenizer(excludeVol,
							       delim);
      int numToks = inxTokens.countTokens();
	  
      for (int t=0; t<numToks; t++) {
	String inxname = inxTokens.nextToken();
	inxname = inxname.trim();
	excludeList.add(inxname);
      }
    }

    // An absent value or "none" keeps the default of 10, and a value that does not parse as an int
    // also falls back to 10.
    if ( recordsPerCall != null &&
         ! recordsPerCall.equalsIgnoreCase("none"))
      {
        try {
          maxRecords = Integer.parseInt(recordsPerCall);
        } catch(NumberFormatException e) {
          maxRecords = 10;
        }
       
      }

  }

  /**
   * Runs one collection cycle and closes the connection on every exit path; the baseline in
   * prevPerfHT moves forward only when the cycle reaches its end without an exception.
   */
  public void computeMeasures ( Hashtable params ) 
  {
    NaServer server=null;
    // Starting from an empty table means a volume missing from this cycle's replies has no entry
    // and so reports nothing this cycle.
    currPerfHT = new Hashtable();
    try {

      // Order matters: getPerfList stores values in this order after the timestamp, so counter k
      // here sits at index k+1 of each stored list and of the difference list read in
      // calcPerfMeas.
      String [] counterNames = new String [] {
	"total_ops", "write_ops", "read_ops", 
	"avg_latency", "read_latency", "write_latency",
	"read_data", "write_data",
	"cifs_read_ops", "cifs_write_ops", "cifs_other_ops",
	"cifs_read_latency", "cifs_write_latency", "cifs_other_latency",
	"nfs_read_ops", "nfs_write_ops", "nfs_other_ops",
	"nfs_read_latency", "nfs_write_latency", "nfs_other_latency",
	"san_read_ops", "san_write_ops", "san_other_ops",
	"san_read_latency", "san_write_latency", "san_other_latency"};

      try {
	// A null connection ends the cycle at once; an exception from getConnection is only logged,
	// and the method goes on with server still null.
	if ((server=getConnection())==null)
	  {
	    closeConnection(server);
	    logToErrorFile("Error :","NetCluVolPerfTest ",
			   "Connection is null");
	    printOut("Error","NetCluVolPerfTest "+"Connection is null"); 
	    return;
	  }
      } catch (Exception e) {
	logToErrorFile("Error :","NetCluVolPerfTest error occured while connecting ",
		       e.toString());
	printOut("Error","NetCluVolPerfTest "+ "error occured while connecting:"
		 + e.toString()); 
	e.printStackTrace();

      }
      String instName;
      ArrayList instNames = new ArrayList();
      String nextTag = null;
      // Pages through the instance list: each reply's next-tag is sent back as tag on the next
      // request, and the loop stops once a reply carries no next-tag or an empty one.
      do {
      NaElement getInstNames =
	new NaElement("perf-object-instance-list-info-iter");
      NaElement obj = new NaElement("objectname","volume");
      getInstNames.addChildElem(obj);
      if (nextTag != null)
	getInstNames.addNewChild("tag", nextTag);
	
      NaElement output = execONTAPI(server,getInstNames);
	
      if(output == null)
	{
	  closeConnection(server);
	  printOut("DEBUG","NetCluVolPerfTest "
		   + "output is null");
			
	  return; 
	}
      NaElement attributes = output.getChildByName("attributes-list");
      // A later page without an attributes-list ends paging but keeps the names gathered from
      // earlier pages.
      if (attributes == null && nextTag != null)
	break;
      // A first reply without attributes-list throws here. The outer catch handles it, so the
      // whole cycle is skipped.
      List attrListItems = attributes.getChildren();
      Iterator attrListIter = attrListItems.iterator();
	
      while(attrListIter.hasNext())
	{
	  NaElement attributesInfo = 
	    (NaElement) attrListIter.next();
	  instName = attributesInfo.getChildContent("name");
	  boolean excluded = false;

	  // Patterns are tried in order and the first match excludes the instance; with no patterns
	  // every name is kept.
	  if (excludeList != null && 
	      excludeList.size() > 0)
	    {
	      for (int i=0; i< excludeList.size(); i++ )
		{
		  excluded = isMatch(instName,(String) excludeList.get(i));
				   
		  if (excluded)
		    break;
		}
	    }
	  if (!excluded)
	    instNames.add(instName); 
	}
      nextTag = output.getChildContent("next-tag");
      } while (nextTag != null && nextTag.length() > 0);
      int noOfRecords = instNames.size();
		
      // When every instance was excluded or none were listed, nothing is fetched and prevPerfHT
      // stays as it was.
      if(noOfRecords <= 0)
	{
	  closeConnection(server);
	  printOut("DEBUG","NetCluVolPerfTest "
		   + "instance List is zero");
			
	  return; 
	}
		
      ArrayList getList= new ArrayList();
      int count=0;
      int total=0;
		
      // Sends a request each time maxRecords names have gathered and once more for the remainder.
      // Example: 25 names with maxRecords 10 give requests of 10, 10 and 5. A maxRecords of 0 or
      // less never equals count, so all names go in a single request at the end.
      for(int i=0;i<noOfRecords;i++)
	{
	  count++;
	  total++;
	  getList.add(instNames.get(i));
			
	  if(count == maxRecords || total == noOfRecords)
	    {
	      getOutput(server,getList,counterNames);
	      count=0;
	      getList = new ArrayList();
	    }
	}
      if(currPerfHT == null)
	{
	  closeConnection(server);
	  return;
	}
		
      // First cycle: keep a copy of the current table as the baseline and emit nothing.
      // Hashtable.clone copies the table but shares the lists, which holds up because currPerfHT
      // is replaced, not cleared, at the next cycle.
      if(prevPerfHT == null)
	{
	  prevPerfHT = (Hashtable) currPerfHT.clone();
	  closeConnection(server);
	  return;
	}
		
      Enumeration enum1 = currPerfHT.keys();
      String key = null;
      ArrayList currList = null;
      ArrayList prevList = null;
      ArrayList newMeasList = null;

      int NA_STRING_LIMIT=128;
		
      while(enum1.hasMoreElements())
	{
	  key = (String) enum1.nextElement();
	  // Both lookups use the full key before any shortening below, so they match the keys
	  // getOutput stored; a volume absent from the previous cycle gives a null prevList.
	  currList = (ArrayList) currPerfHT.get(key);
	  prevList = (ArrayList) prevPerfHT.get(key);
	  newMeasList = calcPerfMeas(key,currList,prevList);
	  int nameLength = key.length();

	  // Keys longer than NA_STRING_LIMIT lose the characters just before the last ']', which are
	  // replaced by "...". Example: a 140-character key gives delta 140-128+4 = 16, so the 16
	  // characters ending at the bracket are replaced, leaving 127 characters when that text
	  // occurs once.
	  if( nameLength > NA_STRING_LIMIT )
	    {
	      // find out delta
	      int delta = (nameLength - NA_STRING_LIMIT) + 4; // for extra stuff
	      int endImpInx = key.lastIndexOf(']');
	      instName = key.substring(endImpInx-delta, endImpInx);
	      key = findAndReplaceString(key,instName,"...");
	    }
	  addNewMeasure(key, newMeasList);
	}
      // The current table becomes the baseline for the next cycle; this is skipped when an
      // exception reaches the catch below, so the next cycle diffs against the older snapshot.
      prevPerfHT = (Hashtable) currPerfHT.clone();
    }
    catch (Exception e) {
      logToErrorFile("Error :","NetCluVolPerfTest error occured in computeMeasure ",
		     e.toString());
      printOut("Error","NetCluVolPerfTest "+ "error occured in computeMeasure :"
	       + e.toString()); 
      e.printStackTrace();
    }
    closeConnection(server);
  }
	
  /**
   * Fetches the counters for one batch of instance names and adds one list per returned instance
   * to currPerfHT. Errors are caught here, so a failed batch is logged and the remaining batches
   * in computeMeasures still run.
   */
  private void getOutput(NaServer server,ArrayList instArray,String[] counterNames)
  {
    // One map is reused across all instances in the reply and cleared for each one, so a counter
    // absent for an instance becomes NADbl.
    Hashtable perfHT = new Hashtable();
    try{
      int aryLen=instArray.size();
      String[] instances=new String[aryLen];
			
      for(int i=0;i<aryLen;i++)
	{
	  instances[i]=(String)instArray.get(i);
	}
	
      NaElement getInstances = new NaElement("perf-object-get-instances");
      NaElement obj = new NaElement("objectname","volume");
      getInstances.addChildElem(obj);
      NaElement names = new NaElement("instances");
      NaElement counters = new NaElement("counters");
      int iNstLength = instances.length;
      int counLength = counterNames.length;

      for(int i=0; i< iNstLength; i++)
	{
	  names.addNewChild("instance",instances[i]);
	}
      for (int i=0; i< counLength; i++)
	{
	  counters.addNewChild("counter",counterNames[i]);
	}
      getInstances.addChildElem(names);
      getInstances.addChildElem(counters);
		  
      ArrayList perfList = null;
      String instName = null;
      String instUuid = null;
		  
      NaElement output = execONTAPI(server,getInstances);
      // A null reply leaves this batch's volumes out of currPerfHT for the cycle.
      if(output == null)
	{
	  printOut("DEBUG","NetCluVolPerfTest "
		   + "output is null");
			
	  return; 
	}
      // One timestamp per reply is shared by every instance in the batch; each batch carries its
      // own time.
      String timeStamp = output.getChildContent("timestamp");
      NaElement instInfoList = output.getChildByName("instances");
      List instInfoItems = instInfoList.getChildren();
      Iterator instInfoIter = instInfoItems.iterator();
      NaElement instInfo = null;
      String key = null;
      List counterItems = null;
      NaElement aCounter = null;
      String counterName = null;
      long counterVal;
      String samplePeriod = null;

      while(instInfoIter.hasNext())
	{
	  instInfo = (NaElement) instInfoIter.next();
	  perfHT.clear();
	  instName = instInfo.getChildContent("name");
	  instUuid = instInfo.getChildContent("uuid");
	  NaElement aCounterList = instInfo.getChildByName("counters");
	  counterItems = (List) aCounterList.getChildren();
	  // Key format "name [uuid]"; computeMeasures relies on the last ']' when shortening long
	  // keys.
	  key = instName +" ["+instUuid+"]";

	  // Store the counter values in a hashtable
	  for(Iterator itor = counterItems.iterator (); itor.hasNext ();)
	    {
	      aCounter = (NaElement) itor.next();	
	      counterName = aCounter.getChildContent("name");
	      // 0 is passed as the default for a counter whose value cannot be read as a long.
	      counterVal = aCounter.getChildLongValue("value",0);
	      perfHT.put(counterName,new Double(counterVal));
	    }
	  // No counter is excluded, so each stored list holds all 26 counters after the timestamp, 27
	  // entries.
	  samplePeriod = null;
	  perfList = getPerfList(perfHT,
				 counterNames,
				 timeStamp,
				 samplePeriod);
	  currPerfHT.put(key,perfList);
	}
    }catch (Exception e) {
      logToErrorFile("Error :","NetCluVolPerfTest error occured in getoutput:",
		     e.toString());
      printOut("Error","NetCluVolPerfTest "+ "error occured in getoutput:" + e.toString()); 
      e.printStackTrace();
    }
  }
	
  /**
   * Builds the stored list for one instance: the timestamp parsed as a Double, then one value per
   * name in counters in that order, with NADbl where the reply lacked the counter. A name equal to
   * excludeCounter, ignoring case, is left out, which shifts every later index down by one.
   */
  private ArrayList getPerfList(Hashtable counterHt,
				String[] counters,
				String time,
				String excludeCounter)
  {
    int length = counters.length;
    String ctrName = null;
    Double value = null;
    ArrayList perfList =new ArrayList();
    // Time stamp is the first element, followed by the counter values.

    perfList.add(new Double(time));
    for(int i=0;i<length;i++)
      {
	ctrName = counters[i];
				
	if((excludeCounter == null) || (! excludeCounter.equalsIgnoreCase(ctrName)))
	  {
	    value = (Double)counterHt.get(ctrName);
	    if(value == null)
	      value = NADbl;
	    perfList.add(value);	
	  }
      }
    return perfList;
  }	

  /**
   * Turns one volume's difference list into the 14 reported values. Index 0 holds the time
   * difference and index k the difference of counterNames[k-1], so a rate is diff[k]/diff[0] and a
   * latency is a latency difference over the matching ops difference. Example: 500 more total_ops
   * over a time difference of 10 gives 50 for the first value.
   */
  private ArrayList calcPerfMeas(String key,ArrayList currList,ArrayList prevList)
  {
    ArrayList measList = new ArrayList();
    ArrayList diffList = getDiffList(currList,prevList);
    Double nullDbl = null;
    Double val1 = null;
    Double val2 = null;

    Double readOps;
    Double writeOps;
    Double otherOps;

    Double readLat;
    Double writeLat;
    Double otherLat;

    Double cifsOps;
    Double cifsReadOps;
    Double cifsWriteOps;	
    Double cifsOtherOps;
    Double cifsLat;	
    Double cifsReadLat;
    Double cifsWriteLat;
    Double cifsOtherLat;
		
    Double nfsOps;
    Double nfsReadOps;
    Double nfsWriteOps;	
    Double nfsOtherOps;
    Double nfsLat;	
    Double nfsReadLat;
    Double nfsWriteLat;
    Double nfsOtherLat;

    Double sanOps;
    Double fcpReadOps;
    Double fcpWriteOps;	
    Double fcpOtherOps;
    Double sanLat;	
    Double fcpReadLat;
    Double fcpWriteLat;	
    Double fcpOtherLat;

    // The first three values are the rates of total_ops, write_ops and read_ops (indices 1, 2, 3),
    // in that order.
    val1 = (Double) diffList.get(1);
    val2 = (Double) diffList.get(0);
    writeOps = divide(val1,val2);
	
    val1 = (Double) diffList.get(2);
    val2 = (Double) diffList.get(0);
    readOps = divide(val1,val2);
	
    val1 = (Double) diffList.get(3);
    val2 = (Double) diffList.get(0);
    otherOps = divide(val1,val2);
	
    // Latencies

    val1 = (Double) diffList.get(4);
    // The first latency is avg_latency over total_ops; the next two pair read_latency with
    // read_ops and write_latency with write_ops.
    val2 = (Double) diffList.get(1);
    readLat  = divide(val1,val2);

    // This Double is reused as the 1,000,000 divisor for every latency result below.
    nullDbl=new Double(1000000.0);
    readLat = divide(readLat,nullDbl);

    val1 = (Double) diffList.get(5);
    val2 = (Double) diffList.get(3);
    writeLat = divide(val1,val2);

    writeLat = divide(writeLat,nullDbl);

    val1 = (Double) diffList.get(6);
    val2 = (Double) diffList.get(2);
    otherLat = divide(val1,val2); 
    otherLat  = divide(otherLat,nullDbl);
	
    // Throughput -- write and read
    val1 = (Double) diffList.get(7);
    // read_data (index 7) is computed first and write_data (index 8) second; each rate is then
    // divided by 1048576, which is 2^20.
    val2 = (Double) diffList.get(0);
    double dwriteThr = divide(val1,val2);
    dwriteThr = dwriteThr / 1048576.0;

    val1 = (Double) diffList.get(8);
    val2 = (Double) diffList.get(0);
    double dreadThr = divide(val1,val2);
    dreadThr = dreadThr / 1048576.0;

    val1 = (Double) diffList.get(9);
    val2 = (Double) diffList.get(0);
    cifsReadOps = divide(val1,val2);

    val1 = (Double) diffList.get(10);
    val2 = (Double) diffList.get(0);
    cifsWriteOps = divide(val1,val2);

    val1 = (Double) diffList.get(11);
    val2 = (Double) diffList.get(0);
    cifsOtherOps = divide(val1,val2);
    // Each protocol total adds its three per-second op rates; the same rate Doubles are later
    // passed to getAvgProtocolLatency.
    cifsOps = new Double (cifsReadOps.doubleValue() + 
			  cifsWriteOps.doubleValue() + cifsOtherOps.doubleValue());
 
    val1 = (Double) diffList.get(12);
    val2 = (Double) diffList.get(9);
    // Each CIFS latency divides a latency difference by the matching op difference: 12 over 9, 13
    // over 10, 14 over 11.
    cifsReadLat = divide(val1,val2);

    val1 = (Double) diffList.get(13);
    val2 = (Double) diffList.get(10);
    cifsWriteLat = divide(val1,val2);

    val1 = (Double) diffList.get(14);
    val2 = (Double) diffList.get(11);
    cifsOtherLat = divide(val1,val2);

    val1 = cifsReadLat;
    val2 = cifsReadOps;
    Double val3 = cifsWriteLat;
    Double val4 = cifsWriteOps;
    Double val5 = cifsOtherLat;
    Double val6 = cifsOtherOps;

    // Arguments alternate latency and rate, so the method's op parameters receive latencies and
    // its val parameters receive rates.
    cifsLat = getAvgProtocolLatency(val1,val2,val3,val4,val5,val6);
    cifsLat = divide(cifsLat, nullDbl);

    val1 = (Double) diffList.get(15);
    val2 = (Double) diffList.get(0);
    nfsReadOps = divide(val1,val2);

    val1 = (Double) diffList.get(16);
    val2 = (Double) diffList.get(0);
    nfsWriteOps = divide(val1,val2);

    val1 = (Double) diffList.get(17);
    val2 = (Double) diffList.get(0);
    nfsOtherOps = divide(val1,val2);
    nfsOps = new Double (nfsReadOps.doubleValue() +
			 nfsWriteOps.doubleValue() + nfsOtherOps.doubleValue());

    val1 = (Double) diffList.get(18);
    val2 = (Double) diffList.get(15);
    nfsReadLat = divide(val1,val2);

    val1 = (Double) diffList.get(19);
    val2 = (Double) diffList.get(16);
    nfsWriteLat = divide(val1,val2);

    val1 = (Double) diffList.get(20);
    val2 = (Double) diffList.get(17);
    nfsOtherLat = divide(val1,val2);

    val1 = nfsReadLat;
    val2 = nfsReadOps;
    val3 = nfsWriteLat;
    val4 = nfsWriteOps;
    val5 = nfsOtherLat;
    val6 = nfsOtherOps;
	
    nfsLat = getAvgProtocolLatency(val1,val2,val3,val4,val5,val6);
    nfsLat = divide(nfsLat, nullDbl);
	
    val1 = (Double) diffList.get(21);
    val2 = (Double) diffList.get(0);
    fcpReadOps = divide(val1,val2);

    val1 = (Double) diffList.get(22);
    val2 = (Double) diffList.get(0);
    fcpWriteOps = divide(val1,val2);

    val1 = (Double) diffList.get(23);
    val2 = (Double) diffList.get(0);
    fcpOtherOps = divide(val1,val2);

    // The SAN values use the san_* counters at indices 21 to 26, held in the fcp-named variables.
    sanOps = new Double (fcpReadOps.doubleValue() + 
			 fcpWriteOps.doubleValue() 
			 + fcpOtherOps.doubleValue());
	
    val1 = (Double) diffList.get(24);
    val2 = (Double) diffList.get(21);
    fcpReadLat= divide(val1,val2);

    val1 = (Double) diffList.get(25);
    val2 = (Double) diffList.get(22);
    fcpWriteLat = divide(val1,val2);

    val1 = (Double) diffList.get(26);
    val2 = (Double) diffList.get(23);
    fcpOtherLat = divide(val1,val2);

    val1 = fcpReadLat;
    val2 = fcpReadOps;
    val3 = fcpWriteLat;
    val4 = fcpWriteOps;
    val5 = fcpOtherLat;
    val6 = fcpOtherOps;
    sanLat = getAvgProtocolLatency(val1,val2,val3,val4,val5,val6);
    sanLat = divide(sanLat, nullDbl);

    // The order of these 14 adds is the measure order and matches setMeasureCount(14) in the
    // constructor.
    measList.add(writeOps);
    measList.add(readOps);
    measList.add(otherOps);
	
    measList.add (readLat);
    measList.add (writeLat);
    measList.add (otherLat);

    measList.add(new Double(dwriteThr));
    measList.add(new Double(dreadThr));

    measList.add(cifsOps );
    measList.add(cifsLat );
    measList.add(nfsOps );
    measList.add(nfsLat);
    measList.add (sanOps );
    measList.add (sanLat );
	
    return measList;
  }

  /**
   * Returns the plain mean of the latencies whose rate is above zero and whose latency is not
   * negative, or NADbl when none qualify. Example: latencies 200, 400, 900 with rates 10, 5, 0
   * give (200+400)/2 = 300, which the callers then divide by 1,000,000. The mean is not weighted
   * by the rates.
   */
  private Double getAvgProtocolLatency(Double op1, Double val1, 
				       Double op2, Double val2, 
				       Double op3, Double val3)
  {
    int count = 0;
    double total = 0.0;

    printOut("DEBUG","getAvgProtLat : op1 ( "
	     + op1 + "," + val1 + "), op2 ( " + op2 + "," + val2 
	     + "), op3 : (" + op3 + "," + val3 + ")");
    
    if ( val1.doubleValue() > 0.0 &&
	 op1.doubleValue() >= 0.0) {
      count++;
      total += op1.doubleValue();
    }

    if ( val2.doubleValue() > 0.0 &&
	 op2.doubleValue() >= 0.0) {
      count++;
      total += op2.doubleValue();
    }

    if ( val3.doubleValue() > 0.0 &&
	 op3.doubleValue() >= 0.0) {
      count++;
      total += op3.doubleValue();
    }

    if ( count == 0 )
      return NADbl;

    return new Double ( total / (double) count);

  }

  /**
   * Runs two cycles two seconds apart because the first call only stores the baseline and only the
   * second emits measures.
   */
  public static void main( String[] args ) {
    NetCluVolPerfTest pi = new NetCluVolPerfTest(args);

    Hashtable ht1 = new Hashtable();
    pi.computeMeasures( ht1);
    try {
      Thread.sleep(2000);
    } catch (InterruptedException e) {

    }
    pi.computeMeasures(ht1);
  }
    
}
