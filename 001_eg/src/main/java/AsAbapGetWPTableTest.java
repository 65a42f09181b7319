/*
 * Polls an SAP control web service for the ABAP work process table and turns each work process row
 * into counts and percentages per process type. It then adds queue fill levels from a second call.
 * computeMeasures drives one cycle: collectMeasures clears the per-cycle tables through freeTest,
 * then fetches and parses the rows. For each row it runs doCpuCalc and doDumpsCalc to get deltas
 * against the previous cycle, folds the row into its type's measure list with updateMeasureHash,
 * and finally calls GetQueueStatistics. Results live in overallmeasureHash, keyed by the type's
 * display name, each value a list indexed by the measure constants. Per-process CPU and dump
 * readings persist across cycles, so the first cycle yields zero deltas.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on inherited members that are not declared here, such as invokeOperation, getSoapRequest,
 * parseXML, printOut, logToErrorFile, getValueForParam, measureCount, delimiter, fieldSep, entity,
 * numberOfProcessors and measurePeriod.
 */
public class AsAbapGetWPTableTest extends SapControlBase{

  /**
   * SOAP operation name used by collectMeasures; GetQueueStatistics sends its own operation name.
   */
  private static String operation = "ABAPGetWPTable" ;
  /**
   * Column names of one work process row, in the order collectMeasures reads the tokens back; its
   * size of 15 is the exact token count every parsed record must have.
   */
  protected static ArrayList elemList=new ArrayList();
  /**
   * Maps the type code in a row's Typ column to the display name that keys overallmeasureHash and
   * the DD tables; a row whose code is missing here makes collectMeasures fail.
   */
  static Hashtable typInfo=new Hashtable() ;
  /**
   * Per-type detail tables keyed by display name and recreated by freeTest each cycle. The
   * on-hold, stopped, running and privileged-mode tables hold ddLine strings, while the CPU and
   * dumps tables hold field lists passed through addToSortedList.
   */
  public  Hashtable onHoldDDHashtable=new Hashtable() ;
  public  Hashtable stoppedDDHashtable=new Hashtable() ;
  public  Hashtable totalDumpsDDHashtable=new Hashtable() ;
  public  Hashtable cpuDDHashtable=new Hashtable() ;
  public  Hashtable runningDDHashtable=new Hashtable() ;
  public  Hashtable privmodeDDHashtable=new Hashtable() ;
  public  Hashtable longRunningDDHashtable=new Hashtable() ;
  /**
   * Long-running cutoffs in minutes, keyed by type code and filled once by the constructor; a type
   * without an entry, such as NOWP, is never flagged as long running.
   */
  public  Hashtable cutoffTbl = new Hashtable();
  /**
   * Last cumulative CPU seconds per "type_processNo" key; freeTest does not reset it, so doCpuCalc
   * can diff each reading against the previous cycle.
   */
  Hashtable prevCpuValues = new Hashtable();
  /**
   * Last cumulative dump counter per "type_processNo" key, kept across cycles for the same reason
   * as prevCpuValues.
   */
  Hashtable prevDumpValues = new Hashtable();
  /**
   * Per-cycle sum of CPU percentages per type code, built by doCpuCalc and copied into CPU_PERCENT
   * by updateMeasureHash.
   */
  Hashtable cpuTable = new Hashtable();
  /**
   * Per-cycle sum of dump deltas per type code, built by doDumpsCalc and copied into DUMPS_COUNT
   * by updateMeasureHash.
   */
  Hashtable dumpsTable = new Hashtable();
  private double totalProcCount=0.0;
  private double tot_CPUBusy = 0.0;


  /**
   * Result of the latest cycle: display name mapped to the measure list of that type.
   */
  Hashtable overallmeasureHash= new Hashtable();

  /**
   * Fallback result that computeMeasures installs when a cycle fails; every display name maps to
   * the single shared NAMeasList.
   */
  public static final Hashtable NAMeasTbl=new Hashtable();
  public static final ArrayList  NAMeasList=new ArrayList();
  /**
   * Template of measureCount zeros that collectMeasures copies once per type at the start of every
   * cycle.
   */
  ArrayList defaultList = new ArrayList();

  //Measures
  protected static int WAIT_COUNT=0,WAIT_PERCENT=1,HOLD_COUNT=2,HOLD_PERCENT=3,
                         PRIV_COUNT=4,PRIV_PERCENT=5,RUN_COUNT=6,STOP_COUNT=7,
                         TOTAL_COUNT=8,DUMPS_COUNT=9,CPU_PERCENT=10,WAIT_REQ=11,
                         QUEUE=12 , LONGRUN_COUNT=13 ;


  ////////Static Block/////////////
  static
  {
    typInfo.put("BTC","Background") ;
    typInfo.put("DIA","Dialog") ;
    typInfo.put("ENQ","Enqueue") ;
    typInfo.put("NOWP","Dispatcher") ;
    typInfo.put("SPO","Spool") ;
    typInfo.put("UP2","Update 2") ;
    typInfo.put("UPD","Update") ;

    // Order matters because collectMeasures reads the tokens positionally: the sixth column
    // (Start) is discarded and the tenth (time) is taken as elapsed time.
    elemList.add("No") ;
    elemList.add("Typ") ;
    elemList.add("Pid") ;
    elemList.add("Status") ;
    elemList.add("Reason") ;
    elemList.add("Start") ;
    elemList.add("Err") ;
    elemList.add("Sem") ;
    elemList.add("cpu") ;
    elemList.add("time") ;
    elemList.add("Program") ;
    elemList.add("client") ;
    elemList.add("user") ;
    elemList.add("action") ;
    elemList.add("table") ;

    //NA measures
    for (int i=0 ; i<14 ; i++)
    {
      // One -1 for each measure index from 0 to 13, which is fourteen slots matching the
      // constants; all seven types share this one list object.
      NAMeasList.add(new Double(-1)) ;
    }
    NAMeasTbl.put("Background",NAMeasList) ;
    NAMeasTbl.put("Dialog",NAMeasList) ;
    NAMeasTbl.put("Enqueue",NAMeasList) ;
    NAMeasTbl.put("Spool" ,NAMeasList) ;
    NAMeasTbl.put("Update 2" ,NAMeasList) ;
    NAMeasTbl.put("Update" ,NAMeasList) ;
    NAMeasTbl.put("Dispatcher" ,NAMeasList) ;

  }
  //////// End Static Block/////////

  /////////////////////
  // constructor
  /////////////////////
  public AsAbapGetWPTableTest(String args[]) {
    super(args) ;
    // defaultList must be filled before any cycle runs, because updateMeasureHash rejects a
    // measure list whose size differs from measureCount.
    for (int i=0 ; i<measureCount ;i++)
      defaultList.add(new Double(0)) ;
      setMeasureCount(measureCount) ;

      //Long running cutoffs
      parseAndUpdateCutoff("Long_running_DIA_step(mins)","DIA",new Double(10) , 1) ;
      // The multiplier converts the parameter's unit to minutes: a background value of "2" hours
      // is stored as 120.0. The default of 1440 is stored unmultiplied, so it is already in
      // minutes.
      parseAndUpdateCutoff("Long_running_BGD_step(hrs)","BTC",new Double(1440) , 60) ;
      parseAndUpdateCutoff("Long_running_ENQ_step(mins)","ENQ",new Double(60),1) ;
      parseAndUpdateCutoff("Long_running_SPO_step(mins)","SPO",new Double(5) , 1) ;
      parseAndUpdateCutoff("Long_running_UPD_step(mins)","UPD",new Double(5) ,1) ;
      parseAndUpdateCutoff("Long_running_UP2_step(mins)","UP2",new Double(5) , 1) ;
  }


  /**
   * Reads the parameter, multiplies it by multiplier and stores it in cutoffTbl under key. A
   * missing value stores def, and so does a non-numeric one such as "abc"; in both cases def is
   * stored without applying the multiplier.
   */
  void parseAndUpdateCutoff(String parameterName , String key , Double def , int multiplier)
  {
    Object o=null ;
    String v = getValueForParam(parameterName) ;
    if(v == null){
      printOut("Warning : Value missing for cutoff param "+parameterName+". using default "+def) ;
      logToErrorFile("WARNING",entity,"Warning : Value missing for cutoff param  "+parameterName+". using default "+def) ;
      cutoffTbl.put(key,def);
      return ;
    }
    o=null ;
    double dbl=0.0 ;
    try{
      dbl=Double.parseDouble(v) ;
      o=new Double(dbl*multiplier) ;
      printOut("Got cutoff value "+o.toString()+" for param "+parameterName) ;
      cutoffTbl.put(key,o);
    }
    catch(Exception e) {
      printOut("ERROR : Error parsing long running cutoff value "+v+" for param "+parameterName+". using default "+def) ;
      logToErrorFile("ERROR",entity,"ERROR : Error parsing long running cutoff value "+v+" for param "+parameterName+". using default "+def) ;
      cutoffTbl.put(key,def);

    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //Collects the measures; if that fails, all infos are
  //reported with the not available measures
  /////////////////////////////////////////////////////////////////////////////////////////////////
  public void computeMeasures(Hashtable params)
  {
    // params is never read, so the cycle depends only on fields. On failure, counts already
    // written are discarded by replacing overallmeasureHash with a copy of NAMeasTbl, whose values
    // are still the shared NAMeasList.
    boolean ret= collectMeasures() ;
    if(!ret)
    {
      overallmeasureHash = new Hashtable(NAMeasTbl) ;
    }

    printOut("overall meas hash "+overallmeasureHash+" success "+ret) ;
    return ;
  }


  ///////////////////////
  // Method to collect work process measures per info type
  ////////////////////////
  public boolean collectMeasures()
  {
    ArrayList records=new ArrayList() ;
    int noOfTokens=0;
    // Each type gets its own fresh copy of the zero list, so counts neither carry over from the
    // last cycle nor leak between types.
    overallmeasureHash.put("Dialog",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Background",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Enqueue",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Dispatcher",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Spool",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Update 2",new ArrayList(defaultList)) ;
    overallmeasureHash.put("Update",new ArrayList(defaultList)) ;



    String no="" ;
    int count=0 ;
    String type="", processNo="",status="",reason="", errVal="", sem="" ,  cpuTime="",elapsedTime="",  program="", client="" , userName="" , action="";
    String table="",cpu="";
    double percentCpu=0.0, elapsedMin=0.0 ;
    // Runs before the request, so a cycle that fails early leaves the DD tables and per-type
    // totals empty rather than holding the previous cycle's data.
    freeTest();

    try
    {
      ArrayList dataList=new ArrayList() ;
      String response= invokeOperation(getSoapRequest(operation),operation,wsdlUrl,os_user,os_pass) ;
      // An empty response, a SOAP fault, or a response lacking the Pid or Typ markers each end the
      // cycle with false.
      if( response == null || response.trim().length() == 0){
        printOut("Error AsabapGetWPTableTest : cannot get soap response from invokeOperation()") ;
        logToErrorFile("Error",entity,"AsabapGetWPTableTest : cannot get soap response from invokeOperation()") ;
        return false ;
      }
      else if(response.indexOf("faultcode")>=0 || response.indexOf("faultstring")>= 0){
        String error = getFaultMessage(response);
        printOut("Error AsabapGetWPTableTest fault : " + error) ;
        logToErrorFile("ERROR",entity,"Error AsabapGetWPTableTest fault : " + error) ;
        return false ;
      }
      else if(response.indexOf("Pid")<0 || response.indexOf("Typ")<0){
        printOut("Error AsabapGetWPTableTest : "+response) ;
        logToErrorFile("Error",entity," AsabapGetWPTableTest : "+response) ;
        return false ;
      }


      printOut("Got response") ;
      records = parseXML (elemList, response,delimiter) ;

      for(int i=0;i<records.size() ;i++)
      {
        boolean longRunning=false ;
        // StringTokenizer skips empty fields, so a row with an empty column yields fewer than 15
        // tokens. The loop then stops at that row, keeping the rows already counted and leaving
        // the later rows unprocessed.
        StringTokenizer st=new StringTokenizer(records.get(i).toString(),delimiter) ;
        noOfTokens=st.countTokens() ;

        if(noOfTokens != elemList.size())
        {
          printOut("Error : No of tokens are lessthan elements required at : "+records.get(i)) ;
          logToErrorFile("Error",entity," No of tokens are lessthan elements required at : "+records.get(i)) ;
          break ;
        }

        no=st.nextToken() ;
        type=st.nextToken() ;
        processNo=st.nextToken() ;
        status=st.nextToken() ;
        reason=st.nextToken() ;
        st.nextToken() ; // start
        errVal=st.nextToken() ;
        sem=st.nextToken() ;
        cpu=st.nextToken() ;
        // Parsed as seconds and divided by 60; "-", an empty string or a parse error all give 0
        // minutes. For example, "900" gives 15.0 minutes, which reaches the default DIA cutoff of
        // 10 and marks the process long running.
        String elapsedTimeStr = st.nextToken() ;
        program = st.nextToken()  ;
        client = st.nextToken()  ;
        userName = st.nextToken()  ;
        action = st.nextToken()  ;
        table = st.nextToken()  ;
        double cpuTimedouble = 0.0 ;

        try {
          if(elapsedTimeStr != null  && elapsedTimeStr.length() != 0)
          {
            if(!elapsedTimeStr.equals("-"))
            {
              cpuTimedouble =  Double.parseDouble(elapsedTimeStr) ;
              elapsedMin =  cpuTimedouble / 60.0 ;
            }
            else
            {
              elapsedTime = "Not Available";
              elapsedMin = 0.0 ;
            }
          }
          else
          {
            elapsedTime = "Not Available";
            elapsedMin = 0.0 ;
          }
        }
        catch (Exception e)
        {
          printOut("Error while parsing elapsed time "+elapsedTimeStr+" for work process "+type + "_" + processNo + " : " + e.toString()) ;
          logToErrorFile("ERROR",entity,"Error while parsing elapsed time "+elapsedTimeStr+" for work process "+type + "_" + processNo + " : " + e.toString()) ;
          elapsedMin = 0.0 ;
        }

        printOut("DEEP_DEBUG: Got elapsed time "+elapsedMin+ " minutes ( "+ elapsedMin*60.0 +" seconds) for info " +type+ "_" + processNo);
        // Cutoffs are keyed by the raw type code such as "DIA", not by the display name.
        Double cutoff = (Double)cutoffTbl.get(type) ;
        Object o = null ;
        if(cutoff != null)
        {
          if(elapsedMin >= cutoff.doubleValue())
          {
            longRunning = true ;
            printOut( "DEEP_DEBUG: Got long running process " + type + "_" + processNo + " with elapsed minutes " + elapsedMin );
          }
        }


        // Must run before updateMeasureHash, because these calls update cpuTable and dumpsTable,
        // whose per-type totals updateMeasureHash copies into the measure list.
        double percentCPU = doCpuCalc(type,processNo,cpu) ;
        double dumps = doDumpsCalc(type,processNo,errVal) ;
        // Field order is processNo, CPU percent, dumps, user, program, action, table, elapsed
        // minutes; positions 1 and 2 are the keys later passed to addToSortedList.
        String ddLine = processNo+fieldSep+new Double(percentCPU)+fieldSep+new Double(dumps)+fieldSep+userName+fieldSep+program+fieldSep+action+fieldSep+table+fieldSep+elapsedMin ;

        // A type code not in typInfo aborts the whole cycle, so computeMeasures falls back to the
        // not-available table.
        if(overallmeasureHash.get(typInfo.get(type))==null)
        {
          printOut("Error : "+entity +" Predefined Type does not contain the current Type = "+ type+" Predefined Types are = "+typInfo) ;
          logToErrorFile("Error",entity," Predefined Type does not contain the current Type = "+ type+" Predefined Types are = "+typInfo);
          return false;
        }
        updateMeasureHash((ArrayList)overallmeasureHash.get(typInfo.get(type)),type,status,reason,ddLine,percentCPU,dumps,longRunning) ;

      }  // for loop ends


      //Get Queue statistics
      if(!GetQueueStatistics(overallmeasureHash))
      return false ;

      //Added for Debug
      printOut("overall measur eHash ==>"+getMeasureHashtable()) ;
      printOut("totalDumps DD Hashtable ==>"+totalDumpsDDHashtable) ;
      printOut("runningDDHashtable ==>"+runningDDHashtable) ;
      printOut("onHoldDDHashtable ==>"+onHoldDDHashtable)  ;
      printOut("stoppedDDHashtable ==>"+stoppedDDHashtable) ;
      printOut("cpuDDHashtable ==>"+cpuDDHashtable) ;
      printOut("privmodeDDHashtable ==>"+privmodeDDHashtable);
      printOut("longRunningDDHashtable ==>"+longRunningDDHashtable);

    }
    catch( Exception e)
    {
      printOut("ERROR : Exception "+entity +":"+e.toString()) ;
      logToErrorFile("ERROR",entity,"Exception : "+e.toString()) ;
      return false ;
    }

    printOut("overallmeasureHash 4: "+overallmeasureHash) ;
    return true ;
  }


  /////////////////////////////////
  // Method that updates the measure list of the given type
  // Update DD Hashtable for all the measures tracked
  // and for percentages calculate according to the Infos type.
  /////////////////////////////////
  public boolean updateMeasureHash(ArrayList measureList , String type , String status,String reason, String ddLine ,double percentCPU,double dumps , boolean longRunning)
  {
    // Counts accumulate in measureList across calls for the same type within one cycle. Each call
    // recomputes the percentages against the new total, so after the last row they cover the whole
    // type.
    double w_percent=0 ,h_percent=0. ,p_percent=0, total=0, waitCount=0 , runCount=0 , holdCount=0,privCount=0 ,stopCount=0.0,longRunCount=0.0;
    ArrayList currList ;
    String values="" ;

    if(typInfo.get(type)==null)
    {
      printOut("ERROR : "+entity +": The Info "+type+" is not available in predefined Infos table "+typInfo) ;
      logToErrorFile("ERROR ",entity,": The Info "+type+" is not available in predefined Infos table "+typInfo) ;
      return false ;
    }

    if(measureList.size()!=measureCount)
    {
      printOut("ERROR : "+entity +": The measure list for info "+type+" having less no of measures "+measureList) ;
      logToErrorFile("ERROR",entity," The measure list for info "+type +" having less no of measures "+measureList) ;
      return false ;
    }

    String t=typInfo.get(type).toString() ; // the mapped info name
    // TOTAL_COUNT is raised first, so every percentage below divides by a total of at least 1.
    total = Double.parseDouble(measureList.get(TOTAL_COUNT).toString())+1 ;
    measureList.set(TOTAL_COUNT, new Double(total)) ;

    if(status.equalsIgnoreCase("wait"))
    {
      waitCount=((Double)measureList.get(WAIT_COUNT)).doubleValue() + 1 ;
      measureList.set(WAIT_COUNT, new Double(waitCount)) ;
    }

    // Recomputed on every row even when this row is not waiting, because the total has changed;
    // for example, 3 waiting out of 4 gives 75.0.
    w_percent= calcPercentMeasure(measureList,type,WAIT_COUNT) ;
    measureList.set(WAIT_PERCENT, new Double(w_percent)) ;



    if(status.equalsIgnoreCase("run") )
    {
      runCount=((Double)measureList.get(RUN_COUNT)).doubleValue() + 1 ;
      measureList.set(RUN_COUNT, new Double(runCount)) ;
      ArrayList runningList = (ArrayList)runningDDHashtable.get(t) ;
      if(runningList == null)
      {
        runningList = new ArrayList() ;
        runningDDHashtable.put(t,runningList) ;
      }
      runningList.add(ddLine);
    }

    // A long-running process bumps LONGRUN_COUNT and also has its ddLine appended to
    // runningDDHashtable, so a row that is both running and long running is appended there twice.
    if(longRunning)
    {
      runCount=((Double)measureList.get(LONGRUN_COUNT)).doubleValue() + 1 ;
      measureList.set(LONGRUN_COUNT, new Double(runCount)) ;

      ArrayList runningList = (ArrayList)runningDDHashtable.get(t) ; // long running Infos are added to the run DD hash
      if( runningList == null)
      {
        runningList = new ArrayList() ;
        runningDDHashtable.put(t,runningList) ;
      }
      runningList.add(ddLine);
    }

    if(status.equalsIgnoreCase("hold") )
    {
      holdCount = ((Double)measureList.get(HOLD_COUNT)).doubleValue() + 1 ;
      measureList.set(HOLD_COUNT, new Double(holdCount)) ;
      ArrayList holdList = (ArrayList)onHoldDDHashtable.get(t) ;
      if( holdList == null)
      {
        holdList = new ArrayList() ;
        onHoldDDHashtable.put(t,holdList) ;
      }
      holdList.add(ddLine);

      // Privileged mode is counted only among held processes whose reason is "priv"; PRIV_PERCENT
      // still divides by the type's total count.
      if(reason.equalsIgnoreCase("priv")) {
        privCount = 0 ;
        privCount = ((Double)measureList.get(PRIV_COUNT)).doubleValue() + 1 ;
        measureList.set(PRIV_COUNT, new Double(privCount)) ;
        ArrayList privList = (ArrayList)privmodeDDHashtable.get(t) ;
        if( privList == null)  {
          privList = new ArrayList() ;
          privmodeDDHashtable.put(t,privList) ;
        }
        privList.add(ddLine) ;
      }

    }

    h_percent = calcPercentMeasure(measureList,type,HOLD_COUNT) ;
    measureList.set(HOLD_PERCENT, new Double(h_percent)) ;
    p_percent= calcPercentMeasure(measureList,type,PRIV_COUNT) ;
    measureList.set(PRIV_PERCENT, new Double(p_percent)) ;


    if(status.equalsIgnoreCase("stop") )
    {
      stopCount=0.0 ;
      stopCount = ((Double)measureList.get(STOP_COUNT)).doubleValue() + 1 ;
      measureList.set(STOP_COUNT, new Double(stopCount)) ;
      ArrayList stoppedList = (ArrayList)stoppedDDHashtable.get(t) ;
      if( stoppedList == null)
      {
        stoppedList = new ArrayList() ;
        stoppedDDHashtable.put(t,stoppedList) ;
      }
      stoppedList.add(ddLine);
    }

    // DUMPS_COUNT receives the type's running total from dumpsTable, not this row's delta, and
    // only when this row had new dumps. A type with no new dumps in any process therefore keeps 0.
    if(dumps > 0)
    {
      double totalDumps=0.0;
      if(dumpsTable.get(type) != null && dumpsTable.containsKey(type))
      {
        totalDumps = Double.parseDouble(dumpsTable.get(type).toString());
      }


      measureList.set(DUMPS_COUNT, new Double(totalDumps)) ;

      ArrayList totalDumpsList = (ArrayList)totalDumpsDDHashtable.get(t) ;
      if( totalDumpsList == null)
      {
        totalDumpsList = new ArrayList() ;
        totalDumpsDDHashtable.put(t,totalDumpsList) ;
      }
      //maintain sorted list
      ArrayList NPPCpu =  ddLineToArrayList(ddLine,fieldSep) ;

      // This is new PPC. For Status etc
      ArrayList NPTPPCpu =  new  ArrayList(NPPCpu) ;
      NPTPPCpu.add(status) ;
      // The row's status is appended after the ddLine fields, and the list is ordered on index 2,
      // the dump delta.
      addToSortedList(totalDumpsList,2,NPTPPCpu,1000);
    }

    if(percentCPU >0.0)
    {
      double percentAvgCPU=0.0;
      if(cpuTable.get(type) != null && cpuTable.containsKey(type))
      {
        percentAvgCPU = Double.parseDouble(cpuTable.get(type).toString());
      }


      // CPU_PERCENT receives the type's summed percentage so far from cpuTable, and only for rows
      // with a positive CPU share.
      measureList.set(CPU_PERCENT, new Double(percentAvgCPU)) ;

      ArrayList cpuList = (ArrayList)cpuDDHashtable.get(t) ;

      if(cpuList == null)
      {
        cpuList = new ArrayList() ;
        cpuDDHashtable.put(t,cpuList) ;
      }

      ArrayList PPCpu =  ddLineToArrayList(ddLine,fieldSep) ;

      // This is new PPC
      ArrayList NPPCpu =  new  ArrayList(PPCpu) ;
      NPPCpu.add(status) ;
      // Ordered on index 1, the CPU percentage field of ddLine.
      addToSortedList(cpuList,1,NPPCpu,1000);

    }

    // measureList was already changed in place, so this put stores the same object again under the
    // display name.
    overallmeasureHash.put(t,measureList) ;
    return true ;
  }

  ////////////////////////////////////////////////////////////
  // method to calculate Percentage measures
  ////////////////////////////////////////////////////////////
  protected double calcPercentMeasure(ArrayList measureList, String type , int index)
  {
    double percent=0,parent=0,child=0;
    try
    {
      // The value at index divided by TOTAL_COUNT, times 100; any exception, such as a non-Double
      // entry, yields 0.
      parent=((Double)measureList.get(index)).doubleValue()  ;
      child=((Double)measureList.get(TOTAL_COUNT)).doubleValue()  ;
      percent=(parent/child)*100;
    }
    catch(Exception e)
    {
      printOut("ERROR : "+entity +" "+e.getMessage().toString()) ;
      logToErrorFile("ERROR : ",entity,e.getMessage().toString()) ;
      percent=0 ;
    }
    return percent ;
  }

  /////////////////////////////////////////////////////////////
  // method to calculate Queue statistics
  // and fill in measures ArrayList already filled with Hashtable
  /////////////////////////////////////////////////////////////
  protected boolean GetQueueStatistics(Hashtable ResultHash){
    // Writes WAIT_REQ as the current queue length and QUEUE as now/max*100 into each type's list
    // in overallmeasureHash, so 4 of 20 gives 20.0. The ResultHash argument is not read, and it
    // returns false on a fault, on missing Typ/Now/Max markers, or on an exception.
    String contentString = "" , returnVal = "";
    StringTokenizer st = null ;
    ArrayList strList = new ArrayList() , queueData = new ArrayList();
    ArrayList measureList = new ArrayList();
    int tokensCount = 0 ;
    String type = "" , now = "" , max = "" ;
    double nowInt =  0.0 , maxInt = 0.0 , queuePercent = 0.0;

    try {
      // preparing soap request
      String Operation = "GetQueueStatistic" ;

      String   returnValue  = invokeOperation ( getSoapRequest(Operation), Operation,wsdlUrl ,os_user, os_pass ) ;
      if(returnValue.indexOf("faultcode")>=0 || returnValue.indexOf("faultstring")>= 0){
        String error = getFaultMessage(returnValue);
        printOut("ERROR : "+entity + error);
        logToErrorFile("ERROR ",entity,error) ;
        return false ;
      }  // if fault
      else if(returnValue.indexOf("Typ")<0 || returnValue.indexOf("Now")<0 || returnValue.indexOf("Max")<0){
        printOut("ERROR: "+returnValue);
        logToErrorFile("ERROR: ",entity,returnValue);
        return false ;
      }


      strList.add("typ") ;
      strList.add("now") ;
      strList.add("max") ;

      queueData = parseXML (strList, returnValue , delimiter) ;

      for ( int recCount=0;recCount < queueData.size();recCount ++ ) {
        st = new StringTokenizer(queueData.get(recCount).toString(), delimiter);
        tokensCount = st.countTokens() ;
        type =  "" ;
        now =  "" ;
        max =  "" ;
        nowInt =  0 ;
        maxInt =  0 ;
        queuePercent =  0;

        contentString = queueData.get(recCount).toString();

        // A record without exactly three tokens ends the loop with true, so the cycle still
        // succeeds and the remaining queues keep their previous values.
        if (tokensCount != 3)	{
          printOut("ERROR: Tokens count is lesser than the elements passed for "+queueData.get(recCount).toString());
          logToErrorFile("ERROR,",entity,"Tokens count is lesser than the elements passed for "+queueData.get(recCount).toString());
          return true ;
        }
        type = st.nextToken();
        now = st.nextToken();
        max = st.nextToken();
        // "-" or a blank value counts as 0, and a max of 0 gives a queue percentage of 0 instead
        // of a division.
        if(now !=null && now.trim().length() > 0 && !now.equals("-"))
        nowInt =   Double.parseDouble(now) ;
        else
        nowInt = 0.0 ;

        if(max !=null && max.trim().length() > 0	&& !max.equals("-") )
        maxInt =   Double.parseDouble(max) ;
        else
        maxInt = 0.0 ;

        if(maxInt > 0.0)
        queuePercent = (nowInt/maxInt)*100 ;
        else
        queuePercent = 0.0 ;

        // Keeps the text after the first slash, so "X/DIA" becomes "DIA"; a type without a slash
        // becomes empty and the record is skipped.
        if( type !=null && type.trim().length() > 0 &&  type.indexOf("/") >= 0 )
        type = type.substring(type.indexOf("/")+1) ;
        else
        type = "" ;

        if(type.trim().length() > 0 	&& typInfo.containsKey(type) && overallmeasureHash != null) {
          // For NOWP a new list of measureCount entries, each -5, replaces the Dispatcher list
          // built from the rows, leaving only the two queue measures as real values.
          if( !type.equalsIgnoreCase("NOWP")	)
          measureList = (ArrayList)overallmeasureHash.get(typInfo.get(type)) ;
          else{
            measureList = new ArrayList();
            for(int i = 0 ; i < (measureCount) ; i++)
            measureList.add(new Double("-5"));
          }


          // A list whose size differs from measureCount is only logged, and the record is skipped
          // without failing the cycle.
          if( measureList != null && measureList.size() == measureCount )	{
            measureList.set(WAIT_REQ, new Double(nowInt)) ;
            measureList.set(QUEUE, new Double(queuePercent)) ;
            overallmeasureHash.put(typInfo.get(type),measureList);
          }
          else{
            printOut("ERROR :"+entity+" measure ArrayList for "+  type +" is having less measurements than the measureCount (measureCount), ArrayList is "+measureList);
            logToErrorFile("ERROR ",entity," measure ArrayList for "+  type +" is having less measurements than the measureCount (measureCount), ArrayList is "+measureList);
          }
          continue  ;

        }


      }  //for end loop  queueData
      return true ;
    } //try end
    catch ( Exception e)  {
      printOut("Error : "+entity+":"+e.toString());
      logToErrorFile("Error ",entity,e.toString());
      return false ;
    }
  }

  ///////////////////////
  // public method that frees existing DD tables before firing a request
  ///////////////////////
  public void freeTest()
  {
    // prevCpuValues and prevDumpValues are deliberately left untouched so that deltas can span
    // cycles.
    onHoldDDHashtable = new Hashtable();
    runningDDHashtable = new Hashtable();
    stoppedDDHashtable = new Hashtable();
    totalDumpsDDHashtable = new Hashtable();
    cpuDDHashtable = new Hashtable();
    privmodeDDHashtable = new Hashtable();
    dumpsTable = new Hashtable() ;
    cpuTable = new Hashtable();
    longRunningDDHashtable = new Hashtable() ;
  }

  ///////////////////////////////
  // Method to return measure Hashtable
  ///////////////////////////////
  public Hashtable getMeasureHashtable()
  {
    return overallmeasureHash ;
  }

  /**
   * Converts the cumulative CPU time to seconds and subtracts the previous reading for the same
   * type_processNo. It then divides by the measure period in seconds times the processor count: a
   * previous reading of 100, a current one of 130, a 300000 ms period and 2 processors give
   * 30/600*100 = 5.0. A first sighting or a falling counter gives 0.
   */
  public double doCpuCalc(String type, String processNo, String cpuTime)
  {
    Double o = null;
    double prevCPU = -1;

    double CurrentCPU = 0, diffCPU = 0,  totalCPU = 0.0  , delay = 0, percentCPU = 0;
    double prevCpuDouble = 0.0 , userDouble = 0 ;
    String key = type+"_"+processNo ;

    if(cpuTime == null || cpuTime.trim().length()==0)
    cpuTime = "0" ;


    prevCpuDouble = convertTimetoSecs(cpuTime) ;

    if(prevCpuValues.get(key) != null && prevCpuValues.containsKey(key))
    {
      o=(Double)prevCpuValues.get(key);
    }
    if( o!= null)
    {
      prevCPU=o.doubleValue();
    }

    double tottime; // in seconds
    if(prevCpuDouble < 0)
    prevCpuDouble = 0.0 ;

    // no previous value yet, or the counter went back
    if(prevCPU <0 || prevCpuDouble < prevCPU )
    percentCPU = 0 ;
    else
    {
      userDouble=prevCpuDouble-prevCPU ;
      // A zero processor count or period is replaced with 1 or 300000 ms in the fields themselves,
      // so the default also holds for later calls.
      if(numberOfProcessors == 0)
      {
        numberOfProcessors=1;
      }
      if(measurePeriod == 0)
      measurePeriod = 300 * 1000; // 5 mins
      double div =(double)(measurePeriod/1000) * numberOfProcessors    ;
      percentCPU= ((userDouble/ div)*100) ;
    }

    // Stored even when the percentage was forced to 0, so a counter that restarted becomes the new
    // baseline.
    prevCpuValues.put(key,new Double(prevCpuDouble)) ;

    //calculating percent_cpu
    if(cpuTable.get(type) != null && cpuTable.containsKey(type))
    {
      tot_CPUBusy = Double.parseDouble(cpuTable.get(type).toString());
      tot_CPUBusy += percentCPU ;
      cpuTable.put(type, new Double(tot_CPUBusy));
    }
    else
    {
      tot_CPUBusy = 0.0;
      tot_CPUBusy += percentCPU ;
      cpuTable.put(type, new Double(tot_CPUBusy));
    }

    return percentCPU ;
  }



  /**
   * Returns the rise in the error counter since the previous cycle, and adds it to the per-type
   * total in dumpsTable. "-" or blank counts as 0, a first sighting gives 0, and a reading of 3
   * followed by 5 gives 2. A falling counter gives a negative delta, which is added as well. A
   * non-numeric value returns 0 without updating the stored reading.
   */
  public double doDumpsCalc(String type, String processNo, String dumps){
    // So that dumps caluclation becomes bulletproof, wrapping in try catch

    try {
      double prevCPU = 0;
      double userDouble=0;
      Double o=null;
      prevCPU = -1 ;
      String key = type+"_"+processNo ;
      if(dumps == null || dumps.trim().length() == 0 ||dumps.equals("-") )
      dumps = "0" ;
      double prevCpuDouble = Double.parseDouble(dumps);
      double diffCPU = 0;
      if(prevDumpValues.get(type+"_"+processNo)!= null  && prevDumpValues.size() > 0)
      {
        o =  (Double)prevDumpValues.get(type+"_"+processNo);
        if(o !=null)
        prevCPU=o.doubleValue();

        diffCPU = prevCpuDouble - prevCPU ;

      }

      prevDumpValues.put(type+"_"+processNo,new Double(prevCpuDouble));

      //accumulating dump count per type
      if(dumpsTable.get(type) != null && dumpsTable.containsKey(type))
      {
        totalProcCount = Double.parseDouble(dumpsTable.get(type).toString());
        totalProcCount += diffCPU ;
        dumpsTable.put(type, new Double(totalProcCount));
      }
      else
      {
        totalProcCount = 0.0;
        totalProcCount += diffCPU ;
        dumpsTable.put(type, new Double(totalProcCount));
      }
      return diffCPU ;
    }
    catch(Exception e)
    {
      printOut("ERROR : "+entity +" "+e.getMessage().toString()) ;
      logToErrorFile("ERROR : ",entity,e.getMessage().toString()) ;
      return 0.0 ;
    }

  }


  public static void main (String args[])
  {
    // One instance runs three cycles two seconds apart, so the second and third cycles compare
    // against stored readings and can report nonzero CPU and dump deltas.
    AsAbapGetWPTableTest test = new AsAbapGetWPTableTest(args);
    for(int i=0 ; i<3 ; i++)
    {
      try
      {
        test.computeMeasures(null);
        System.out.println("Measures : "+test.getMeasureHashtable());
        Thread.sleep(2000);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
  }

} // Class ends
