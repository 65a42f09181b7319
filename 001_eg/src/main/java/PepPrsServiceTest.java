/*
 * Runs an external scheduler script and turns its table output into per-row measures that compare
 * each pass with the one before. The constructor builds the command line once from parameters and
 * the operating system, and computeMeasures runs it on each call. Output lines after a dashed
 * separator are split into eight tokens and stored under a domain:heap:status_type key. Each key
 * found in both this pass and the previous one (held in preHash) yields a status, a difference and
 * a rate, so the first successful call only records a baseline.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

class PepPrsServiceTest extends GenericTest {

    private String psAdmin_home ="";
    private String domain ="";
    private String cmd="";
    private String exeCmc="";
    private String debugFlag= "";
    private String sys_OS = "";
    /**
     * Holds PATH and LD_LIBRARY_PATH for the script, filled and passed only on non-Windows
     * systems.
     */
    private String[] envp= null;
    private boolean debug = false;
    /**
     * Snapshot of the previous pass: key domain:heap:status_type mapped to a list of the seventh
     * token and the status string.
     */
    private Hashtable preHash=null;

    public PepPrsServiceTest (String childArgs[]) {
        super(childArgs);
        // Three values per measure, matching the status, difference and rate that computeMeasures
        // adds for each key.
        setMeasureCount(3);
        isDynamicInfoTest   = true;
        psAdmin_home = getValueForParam("psAdmin_home");
        domain      = getValueForParam("domain");
        debugFlag = getValueForParam("debug");
        envp =  new String[2];
        preHash=new Hashtable();

        // The literals "NULL" and "none", in any case, count as absent and become empty, so they
        // add nothing to the command line.
        if (psAdmin_home == null || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none")) {
                psAdmin_home = "";
        }
        if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")) {
                domain = "";
        }
        // Only "true" or "yes", in any case, turn on the debug printing of each measure list.
        if( debugFlag == null ) {
            debug =false;
        } else if ( debugFlag != null && (debugFlag.equalsIgnoreCase("true")
                || debugFlag.equalsIgnoreCase("yes") )){
                    debug = true;
        } else
            debug = false;

        cmd = "printservice";

        sys_OS = System.getProperty("os.name").toUpperCase();
        // The command is the install directory, the script, psAdmin_home, domain and
        // "printservice", joined by single spaces; Windows uses the .bat under lib and other
        // systems the .sh under bin.
        if (sys_OS.trim().startsWith("WIN")) {
            psAdmin_home.replace('/','\\');
            exeCmc = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("\\lib\\PeopleProcessScheduler.bat ").append(psAdmin_home)
                   .append(" ").append(domain).append(" ").append(cmd).toString();

        }else{
            psAdmin_home.replace('\\','/');
            envp[0] = new StringBuffer().append("PATH=").append(EgInstallInfo.getInstallDir()).append("/bin").toString();
            envp[1] = "LD_LIBRARY_PATH=/usr/lib";
            exeCmc = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/bin/PeopleProcessScheduler.sh ").append(psAdmin_home)
                   .append(" ").append(domain).append(" ").append(cmd).toString();
        }

    }

    public void computeMeasures (Hashtable params) {

        int count=0;
        ArrayList output= new ArrayList();
        EgUtilities egUtil= EgUtilities.createInstance();

		if (sys_OS.trim().startsWith("WIN")) {
            output=egUtil.getExecOutputLines(exeCmc);
        }else{
            output=egUtil.getExecOutputLinesForUnix(exeCmc,envp);
        }

        // With no output the call returns before the snapshot step, so preHash keeps the older
        // baseline for the next pass.
        if(output==null || output.size()==0){
            System.out.println(" [PepPrsServiceTest] Error in executing the command ..." + exeCmc);
            return;
        }

        // The first element of the result is itself the list of output lines.
        ArrayList debugInfoList= (ArrayList)output.get(0);

        if(debugInfoList==null || debugInfoList.size()==0){
            logToErrorFile( "Error:",
                    "PepPrsServiceTest.computeMeasures",
                    "output is null:"+targetHost+" reportingName:"+reportingName );
            return;
         }



        String Lines=null;
        // skip the header, up to and including the dashed separator line
        for(int i=0;i<debugInfoList.size();i++){
            Lines=(String)debugInfoList.get(i);
            // count ends one past the dashed line; if no such line exists it equals the list size
            // and no data lines are read.
            count++;
            if(Lines.startsWith("---------")) break;

        }

        Hashtable tempht= new Hashtable();

        try{

            for(int i=count;i<debugInfoList.size();i++){
                Lines=(String)debugInfoList.get(i);

                if (Lines == null || Lines.trim().length() == 0 ||
                        Lines.trim().equals(">"))
                    continue;

                StringTokenizer tokens = new StringTokenizer(Lines, " ");



                int tokenCount = tokens.countTokens();

                // A line without exactly eight tokens breaks out at once; a line with eight is
                // fully consumed in one iteration.
                while( tokens.hasMoreTokens() ){
                    if( tokenCount != 8 )
                        break;
                    String status_type = tokens.nextToken();
                    String creation_date = tokens.nextToken();
                    String current_heap = tokens.nextToken();
                    String domainName = tokens.nextToken();
                    String scheduler_id = tokens.nextToken();
                    String thread_no = tokens.nextToken();
                    String server_name = tokens.nextToken();
                    String mod_date = tokens.nextToken();
					String status ="1";
					// Status is "100" when the eighth token is AVAIL in any case, otherwise "1".
					if(mod_date.equalsIgnoreCase("AVAIL")){
                       status="100";
					}

                    // For tokens "A B C D E F 120 AVAIL" the key is "D:C:A" with list
                    // ["120","100"]; a later line with the same key replaces the earlier one.
                    String key=new StringBuffer().append(domainName).append(":").append(current_heap).append(":").append(status_type).toString();

                    ArrayList tmpList=new ArrayList();
                    tmpList.add(server_name);
                    tmpList.add(status);

                    tempht.put(key,tmpList);

                }
            }
                // The comparison with preHash runs once, after every line of this pass is
                // read, so each key is compared with the previous pass.
                if((preHash!=null )&&(preHash.size()>0)){
                    if( ( tempht != null) && (tempht.size()>0)){
                        Iterator itr= preHash.keySet().iterator();
                        while(itr.hasNext()){
                            String key= (String)itr.next();
                            // Keys present only in the old snapshot are dropped, and keys new in
                            // this pass produce a measure only on the next pass.
                            if(tempht.containsKey(key)){
                                ArrayList preList= (ArrayList)preHash.get(key);
                                ArrayList nowList= (ArrayList)tempht.get(key);
                                if((preList!=null && nowList!=null)&&( preList.size()>0 && nowList.size()>0)){
                                    String ptime=((String)preList.get(0)).trim();
                                    String nTime=((String)nowList.get(0)).trim();
                                    String status=(String)nowList.get(1);
									// The seventh tokens are parsed as integers: 120 before and
									// 150 now give 30. A token that does not parse throws into the
									// catch below, which skips the snapshot step and leaves
									// preHash as it was.
									int elapTime= Integer.parseInt(nTime)-Integer.parseInt(ptime);
									ArrayList tempList=new ArrayList();

                                    tempList.add(new Double(status));
                                    if(elapTime>=0){
                                        tempList.add(new Double(elapTime));
                                        // The rate is the difference divided by timeSinceLastTest;
                                        // a negative difference instead reports -5 for both
                                        // values.
                                        tempList.add(new Double(elapTime/timeSinceLastTest));

                                    }else{
									  tempList.add(new Double(-5));
									  tempList.add(new Double(-5));
									}
									addNewMeasure(key,tempList);
									if(debug)
                                        System.out.println("[PepPrsServiceTest]info====>"+key+"tempList====>"+tempList);

                                }
                            }

                        }
                    }
                }
                // The snapshot of the whole pass is the baseline for the next pass.
                preHash=(Hashtable)tempht.clone();
        }catch (Exception  e) {
                e.printStackTrace();
                logToErrorFile( "Error:",
                        "PepPrsServiceTest.computeMeasures",
                        "error occured:"+targetHost+" reportingName:"+reportingName + " errormsg:" + e.toString());
        }

    }

    /**
     * Reuses one instance once a second, so preHash carries over and measures appear from the
     * second pass on.
     */
    public static void main(String argv[]) {
            PepPrsServiceTest clvrt=null;

            clvrt = new PepPrsServiceTest(argv);
            try {
                Hashtable aAttrList =new Hashtable();
                while(true){
                    clvrt.computeMeasures(aAttrList);
                    Thread.sleep(1000);
                }
            }catch( Exception e){
                e.printStackTrace();
            }
        }
}
