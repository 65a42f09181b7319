/*
 * Collects Oracle Forms runtime session metrics, keeping state for each install directory in a
 * static table keyed by that directory. collect is the entry point. On the first call for a
 * directory it builds a 14-slot list whose slot 0 maps each pid to that session's list. When at
 * least 90% of the period has passed since the last measurement, it refreshes sessions from a
 * process listing, copies each session's trace file to a temp file and runs an external Xlate
 * command over the pids. It then hands the trace directory to EgForms9iParseEngine, drops pids
 * missing from the listing and deletes generated files. A separate, longer timer removes trace and
 * rti files of untracked pids; the static getters expose the stored state.
 */
import com.egurkha.util.EgStreamReaderThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class EgOraForms9iPerfCollector extends GenericTest {

    /**
     * Shared SAX reader, built once in the static block; it stays null if creation throws, and is
     * then passed on as null to the parse engine.
     */
    private static XMLReader xmlReader = null;

    //OracleHome + serverMetrics dtable entries
    private static Hashtable ht_ora_homes     = new Hashtable();
    
    /**
     * Reset at each collect call and bumped by enumNewSessions and removeOldSessions, then copied
     * into slots 6 and 5; collect being synchronized static keeps calls from interleaving these
     * updates.
     */
    private static int  l_added_sessions   = 0;
    private static int  l_removed_sessions = 0;    
    /**
     * Process name matched against the process listing; set from params[2] on every collect call
     * before enumNewSessions reads it.
     */
    private static String s_runtime_name = null;

    static{
        try{
            xmlReader = XMLReaderFactory.createXMLReader();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EgOraForms9iPerfCollector(String args[]) {
        super(args);
        fixedTestPeriod = true;        
    }


    /**
     * params layout: 0 install dir (state key, must exist), 1 forms home holding the "trace" and
     * "em" subdirectories, 2 runtime process name, 3 process-list period in minutes as a String,
     * and the last element the measurement period in milliseconds as a Long.
     */
    public synchronized static void collect(ArrayList params) {

        int    total_params = params.size();
        String egInstallDir = null;
        int    processListPeriod = 30;
        String forms_home = null;

        ArrayList   serverMetrics    = null;
        Hashtable   sessionMetrics   = null;
                    

        egInstallDir     = (String)params.get(0);
        forms_home       = (String)params.get(1);
        s_runtime_name   = (String) params.get(2);
        try {
            // If parsing fails, the 30-minute default stands.
            processListPeriod = Integer.parseInt((String)params.get(3)); //minutes
        } catch (Exception e) {
            e.printStackTrace();
        }
        long period = (Long)params.get(total_params - 1);//millis

        String forms9iTraceDir = forms_home + "/" + "trace";
        String forms9iEMDir    = forms_home + "/" +  "em";
        
        File f = new File(forms9iTraceDir);
        // Without the trace directory this call neither measures nor cleans up, and the counters
        // are not reset.
        if(!f.exists()){
            System.out.println("Oracle Forms9i - Trace directory " + 
                    forms9iTraceDir + " does not exists");        
            return ;
        }
        f = null;

        // Reset so slots 5 and 6 reflect only this measurement; if no measurement runs, those
        // slots keep their previous values.
        l_added_sessions = 0;
        l_removed_sessions = 0;        
        
        // State is created only on the first call for a directory; later calls reuse the same
        // list, so session offsets and timestamps persist between calls.
        if(!ht_ora_homes.containsKey(egInstallDir)){
        f = new File(egInstallDir);
            if(!f.exists()){
                System.out.println("Oracle Forms9i - OraHome " + egInstallDir + " does not exists");        
                return ;
            }
            f = null;

            sessionMetrics   = new Hashtable(); //sessionMetrics
            Hashtable h_user = new Hashtable(); //userMetrics
            serverMetrics  = new ArrayList(14);

            serverMetrics.add ( 0 , sessionMetrics);//Hashtable
            serverMetrics.add ( 1 , h_user);//userMetrics
            serverMetrics.add ( 2 , new ArrayList());//forms9iSessions.confiured
            serverMetrics.add ( 3 , new Long(0));//lastMeasuremetTime
            serverMetrics.add ( 4 , new Long(0));//lastPSListTime
            serverMetrics.add ( 5 , new Long(0));//removedSessions
            serverMetrics.add ( 6 , new Long(0));//addedSessions
            serverMetrics.add ( 7 , new Long(120 * 1000));//SleepBeforeNextCall
            serverMetrics.add ( 8 , new Long(10 * 60 * 1000)); // checkForNewSession
            // Slots 9 to 13 are not read in this file; the whole list is handed to the parse
            // engine.
            serverMetrics.add ( 9 , new Long(0));
            serverMetrics.add ( 10, new Long(0));
            serverMetrics.add ( 11, new Long(0));
            serverMetrics.add ( 12, new Long(0));
            serverMetrics.add ( 13, new Long(0));

            ht_ora_homes.put(egInstallDir , serverMetrics);
        }else{
            serverMetrics  = (ArrayList) ht_ora_homes.get(egInstallDir);
            sessionMetrics = (Hashtable)serverMetrics.get(0);
        }
                
        // Slot 3 starts at 0, so the first call always measures; with a period of 300000 ms a
        // later call measures once 270000 ms have passed since the last one.
        if (System.currentTimeMillis() -
            ((Long)serverMetrics.get(3)).longValue() >= period * 0.9) {

                System.out.println("Oracle Forms9i - Before measurement: \n" + ht_ora_homes);                
                //find  newly added session
                enumNewSessions (forms9iEMDir, sessionMetrics ,
                                 (ArrayList)serverMetrics.get(2));//conf    

                // enumNewSessions must run first so the temp copies and the Xlate arguments cover
                // the current pid set.
                serverMetrics.set(6, new Long(l_added_sessions));                

                //create the trace_temp.
                createTraceTemp(forms9iTraceDir, sessionMetrics);

                createTraceXML(forms9iTraceDir,sessionMetrics);

                //Sax PArse
                new EgForms9iParseEngine(
                                         forms9iTraceDir,
                                         xmlReader,
                                         serverMetrics
                                         );

                //Remove Ended Sessions.
                removeOldSessions(serverMetrics);           
               // Ended sessions are removed only after parsing, so during the parse the table
               // still holds pids missing from the latest listing.
               serverMetrics.set(5, new Long(l_removed_sessions));
               // These suffixes fall into deleteFiles' unconditional branch, so every generated
               // XML and temp copy, such as Forms_123_temp.trc, is removed whether or not its pid
               // is tracked.
               deleteFiles(forms9iTraceDir, ".xml" , sessionMetrics);
               deleteFiles(forms9iTraceDir, "temp.trc", sessionMetrics);
               // Stamped after the work finishes, so the next 90% window is measured from the end
               // of this run.
               serverMetrics.set(3 , new Long(System.currentTimeMillis()));
               System.out.println("Oracle Forms9i - After measurement: \n" + ht_ora_homes);
           }

        // Slot 4 starts at 0, so cleanup runs on the first call; with the default 30 minutes it
        // repeats once 1800000 ms have passed.
        if (System.currentTimeMillis() -
            ((Long)serverMetrics.get(4)).longValue() >= (processListPeriod) * 60 * 1000 ) {
            // Removes trace and rti files whose pid is not in the session table; a leftover
            // Forms_123_temp.trc yields "123_temp", which is never a key, so it is deleted too.
            deleteFiles(forms9iTraceDir, ".trc" , sessionMetrics );
            deleteFiles(forms9iEMDir   , ".rti" , sessionMetrics);                       
            serverMetrics.set(4 , new Long(System.currentTimeMillis()));
        }
    }

    //	Remove ended sessions from trace_temp files from Hashtable
    private static void removeOldSessions(ArrayList serverMetrics){

        // Slot 2 holds the pids found by the latest enumNewSessions run.
        Hashtable sessionMetrics  = (Hashtable)serverMetrics.get(0);
        ArrayList sessionConf     = (ArrayList)serverMetrics.get(2);

        Enumeration _enum =    sessionMetrics.keys();
        String key = null;
        
        while(_enum.hasMoreElements()){

            key = (String)_enum.nextElement();
            // A pid absent from the latest listing is treated as an ended session and counted as
            // removed.
            if(!sessionConf.contains(key)){
                sessionMetrics.remove(key);
                ++l_removed_sessions;
            }
        }
    }

    //Find newly added processes
    private static void enumNewSessions(String dir, 
                                        Hashtable sessionMetrics,
                                        ArrayList sessionConf){

        // Cleared first so it ends up holding only pids seen in this listing; if the listing is
        // null it stays empty, and removeOldSessions then drops every session.
        sessionConf.clear();
        // Each row is read as "pid;name;cpu;mem" separated by semicolons.
        ArrayList ps_list = new EgProcessInfo().executeTest();

        if(ps_list == null ){
            return ; 
        }


        int    rowNumber = 0;
        String row = null;

        String pid             = "";
        String key             = null;
        String  oracle_forms9i = "";
        String  cpu_usage      = null;
        String  mem_usage      = null;
        StringTokenizer st     = null;

        rowNumber = ps_list.size();
        try {
            for (int i = 0; i < rowNumber; i++) {
                row = (String) ps_list.get(i);

                // A case-insensitive substring test filters rows cheaply, and the exact name match
                // below then selects sessions; e.g. with name "rt", the row "412;rt;1.5;20" gives
                // pid 412, cpu 1.5 and mem 20.
                if (row.toLowerCase().indexOf(s_runtime_name.toLowerCase() ) == -1) {
                    continue;
                }

                st = new StringTokenizer(row, ";");

                // A matching row with fewer than four tokens throws, and the catch below then ends
                // processing of the remaining rows.
                if (st.hasMoreTokens()) {
                    pid = st.nextToken();
                    oracle_forms9i = st.nextToken();
                    cpu_usage = st.nextToken();
                    mem_usage = st.nextToken();

                }

                if (oracle_forms9i.equalsIgnoreCase( s_runtime_name )) {

                    key = pid;
                    sessionConf.add(key);
                    // Known sessions only get fresh cpu and memory; the user lookup is retried
                    // only while an earlier lookup returned null, for example because the rti file
                    // did not exist yet.
                    if (sessionMetrics.containsKey(key)) {
                        ArrayList sessionParams = (ArrayList)sessionMetrics.get(key);
                        sessionParams.set ( 1  ,
                                            new Double(Double.parseDouble((cpu_usage.trim())))
                                            );
                        sessionParams.set ( 2  ,
                                            new Double(Double.parseDouble(mem_usage.trim()))
                                            );
                        if(sessionParams.get(5) == null ){
                            sessionParams.set(5, getUser(dir, key));                                    
                        }
                    }else { //new session!!!
                        // Slot 0, the trace offset, starts at 0, so createTraceTemp copies the
                        // whole trace file the first time this session is seen.
                        ArrayList sessionParams =
                            new ArrayList(7);

                        sessionParams.add(0,new Integer(0));//file_len
                        sessionParams.add(1,new Double(Double.parseDouble((cpu_usage.trim()))));
                        sessionParams.add(2,new Double(Double.parseDouble((mem_usage.trim()))));
                        //New Sessions Aren't measured till this time
                        sessionParams.add(3,new Long(0));//lastMeasuredTime
                        sessionParams.add(4,new Long(0));//default sleep time for new coming session
                        sessionParams.add(5,getUser(dir, key));               
                        sessionParams.add(6,new Long(0));//Response Time(ms)

                        sessionMetrics.put ( key , sessionParams );
                        ++l_added_sessions;
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    //create temp copy of required of Forms_[pid].trc
    private static void createTraceTemp(String _dir, Hashtable sessionMetrics){

        // For each tracked pid, writes Forms_<pid>_temp.trc from Forms_<pid>.trc and then stores
        // the trace length in slot 0 as the offset for the next run; pids without a trace file are
        // skipped and their offset is left unchanged.
        Enumeration _enum = sessionMetrics.keys();
        int length_trc = 0;
        int file_offset = 0;

        boolean wasFileChanged = false;

        String pid  = null;
        byte[] holder = null;

        BufferedInputStream bis  = null;
        BufferedOutputStream bos = null;

        while(_enum.hasMoreElements()){
                wasFileChanged = false;

            pid = (String)_enum.nextElement();

            ArrayList sessionParams = 
                      (ArrayList)sessionMetrics.get(pid);

            file_offset = ((Integer)sessionParams.get(0)).intValue();

            File f = new File(_dir + 
                    "/Forms_" + pid + ".trc"
                    );

            if(f.exists()){
                length_trc = (int)f.length();
            } else{
                System.out.println("Oracle Forms9i - unable to locate the trace file " +
                        _dir + "/" + "Forms_" + pid + ".trc");
                continue;
            }

            try {
                // First run for this session: the entire trace file is copied.
                if (file_offset == 0) {
                    bis = new BufferedInputStream(new FileInputStream(f));
                    bos = new BufferedOutputStream(new FileOutputStream (_dir +
                                                                         "/Forms_" +
                                                                         pid + "_temp.trc"));
                    holder = new byte[length_trc];
                    bis.read(holder, 0, length_trc);
                    bos.write(holder, 0, length_trc);
                    wasFileChanged = true;
                } else if (file_offset > 0) {
                    /**
                     * Read till reach file_offset-offset; from there read till
                     * end of Stream.
                     *
                     */
                    boolean l_true_outer = false;
                    boolean l_first_null = false;
                    boolean l_second_null = false;
                    int l_cur_read = 0;
                    int k = 0;
                    int maxLength =  0;
                    byte[] b_r = null;

                    // Later runs copy a leading block byte by byte, up to a 0x00 that follows a
                    // 0x00, 0x08 pair and is followed by two zero bytes, counting copied bytes in
                    // k. They then skip to the old offset and copy only the bytes added since.
                    bis = new BufferedInputStream(new FileInputStream(f));
                    bos = new BufferedOutputStream(new FileOutputStream(_dir +
                            "/Forms_" +
                            pid + "_temp.trc"));
                    holder = new byte[length_trc];
                    //------------------------------------
                    while ((l_cur_read = bis.read()) != -1) {
                        bos.write(l_cur_read);
                        k++;
                        if (!l_true_outer) {
                            if (l_cur_read == 0x00) {
                                l_first_null = true;
                            }
                            if (l_first_null && l_cur_read == 0x08) {
                                l_second_null = true;
                                l_first_null = false;
                            }
                        }

                        if (l_second_null && l_cur_read == 0x00) {
                            b_r = new byte[2];
                            bis.read(b_r, 0, 2);
                            bos.write(b_r, 0, 2);
                            k += 2;
                            if (b_r[0] == 0 && b_r[1] == 0) {
                                l_true_outer = true;
                                break;
                            }
                        }
                    }//while
                    //------------------------------------
                    // skip the part already copied in the previous run
                    maxLength = file_offset-k;
                    // The bytes between the copied block and the old offset are read and
                    // discarded; e.g. offset 5000 and k 120 give maxLength 4880, of which 4879
                    // bytes are read.
                    byte[] b_tarsh = new byte[maxLength];
                    bis.read(b_tarsh , 0 , maxLength-1);
                    // available() serves as the count of bytes left to append.
                    int remaining = bis.available();
                    bis.read(holder, 0, remaining);
                    bos.write(holder, 0, remaining);                    
                    wasFileChanged = true;
                } 
            }catch (Exception e) {
                 e.printStackTrace();
            }finally {
                try{
                    if (bis != null) bis.close();
                    if (bos != null) bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The offset advances only after a successful write; if an exception occurred earlier,
            // the next run starts again from the old offset.
            if (wasFileChanged) {
                sessionParams.set(0, new Integer(length_trc));
            }
        }//while-hsthable
    }

    /**
     * Runs one Windows command, "cmd.exe /c <install>/lib/Xlate <dir>" followed by every tracked
     * pid in Hashtable enumeration order, and waits for it; with no sessions nothing is run.
     */
    private static void createTraceXML(String _dir, Hashtable sessionMetrics){


        Enumeration _enum = sessionMetrics.keys();

        if (!_enum.hasMoreElements()){
            return ;
        }
        
        int cur = sessionMetrics.size();
        StringBuffer rt = new StringBuffer();
        rt.append("cmd.exe /c ");
        rt.append(EgInstallInfo.getInstallDir());        
        rt.append("/lib/Xlate");
        rt.append(" ");
        rt.append(_dir);

        String mString = "";

        while (_enum.hasMoreElements()) {

            rt.append(" ");
            rt.append( (String) _enum.nextElement());
        }

        exec(rt.toString());
    }

    /**
     * Only names ending with the suffix (case-sensitive) are deleted. For ".trc", the pid is the
     * text from index 6 to the first ".", so Forms_123.trc gives "123". For ".rti" it starts at
     * index 3, so em_123.rti gives "123". Those files are deleted only when their pid is not
     * tracked, and other suffixes delete every match.
     */
    private static void deleteFiles(final String s, final String s_endsWith, Hashtable ht){
        File f = new File(s);

        if (!f.exists()){
            System.out.println("Oracle Forms9i - directory " + s + " does not exists");
            return ;
        }
        String[] s_list = f.list(new FilenameFilter(){

            public boolean accept(File f, String s) {

                if (s.endsWith(s_endsWith)) {
                    return true;
                }
                return false;
            }
        });

        if(s_list == null ) return ;

        for (int i = 0; i < s_list.length; i++) {
            if (s_endsWith.equalsIgnoreCase(".trc")) {
                if (!ht.containsKey(
                        s_list[i].substring(6, s_list[i].indexOf(".")))) {
                    delete(s + "/" + s_list[i]);
                }
            } else if(s_endsWith.equalsIgnoreCase(".rti")) {
                if (!ht.containsKey(s_list[i].substring(3, s_list[i].indexOf(".")))) {
                    delete(s + "/" + s_list[i]);
                }
            } else {
                delete(s + "/" + s_list[i]);
            }
        }
    }

    //Delete file under root
    private static void delete(String lc_file){

        // The boolean returned by File.delete is ignored, so failed deletions go unreported.
        File f = new File(lc_file);
        try{
            if (f.exists()){
                f.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Execute external script
    private static ArrayList exec(String script) {

        // Runs the command and consumes stdout and stderr on separate EgStreamReaderThread
        // instances while waiting for the process. It returns the collected stdout data, or null
        // if exec or waitFor throws, and always destroys the process.
        Process p = null;
        EgStreamReaderThread f_StdOut = null;
        EgStreamReaderThread f_StdErr = null;
        ArrayList rt = null;

        try {
            p = Runtime.getRuntime().exec(script);

            f_StdOut = new EgStreamReaderThread(p.getInputStream());
            f_StdErr = new EgStreamReaderThread(p.getErrorStream());

            f_StdOut.start();
            f_StdErr.start();

            p.waitFor();
            rt = f_StdOut.getData();
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (p != null) {
                p.destroy();
            }
        }
        return rt;
    }

    // Read the user name of a session from its rti file.
    private static String getUser(String dir, String pid){

        // Returns the text after the first "=" on the first line of em/em_<pid>.rti that starts
        // with USER, case-insensitively after trimming; e.g. "USER=abc" gives "abc". It returns
        // null if the directory or file is missing or no such line exists, which makes
        // enumNewSessions retry later.
        BufferedReader text = null;
        String user         = "";

        File f = new File(dir);
        if(!f.exists()){
            System.out.println("Oracle Forms9i - em directory " + dir + " does not exists");        
            return null;
        }

        f = new File(dir + "/" + "em_" + pid + ".rti");

        if (!f.exists()){
            System.out.println("Oracle Forms9i - rti file does not exists for pid:" + pid);
            return null;
        }

        try {

            text = new BufferedReader(new FileReader(f));

            while((user = text.readLine()) != null){

                if (user.trim().toUpperCase().startsWith("USER")){
                    user = user.substring(user.indexOf("=") + 1).trim();
                    break;
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (text != null) {
                try {
                    text.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return user;
    }

    /**
     * Returns slot 0 of the directory's state, mapping pid to session list, or null for a
     * directory collect has not yet set up.
     */
    protected static Hashtable getSessionMetrics(String s){
        ArrayList m = (ArrayList) ht_ora_homes.get(s);
        if( m == null ){
            return null;
        }
        return (Hashtable) m.get(0);
    }

    /**
     * Returns slot 1, the user table, which is created here and not filled in this file; null for
     * an unknown directory.
     */
    protected static Hashtable getUserMetrics(String s ){
        ArrayList m = (ArrayList) ht_ora_homes.get(s);
        if( m == null ){
            return null;
        }
        return (Hashtable) m.get(1);
    }

    protected static  ArrayList getServerMetrics(String s) {

        ArrayList m = (ArrayList) ht_ora_homes.get(s);
        return m;
    }

    public static XMLReader getXMLReader (){
        return  xmlReader;
    }

    /**
     * Reports the count stored by the last measurement, or 0 for an unknown directory.
     */
    protected static long  getRemovedSessionsCount (String s){

        ArrayList m = (ArrayList) ht_ora_homes.get(s);        
        if( m == null ){
            return 0;
        }
        return ((Long)m.get(5)).longValue();            
    }

    protected static long  getAddedSessionsCount (String s){

        ArrayList m = (ArrayList) ht_ora_homes.get(s);       
        if( m == null ){
            return 0;
        }
        return ((Long)m.get(6)).longValue();
    }
}
