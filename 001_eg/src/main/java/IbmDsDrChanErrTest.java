/*
 * Reads drive channel error counters for each controller from the lines returned by
 * IbmDiskStorageHelper. For each channel and controller pair it reports how much four counters
 * grew since the previous call. computeMeasures calls start to get fresh tables, parses the lines
 * into them and uses getDiff to compare them with the previous tables. It adds one measure per key
 * and then calls finish, which keeps the current tables as the next baseline. On the first call
 * the baseline is empty, so no measures are added.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *
 * To obtain the following counters for Drive Channel.
 *
 *
		Drive Channel Statistics
		------------------------
		Channel 1
		Controller Detected Errors: 1
		Drive Detected Errors: 1
		Timeout Errors: 1
		Link Down Errors: 0
 */

public class IbmDsDrChanErrTest extends GenericTest {

    EgUtilities egu;
    IbmDiskStorageHelper diskHelper = null;

    /**
     * Counter values from the previous call, keyed by channel and controller; after finish they
     * are the same table objects that call filled.
     */
    private Hashtable prevcntlErrHsh = new Hashtable();
    private Hashtable prevDrErrHsh = new Hashtable();
    private Hashtable prevTimeErrHsh = new Hashtable();
    private Hashtable prevLinkErrHsh = new Hashtable();

    /**
     * Tables filled by the current call, keyed the same way as the previous-value tables.
     */
    Hashtable cntlErrHsh = new Hashtable();
    Hashtable DrErrHsh = new Hashtable();
    Hashtable TimeErrHsh = new Hashtable();
    Hashtable LinkErrHsh = new Hashtable();


    public IbmDsDrChanErrTest(String args[]) {
        super(args);
        diskHelper = new IbmDiskStorageHelper(args);
        this.isNewDynamicInfoTest = true;
        this.setMeasureCount(4);
    }

    /**
     * New tables are needed on each call because finish hands the old ones over as the baseline;
     * refilling the old ones would overwrite the baseline before getDiff reads it.
     */
    private void start() {
        cntlErrHsh=new Hashtable();
        DrErrHsh=new Hashtable();
        TimeErrHsh=new Hashtable();
        LinkErrHsh=new Hashtable();
    }

    /**
     * Keeps the current values for the diff of the next run.
     */
    private void finish() {
        prevcntlErrHsh=cntlErrHsh;
        prevDrErrHsh=DrErrHsh;
        prevTimeErrHsh=TimeErrHsh;
        prevLinkErrHsh=LinkErrHsh;

    }

    public void computeMeasures(Hashtable params) {
        String line = "";
        this.start();

      diskHelper.setData();
     ArrayList al=diskHelper.getDrChannData();

        // With no lines, the call returns without reaching finish, so the baseline from the last
        // completed call is kept.
        if ((al == null)||(al.size()<1)){
            this.logToErrorFile("Error", "[IbmDsDrChanErrTest].computeMeasures", "Output not available" );
            return;
        }
        boolean isChannel = false;
        boolean isController = false;
        String channel="";
        double d1=-5;
        double d2=-5;
        double d3=-5;
        double d4=-5;
        ArrayList arr = null;
        try {
            arr = new ArrayList();
            for (int i = 0; i < al.size(); i++) {
                line = (String)al.get(i);
                line=line.toUpperCase();
                line = line.trim();
                if (line.length() == 0) {
                    /*Moving to next line*/
                    continue;
                } else if (line.startsWith("DRIVE CHANNEL")) {
                    // A DRIVE CHANNEL line starts a new channel; controller lines seen before any
                    // channel line are ignored.
                    isChannel = true;
                    channel=line;
                }
                else if(isChannel && line.startsWith("CONTROLLER") && !(line.startsWith("CONTROLLER DETECTED"))){
                    // A CONTROLLER line that is not a counter line names the controller. The key
                    // joins channel and controller with an underscore, so DRIVE CHANNEL 1 and
                    // CONTROLLER A give DRIVE CHANNEL 1_CONTROLLER A.
                    info=channel+"_"+line;
                    isController=true;
                }
                else if(isController && line.startsWith("CONTROLLER DETECTED ERRORS:")){
                    // Counter lines are stored only after a controller line has been seen, under
                    // the latest key; a repeated counter for the same key replaces the earlier
                    // value.
                    double val=this.getDouble(line);
                    cntlErrHsh.put(info, new Double(val));
                }
                else if(isController && line.startsWith("DRIVE DETECTED ERRORS:")){
                    double val=this.getDouble(line);
                    DrErrHsh.put(info, new Double(val));
                }
                else if(isController && line.startsWith("TIMEOUT ERRORS:")){
                    double val=this.getDouble(line);
                    TimeErrHsh.put(info, new Double(val));
                }
                else if(isController && line.startsWith("LINK DOWN ERRORS:")){
                    double val=this.getDouble(line);
                     LinkErrHsh.put(info, new Double(val));
                }
            } // end of for loop
            if(diskHelper.debug){
                       System.out.println("[IbmDsDrChanErrTest] Current Controller Error  ===> "+cntlErrHsh);
                       System.out.println("[IbmDsDrChanErrTest] Current Drive Error ===> "+DrErrHsh);
                       System.out.println("[IbmDsDrChanErrTest] Current Timeout Error ===> "+TimeErrHsh);
                       System.out.println("[IbmDsDrChanErrTest] Current Link Error ===> "+LinkErrHsh);
                       System.out.println("\n*************************************************\n");
            }

            // Each table becomes the growth since the last call, and keys with no previous value
            // are left out.
            Hashtable Chol=this.getDiff(cntlErrHsh,prevcntlErrHsh);
            Hashtable Dhol=this.getDiff(DrErrHsh,prevDrErrHsh);
            Hashtable TRhol=this.getDiff(TimeErrHsh,prevTimeErrHsh);
            Hashtable Lhol=this.getDiff(LinkErrHsh,prevLinkErrHsh);

            if(diskHelper.debug){
                  System.out.println("[IbmDsDrChanErrTest] Diff Controller Error  ===> "+Chol);
                       System.out.println("[IbmDsDrChanErrTest] Diff Drive Error ===> "+Dhol);
                       System.out.println("[IbmDsDrChanErrTest] Diff Timeout Error ===> "+TRhol);
                       System.out.println("[IbmDsDrChanErrTest] Diff Link Error ===> "+Lhol);
                       System.out.println("\n*************************************************\n");
            }

            // Only keys with a controller-error difference are reported; the other three counters
            // fall back to -5 when their difference is absent.
            Enumeration enu=Chol.keys();
            while(enu.hasMoreElements()){
                    String nm=(String)enu.nextElement();
                    System.out.println("IbmDsDrChanErrTest info  "+nm);


                    d1=-5;
                    d2=-5;
                    d3=-5;
                    d4=-5;

                    try{
                        d1=((Double)Chol.get(nm)).doubleValue();
                    }catch(Exception e){}
                    try{
                        d2=((Double)Dhol.get(nm)).doubleValue();
                    }catch(Exception e){}
                    try{
                        d3=((Double)TRhol.get(nm)).doubleValue();
                    }catch(Exception e){}
                    try{
                        d4=((Double)Lhol.get(nm)).doubleValue();
                    }catch(Exception e){}

                    arr = new ArrayList();
                    arr.add(new Double(d1));
                    arr.add(new Double(d2));
                    arr.add(new Double(d3));
                    arr.add(new Double(d4));

                    if(diskHelper.debug){
                    System.out.println("[IbmDsDrChanErrTest] Measures ==> "+nm+" ==> "+arr);
                    }
                    // Each key gets one row of four values, matching setMeasureCount(4).
                    this.addNewMeasure(nm, arr);
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.logToErrorFile("Error", "[IbmDsDrChanErrTest].computeMeasures", e.toString());

        }
        // This also runs after a parse failure, so whatever was read before the failure becomes
        // the baseline.
        this.finish();
    }

    /**
     * Takes the text after the first colon, so TIMEOUT ERRORS: 3 gives 3.0; a line with no colon
     * or a non-number gives -5.
     */
    private double getDouble(String line ){

        double val=-5;
        try{
                            StringTokenizer stk=new StringTokenizer(line,":");
                            stk.nextToken();
                            String value=stk.nextToken().trim();
                            val=Double.parseDouble(value);
                        }catch(Exception e){
                            val=-5;
                        }

        return val;

    }



    /*To obtain diff value*/
    private Hashtable getDiff(Hashtable cur, Hashtable prev){
        // A null table gives an empty result. A null current value yields -5, and a key missing
        // from prev is skipped.
        Hashtable table=new Hashtable();
        if(cur == null || prev == null){
            return table;
        }
        Enumeration enu=cur.keys();
        while(enu.hasMoreElements()){
            String nm=(String)enu.nextElement();
            try{
               Double value1=(Double)cur.get(nm);
                Double value2=(Double)prev.get(nm);
                if(value1==null){
                    table.put(nm, new Double(-5));
                    continue;
                }

                if(value2==null){
                    continue;
                }

                double value=value1.doubleValue()-value2.doubleValue();
                // A drop, such as 1 now after 3 before, is reported as -5 instead of a negative
                // count.
                if(value < 0){
                    value=-5;
                }
                 table.put(nm, new Double(value));
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        return table;
    }


    /**
     * This method is used to replace substring with given new value.
     * It uses StringBuffer in the process of replacing
     * @param str
     * @param pattern
     * @param replace
     */

    public static final String replace(String str, String pattern, String replace) {
        // Edits go from the last match backward, so the positions of earlier matches stay valid in
        // result when the replacement length differs.
        int s = 0;
        StringBuffer result = new StringBuffer(str);

        int patlen = pattern.length();
        s = str.length();
        while ((s = str.lastIndexOf(pattern, s - 1)) > -1) {
            result.replace(s, s+patlen, replace);
        }
        return result.toString();
    }

    /**
     * Two runs, two seconds apart: the first only sets the baseline, and the second can report
     * differences.
     */
    public static void main(String a[]){
        IbmDsDrChanErrTest test=new IbmDsDrChanErrTest(a);
        test.computeMeasures(new Hashtable());
        try{
            Thread.sleep(2000);
            test.computeMeasures(new Hashtable());
        }catch(Exception e){}
    }


}
