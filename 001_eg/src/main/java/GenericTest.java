/*
 * Runs one measurement cycle for a test and turns the values it reports into result-set rows
 * through methods of EgTest. The constructor parses command-line options into the params table.
 * executeTest then fills the per-run buffers, either from uploadStaticData or from the
 * computeMeasures hook, which reports through the addNewMeasure overloads. For config-info tests
 * it compares the current descriptors with those stored in a per-entity INI file under
 * agent/configmgmt/temp, and rewrites that file. It then sends the buffered rows through the
 * addMeasures overloads and updateAllMeasures, and clears the buffers for the next run. State
 * shared between instances includes a table of per-entity lock vectors and a flag recording
 * whether the temp directory has been prepared.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.eg.EgSpecsInfo;
import com.eg.IniFile;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class GenericTest extends EgTest{

    /**
     * Filled by getParams: each "-name value" option is stored under its name without the dash,
     * and -host, -port and -mCount are stored under trgtHost, port and mcount. The table is passed
     * to computeMeasures and read case-insensitively through getValueForParam.
     */
    protected Hashtable params                  = new Hashtable();
    /**
     * Used only when a run reports no descriptor rows: true sends through updateAllMeasures(true),
     * which can set default values, and false uses the plain overload.
     */
    public boolean autoInfoTest                 = true;
    /**
     * Expected number of values in each row. Rows longer than this are rejected in addMeasures,
     * and shorter rows are padded; -mCount and setMeasureCount keep numOutputFields equal to it.
     */
    protected int measureCount                  = 0;
    String databaseType                         = null;
    /**
     * Per-run buffers. measures holds one unnamed row and descMeasures maps each trimmed
     * descriptor to its row; every return path of executeTest replaces both with empty instances.
     */
    protected ArrayList measures                = null;
    protected Hashtable descMeasures            = null;
    public static String argsSeparator          ="," ;
    public boolean setDefaultMeasures           = false;
    /**
     * When true, the default final values set by updateAllMeasures(true) are -5 rather than 0.
     */
    public boolean nonZeroDefault = true;
    /**
     * Copied into sid at the start of each run and, when not null, inserted between the site part
     * and the descriptor of every result key.
     */
    public String real_sid                = null;
    /**
     * Descriptor names from the previous run. They are read from the INI file on the first
     * reconciling run and afterwards kept in memory, being cleared and refilled each time.
     */
    protected ArrayList prevInfos                   = null;

    protected boolean  isConfigInfoTest             = false;
    protected String[] strConfigMeasures             = null;
    protected boolean bLoadConfigMeasureNames = false;
    protected Hashtable getDescriptorDetail = new Hashtable();
    /**
     * Accumulates descriptor details across calls to getTestinfoDescriptorDetails(); entries are
     * only added or overwritten, never removed.
     */
    protected Hashtable ht_updateValues = new Hashtable();
    
    com.eg.EgTesterInfo testerinfo = null;
    EgSpecsInfo specinfo = null;
    /**
     * Per-instance lock guarding the lazy creation of testerinfo and specinfo.
     */
    private  String mySync = new String ("g");

    private static Hashtable syncVectors = new Hashtable();    // Hashtable of all the synchronized vectors, keyed by entity
    private static boolean configDirCheckDone = false;        // if config root dir already exists and static data directory is ready to use
    private static String nameSeparator = File.separator;
    /**
     * Directory that holds one Eg_<entity>.ini file per entity, where the descriptor names of
     * config-info tests are kept between runs.
     */
    private static String directoryPath = com.eg.EgInstallInfo.getInstallDir() + nameSeparator + "agent"+nameSeparator + "configmgmt"+nameSeparator + "temp";
    private static File directoryObject = new File(directoryPath); 
    /**
     * Reset to false before each run. While it is true, descriptor reconciliation is skipped and
     * the dynamic-info flags are cleared instead.
     */
    protected boolean configError =false;

    /**
     * getParams runs after the superclass constructor, so the fields it assigns from -rptName,
     * -host, -port and -mCount hold their parsed values once construction ends.
     */
    public GenericTest (String[] args){
            super(args);
            if (isConfigTest);
            getParams(args);
    }

    public void setSid (String sid)
    {
        this.real_sid = sid;
    }

    public void setConfigInfoTestFlag (boolean isConfig)
    {
        this.isConfigInfoTest = isConfig;
    }
    /**
     * Bit flag read by setFlag. For example, setFlag(0x03) has the bit set and turns the
     * config-info flag on, while setFlag(0x02) leaves it unchanged, because setFlag never clears
     * it.
     */
    public static final int CF_INFO_TEST      = 0x01;
    public void setFlag (int flags)
    {
        if ((flags & CF_INFO_TEST)==CF_INFO_TEST)
            this.isConfigInfoTest = true;
    }

    /**
     * Hook that subclasses override to compute values and report them through addNewMeasure.
     * executeTest skips it whenever uploadStaticData has supplied data.
     */
    public void computeMeasures(Hashtable params){
    }

    /**
     * Builds a row of measureCount zeros and reports it under dummyInfo, so a dynamic-info run
     * that found nothing still produces a row.
     */
    private void sendKeepAlive() {
                measures = new ArrayList();
                for (int i=0; i < measureCount;i++){
                    measures.add(new Double(0));
                }
                addMeasures(dummyInfo, measures);
    }

    /**
     * Runs one cycle and returns false only when nothing was reported and the test is not a
     * dynamic-info test. Any exception is printed, the result sets are still flushed with
     * updateAllMeasures(true), and true is returned.
     */
    public boolean executeTest() {

        toEnd = false;
        try {
                this.initTest();
                // Assigned after initTest, so the value given through setSid is the one used for
                // this run.
                sid = real_sid;
                errorMsg = null;
                measures = new ArrayList();
                descMeasures = new Hashtable();

                // The configured measure names are loaded at most once per instance, because
                // strConfigMeasures stays non-null after a successful lookup.
                if (isConfigTest
                    && this.bLoadConfigMeasureNames
                    && this.strConfigMeasures == null)
                {
                    com.eg.EgThresholdInfo configInfo = new com.eg.EgThresholdInfo("agent");
                    strConfigMeasures = configInfo.getMeasurementsForTest(this.getClass().getName());
                }

                // If static data is uploaded, no need to compute measures, instead use the uploaded data.
                configError = false;
                // A true result means the rows were already fed in from eg_staticdata.ini through
                // addNewMeasure, so computeMeasures is not called.
                if(!uploadStaticData())
                {
                      computeMeasures(params);
                }

          // Fixed-period and dynamic-info overrides are applied after measuring, so they decide
          // how the rows collected in this run are sent.
          if (isFpSet) fixedTestPeriod= ftPeriod;
          if (isRuSet) { isNewDynamicInfoTest = ruValue; isDynamicInfoTest=false; }

                // Descriptors listed in the previous run but missing now get a placeholder row of
                // measureCount-1 "##R##" values followed by "##N##". For example, measureCount 3
                // gives [##R##, ##R##, ##N##]. When measureCount is 0, no placeholder is added.
                if (isConfigInfoTest && isConfigTest && !configError){
                    if (descMeasures != null){
                        // The temp directory is checked at most once per JVM while the static flag
                        // stays true.
                        if (!GenericTest.configDirCheckDone) createTestFile(entity,reportingName,portNo,sid);
                        Set keys = descMeasures.keySet();
                        if (prevInfos  == null) prevInfos = loadFromTestFile(entity,reportingName,portNo,sid);
                        if (prevInfos != null && prevInfos.size() > 0){
                            int nInfos = prevInfos.size();
                            String info = "";
                            for (int i=0; i < nInfos;i++){
                                info = (String)prevInfos.get(i);
                                if (!descMeasures.containsKey(info)){
                                    if (measureCount > 0){
                                        ArrayList at = new ArrayList();
                                        for (int j=0; j < measureCount;j++){
                                                   if (j == measureCount-1)
                                                      at.add("##N##");
                                                   else
                                                      at.add("##R##");
                                        }
                                        descMeasures.put(info,at);
                                    }
                                }
                            }
                            // prevInfos is refilled only with descriptors whose rows contain no
                            // "##R##". For example, with prevInfos [a, b] and current rows {a}, b
                            // receives a placeholder now, prevInfos becomes [a], and b is not
                            // carried into the next run.
                            prevInfos.clear();
                        }
                        if (prevInfos == null) prevInfos = new ArrayList();
                        ArrayList installedDescrs = getInstalledDescriptors(descMeasures);
                        prevInfos.addAll(installedDescrs);
                        loadToTestFile(entity,reportingName,portNo,sid , prevInfos, descMeasures);
                    }
                }
                else if (isConfigInfoTest || isConfigTest){
                    if (isNewDynamicInfoTest) isNewDynamicInfoTest=false;
                    if (isDynamicInfoTest) isDynamicInfoTest =false;
                }


                // There are three outcomes: nothing reported, a single unnamed row, or descriptor
                // rows.
                if (descMeasures == null || descMeasures.size() == 0){
                    if (measures == null || measures.size() == 0){
                        // A dynamic-info test with nothing to report sends the zero keep-alive row
                        // and returns true.
                        if (isDynamicInfoTest || isNewDynamicInfoTest) {
                            this.sendKeepAlive();
                            updateAllMeasures(true);
                            measures = new ArrayList();
                            descMeasures = new Hashtable();
                            return true;
                        }
                        else {
                            // Nothing was reported and this is not a dynamic-info test, so the
                            // result sets are flushed and false is returned.
                            if(autoInfoTest) updateAllMeasures(true);
                            else updateAllMeasures();

                            measures = new ArrayList();
                            descMeasures = new Hashtable();
                            return false;
                        }
                    }
                    else {
                        // Only the unnamed row from addNewMeasure(List) exists, so it is sent
                        // under the key that has no descriptor.
                        addMeasures(measures);
                        if (isDynamicInfoTest || isNewDynamicInfoTest)
                        {
                            updateAllMeasures(true);
                        }
                        else
                        {
                            if(autoInfoTest) updateAllMeasures(true);
                            else updateAllMeasures();

                        }
                        measures = new ArrayList();
                        descMeasures = new Hashtable();
                        return true;
                    }
                }
                else {
                    // Config tests send string rows through the three-argument overload; other
                    // tests send Double rows and may carry a site prefix split at "#~#~#".
                    Object obj1   = null;
                    Object obj2   = null;
                    Set    obj3   = null;
                    obj3         = descMeasures.keySet();
                    Iterator itr = obj3.iterator();
                    while (itr.hasNext()){
                        obj1 = itr.next();
                        obj2 = descMeasures.get(obj1);
                        if (isConfigTest)
                            addMeasures((String)obj1,(ArrayList)obj2,true);
                        else
                            addMeasures((String)obj1,(ArrayList)obj2);
                    }
                    updateAllMeasures(true);
                    measures = new ArrayList();
                    descMeasures = new Hashtable();
                    return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
            updateAllMeasures(true);
            measures = new ArrayList();
            descMeasures = new Hashtable();
            return true;
        }
    }

    /**
     * With egPrint set, the values are printed and nothing is stored. Config tests pad the list
     * with "-" up to measureCount, so measureCount 4 and [a, b] give [a, b, -, -]; a longer list
     * is left unchanged. Other tests replace the buffer only with a non-empty list. The list is
     * cast to ArrayList, so it must be one.
     */
    public final void addNewMeasure(List measures){
        if (egPrint){
            System.out.println("");
            System.out.println("MEASURES : " + measures);
            return;
        }
        if (isConfigTest){

            int size = 0;
            if (measures != null && measures.size() > 0) size = measures.size();
            int newSize = this.measureCount-size;
            for(int i = 0;i<newSize ; i++)
            {
                measures.add(new String("-"));
            }
            this.measures = (ArrayList) measures;
            }
        else{
                 if (measures != null && measures.size() > 0) this.measures = (ArrayList) measures;
            }
    }

    /**
     * Behaves like addNewMeasure(List), but takes an ArrayList directly.
     */
    public final void addNewMeasure(ArrayList currentvalue,boolean noneed){
        if (egPrint){
            System.out.println("");
            System.out.println("MEASURES : " + currentvalue);
            return;
        }
        if (isConfigTest){
            int size = 0;
            if (currentvalue != null && currentvalue.size() > 0) size = currentvalue.size();

            int newSize = this.measureCount-size;
            for(int i = 0;i<newSize ; i++)
            {
                currentvalue.add(new String("-"));
            }
            this.measures = currentvalue;
           }
        else{
                if (currentvalue != null && currentvalue.size() > 0) this.measures = currentvalue;
           }
    }

    /**
     * Stores a row under the trimmed descriptor; a later row for the same descriptor replaces the
     * earlier one. A null or empty descriptor, or an empty list, is ignored. For config-info
     * tests, a row whose values are all null, empty or "-" is dropped. Otherwise the row is padded
     * so that "##Y##" is its last element: measureCount 4 and [x] give [x, -, -, ##Y##], and [x,
     * y, z] gets only "##Y##". A row that already has measureCount values is left as is.
     */
    public final void addNewMeasure(String desc, List currentvalue){
        if (egPrint){
            System.out.println("");
            System.out.println("DESCRIPTOR : " + desc);
            System.out.println("MEASURES   : " + currentvalue);
            return;
        }
        if (desc != null && !desc.equals("") && currentvalue != null && currentvalue.size() > 0){
                if(this.isConfigInfoTest && isConfigTest)
                {
                            int size = 0;
                            if (currentvalue!=null && currentvalue.size() > 0) size = currentvalue.size();
                            boolean IOError = true;

                            for (int i = 0; i<size; i++)
                            {
                                // Values are cast to String, so rows for config-info tests must
                                // hold Strings.
                                String val = (String)currentvalue.get(i);
                                if (val != null && !val.equals("-") && val.length() > 0)
                                    IOError = false;
                            }
                            if (IOError) return;
                            if(currentvalue.size() == (measureCount-1))
                                currentvalue.add("##Y##");
                            else if(currentvalue.size() < this.measureCount)
                            {
                                int newSize = this.measureCount-currentvalue.size();
                                for(int i = 0; i<(newSize-1);i++)
                                {
                                    currentvalue.add(new String("-"));
                                }
                                currentvalue.add("##Y##");
                            }
                }
                desc = desc.trim();
                descMeasures.put(desc,currentvalue);
        }
    }

    /**
     * Behaves like addNewMeasure(String, List), including the same blank-row check and "##Y##"
     * padding.
     */
    public final void addNewMeasure(String desc, ArrayList currentvalue,boolean noneed){
        if (egPrint){
            System.out.println("");
            System.out.println("DESCRIPTOR : " + desc);
            System.out.println("MEASURES   : " + currentvalue);
            return;
        }
        if (desc != null && !desc.equals("") && currentvalue != null && currentvalue.size() > 0){
            if(this.isConfigInfoTest && isConfigTest)
                {
                            int size = 0;
                            if (currentvalue != null && currentvalue.size() > 0) size = currentvalue.size();
                            boolean IOError = true;

                            for (int i = 0; i<size; i++)  {
                                 String val = (String)currentvalue.get(i);
                                 if (val != null && !val.equals("-") && val.length() > 0)
                                         IOError = false;
                            }
                            if (IOError) return;
                            if( currentvalue.size() == (measureCount-1))
                                currentvalue.add("##Y##");
                            else if(currentvalue.size() < this.measureCount)
                            {
                                int newSize = this.measureCount-currentvalue.size();
                                for(int i = 0; i<(newSize-1);i++)
                                    currentvalue.add(new String("-"));
                                currentvalue.add("##Y##");
                            }
                }

                desc = desc.trim();
                descMeasures.put(desc,currentvalue);
        }

    }

    /**
     * numOutputFields is updated together with measureCount, because addMeasures writes exactly
     * numOutputFields values for each row.
     */
    public final void setMeasureCount(int count){
        measureCount = count;
        numOutputFields = count;
    }

    /**
     * A token counts as an option name only if it starts with "-", is longer than one character,
     * has no ":" anywhere, and EgCrypt.decrypt returns it unchanged. For example, "-" and "-a:b"
     * are rejected.
     */
    public final boolean isParameter (String obj){
        if (obj.startsWith("-")){
            if (obj.indexOf(":") > 0)
                return false;
            else if (!com.eg.EgCrypt.decrypt(obj).equals(obj)){
                return false;
            }
            else if (obj.length() > 1)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**
     * Walks the arguments once. The four fixed options take exactly the next token. Any other
     * option name collects the following non-option tokens, joined by single spaces, with "|"
     * turned into ",". For example, [-timeout, 10, 20, -x] gives timeout="10 20" and x="". Tokens
     * that fit none of these cases are skipped. A non-numeric -mCount value throws
     * NumberFormatException out of the constructor.
     */
    public final void  getParams(String[] args){
        if (args == null || args.length == 0){
            return;
        }
        String temp = null;
        for (int i=0; i<args.length; i++){
                if(args[i].equalsIgnoreCase("-rptName")) {
                    i = i + 1;
                    if (i < args.length) reportingName = args[i];
                    else System.err.println("Error in args");
                }
                else if (args[i].equalsIgnoreCase("-host")){
                    i = i + 1;
                    if (i < args.length) {
                        targetHost = args[i];
                        params.put("trgtHost",args[i]);
                    }
                    else System.err.println("Error in args");
                }
                else if (args[i].equalsIgnoreCase("-port")){
                    i = i + 1;
                    if (i < args.length) {
                        portNo = args[i];
                        params.put("port",args[i]);
                    }
                    else System.err.println("Error in args");
                }
                else if (args[i].equalsIgnoreCase("-mCount"))
                {
                    i   = i + 1;
                    if (i < args.length) 
                    {
                        measureCount = Integer.parseInt(args[i]);
                        numOutputFields = measureCount;
                        params.put("mcount",args[i]);
                    }
                    else System.err.println("Error in args");
                }
                else if (isParameter (args[i])){
                    String key = args[i].substring(1);
                    String value = "";
                    while (true){
                        i = i + 1;
                        if (i<args.length){
                            temp = args[i];
                            if (temp != null){
                                if (!isParameter(args[i])){
                                    if (temp != null && temp.indexOf("|") != -1){
                                        temp = temp.replace('|',',');
                                        }
                                    if (value.length() == 0)
                                        value = value + temp;
                                    else
                                        value = value + " " + temp;
                                }
                                else {
                                     // Steps back so that the outer loop's increment lands on the
                                     // option that ended this value.
                                     i = i - 1;
                                     break;
                                }
                            }
                            else{
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    params.put(key,value);
                }
        }
        return;
    }

    /**
     * Looks up a key ignoring case by scanning all keys, and returns null when none matches.
     */
    public String getValueForParam(String key){
        Enumeration enumer = params.keys();
        String k = null;
        String rValue = null;
        while (enumer.hasMoreElements()){
            k = (String)enumer.nextElement();
            if (k.equalsIgnoreCase(key)){
               rValue = (String)params.get(k);
               return rValue;
            }
        }
        return null;
    }

    public final void initTest(){
        super.initTest();
    }

    /**
     * Returns true when both lists are null, or when they have equal sizes and each pair of
     * elements is equal by equals.
     */
    private boolean arrayEquals(ArrayList a, ArrayList a2) {
        if (a==null) {
            if (a2==null)
                return true;
            else
                return false;
        }
        if (a2==null)
            return false;
        int length = a.size();
        if (a2.size() != length)
            return false;
        for (int i=0; i<length; i++) {
            if (!a.get(i).equals(a2.get(i)))
                return false;
        }
        return true;
    }


   /**
    * Like arrayEquals, but compares the elements as Strings ignoring case, and treats a pair of
    * nulls as equal.
    */
   private boolean arrayEqualsIgnoreCase(ArrayList a, ArrayList a2) {
       if (a==null) {
            if (a2==null)
                return true;
            else
                return false;
        }
        if (a2==null)
            return false;
        int length = a.size();
        if (a2.size() != length)
            return false;
        for (int i=0; i<length; i++) {
            String value_1 = (String)a.get(i);
            String  value_2    = (String)a2.get(i);
            if (value_1 == null && value_2 == null){
            }
            else  if(value_1 == null || value_2 == null){
                      return false;
             }
            else  if(!value_1.equalsIgnoreCase(value_2))
                    return false;
        }
        return true;
    }

    /**
     * Sends the unnamed row. A row longer than measureCount sets an error message and is dropped.
     * Non-config rows are padded with -5, so measureCount 3 and [1.0] give [1.0, -5, -5]. Padding
     * happens before the diff check, so the padded row is what gets compared and stored.
     */
    public final void addMeasures(ArrayList currentvalue){
        if (currentvalue == null || currentvalue.size() == 0) return;
        int size = currentvalue.size();
        if (size > measureCount){
            this.setErrorMessage("Wrong number of measures reported !");
            return;
        }
        int addMeasures = measureCount - size;
        if(!isConfigTest)
                for (int i=0; i <addMeasures; i++) {
                            currentvalue.add(new Double(-5));
                }



         String key = new StringBuffer()
                .append(siteName)
                .append(siteAndInfoSeparator)
                .append(infoFieldSeparator)
                .toString();

             /** To avoid storing of same diff value consecutively. **/

        if(real_sid != null)
        {
                 // With real_sid "s1" the key becomes siteName, the site separator, "s1" and the
                 // info separator; without it the sid part is left out.
                 key = new StringBuffer()
                                  .append(siteName)
                                  .append(siteAndInfoSeparator)
                                  .append(real_sid)
                                  .append(infoFieldSeparator)
                                  .toString();

        }

            // In diff-only mode, a row equal to the last one stored under the same key is not
            // sent. The comparison ignores case unless EgMainAgent.isCaseSensitiveConfigCompare is
            // set.
            if (sendDiffsOnly){
                  ArrayList oldMeasures = (ArrayList)lastResults.get(key);
                      if (oldMeasures != null) {
                          if (!EgMainAgent.isCaseSensitiveConfigCompare){
                             if ( arrayEqualsIgnoreCase(oldMeasures ,currentvalue)) return;
                          }
                          else {
                            if (arrayEquals(oldMeasures ,currentvalue)) return;
                          }
                      }
                      lastResults.put(key,currentvalue);
              }


            double value = -1;
            String sValue = "";
            // Config rows are not padded, so an index past the end of the row falls into the catch
            // and is sent as "-1.0". In numeric rows, a missing or non-Double value is sent as
            // -1.0.
            for (int i = 0; i < numOutputFields; i ++){
                if (isConfigTest){
                    try{
                            sValue = (String) currentvalue.get(i);
                    }
                    catch(Exception ex){
                        sValue = "-1.0";
                    }
                    addValueToResultSet(key,i,sValue);
                }
                else {
                        try {
                            value = ((Double) currentvalue.get(i)).doubleValue();
                        }
                        catch(Exception ex){
                            value = -1.0;
                        }
                        addValueToResultSet(key,i,value);
                }
            }
    }

    /**
     * Sends a numeric descriptor row. It uses the same length check, -5 padding and diff check as
     * the unnamed overload, and adds a descriptor to the key.
     */
    public final void addMeasures(String desc,ArrayList currentvalue){

        if (currentvalue==null || currentvalue.size() == 0) return;
        int size = currentvalue.size();


        if (size > measureCount){
            this.setErrorMessage("Wrong number of measures reported !");
            return;
        }
        int addMeasures = measureCount - size;
        if(!isConfigTest)
                for (int i=0; i <addMeasures; i++) {
                            currentvalue.add(new Double(-5));
                }

        // A descriptor such as "siteA#~#~#disk1" sets siteName to "siteA" and the descriptor to
        // "disk1". The split uses the last marker and is skipped when the marker is at position 0.
        // The new siteName stays on the field for later rows.
        if (desc.lastIndexOf("#~#~#") > 0){
            siteName = desc.substring(0,desc.lastIndexOf("#~#~#"));
            desc=desc.substring(desc.lastIndexOf("#~#~#")+5);}
        String key = new StringBuffer()
                .append(siteName)
                .append(siteAndInfoSeparator)
                .append(infoFieldSeparator)
                .append(desc)
                .toString();

        /** Donot send same diff data consecutively**/


        if(real_sid != null)
        {
                 key = new StringBuffer()
                                  .append(siteName)
                                  .append(siteAndInfoSeparator)
                                  .append(real_sid)
                                  .append(infoFieldSeparator)
                                  .append(desc)
                                  .toString();

        }

            if (sendDiffsOnly){
                  ArrayList oldMeasures = (ArrayList)lastResults.get(key);
                      if (oldMeasures != null) {
                          if (!EgMainAgent.isCaseSensitiveConfigCompare){
                             if ( arrayEqualsIgnoreCase(oldMeasures ,currentvalue)) return;
                          }
                          else {
                            if (arrayEquals(oldMeasures ,currentvalue)) return;
                          }
                      }
                      lastResults.put(key,currentvalue);
              }

            double value = -1;
            for (int i = 0; i < numOutputFields; i ++){

                // Values are read as Double, so a String value is sent as -1.0.
                try {
                    value = ((Double)currentvalue.get(i)).doubleValue();
                }
                catch(Exception ex){
                    value = -1.0;
                }
                addValueToResultSet(key,i,value);
            }
    }

    /**
     * Sends a descriptor row as strings; executeTest uses it for config tests. The descriptor is
     * not split at "#~#~#", and a value that is not a String is sent as "-1.0".
     */
    public final void addMeasures(String desc,ArrayList currentvalue ,boolean isSend){
        if (currentvalue==null || currentvalue.size() == 0) return;
        int size = currentvalue.size();
        
        if (size > measureCount){
            this.setErrorMessage("Wrong number of measures reported !");
            return;
        }
        int addMeasures = measureCount - size;
        if(!isConfigTest){

            for (int i=0; i < addMeasures; i++) {
                        currentvalue.add(new Double(-5));
                }
        }
        String key = new StringBuffer()
                .append(siteName)
                .append(siteAndInfoSeparator)
                .append(infoFieldSeparator)
                .append(desc)
                .toString();
            /** to avoid sending same consecutive static data update **/
        if(real_sid != null)
        {
                 key = new StringBuffer()
                                  .append(siteName)
                                  .append(siteAndInfoSeparator)
                                  .append(real_sid)
                                  .append(infoFieldSeparator)
                                  .append(desc)
                                  .toString();

        }
            if (sendDiffsOnly){
                  ArrayList oldMeasures = (ArrayList)lastResults.get(key);
                      if (oldMeasures != null) {
                          if (!EgMainAgent.isCaseSensitiveConfigCompare){
                             if ( arrayEqualsIgnoreCase(oldMeasures ,currentvalue)) return;
                          }
                          else {
                            if (arrayEquals(oldMeasures ,currentvalue)) return;
                          }
                      }
                      lastResults.put(key,currentvalue);
              }
            String value = "";

            for (int i = 0; i < numOutputFields; i ++){
                try {
                    value = (String)currentvalue.get(i);
                }
                catch(Exception ex){
                    value = "-1.0";
                }
                addValueToResultSet(key,i,value);
            }
    }   
    /**
     * Writes -1.0 into every output field of the key that has no descriptor, using real_sid in the
     * key when it is set.
     */
    public final void addUnknownMeasures(){
            String key = new StringBuffer()
                .append(siteName)
                .append(siteAndInfoSeparator)
                .append(infoFieldSeparator)
                .toString();

            if(real_sid != null)
            {
                 key = new StringBuffer()
                                  .append(siteName)
                                  .append(siteAndInfoSeparator)
                                  .append(real_sid)
                                  .append(infoFieldSeparator)
                                  .toString();

            }


            for (int i = 0; i < numOutputFields; i ++){
                double value = -1.0;
                addValueToResultSet(key,i,value);
            }
    }

    /**
     * Does nothing in diff-only mode; otherwise it flushes the result sets.
     */
    public final void updateAllMeasures(){
        if (sendDiffsOnly) return;
        this.updateAllResultSets();
    }

    /**
     * Sets the default final values at most once per instance, and adopts defaults already present
     * when isDefaultSet() returns true. For example, measureCount 3 with nonZeroDefault true gives
     * [-5, -5, -5]; with nonZeroDefault false and not a new dynamic-info test it gives zeros.
     */
    public final void updateAllMeasures(boolean doUpdate){
        if (!setDefaultMeasures && isDefaultSet()) {
              setDefaultMeasures = true;
         }
        if (doUpdate && !setDefaultMeasures){
            double[] defVals = new double[this.measureCount];
            double val = 0;
            if (this.isNewDynamicInfoTest || nonZeroDefault)
                val = -5;
            for(int i = 0; i < defVals.length; i++)
                defVals[i] = val;
            this.setDefaultFinalValues(defVals);
            setDefaultMeasures= true;
        }
        this.updateAllResultSets(doUpdate);
    }

    public final void setErrorMessage(String msg){
        errorMsg = msg;
    }

    /**
     * Replaces each occurrence of ch1 with ch2, scanning left to right. For example, "a.b.c" with
     * "." and "/" gives "a/b/c".
     */
    private final String replace(String msg,String ch1,String ch2){
        StringBuffer outString = new StringBuffer();
        String message = msg;
        while (message.indexOf(ch1) > -1){
            outString.append (message.substring(0,message.indexOf(ch1)) + ch2);
            message = message.substring(message.indexOf(ch1) + ch1.length(),message.length());
        }
        if (message.length() > 0) outString.append(message);
        return outString.toString();
    }

    /**
     * Empty hooks for subclasses; getEsxConnection returns false here.
     */
    public void toMonitorVmPerformance(boolean status) {
    }

    public void disconnectEsx() {
    }

    public boolean getEsxConnection(URL url, String username, String password) {
        return false;
    }
    
    /**
     * Builds the prefix reportingName:port[:real_sid]#entity# and copies into ht_updateValues
     * every detail whose key starts with it, keyed by the rest of the key. For example, with
     * prefix "R:80:s1#E#", the key "R:80:s1#E#disk1#Used" is stored as "disk1#Used". Null values
     * are skipped.
     */
    public final Hashtable getTestinfoDescriptorDetails(){
             if (specinfo == null || testerinfo == null){
              synchronized(mySync){
                 if (testerinfo == null) testerinfo = new com.eg.EgTesterInfo("agent");
                 if (specinfo == null)  specinfo = new EgSpecsInfo("agent");
              }
             }
        Hashtable tinfo_details = testerinfo.getDescriptorDetailsInTest();
        Enumeration keys = tinfo_details.keys();

        String key = "";
         String infoName = "";
         String Measure = "";
         String Value = "";
        String keyPrefix = "";

        // Sets portNo to "NULL" when the port does not apply. The field keeps this value, so later
        // INI section names leave the port out.
        if (!specinfo.isPortRelevantForTest(entity)) portNo = "NULL";
        keyPrefix = reportingName + ":" + portNo;
        if (specinfo.isInfoRelevantForTest(entity))
            keyPrefix = keyPrefix + ":" + real_sid;
        keyPrefix = keyPrefix + "#" + entity + "#";

        while (keys.hasMoreElements()){
          key = (String) keys.nextElement();

          if(keyPrefix != ""){
            if (key.startsWith(keyPrefix)){
              String descKey = key.substring(keyPrefix.length(),key.length());
              if (descKey != null){
                  Value = (String)tinfo_details.get(key);
                  if (Value == null) continue;
                  ht_updateValues.put(descKey,Value);
                 }
            }
          }

        }
        return ht_updateValues;
    }

     /**
      * Looks up one detail by the full key, which is the same prefix as the other overload
      * followed by infoName#Measure.
      */
     public final String getTestinfoDescriptorDetails(String infoName, String Measure){
             if (specinfo == null || testerinfo == null){
              synchronized(mySync){
                 if (testerinfo == null) testerinfo = new com.eg.EgTesterInfo("agent");
                 if (specinfo == null)  specinfo = new EgSpecsInfo("agent");
              }
             }
         String keyPrefix = "";
         if (!specinfo.isPortRelevantForTest(entity)) portNo = "NULL";
         keyPrefix = reportingName + ":" + portNo;
         if (specinfo.isInfoRelevantForTest(entity))
             keyPrefix = keyPrefix + ":" + real_sid;
         keyPrefix = keyPrefix + "#" + entity + "#" + infoName + "#" + Measure;

         String Value = testerinfo.getDescriptorDetailsInTest(keyPrefix);
         return Value;
    }

    /**
     * Creates the temp directory with any missing parents, re-checking under the shared lock so
     * concurrent tests create it once. The flag is set after the attempt; only an exception resets
     * it to false so that the next run tries again.
     */
    private void createTestFile(String entityName, String cRptName, String cRptPort, String cRptFlag)
    {
        try{
            if (GenericTest.configDirCheckDone) return;

            if(!GenericTest.directoryObject.exists() )
            {
                synchronized(GenericTest.syncVectors)
                {
                                    // if it still doesn't exist, make the directory (entire path with missing parents)
                                    if(!GenericTest.directoryObject.exists() )
                                    GenericTest.directoryObject.mkdirs();
                }
            }

            GenericTest.configDirCheckDone = true;
        }
        catch(Exception e){
            e.printStackTrace();
            GenericTest.configDirCheckDone = false;
        }
    }

    /**
     * Rewrites this test's section of Eg_<entity>.ini, named reportingName[:port][:sid], for
     * example "R:80:s1", with the port left out when it is "NULL". The section is deleted first.
     * Then each name whose row has no "##R##" is written with the value "Yes". A per-entity Vector
     * is used as the lock, so tests of the same entity take turns with the file.
     */
    private void loadToTestFile(String entity, String cRptName, String cRptPort, String cRptFlag, ArrayList values, Hashtable hashtable){
        String separator = GenericTest.nameSeparator;
        Vector syncVector = (Vector)GenericTest.syncVectors.get(entity);
        if (syncVector == null){
            synchronized(GenericTest.syncVectors){
                if (syncVector == null){
                    syncVector = new Vector();
            }
            GenericTest.syncVectors.put(entity, syncVector);
        }
        }
        synchronized(syncVector){
            try{
                IniFile file = new IniFile(GenericTest.directoryPath + separator + "Eg_" + entity + ".ini",true);
                String section = cRptName;
                if (!cRptPort.equalsIgnoreCase("NULL"))
                    section = section + ":" + cRptPort;
                if (cRptFlag != null)
                    section = section + ":" + cRptFlag;
                file.deleteSubject(section);
                Vector vect = new Vector();
                Vector vect2 = new Vector();
                for (int i=0; i<values.size();i++){
                    String val   = (String)values.get(i);
                    // Each name in values must be a key of the table, since its row is read
                    // without a null check; executeTest passes names taken from the table's own
                    // keys.
                    ArrayList vl = (ArrayList)hashtable.get(val);
                    
                    if (!vl.contains("##R##")){
                        vect.add(val);
                        vect2.add("Yes");
                    }
                }
                file.addSubject(section,vect,vect2);
                file.saveFile();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the variable names of the same section into a modifiable list. On any exception it
     * prints the trace and returns null, which executeTest treats as having no history.
     */
    private ArrayList loadFromTestFile(String entity, String cRptName, String cRptPort, String cRptFlag){
        String separator = GenericTest.nameSeparator;
        Vector syncVector = (Vector)GenericTest.syncVectors.get(entity);
        if (syncVector == null){
            synchronized(GenericTest.syncVectors){
                if (syncVector == null) syncVector = new Vector();
                GenericTest.syncVectors.put(entity, syncVector);
                }
        }
        synchronized(syncVector){
            try {
                IniFile file = new IniFile(GenericTest.directoryPath + separator + "Eg_" + entity + ".ini",false);
                String section = cRptName;
                if (!cRptPort.equalsIgnoreCase("NULL"))
                    section = section + ":" + cRptPort;
                if (cRptFlag != null)
                    section = section + ":" + cRptFlag;
                String[] variables = file.getVariables(section);
                ArrayList v_list = new ArrayList(Arrays.asList(variables));
                return v_list;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }

/**
 * Returns the descriptors whose rows contain no "##R##", which leaves out the placeholder rows
 * added for missing descriptors.
 */
private ArrayList getInstalledDescriptors(Hashtable descriptors){
        ArrayList retList = new ArrayList();
        Iterator iterator = descriptors.keySet().iterator();
        String desc= null;
        ArrayList val = null;
        while(iterator.hasNext()){
            desc = (String)iterator.next();
            val = ((ArrayList)descriptors.get(desc));
            if(val.contains("##R##"))
                continue;
            else
                retList.add(desc);
        }
        return retList;
    }


    /**
     * Reads eg_staticdata.ini. The STATIC_DATA key is entity-reportingName, for example "E-R", and
     * the DEBUG key is the entity. When enabled with "true" or "yes", the map from StaticTestData
     * is fed in through addNewMeasure. The "NO-INFO" entry becomes the unnamed row and stops the
     * loop, so entries later in the iteration order are skipped. The method returns true only for
     * a non-empty map.
     */
    protected boolean uploadStaticData()
    {
        IniFile staticFileObj = new IniFile(EgInstallInfo.getInstallDir()+ "/agent/config/eg_staticdata.ini");
        String static_data_enabled = staticFileObj.getValue("STATIC_DATA",entity+"-"+reportingName); //Check if static data is enabled for the test
        String debugEnabled = staticFileObj.getValue("DEBUG",entity);
        if(static_data_enabled.equalsIgnoreCase("true") || static_data_enabled.equalsIgnoreCase("yes"))
        {
              StaticTestData s = null;
              if(debugEnabled.equalsIgnoreCase("true") || debugEnabled.equalsIgnoreCase("yes"))
                    s = new StaticTestData(entity,reportingName,true);
              else
                      s = new StaticTestData(entity,reportingName,false);
              Hashtable ht =  s.getMeasureData();
              if(ht != null && ht.size() > 0)
              {
                      Set<String> key = ht.keySet();
                      String desc = null;
                      ArrayList measures  = null;
                      for(Iterator<String> i = key.iterator();i.hasNext();)
                      {
                            desc = i.next();
                            measures = (ArrayList)ht.get(desc);
                            if(desc.equals("NO-INFO"))
                            {
                                  addNewMeasure(measures);
                                  break;
                            }
                            else addNewMeasure(desc,measures);
                      }
                      return true;
              }
              else return false;
        }
        return false;
    }
}
