/*
 * Runs one cycle of a monitoring test. Subclasses compute values in computeMeasures and hand them
 * over either as one whole-test list through addNewMeasure(ArrayList) or per descriptor through
 * addNewMeasure(String, ArrayList); the addMeasures methods then pad them and add them to the
 * result sets. executeTest takes the plain per-descriptor path when -autoDiscovery was true.
 * Otherwise it takes the path that groups descriptors into info groups loaded from topoInfo and
 * combines each group's values position by position, using sum, average, minimum, maximum or
 * group-average rules. The measures and descMeasures buffers are shared between the subclass and
 * the execute paths, and they are replaced with empty containers at the start and end of every
 * cycle. Command-line options are parsed once in the constructor into fields and into the params
 * table, which every computeMeasures call receives.
 */
import com.eg.EgAgentTopoInfo;
import com.eg.EgSpecsInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An extension of EgTest for tests that report their measures either as a
 * single set or per descriptor, optionally aggregated into info groups.
 */


public class FGenericTest extends EgTest
{
    /**
     * Holds every option that getParams does not handle itself, keyed by the option name without
     * its leading dash; the same table is passed to computeMeasures on every run.
     */
    protected Hashtable params = new Hashtable();

    /**
     * When true, the execute paths report through updateAllMeasures(true), which also applies the
     * one-time zero defaults; when false, they call the plain updateAllMeasures.
     */
    public boolean autoInfoTest = true;  // Boolean flag
    /**
     * Number of values every reported list is padded to; setMeasureCount and the -mCount option
     * both set it and also set numOutputFields to the same number.
     */
    protected int measureCount = 0;
    /**
     * Whole-test list from addNewMeasure(ArrayList); each execute path replaces it with an empty
     * list before computeMeasures and again after reporting.
     */
    protected ArrayList measures = null;
    /**
     * Keys are trimmed descriptor names, and a second put with the same name replaces the earlier
     * list.
     */
    protected Hashtable descMeasures=null; // will contain <description><measures>
    public String argsSeparator = "|";

    /**
     * Time of the last info upload, written only by timeToUpload; because it starts at zero, the
     * first check passes once the current time is at least four hours.
     */
    private long lastUploadTime = 0;
    private EgDateInfo dateInfo = new EgDateInfo();
    /**
     * Supplies the info group definitions read in getInfoGroups and the update check that forces
     * them to be reloaded.
     */
    protected EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");

    /**
     * Set once computeMeasures has produced per-descriptor values in an upload cycle; after that,
     * an empty group table makes executeFGenericTest report nothing.
     */
    protected boolean b_isInfoAvail = false;
    /**
     * Maps each info group name to the list of its member descriptor names, split from the
     * comma-separated value in the topology.
     */
    protected Hashtable ht_infos = null;

 /**
  * Guards updateAllMeasures(boolean) so that zero defaults are installed at most once per object.
  */
 public boolean setDefaultMeasures = false;

   /**
    * The first three lists hold 1-based measure positions as Integer objects; groupAvgList holds
    * Vectors whose element 0 is a count and whose element 1 is a 1-based position. All four start
    * empty and change how executeFGenericTest combines group members.
    */
   protected Vector doNotTakeAverageList;
   protected Vector takeMinList;
   protected Vector takeMaxList;
   protected Vector groupAvgList;

/**
 * When non-null, it is inserted into every measure name built by the addMeasures methods, and
 * executeTest copies it into sid at the start of each run.
 */
public String real_sid = null;

 /**
  * Set only by the -autoDiscovery option; true selects executeGenericTest and false selects
  * executeFGenericTest.
  */
 public boolean isAuto = false;

// Boolean to allow for storing measures for the descr Details.
// If it is set to true, the getMeasuresForDD will return a vector of
// Child_Descriptors and their values.

protected boolean needToStoreMeasuresForDD = false;
/**
 * Second reference to each per-descriptor list, kept while needToStoreMeasuresForDD is true;
 * getMeasuresForDD reads it and freeTest empties it.
 */
protected Hashtable measuresForDD = new Hashtable();

/**
 * Scratch state for the group-average rule: needToTakeGrpAvg writes grpcount as a side effect, and
 * grptot is the divisor read when a position's result is computed.
 */
protected int grptot=0;
protected int grpcount=0;

//To keep the values of all descriptor Details of 1 particular test count

protected Hashtable getDescriptorDetail = new Hashtable();

//To keep the update different Values of getDescriptorDetail

protected Hashtable ht_updateValues = new Hashtable();

  /**
   * Created lazily by the two getTestinfoDescriptorDetails methods under the mySync lock.
   */
  EgTesterInfo testerinfo;
  EgSpecsInfo specinfo;
  /**
   * Built with new String so that each object locks its own instance rather than a shared literal.
   */
  private String mySync = new String("g");

  /**
   * Clears the measures stored for the descriptor details.
   */

public void freeTest()
{
  // Replaces the table rather than clearing it, so lists stored in earlier cycles are no longer
  // found by getMeasuresForDD.
  measuresForDD = new Hashtable();
}

  public FGenericTest(String args[])
  {
      // Field initialisers run right after this call returns, so params already exists when
      // getParams fills it below.
      super(args);

        // Runs before the four rule lists are created, so option parsing never reads or fills
        // them.
        getParams(args);

        // The inherited isFilter flag is switched on for every instance.
        isFilter = true;
        
        doNotTakeAverageList = new Vector();
        takeMinList = new Vector();
        takeMaxList = new Vector();
        groupAvgList = new Vector();
  }

  /**
   * this method is to set the test's real sid when we call real_sid overriding the parent library's sid
   */

   public void setSid(String real_sid)
   {
       // Only stored here; executeTest copies it into sid at the start of each run, so a change
       // takes effect on the next run.
       this.real_sid = real_sid;
   }

  // This MUST be overridden by extending classes

  public void computeMeasures(Hashtable params)
    {
    }


    /* Reports a set of zero measures for the dummy info, so that the server
       knows the test is alive although there is nothing to report.        */

  protected void sendKeepAlive()
  {
    // Builds one zero per expected measure and reports it under dummyInfo; with measureCount 0 the
    // list is empty and addMeasures reports nothing.
    measures = new ArrayList();

    for(int i=0; i< measureCount; i++ )
      measures.add( new Double(0));

        addMeasures( dummyInfo, measures );
  }


 /**
    executeTest is the setup method for FGenericTest it decides which execute
    to call initTest is called before anything else

 */

public boolean executeTest()
{
      // The parent's initTest runs before anything else, and sid is then overwritten with
      // real_sid, which may be null.
      toEnd = false;
    try{

           initTest();
           sid = real_sid;

      boolean b_successInFTest = false;

                // isAuto comes only from -autoDiscovery in the constructor arguments, so the same
                // path is taken on every run.
                if(isAuto)
                        b_successInFTest = executeGenericTest();
                else
                        b_successInFTest = executeFGenericTest();

                return b_successInFTest;
    }
    catch( Exception e )
    {
      // Any exception from either path ends here. The result sets are still flushed with whatever
      // was added before the failure, both buffers are reset, and the run counts as failed.
      e.printStackTrace();
      updateAllMeasures( true );
      measures = new ArrayList();
      descMeasures = new Hashtable();
      return( false );
    }
  }

private boolean executeFGenericTest()
{
              // Cleared so that a message set by addMeasures in an earlier run is not carried into
              // this one.
              errorMsg = null;
        /* Default the measures to empty, so that people don't
           neccessarily have to worry about doing partial updates... */

              measures = new ArrayList();
              descMeasures = new Hashtable();

        // In this branch the values only serve to discover descriptor names, and nothing is
        // combined or reported. Dropping ht_infos makes the next getInfoGroups call reload the
        // groups.
        if( timeToUpload() || disableInfo )   // Only upload info every four hours
          {
                      ht_infos = null;

            computeMeasures(params);

              // Applied after computeMeasures, so period and dynamic-info settings changed during
              // the subclass run take effect in this cycle.
              if( isFpSet )
                      fixedTestPeriod = ftPeriod;

        if( isRuSet )
                    {
                            isNewDynamicInfoTest = ruValue;
                            isDynamicInfoTest = false;
                    }

                      // No descriptors were reported, so there is nothing to record and
                      // b_isInfoAvail stays as it was.
                      if(descMeasures == null || descMeasures.size() == 0)
                      {
                              measures = new ArrayList();
                              descMeasures = new Hashtable();
                              return true;
                      }

                        b_isInfoAvail = true;

                        // Records the descriptor names in infoList and sets disableInfo when there
                        // is at least one name.
                        uploadLatestInfos();

                        measures = new ArrayList();
                        descMeasures = new Hashtable();

                        return true;
		}

// Get the 'Infos'

        getInfoGroups(entity, reportingName+":"+portNo);

                        // getInfoGroups always leaves ht_infos non-null. Before any upload cycle
                        // has found descriptors, the test computes unconditionally; after one has,
                        // an empty group table ends the run with nothing reported.
                        if(!b_isInfoAvail)
                                computeMeasures(params);
                        else
                        {
                                if(ht_infos.isEmpty())
                                {
                                        measures = new ArrayList();
                                        descMeasures = new Hashtable();
                                        return true;
                                }
                                computeMeasures(params);
                        }

        if( isFpSet )
                fixedTestPeriod = ftPeriod;

        if( isRuSet )
                {
                        isNewDynamicInfoTest = ruValue;
                        isDynamicInfoTest = false;
                }

// Aggregate the measures of the members of each info group

      if(descMeasures != null && descMeasures.size() != 0)
                {
                        // Copies the keys and their lists into parallel arrays, so that each group
                        // member can be matched case-insensitively and its list found at the same
                        // position.
                        Vector keyVector = new Vector();
                        Vector mesVector = new Vector();

                        Enumeration infoEnum = descMeasures.keys();

                        while(infoEnum.hasMoreElements())
                        {
                                String key = (String)infoEnum.nextElement();
                                ArrayList temp = (ArrayList)descMeasures.get(key);

                                keyVector.addElement(key);
                                mesVector.addElement(temp);
                        }

                        String [] descVsKeys = new String[keyVector.size()];
                        ArrayList [] measureVsKey = new ArrayList[mesVector.size()];

                keyVector.copyInto(descVsKeys);
                        mesVector.copyInto(measureVsKey);

                        Enumeration enum_t = ht_infos.keys();
                        while(enum_t.hasMoreElements())
                        {
                                String infoName = (String)enum_t.nextElement();
                                ArrayList infoCompks = (ArrayList)ht_infos.get(infoName);

                                // An entry stays null for a group member with no matching
                                // descriptor, and the combining loop below skips such entries.
                                ArrayList infoCompValues [] = new ArrayList[infoCompks.size()];

                                boolean infoExists = false;
                                // infoLen is taken from the last matched member's list, so every
                                // matched member must hold at least that many values.
                                int infoLen=0;
                                for(int i=0;i<infoCompks.size();i++)
                                {
                                        String subPart = (String)infoCompks.get(i);

                                   for(int j=0;j<descVsKeys.length;j++)
                                   {
                                           // Matching ignores case and stops at the first
                                           // descriptor with the member's name.
                                           if(subPart.equalsIgnoreCase(descVsKeys[j]))
                                           {
                                                infoCompValues[i] = measureVsKey[j];
                                                if(measureVsKey[j] != null)
                                                        infoLen = measureVsKey[j].size();
						infoExists = true;
                                                break;
                                           }
                                   }
                                }

                                   ArrayList truth = new ArrayList();

                                   // No member of the group reported: mark the whole group unavailable
                                   if(!infoExists)
                                   {
                                           // Every one of the measureCount positions gets -5, the
                                           // same fill value that addMeasures pads with.
                                           ArrayList failList = new ArrayList();
                                           for( int i=0; i < measureCount ; i++)
                                                   failList.add(new Double(-5));
                                           addMeasures(infoName, failList);
                                           continue;
                                   }

                                   // Each position starts at -5 so that the rules below can tell
                                   // "no valid value yet" apart from a real zero.
                                   double arr[] = new double[infoLen];
                                   for(int ic=0;ic<arr.length;ic++)
                                           arr[ic]= -5;

                                   for(int ic=0;ic<arr.length;ic++)
                                   {
                                           // Both group-average counters are reset for each
                                           // position; needToTakeGrpAvg, called just below, may
                                           // set grpcount again.
                                           grptot = 0;
                                           grpcount = 0;
                                           int validCount = 0;
                                           // When a position appears in several lists, maximum
                                           // wins over minimum, minimum over group average, and
                                           // group average over the plain sum.
                                           boolean takeMax = needToTakeMax(ic);
                                           boolean takeMin = needToTakeMin(ic);
                                           boolean takeGrpAvg = needToTakeGrpAvg(ic);

                                           for(int ic2=0;ic2<infoCompValues.length;ic2++)
                                           {
                                                   if(infoCompValues[ic2] == null)
                                                           continue;

                                                   double val = ((Double)infoCompValues[ic2].get(ic)).doubleValue();
                                                   // Negative values are never combined, so a member
                                                   // that reported a negative value at this position
                                                   // does not affect the result.
                                                   if(!(val < 0))
                                                   {
                                                           validCount++;
                                                           if(takeMax)
                                                           {
                                                                   // Because the position starts at -5, the first
                                                                   // non-negative value always replaces it under the
                                                                   // maximum rule.
                                                                   if(val >= 0)
                                                                           arr[ic] = Math.max(val, arr[ic]);
                                                           }
                                                           else if(takeMin)
                                                           {
                                                                   if(val >= 0)
                                                                   {
                                                                           // The minimum rule must replace the -5 explicitly,
                                                                           // since min(val, -5) would keep -5.
                                                                           if(arr[ic] < 0)
                                                                                   arr[ic] = val;
                                                                           arr[ic] = Math.min(val, arr[ic]);
                                                                   }
                                                           }
                                                           else if(takeGrpAvg)
                                                           {
                                                                   // The group-average sum starts from zero at the
                                                                   // first valid value instead of from -5.
                                                                   if(arr[ic] < 0)
                                                                           arr[ic] = 0;
                                                                   if(val >= 0)
                                                                   {
                                                                           arr[ic] += val;
                                                                           grptot = (int)arr[grpcount];
                                                                   }
                                                           }
                                                           else if(arr[ic] < 0)
                                                                   arr[ic] = val;
                                                           else
                                                                   arr[ic] += val;
                                                   }
                                           }

                                           // With members A=[10,4] and B=[20,-1] and no rules,
                                           // position 0 sums to 30 over two valid values and gives
                                           // 15, while position 1 has only 4 and gives 4. If
                                           // position 0 is in takeMaxList it gives 20, and if it
                                           // is in doNotTakeAverageList it gives the sum 30. A
                                           // position with no valid value keeps -5 and gives -1.
                                           double result = -1;
                                           // && binds tighter than ||, so each rule is checked
                                           // together with its own arr[ic] >= 0 test, and a raw
                                           // maximum, minimum or unaveraged sum is used only when
                                           // it is non-negative.
                                           if(needToTakeMax(ic) && arr[ic] >= 0 || !needToTakeAverage(ic) && arr[ic] >= 0
                                                   || needToTakeMin(ic) && arr[ic] >= 0)
                                                   result = arr[ic];
                                           else if(needToTakeGrpAvg(ic))
                                           {
                                                   if(grptot != 0)
                                                           result = arr[ic] / grptot;
                                           }
                                           else if(validCount != 0)
                                                   result = arr[ic] / validCount;

                                           truth.add(new Double(result));
                                   }

                                   // Each group is reported under its own name, so descriptors
                                   // that belong to no group are never reported on this path.
                                   addMeasures(infoName, truth);
                        }

                        // The result sets are flushed once, after every group has been added.
                        updateAllMeasures(true);

                        measures = new ArrayList();
                        descMeasures = new Hashtable();

                        return true;
            }

      // Reached when computeMeasures reported no descriptors; a non-empty whole-test list is
      // reported as a single set, and an empty one triggers the fallbacks below.
      if( measures == null || measures.size() == 0)
                {
                      // Every known group receives measureCount fill values, so each group still
                      // has a row when the test produced nothing.
                      if(ht_infos != null)
                        {
                                Enumeration enum_t = ht_infos.keys();
                                while(enum_t.hasMoreElements())
                                {
                                String infoName = (String)enum_t.nextElement();

                                        ArrayList failList = new ArrayList();
                                        for( int i=0; i < measureCount ; i++)
                                        {
                                                Double init = new Double(-5);
                                                failList.add(init);
                                        }
                                        addMeasures(infoName, failList);
                                }
                        }

              // A dynamic info test sends the zero keep-alive set and counts as successful;
              // otherwise an empty run returns false after flushing.
              if( isDynamicInfoTest )
              {
                sendKeepAlive();
                updateAllMeasures( true );

                measures = new ArrayList();
                descMeasures = new Hashtable();

                return true;
              }
              else
                  if( autoInfoTest )
                        {
                        updateAllMeasures( true );

                        measures = new ArrayList();
                        descMeasures = new Hashtable();

                        return(false);
                        }
                      else
                        {
                  updateAllMeasures();
                  measures = new ArrayList();
                  descMeasures = new Hashtable();
                  return(false);
                  }
              }
      else
              {
        // The whole-test list is reported without an info name.
        addMeasures( measures );

        if( isDynamicInfoTest )
          updateAllMeasures( true );
        else
          if( autoInfoTest )
            updateAllMeasures( true );
          else
            updateAllMeasures();

                measures = new ArrayList();
                descMeasures = new Hashtable();

        return(true);
      }
  }


  /**
     executeGenericTest reports the measures as computed, without
     aggregating them into info groups
  */

  private boolean executeGenericTest()
  {
    // Cleared so that a message from an earlier run is not reported again.
    errorMsg = null;

        /* Default the measures to empty, so that people don't
           neccessarily have to worry about doing partial updates... */

        measures = new ArrayList();
        descMeasures = new Hashtable();

    // Runs every cycle, with no four-hour upload step and no group loading.
    computeMeasures(params);

        if( isFpSet )
                fixedTestPeriod = ftPeriod;

   if( isRuSet )
        {
                isNewDynamicInfoTest = ruValue;
                isDynamicInfoTest = false;
        }

      if(descMeasures != null && descMeasures.size() != 0)
                {
                                // Each descriptor is reported under its own name. Config tests use
                                // the String variant, so their "-" padding and string values are
                                // passed through as text.
                                Enumeration enum_t = descMeasures.keys();
                        while(enum_t.hasMoreElements())
                        {
                                String memberName = (String)enum_t.nextElement();
                                ArrayList measures_single = (ArrayList)descMeasures.get(memberName);

                                if(isConfigTest)
                                        addMeasures(memberName, measures_single, isConfigTest);
                                else
                                        addMeasures(memberName,measures_single);
                        }

                        updateAllMeasures( true );
                        measures = new ArrayList();
                        descMeasures = new Hashtable();

                        return true;
            }

      // Uses the same fallbacks as the grouped path, except that no groups receive fill values.
      if( measures == null || measures.size() == 0 )
        {
            if( isDynamicInfoTest )
      {
        sendKeepAlive();
        updateAllMeasures( true );

                measures = new ArrayList();
                descMeasures = new Hashtable();

        return true;
      }
      else
          if( autoInfoTest )
      {
        updateAllMeasures( true );

                measures = new ArrayList();
                descMeasures = new Hashtable();

        return( false );
      }
          else
      {
                  updateAllMeasures();
                  measures = new ArrayList();
                  descMeasures = new Hashtable();
        return( false );
      }
        }
      else
        {
      // Padded to measureCount and reported under the whole-test name.
      addMeasures( measures );

      if( isDynamicInfoTest )
        updateAllMeasures( true );
      else
        if( autoInfoTest )
          updateAllMeasures( true );
        else
          updateAllMeasures();

                measures = new ArrayList();
                descMeasures = new Hashtable();

      return( true );
        }
  }


        //if the index is in doNotTakeAverageList, RETURN false, else RETURN true
      protected boolean needToTakeAverage(int index)
    {
                // Positions are stored 1-based, so index 0 matches Integer 1; any element that is
                // not an Integer makes the cast throw.
                Enumeration en = doNotTakeAverageList.elements();

                        while(en.hasMoreElements())
                        {
                                int match_val = ((Integer)en.nextElement()).intValue();
                                if(match_val == (index+1))
                                        return false;
                        }

                return true;
  }

        protected boolean needToTakeMin(int index)
        {
                // Same 1-based matching as needToTakeAverage, but membership in the list turns the
                // rule on instead of off.
                Enumeration en = takeMinList.elements();

                while(en.hasMoreElements())
                {
                        int match_val = ((Integer)en.nextElement()).intValue();
                        if(match_val == (index+1))
                                return true;
                }

                return false;
        }

        protected boolean needToTakeMax(int index)
        {
                // Same 1-based matching; the maximum rule takes precedence over every other rule
                // in executeFGenericTest.
                Enumeration en = takeMaxList.elements();
                while(en.hasMoreElements())
                {
                        int match_val = ((Integer)en.nextElement()).intValue();
                        if(match_val == (index+1))
                                return true;
          }
        return false;
      }

        protected boolean needToTakeGrpAvg(int index)
        {
                // An empty list returns at once, leaving grpcount unchanged.
                if(groupAvgList.size() < 1)
                        return false;

                int temp;
                Vector head;

                for(int i=0;i<groupAvgList.size();i++)
                {
                        // An entry [3, 2] matches index 1 and leaves grpcount at 2; the first
                        // matching entry wins.
                        head = (Vector)groupAvgList.get(i);
                        temp = ((Integer)head.get(1)).intValue();
                        if(temp == (index+1))
                        {
                                grpcount = ((Integer)head.get(0)).intValue();
                                grpcount--;

                                return true;
                        }
                }

                return false;
        }

  /**
   * Instead of calling addNewMeasure with one field, just call it like this
   * with a list of all measures that were collected. It will crosscheck with
   * the measureCount provided with this ->setMeasureCount() method, so if all
   * fields are not provided, you must call that method first...
   */
  public final void addNewMeasure( ArrayList measures )
  {
    // Keeps the caller's list itself, so later changes to it, including the padding appended by
    // addMeasures, show in this field.
    this.measures = measures;
  }

  /**
   * Stores the measures reported for the given descriptor.
   */

    public final void addNewMeasure( String desc , ArrayList measures)
    {
            // desc must be non-null, because Hashtable.put throws NullPointerException on a null
            // key.
            if(desc!=null) desc = desc.trim();
                        
            if(needToStoreMeasuresForDD)
            {
                    // The same list object is stored in both tables, so changes made to it through
                    // one are seen through the other.
                    measuresForDD.put(desc,measures);
            }
        descMeasures.put(desc,measures);
    }

    /**
       This method MUST be called in order to let the test class know how
       many measures it can expect to send out for the addNewMeasure calls.
       This setting is used in order to be able to detect if one of them is
       collected properly, and to fill in the <-5> values etc.
    */

    public final void setMeasureCount( int count )
    {
        // Both fields are kept equal: addMeasures pads lists to measureCount but loops over
        // numOutputFields.
        measureCount = count;
        numOutputFields = count;
    }

  /**
   * This method retreives the parameters passed to the test from the main
   * command line.
   */
  public final void getParams( String args[] )
  {
      // With no arguments, nothing is parsed and params stays empty.
      if( args == null || args.length == 0 )
      return;

      // An argument that neither starts with a dash nor follows an option is skipped without any
      // message.
      for( int i=0; i< args.length; i++ )
      {
                    // The next argument true or yes, in any case, sets isAuto; any other value,
                    // including null, clears it; if the option is the last argument, isAuto is
                    // left unchanged.
                    if(args[i].equalsIgnoreCase("-autoDiscovery"))
                    {
                            i++;
                            if(i<args.length)
                            {
                                    if(args[i] !=null &&
                                            (args[i].equalsIgnoreCase("true") ||
                                            args[i].equalsIgnoreCase("yes")) )
                                                    isAuto = true;
                                    else
                                            isAuto = false;
                            }
                    }
                    else if( args[i].equalsIgnoreCase("-rptName") )
                       {
                            // -rptName, -host and -port each take the next argument verbatim; when
                            // the option is the last argument, an error line is printed and the
                            // field keeps its old value.
                            i++;
                            if( i < args.length )
                         {
                                reportingName = args[i];
                            }
              else
                  System.err.println("Error in args");
                }
          else
          if( args[i].equalsIgnoreCase("-host") )
              {
                  i++;
                  if( i < args.length )
                  {
                            targetHost = args[i];
                  }
                      else
                        System.err.println("Error in args");
              }
              else
                  if( args[i].equalsIgnoreCase("-port") )
                      {
                          i++;
                          if( i < args.length )
                            {
                                portNo = args[i];
                            }
                    else
                            System.err.println("Error in args");
                  }
                  else
          if( args[i].equalsIgnoreCase("-mCount") )
              {
                  i++;
                  if( i < args.length )
                  {
                            // Integer.parseInt throws NumberFormatException on a non-numeric
                            // count, and that exception propagates out of the constructor.
                            measureCount = Integer.parseInt(args[i]);
                            numOutputFields = measureCount;
                  }
              else
                  System.err.println("Error in args");
              }
          else
              if( args[i].startsWith("-") )
            {
                  // With {"-host","h1","-dirs","a|b","c","-v"}, targetHost becomes "h1", params
                  // gets dirs="a,b c", and v gets the empty string.
                  String key = args[i].substring(1);
                  String value = "";
                  i++;

                // Collect the following arguments up to the next option as the value
                while( i < args.length )
                {
                        String in = args[i];
                // A null argument ends the value and is not consumed.
                if(in == null)
                        break;
                if(in.startsWith("-") )
                {
                        // Steps back so that the outer loop's increment lands on this next option
                        // instead of skipping it.
                        i--;
                        break;
                }
                // Pipes are turned into commas before the argument is joined into the value.
                if(in.indexOf("|") != -1)
                {
                                in = in.replace('|' , ',');
                        }
                if( value.length() == 0 )
                        {
                        value = value + in;
                }
                else
                value = value + " " + in;
                i++;
                }

                // A repeated option replaces the earlier value stored under the same key.
                params.put(key,value);
            }
      }
  }


    public String getValueForParam(String key0)
    {
    // Looks the key up by a linear, case-insensitive scan and returns null when no key matches;
    // getParams never stores null values.
    Enumeration enum_t = params.keys();
    String key = null;

    while(enum_t.hasMoreElements())
    {
        key = (String)enum_t.nextElement();
    if(key.equalsIgnoreCase(key0))
    	return (String)params.get(key);
    }

    return null;
    }

  /**
   * This method MUST be called at the beginning of the computeMeasures method
   * so that the library will be able to do it's job properly.
   */
  public final void initTest()
  {
    super.initTest();
  }


  /**
   * This method adds the measures to the result set
   */

  public final void addMeasures(ArrayList measures)
  {
    // A null or empty list reports nothing and leaves errorMsg unchanged.
    if( ( measures == null ) || ( measures.size() == 0 ) )
      return;

    // More values than measureCount sets the error message and adds nothing to the result sets.
    if( measures.size() > measureCount )
    {
      setErrorMessage( "Wrong number of measures reported !" );
      return;
    }

    // With measureCount 3, [1.0] becomes [1.0, -5.0, -5.0]; the padding is appended to the
    // caller's own list.
    int extraFields = measureCount-measures.size();

      // Config tests pad with "-" strings; in this numeric method those strings fail the Double
      // cast below and are reported as -1.
      if(!isConfigTest )
        {
        for( int i=0; i < extraFields; i++)
        measures.add( new Double("-5") );
      }
    else
    {
        for( int i=0; i < extraFields; i++)
        measures.add( new String("-") );
    }


    // The whole-test name has nothing after infoFieldSeparator, while the per-info variants append
    // the info name there.
    String measureName = siteName + siteAndInfoSeparator + infoFieldSeparator;

    if( real_sid != null )
       measureName = siteName + siteAndInfoSeparator + real_sid + infoFieldSeparator;


    double val = -1;

    // Loops over numOutputFields rather than the list size, so any position past the end of the
    // list, or holding a non-Double, is reported as -1.
    for( int i=0; i < numOutputFields; i++ )
    {
      try
      {
          val = ((Double)(measures.get(i))).doubleValue();
      }
      catch( Exception e )
      {
          val = -1;
      }

        addValueToResultSet( measureName, i, val );
    }
  }

  public final void addMeasures( String infoName, ArrayList measures )
  {
      // Applies the same size rules and padding as the whole-test variant, but every value is
      // added under a name that ends with infoName.
      if(measures == null || measures.size() == 0)
          return;

      if(measures.size()>measureCount)
      {
          setErrorMessage("Wrong number of measures reported !");
          return;
      }

    int extraFields = measureCount-measures.size();

              if(!isConfigTest )
                                {

        for( int i=0; i < extraFields; i++)
        measures.add( new Double("-5") );
                        }
              else
                      {

                                for( int i=0; i < extraFields; i++)
                                measures.add( new String("-") );
                       }


    // With real_sid null, the name is siteName + siteAndInfoSeparator + infoFieldSeparator +
    // infoName; a non-null real_sid is placed before infoFieldSeparator.
    String measureName = siteName + siteAndInfoSeparator + infoFieldSeparator + infoName;

    if( real_sid != null )
     measureName = siteName + siteAndInfoSeparator + real_sid + infoFieldSeparator + infoName;


          double val = -1;

          for( int i=0; i < numOutputFields; i++ )
          {
              try
              {
                  val = ((Double)(measures.get(i))).doubleValue();
              }
              catch( Exception e )
              {
                  val = -1;
              }

              addValueToResultSet( measureName, i, val );
          }
  }


  /**
   * Adds each value to the result set as a String; padding still depends on isConfigTest.
   */
  public final void addMeasures(String infoName, ArrayList measures, boolean asStrings )
  {
     if(measures == null || measures.size() == 0)
          return;

      if(measures.size()>measureCount)
      {
          setErrorMessage("Wrong number of measures reported !");
          return;
      }

      int extraFields = measureCount-measures.size();

      if(!isConfigTest )
      {
        for( int i=0; i < extraFields; i++)
            measures.add( new Double("-5") );
      }
      else
      {
        for( int i=0; i < extraFields; i++)
            measures.add( new String("-") );
      }

      String measureName = siteName + siteAndInfoSeparator + infoFieldSeparator + infoName;

      if( real_sid != null )
        measureName = siteName + siteAndInfoSeparator + real_sid + infoFieldSeparator + infoName;

      String val = "";

      for( int i=0; i < numOutputFields; i++ )
      {
          try{
              // An element that is not a String, such as Double padding in a non-config test,
              // fails the cast and is reported as "-1.0".
              val =(String)measures.get(i);
          }
          catch( Exception e )
          {
              val = "-1.0";
          }

          addValueToResultSet( measureName, i, val );
      }
  }

  /**
   * Reports -1.0 at every output position under the whole-test name, without reading or changing
   * measures.
   */
  public final void addUnknownMeasures()
  {
      String measureName = siteName + siteAndInfoSeparator + infoFieldSeparator;

      if( real_sid != null )
        measureName = siteName + siteAndInfoSeparator + real_sid + infoFieldSeparator;


    for( int i=0; i < numOutputFields; i++ )
      addValueToResultSet( measureName, i, -1.0 );
  }


  /**
   * This method updates all result sets with the measures added until now
   * It MUST be called at the end of each test
   */

  public final void updateAllMeasures()
  {
    // Flushes without the one-time zero defaults applied by the boolean variant.
    updateAllResultSets();
  }

  public final void updateAllMeasures( boolean freshReports )
  {
    // The first time this method is called, default measures to zero

    if( !setDefaultMeasures && isDefaultSet() )
        setDefaultMeasures = true;

      if( freshReports && !setDefaultMeasures )
          {
            // With measureCount 2, the defaults become {0.0, 0.0}.
            double[] tmp = new double[measureCount];
        for( int i=0; i<tmp.length; i++ )
      tmp[i] = 0;
            setDefaultFinalValues( tmp );
            setDefaultMeasures = true;
          }

    updateAllResultSets(freshReports);
  }


  /**
   * If only one single error message is sent, this method can be used in order
   * to indicate that the whole test failed, and what the error was.
   */

  public final void setErrorMessage( String msg )
  {
    errorMsg = msg;
  }


  protected boolean timeToUpload( )
  {
    // Returns true at most once per four-hour span, and moves lastUploadTime forward only when it
    // returns true.
    long now = dateInfo.egetUTCDate();
    long msecondsSinceUpload = now - lastUploadTime;

    if( msecondsSinceUpload >= 4*EgConfigInfo.msecPerHour )
    {
      lastUploadTime = now;
      return true;
    }

    return false;
  }


protected void getInfoGroups(String entityName, String idString)
{
        // The groups are rebuilt when none are loaded or when topoInfo reports an update;
        // otherwise the cached table is kept.
        if(ht_infos == null || ht_infos.size() == 0 || topoInfo.checkForUpdate())
                {
                        ht_infos = new Hashtable();
                        // executeFGenericTest passes reportingName:portNo as idString.
                        Hashtable ht_test = topoInfo.getTestInfos(entityName , idString);

                        if(ht_test == null || ht_test.size() == 0)
                        {
                                // ht_infos is left as a new empty table when the topology has
                                // nothing for this test.
                                return;
                        }

                        String key = null;
                        String value = null;

                        Enumeration enum_t = ht_test.keys();

                        ArrayList arrList = null;
                        while(enum_t.hasMoreElements())
                        {
                                key = (String)enum_t.nextElement();
                                value = (String) (ht_test.get(key));
                                arrList = new ArrayList();

                                // "db1,db2" gives [db1, db2]; StringTokenizer drops empty tokens,
                                // so "db1,,db2" gives the same list.
                                StringTokenizer tok = new StringTokenizer(value, ",");
                                while(tok.hasMoreTokens())
                                        arrList.add(tok.nextToken());

                                ht_infos.put(key, arrList);
                        }
                }

                return;
}


        // Retrieve infos...

protected Hashtable getGroups()
{
        // Returns the live table, so callers see later reloads only if they call again.
        return ht_infos;
}


// Upload 'key' component of the information from the updated 'descMeasures'


public void uploadLatestInfos()
  {

  // Only the descriptor names are recorded in the inherited infoList; the values themselves are
  // not kept.
  Enumeration enum_t = descMeasures.keys();
  if(infoList == null)
  {
          infoList = new ArrayList();
  }

  // Cleared first, so the list holds only names from the current descriptor table.
  infoList.clear();

  while(enum_t.hasMoreElements())
          infoList.add((String)enum_t.nextElement());


  // disableInfo is set only when at least one name was found.
  if(infoList.size() > 0)
  {
          disableInfo = true;
  }
  }


// Get measures for Descriptor Details.


        public Vector getMeasuresForDD(String parentGroup)
        {
                // Works only while needToStoreMeasuresForDD is true; otherwise it logs an error
                // and returns null.
                if(!needToStoreMeasuresForDD)
                {
                        logToErrorFile("Error", "FGenericTest.getMeasuresForDD" ,
"needToStoreMeasuresForDD is false...");
                        return null;
                }

                // A leading "+" is stripped, so "+grp" and "grp" look up the same group.
                if(parentGroup.startsWith("+"))
                {
                        parentGroup = parentGroup.substring(1);
                }

                // The group must exist in ht_infos as loaded by getInfoGroups, or the method logs
                // an error and returns null.
                if(!ht_infos.containsKey(parentGroup))
                {
                        logToErrorFile("Error" , "FGenericTest.getMeasuresForDD: ",
"Group, " + parentGroup +", does not exist");
                        return null;
                }

                ArrayList infoList = (ArrayList)ht_infos.get(parentGroup);
                Vector retVec = new Vector();

                Iterator iter = infoList.iterator();

                while(iter.hasNext())
                {
                        String subInfo = (String)iter.next();
                        ArrayList measureList = (ArrayList)measuresForDD.get(subInfo);

                        // Members with no stored values are skipped, so the result can be an empty
                        // Vector.
                        if(measureList==null)
                                continue;

                        // A member db1 with [1.0, 2.5] becomes the string "db1,1.0,2.5".
                        StringBuffer newBuffer = new StringBuffer();

                        newBuffer.append(subInfo);

                        Iterator meanIter = measureList.iterator();
                        while(meanIter.hasNext())
                        {
                                newBuffer.append(",");
                                newBuffer.append(((Double)meanIter.next()).doubleValue());
                        }

                        retVec.add(newBuffer.toString());
                }

                        return retVec;
        }


/**
  This Method provides the particular test detail values for
  descriptor Id passed through and store all in a Data Structure
*/

	public   final Hashtable getTestinfoDescriptorDetails()
	{

     		// Both helper objects are created lazily; the null checks are repeated inside the lock
     		// so that each is created only once.
     		if(specinfo==null || testerinfo==null)
     		{
        		synchronized(mySync)
        		{
        			if(testerinfo==null)
         			testerinfo = new EgTesterInfo("agent");
         		
         			if(specinfo==null)
        	 			specinfo = new EgSpecsInfo("agent");
        		}
     		}

     		// Each key in the returned table is a full name of the form
     		// reportingName:portNo[:sid]#entity#rest.
     		Hashtable ht_sub_test = testerinfo.getDescriptorDetailsInTest();
     		Enumeration enum_t = ht_sub_test.keys();
     		String key = "";

		String value = "";

     		// This overwrites the portNo field itself, so every name built from portNo after this
     		// call uses "NULL".
     		if(!specinfo.isPortRelevantForTest(entity))
        		portNo = "NULL";

                // Create the rptName correctly.

        	String rptName = reportingName + ":" + portNo;

               	// real_sid is added only when the entity's info is relevant, which mirrors how the
               	// keys are formed.
               	if(specinfo.isInfoRelevantForTest(entity))
        	{
                	rptName  =  rptName + ":" + real_sid;
        	}

     		// With reportingName "srv", portNo "80", entity "Web" and no info relevance, the
     		// prefix is "srv:80#Web#".
     		rptName = rptName + "#" + entity + "#";

     		while(enum_t.hasMoreElements())
     		{
             		key = (String)enum_t.nextElement();
             		// Keys that match the prefix lose it, so "srv:80#Web#grp#m1" becomes "grp#m1";
             		// all other keys are skipped.
             		if(rptName!="" && key.startsWith(rptName))
                         	key = key.substring( rptName.length(), key.length() );
             		else 
		     		continue;

                        if(key!= null)
                        {
                                value = (String)ht_sub_test.get(rptName+key);
				if(value==null)
					continue;
                                // ht_updateValues is kept between calls, so entries from earlier
                                // calls remain, and an entry with the same key is overwritten.
                                ht_updateValues.put(key, value);
                        }
      }

     	// Returns the live table rather than a copy.
     	return (ht_updateValues);

   }

	/**This Method helps to retreive the particular Descriptor Details Info.*/

    	public   final String getTestinfoDescriptorDetails( String groupName , String memberName )
    	{
        	// Returns whatever testerinfo gives for the single full key built below.
        	String retVal = "";

        	if(specinfo==null || testerinfo==null)
        	{
                	synchronized(mySync)
                 	{

                        	if(testerinfo==null)
                               		testerinfo = new EgTesterInfo("agent");

                        	if(specinfo==null)
                               		specinfo = new EgSpecsInfo("agent");

                	}
        	}

        	// As in the other variant, this overwrites the portNo field for later name building.
        	if(!specinfo.isPortRelevantForTest(entity))
                	portNo = "NULL";

                        // Create the rptName correctly.

        String rptName = reportingName + ":" + portNo;

        	if(specinfo.isInfoRelevantForTest(entity))
        	{
                	rptName = rptName + ":" + real_sid;
        	}

        	// With reportingName "srv", portNo "80", entity "Web", group "grp" and member "m1",
        	// and no info relevance, the key is "srv:80#Web#grp#m1".
        	rptName = rptName + "#" + entity + "#" + groupName + "#" + memberName;
        	retVal = testerinfo.getDescriptorDetailsInTest(rptName);

        	return retVal;
    	}

protected boolean uploadStaticData()
{
        String staticData = null;
        String debugInfo = null;

        boolean staticFlag = false;

        // Reads the static-data settings from agent/config/eg_staticdata.ini under the install
        // directory.
        IniFile mFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_staticdata.ini");

        staticData = mFile.getValue("STATIC_DATA",entity);
        debugInfo = mFile.getValue("DEBUG", entity);

        // Static data is used only when the STATIC_DATA value for this entity is true or yes, in
        // any case; DEBUG is read the same way and decides the flag passed to StaticTestData.
        if(staticData.equalsIgnoreCase("true")||
             staticData.equalsIgnoreCase("yes"))
        {
                staticFlag = true;
        }

        StaticTestData tData = null;

        if(staticFlag)
        {
                if(debugInfo.equalsIgnoreCase("true")
                        || debugInfo.equalsIgnoreCase("yes"))
                {
                        tData = new StaticTestData( entity , reportingName, true);
                }
                else
                {
                        tData = new StaticTestData( entity , reportingName, false);
                }

                Hashtable ht_measures = tData.getMeasureData();

                // No stored values means no static data was applied, and the method returns false.
                if(ht_measures == null || ht_measures.size() <= 0)
                {
                        return false;
                }

                Set targetSet = ht_measures.keySet();
                Iterator iter = targetSet.iterator();

                String infoType = null;
                ArrayList t_measure = null;

                while(iter.hasNext())
                {
                        infoType = (String)iter.next();
                        t_measure = (ArrayList)ht_measures.get(infoType);
                        // A "NO-INFO" entry is stored as the whole-test list, and the method
                        // returns at once, so any entries not yet visited are not added.
                        if(infoType.equals("NO-INFO"))
                        {
                                addNewMeasure(t_measure);
                                return true;
                        }
                        else
                                addNewMeasure(infoType,t_measure);
                }
                // The per-descriptor entries were stored through addNewMeasure, so they are
                // reported by the normal execute path.
                return true;
        }

        return false;

}


}
