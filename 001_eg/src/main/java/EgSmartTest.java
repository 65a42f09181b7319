/*
 * Reads per-entity settings from an ini tests file and turns each round of raw measure values into
 * reported values, choosing a method per measure (UNALTERED, PERCENT_INCREASE, PERCENT_DECREASE,
 * PERCENT_CHANGE, RATIO, RATE, DIFFERENCE). The constructor loads the file; loadMethods then
 * parses TEST_PARAM_MAPPING and CONVERSION_FACTOR into the methods, factors and paramList lists,
 * and processMeasures walks them by index. Each processMeasures call keeps the raw values it saw,
 * for the whole test or per descriptor, so the next call can compare against them. checkForUpdate
 * reloads the file when its timestamp grows and marks the parsed methods stale, so loadMethods
 * must run before processMeasures and again after a change.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** This a SmartTest class that can have config tests or a normal test
 */

public class EgSmartTest extends GenericTest{
    
    /**
     * Key passed to EgConfigInfo and to getTestsFile; declared before configInfo so it is already
     * set when that initializer runs.
     */
    private String whoami="agent";
    
    private EgConfigInfo configInfo = new EgConfigInfo(whoami);
    
    /**
     * Used only for its modification timestamp in checkForUpdate; the parsed contents live in
     * testsFilePtr.
     */
    private File testsFile;
    
    /**
     * Replaced with a freshly parsed IniFile on every loadFile call, so callers holding the old
     * reference see stale values.
     */
    public IniFile testsFilePtr;
    
    /**
     * Starts at 0, so the first checkForUpdate reloads if the file has a positive timestamp;
     * File.lastModified returns 0 for a missing file, which never counts as newer.
     */
    private long lastModifiedTime=0;
    
    private boolean isFactorAvail = false;
    
    private boolean setParams = false;
    
    /**
     * Stays true until a parse in loadMethods completes, so the first call always parses and a
     * failed first parse is tried again on the next call.
     */
    private boolean firstTime = true;
    
    /**
     * Set to true whenever checkForUpdate sees a newer file; protected so subclasses can read it.
     */
    protected boolean fileModified = false;
    
    /**
     * Set on every reload, including reloads triggered by getQuery or getConversionFactor, so the
     * next loadMethods still reparses even though its own checkForUpdate call then returns false.
     */
    private boolean methodsStale = false;
    
    /**
     * Set only in loadFile, for config tests whose DESCRIPTOR_BASED_CONFIG_TEST value is true or
     * yes.
     */
    protected boolean isDescriptorBased = false;
    
    public String os;
    
    /**
     * One method name per measure, in mapping order; index i here lines up with measure i in
     * processMeasures.
     */
    public ArrayList methods;
    
    /**
     * Conversion factor strings, filled only for non-config tests when CONVERSION_FACTOR has
     * entries; when it is empty or short, processMeasures falls back to a factor of 1.
     */
    public ArrayList factors;
    
    /**
     * Holds parameter names only from three-part mapping entries, so its indices need not match
     * measure indices.
     */
    public ArrayList paramList;
    
    /**
     * Raw values stored by the last processMeasures(ArrayList) call; null before the first call,
     * which makes every derived method report -1.
     */
    private ArrayList prevMeasures;
    
    /**
     * Maps each descriptor to the values stored by its last processMeasures(String, ArrayList)
     * call.
     */
    private Hashtable prevMeasuresDesc = new Hashtable ();
    
    /**
     * Reloaded from prevMeasuresDesc at the start of each descriptor call.
     */
    private ArrayList prevMeas = null;
    
    /**
     * Method names compared with equals against methods entries; a name matching none of them adds
     * nothing to the result or to the stored values for that round.
     */
    private String UNALTERED="UNALTERED",PERCENT_INCREASE="PERCENT_INCREASE",PERCENT_DECREASE="PERCENT_DECREASE",PERCENT_CHANGE="PERCENT_CHANGE",RATIO="RATIO",RATE="RATE",DIFFERENCE="DIFFERENCE";
    
    public EgSmartTest(String args[]){
        super(args);
        setMeasureCount(measureCount);
        // Loads the tests file now so getters and loadMethods have testsFilePtr; lastModifiedTime
        // stays 0, so the first checkForUpdate loads it again if the file has a timestamp.
        loadFile ();
    }
    
    private void loadFile () {
        
        // Both fields come from the same path; testsFile serves timestamps, testsFilePtr serves
        // values.
        testsFile = new File (configInfo.getTestsFile(whoami));
        
        testsFilePtr = new IniFile(configInfo.getTestsFile(whoami));
        
        if(isConfigTest) {
            // Looked up with entity, so each monitored entity can have its own setting.
            String configStr = testsFilePtr.getValue("DESCRIPTOR_BASED_CONFIG_TEST",entity);
            // Accepts true or yes in any case; null or any other value leaves the flag as it was.
            if (configStr != null && (configStr.equalsIgnoreCase("true") || configStr.equalsIgnoreCase("yes"))) {
                isDescriptorBased = true;
                setConfigInfoTestFlag (true);
            }
        }
        
    }
    
    /*Gets the conversion factors configured for the measures of this test
     */
    
    public String getConversionFactor(){
        // Checked first so an edited file is read before the value is returned; a reload also
        // marks methods stale.
        checkForUpdate();
        
        return testsFilePtr.getValue("CONVERSION_FACTOR",entity);
        
    }
    
    /*Gets the query used by the subclasses to collect data form the application
     */
    
    public String getQuery(){
        // Same reload check as getConversionFactor before the QUERIES value is read for entity.
        checkForUpdate();
        
        return testsFilePtr.getValue("QUERIES",entity);
    }
    
    /*Sets the operating system on which the application runs
     */
    
    public boolean getOs(Hashtable params){
        // A missing os key records an error and leaves the os field unchanged.
        if(!params.containsKey("os")){
            setErrorMessage ("Operating System not defined");
            return false;
        }
        // The value must be a String; any other type throws ClassCastException from the cast.
        os = (String) params.get("os");
        return true;
        
    }
    
    /*Checks whether the tests file is modified and return a boolean indicating it
     */
    
    public boolean checkForUpdate(){
        // Strictly newer only: with lastModifiedTime 0 and a file stamp of 1000 this reloads and
        // returns true, and a second call with stamp 1000 returns false.
        long lastModified = testsFile.lastModified();
        if(lastModified > lastModifiedTime){
            lastModifiedTime = lastModified;
            // Replaces testsFilePtr and may set isDescriptorBased again before the flags below
            // mark the change.
            loadFile();
            fileModified = true;
            methodsStale = true;
            return true;
        }
        return false;
        
    }
    
    /*Reads the mapping between measures and the method for computing them
     */
    
    public boolean loadMethods () {
        
        // After the first successful parse, returns true without parsing when the file is
        // unchanged and no earlier reload left the methods stale; note that checkForUpdate here
        // may itself reload the file.
        if (!(firstTime))
            if (!checkForUpdate () && !methodsStale)
                return true;
        // Cleared before parsing, so the flag reflects this attempt rather than earlier reloads.
        methodsStale = false;
        
        String mapping = testsFilePtr.getValue("TEST_PARAM_MAPPING",entity);
        if (mapping == null || mapping.length() == 0) {
            setErrorMessage ("Mapping not found");
            return false;
        }
        // Entries are comma-separated, each param:method or a three-part form; for example
        // a:UNALTERED,b:RATE gives two entries.
        StringTokenizer mappingTokens = new StringTokenizer (mapping,",");
        
        int nTokens = mappingTokens.countTokens();
        // The entry count must equal measureCount exactly, so every measure has a method and index
        // i means the same measure everywhere.
        if(nTokens!= measureCount) {
            setErrorMessage ("Incorrect number of methods");
            return false;
        }
        // Goes through getConversionFactor, which runs the reload check again.
        String conversions = getConversionFactor();
        
        // Conversion entries are separated by '#', each name:factor, for example a:1024#b:1.
        StringTokenizer conversionFactor = new StringTokenizer (conversions,"#");
        
        // True when at least one conversion entry exists; then one conversion entry is consumed
        // per mapping entry, so there must be at least as many of them.
        boolean factorFlag = (conversionFactor.countTokens () > 0);
        String mapToken = null;
        String convToken = null;
        StringTokenizer tokens = null;
        StringTokenizer convTokens = null;
        String method = null;
        String param = null;
        String factor = null;
        
        // Fresh lists on every parse, so a reload never mixes old and new entries.
        methods = new ArrayList ();
        factors = new ArrayList ();
        paramList = new ArrayList ();
        
        for (int i=0;i<nTokens;i++) {
            mapToken = mappingTokens.nextToken ().trim();
            tokens = new StringTokenizer (mapToken,":");
            if (!isConfigTest) {
                if(factorFlag) {
                    // Conversion entries are read in step with mapping entries; pairing is by
                    // position, not by name.
                    convToken = conversionFactor.nextToken ().trim();
                    convTokens = new StringTokenizer (convToken,":");
                }
            }
            // Each mapping entry must split on ':' into two or three parts; any other count stops
            // parsing with an error.
            if (tokens.countTokens()!=2 && tokens.countTokens ()!=3) {
                setErrorMessage ("Incorrect entries for a measure");
                return false;
            }
            if (tokens.countTokens() == 2) {
                // The two-part form reads the parameter name but does not record it; only the
                // method is kept.
                param = tokens.nextToken ().trim();
                method = tokens.nextToken ().trim();
                methods.add (method);
                if(!isConfigTest) {
                    if(factorFlag) {
                        // The name before ':' in the conversion entry is read and not compared
                        // with the mapping's name; only the factor string is stored, so a:1024#b:1
                        // gives factors 1024 and 1.
                        param = convTokens.nextToken ().trim();
                        factor = convTokens.nextToken ().trim();
                        factors.add (factor);
                    }
                }
            }
            else {
                // The three-part form records its first part in paramList and its second as the
                // method; the third part is not read here.
                param = tokens.nextToken ().trim();
                paramList.add (param);
                method = tokens.nextToken ().trim();
                methods.add (method);
                if(!isConfigTest) {
                    if(factorFlag) {
                        param = convTokens.nextToken ().trim();
                        factor = convTokens.nextToken ().trim();
                        factors.add (factor);
                    }
                }
            }
        }
        // Reached only after every entry parsed, so later calls can skip parsing when nothing
        // changed.
        firstTime = false;
        return true;
    }
    
    /*Processes the values of the measures and return the computed values.It also sets the previousMeasures array used in the 
     *next computation of the measures
     *@param currentMeasures An <CODE>ArrayList</CODE> containing the current measures(may not be enabled or disabled)
     */
    
    public ArrayList processMeasures (ArrayList currentMeasures) {
        
        // methods is filled only by loadMethods, so it must have run successfully before this
        // call; the sizes must match so index i pairs each value with its method.
        if(currentMeasures.size() != methods.size ()) {
            setErrorMessage ("Incorrect number of measures");
            return null;
        }
        
        ArrayList result = new ArrayList ();
        
        Double currentDouble = null;
        String currentString = null;
        Double previousDouble = null;
        String previousString = null;
        double currentValue = 0,previousValue = 0,conversion = 1;
        String param = null;
        String method = null;
        String factor = null;
        ArrayList derivedMeasures = new ArrayList ();
        for (int i=0;i<currentMeasures.size ();i++) {
            if (!isConfigTest) {
                // Non-config tests expect Double values and config tests expect String values;
                // other types throw ClassCastException.
                currentDouble = (Double) currentMeasures.get (i);
            }
            else {
                currentString = (String) currentMeasures.get (i);
            }
            method = (String) methods.get (i);
            try {
                // A missing index in factors or a non-numeric factor both fall back to 1, so
                // measures without a factor are not scaled.
                conversion = Double.parseDouble ((String) factors.get (i));
            }
            catch (Exception ignore) {
                conversion = 1;
            }
            // Non-config values are scaled by the factor unless they are -1 or -5, which pass
            // through as is; for example 2048 with factor 0.001 gives 2.048.
            if (method.equals (UNALTERED)) {
                if (!isConfigTest) {
                    currentValue = currentDouble.doubleValue();
                    if (currentValue == -5 || currentValue == -1)
                        ;//do nothing
                    else
                        currentDouble = new Double (currentValue*conversion);
                    result.add (currentDouble);
                    // For UNALTERED the stored value is the scaled one, while the other methods
                    // below store the raw current value.
                    derivedMeasures.add (currentDouble);
                }
                else {
                    // Config test values are returned and stored as the same strings, with no
                    // scaling.
                    result.add (currentString);
                    derivedMeasures.add (currentString);
                }
            }
            else if (method.equals (PERCENT_INCREASE)){
                // With no stored values from an earlier call the measure reports -1 but still
                // stores its current value, so the next call can compute it.
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        // A short stored list or a non-Double entry at i throws here; the measure
                        // then reports -1, stores the current value and moves on.
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    // A previous value of 0 or less would make the percentage undefined, so it
                    // reports -1, as does a negative current value.
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        // Previous 200 and current 250 give 25; current 150 gives -25, which
                        // becomes -1 because only increases are reported. The conversion factor is
                        // not applied.
                        currentValue = (currentValue-previousValue)*100/previousValue;
                        if(currentValue < 0)
                            currentValue = -1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (PERCENT_DECREASE)){
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        // Mirror of the increase case: previous 200 and current 150 give 25, while
                        // a rise gives a negative value and so -1.
                        currentValue = (previousValue-currentValue)*100/previousValue;
                        if(currentValue < 0)
                            currentValue = -1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (PERCENT_CHANGE)){
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        // Absolute value, so 200 to 250 and 200 to 150 both report 25.
                        currentValue = Math.abs((previousValue-currentValue)*100/previousValue);
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (RATIO)){
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        // Previous 200 and current 50 give 0.25; the previous value 0 case was
                        // already turned into -1 above, so this never divides by zero.
                        currentValue = currentValue/previousValue;
                        if(currentValue < 0)
                            currentValue = -1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (RATE)){
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    // A negative interval since the last test reports -1 and still stores the
                    // current value.
                    if(timeSinceLastTest < 0) {
                        result.add(new Double(-1));
                        derivedMeasures.add(currentDouble);
                    }
                    else {
                        previousValue = previousDouble.doubleValue();
                    
                        currentValue = currentDouble.doubleValue();
                    
                        // A previous value of 0 is allowed here because it is not the divisor;
                        // previous 100, current 400 over an interval of 60 give 5.
                        if (previousValue < 0 || currentValue < 0)
                            currentValue = -1;
                        else {
                            currentValue = (currentValue-previousValue)/timeSinceLastTest;
                            // A falling value, such as a counter that restarted, gives a negative
                            // rate and is reported as -1.
                            if(currentValue < 0)
                                currentValue = -1;
                        }
                        result.add (new Double (currentValue));
                        derivedMeasures.add (currentDouble);
                    }
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (DIFFERENCE)){
                if (prevMeasures != null && prevMeasures.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeasures.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue < 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        // Absolute difference, so previous 1000 and current 400 give 600, and so
                        // do 400 then 1000.
                        currentValue = Math.abs(currentValue-previousValue);
                    }
                    // Only DIFFERENCE and UNALTERED apply the factor; with factor 0.5 the 600
                    // above becomes 300, while -1 stays unscaled.
                    if (currentValue != -1 && currentValue != -5)
                        currentValue *= conversion;
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
        }
        
        // Replaces the stored values as a whole, so the next call compares against exactly this
        // round's values.
        prevMeasures = derivedMeasures;
        return result;
    }
    
    /*Processes the values of the measures for a descriptor and return the computed values.It also stores the measures
     *of that descriptor for use in its next computation
     *@param desc The descriptor whose measures are processed
     *@param currentMeasures An <CODE>ArrayList</CODE> containing the current measures(may not be enabled or disabled)
     */
    
    public ArrayList processMeasures (String desc,ArrayList currentMeasures) {
        
        // Same per-measure rules as the single-list processMeasures, but the previous values are
        // kept per descriptor; methods must already be loaded.
        if(currentMeasures.size() != methods.size ()) {
            setErrorMessage ("Incorrect number of measures");
            return null;
        }
        
        ArrayList result = new ArrayList ();
        
        Double currentDouble = null;
        String currentString = null;
        Double previousDouble = null;
        String previousString = null;
        double currentValue = 0,previousValue = 0,conversion = 1;
        String param = null;
        String method = null;
        String factor = null;
        ArrayList derivedMeasures = new ArrayList ();
        
        // A descriptor seen for the first time gets null here, so its derived measures all report
        // -1 on this call.
        if (prevMeasuresDesc != null && prevMeasuresDesc.containsKey (desc))
            prevMeas = (ArrayList) prevMeasuresDesc.get (desc);
        else
            prevMeas = null;
        
        for (int i=0;i<currentMeasures.size ();i++) {
            // Config versus numeric is decided here by EgInstallInfo.isConfigTest(entity) on each
            // iteration, not by the inherited isConfigTest field.
            if (!(EgInstallInfo.isConfigTest(entity))) {
                currentDouble = (Double) currentMeasures.get (i);
            }
            else {
                currentString = (String) currentMeasures.get (i);
            }
            method = (String) methods.get (i);
            try {
                // Same fallback to a factor of 1 when factors is short or the entry is not
                // numeric.
                conversion = Double.parseDouble ((String) factors.get (i));
            }
            catch (Exception ignore) {
                conversion = 1;
            }
            // Same scaling rule as before: -1 and -5 pass through, other numbers are multiplied
            // and the scaled value is stored.
            if (method.equals (UNALTERED)) {
                if (!(EgInstallInfo.isConfigTest(entity))) {
                    currentValue = currentDouble.doubleValue();
                    if (currentValue == -5 || currentValue == -1)
                        ;//do nothing
                    else
                        currentDouble = new Double (currentValue*conversion);
                    result.add (currentDouble);
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (currentString);
                    derivedMeasures.add (currentString);
                }
            }
            else if (method.equals (PERCENT_INCREASE)){
                // prevMeas holds only this descriptor's last values, so changes are never computed
                // across descriptors.
                if (prevMeas != null && prevMeas.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        currentValue = (currentValue-previousValue)*100/previousValue;
                        if(currentValue < 0)
                            currentValue = -1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (PERCENT_DECREASE)){
                // Previous 200 and current 150 give 25; any rise reports -1.
                if (prevMeas != null && prevMeas.size () !=0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        currentValue = (previousValue-currentValue)*100/previousValue;
                        if(currentValue < 0)
                            currentValue =-1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (PERCENT_CHANGE)){
                // Reports the size of the change in either direction, for example 25 for both 200
                // to 250 and 200 to 150.
                if (prevMeas != null && prevMeas.size () !=0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        currentValue = Math.abs((previousValue-currentValue)*100/previousValue);
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (RATIO)){
                // Previous 0 or less is rejected above, so the quotient is always defined.
                if (prevMeas != null && prevMeas.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    if (previousValue <= 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        currentValue = currentValue/previousValue;
                        if(currentValue < 0)
                            currentValue = -1;
                    }
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (RATE)){
                if (prevMeas != null && prevMeas.size ()!=0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    // The interval is shared by all descriptors of this call; a negative value
                    // reports -1 for the measure.
                    if(timeSinceLastTest < 0) {
                        result.add(new Double(-1));
                        derivedMeasures.add(currentDouble);
                    }
                    else {
                        previousValue = previousDouble.doubleValue();
                    
                        currentValue = currentDouble.doubleValue();
                    
                        // Previous 0 is accepted since only the difference is divided by the
                        // interval; previous 100, current 400 over 60 give 5.
                        if (previousValue < 0 || currentValue < 0)
                            currentValue = -1;
                        else {
                            currentValue = (currentValue-previousValue)/timeSinceLastTest;
                            if(currentValue < 0)
                                currentValue = -1;
                        }
                        result.add (new Double (currentValue));
                        derivedMeasures.add (currentDouble);
                    }
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
            else if (method.equals (DIFFERENCE)){
                if (prevMeas != null && prevMeas.size () != 0) {
                    try {
                        previousDouble = (Double) prevMeas.get (i);
                    }
                    catch (Exception e) {
                        result.add (new Double (-1));
                        derivedMeasures.add (currentDouble);
                        continue;
                    }
                    previousValue = previousDouble.doubleValue();
                    currentValue = currentDouble.doubleValue();
                    // A negative previous or current value reports -1; otherwise the absolute
                    // difference is taken and then scaled by the factor.
                    if (previousValue < 0 || currentValue < 0)
                        currentValue = -1;
                    else {
                        currentValue = Math.abs(currentValue-previousValue);
                    }
                    if (currentValue != -1 && currentValue != -5)
                        currentValue *= conversion;
                    result.add (new Double (currentValue));
                    derivedMeasures.add (currentDouble);
                }
                else {
                    result.add (new Double (-1));
                    derivedMeasures.add (currentDouble);
                }
            }
        }
        
        // Replaces this descriptor's entry; entries for other descriptors stay in the table.
        prevMeasuresDesc.put (desc,derivedMeasures);
        return result;
    }
}
