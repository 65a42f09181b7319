/*
 * Reads JVM garbage-collection logs a bit at a time, starting from the offset saved on the last
 * run, and turns the new GC entries into measures for that period. computeMeasures drives each
 * run: it finds the JVM version through getJVMVersion, splits the LogFileName parameter into
 * name@path entries, picks the file to read (a directory yields its newest file) and calls
 * getGCOutputFromLogFile for plain GC lines and CMS lines. Plain lines become
 * "timestamp,before,after,secs,F|M" records through parseValues. CMS lines build up one collection
 * across several lines in the P_ fields, through the calculate* helpers, until a line closes the
 * cycle. Offsets, file timestamps and the CMS totals are kept in a properties file through
 * setCurrentValue and getPreviousValue, so a restarted agent picks up where it stopped. Results
 * are sent through addNewMeasure, and the per-event detail rows are kept in ddHash for
 * getDDMeasures.
 */
import com.egurkha.util.EgStreamReaderThread;
import com.egurkha.util.LogFileReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * addNewMeasure, logToErrorFile, reportingName and timeSinceLastTest are used here but not
 * declared here, so they come from GenericTest.
 */
public class JVMGCTest extends GenericTest {
    //VARIABLES//
    private String JVM_1_3_1_MinorGC="[GC";
    private String JVM_1_3_1_FullGC="[Full GC ";
    /**
     * Maps each log name to the path read on the last run. If the path differs on the next run,
     * the file was replaced, and counting starts again from the new file's current end.
     */
    private Hashtable prev_infoFileName=new Hashtable();
    /**
     * Values are decimal strings. Each holds the byte offset where the next read starts, which can
     * be below the file length when a trailing line is held back for the next run.
     */
    private Hashtable logFileSizeLast=new Hashtable(); //to store the file size of last against file name
    private Hashtable logFileTimestampLast=new Hashtable(); //to store the timestamp of last measurement against file name

    /**
     * Detail rows keyed by "[Full GC]" or "[Minor GC]", prefixed with the log name when one is
     * given. It is replaced at the start of every computeMeasures call.
     */
    private Hashtable ddHash=new Hashtable();

    //CMS VARIABLES
    private String P_timeStamp="NONE";
    /**
     * Running totals for a CMS cycle that spans several lines. Initial mark sets the timestamp and
     * heap-before, remark sets heap-after, and every phase adds its real time. reset() clears them
     * once a collection is emitted, and setPreviousValues saves them so a cycle split across runs
     * can continue.
     */
    private double P_totalHeapSizeBefore=0.0 ;
    private double P_totalHeapSizeAfter=0.0;
    private double P_totalGcTime=0.0;
    private double P_numberOfGc = 0.0;
    //to check whether the agent was restarted
    private long agentlastMeasureTimestamp=0;

    /**
     * Shared state file under the install directory. Its modification time also serves as the last
     * time any run wrote state.
     */
    private static String jvmGcProps=EgInstallInfo.getInstallDir()+"/agent/logs/jvmgc.properties";
    /**
     * new String gives a lock object separate from the interned literal. Because the field is
     * static, every instance serialises its properties-file reads and writes on it.
     */
    private static String JVMSync= new String("JVMSync"); //to sync the file io operations

    //Variable to store the JVM Version
    private String JVM_Version=null;

    /**
     * Test loop: three named logs in "name@path" form, comma separated, measured every 300 ms
     * without end.
     */
    public static void main(String[] args) {

        Hashtable ht=new Hashtable();
        ht.put("LogFileName","part1@c:\\gclog1,part2@c:\\gclog2,part3@c:\\gclog3");
        ht.put("JREHome","C:\\jdk1.3.1_08");
        JVMGCTest test=new JVMGCTest(args);

        while(true){
            test.computeMeasures(ht);
            try{
                Thread.currentThread().sleep(300);
            }
            catch(InterruptedException ie){
                
            }
        }
    }

    /**
     * Eight matches the eight values in every measure list built by computeMeasures and
     * uploadValues.
     */
    public JVMGCTest(String[] args) {
        super(args);
        setMeasureCount(8);
    }




    /**
     * Handles every log entry in LogFileName on each call. Each entry is either sent -1 or 0
     * placeholders, or parsed into full and minor GC measures and detail rows. The CMS totals are
     * saved to the properties file after each entry.
     */
    public void computeMeasures(Hashtable params)  {
        // A fresh table stops detail rows from the previous run from being returned again.
        ddHash=new Hashtable();
        ArrayList markerForParsing=new ArrayList();
        markerForParsing.add(JVM_1_3_1_MinorGC);
        markerForParsing.add(JVM_1_3_1_FullGC);

         String jdkHome=null;
        // The version is found once and then cached. "-1" means it could not be found, and every
        // later call returns at once without logging again.
        if(JVM_Version==null){
             jdkHome=(String)params.get("JREHome");
             JVM_Version=getJVMVersion(jdkHome);
        if (JVM_Version.equals("-1")){
            logToErrorFile("Error","JVMGCTest.computeMeasures","jdkHome is "+jdkHome);
            logToErrorFile("Error","JVMGCTest.computeMeasures","Could not find JVM version; can't run JVMGCTest");
            return;
        }
        }else if(JVM_Version.equals("-1")){
            return;
        }
        // Entries are "name@path" or a bare path. Example: "part1@c:\gclog1" gives name part1 and
        // path c:\gclog1.
        String logFileNamePath=(String) params.get("LogFileName");
        StringTokenizer logFiles=new StringTokenizer(logFileNamePath,",");
        boolean isNonNamePresent=false;

             //if  kicked/restarted
             try{
                 // The file is created so that the FileInputStream in setCurrentValue and
                 // getPreviousValue can open it. Otherwise its modification time, from the last
                 // state write, is taken as the agent's last measurement time.
                 File f= new File(jvmGcProps);
                 if(!f.exists()){//file does not exist, so create the file
                     f.createNewFile();
                 }else {//get the agent's last timestamp
                 agentlastMeasureTimestamp=f.lastModified();
                 }
             }catch(IOException ie){
             }
        String tempFileName="NONE";
        while(logFiles.hasMoreTokens()){
            try{
            //if  kicked/restarted
            try{
                // Checked again for each entry, since agentlastMeasureTimestamp stays 0 when the
                // file was only just created above.
                File f= new File(jvmGcProps);
                if(!f.exists()){//file does not exist, so create the file
                    f.createNewFile();
                }else if(agentlastMeasureTimestamp==0){//get the agent's last timestamp
                agentlastMeasureTimestamp=f.lastModified();
                }
            }catch(IOException ie){

            }
            String info=logFiles.nextToken();
            //if no name is supplied, only the first such path is used
             StringTokenizer tz=new StringTokenizer(info,"@");
             // Two tokens give a name. For a bare path, only the first such entry is processed and
             // later ones are skipped. tempFileName keeps its earlier value, "NONE" at the start,
             // for a bare path.
             if (tz.countTokens()==2){
                tempFileName=tz.nextToken();
             }
             else{
                 if (isNonNamePresent==false){
                     isNonNamePresent=true;
                 }
                 else{
                     continue;
                 }
             }
            // In both forms the remaining token is the path.
            String filePath=tz.nextToken();
            File tempFile=new File(filePath);
            File logFile=null;
            // For a directory, the file with the largest lastModified is read. If no file is newer
            // than 0, the first listed is used. An empty or unreadable directory is logged and
            // skipped.
            if(tempFile.isDirectory()){
                File[] files=tempFile.listFiles();
                int indexOfMaxFile=0;
                if(files!=null && files.length>0){
                    long maxTimestamp=0;
                    for(int i=0;i<files.length;i++){
                        if(files[i].lastModified()>maxTimestamp){
                            indexOfMaxFile=i;
                            maxTimestamp=files[i].lastModified();
                        }
                    }
                    logFile=files[indexOfMaxFile];
                }
                if(logFile==null){
                    logToErrorFile("Error","JVMGCTest.computeMeasures","Unable to find files inside the dir "+tempFile);
                    continue;
                }
            }else{
                logFile=tempFile;
            }

            String prevFileName=(String) prev_infoFileName.get(tempFileName);

            if(!logFile.exists()){
                logToErrorFile("Error","JVMGCTest.computeMeasures","Log file "+logFile.toString()+" does not exist for "+tempFileName);
                continue;
            }
            // The file has changed since the last run. Both kinds are sent -1, and the new file's
            // current length and time become the baseline, so old content is never counted and
            // only growth is read next time.
            if(prevFileName!=null && !prevFileName.equals(logFile.toString())){
                uploadValues(tempFileName,"[Full GC]",-1);
                uploadValues(tempFileName,"[Minor GC]",-1);
                prev_infoFileName.put(tempFileName,logFile.toString());
                logFileSizeLast.put(tempFileName,logFile.length()+"");
                logFileTimestampLast.put(tempFileName,logFile.lastModified()+"");
                continue;
            }else if(logFile.length()==0){
                logToErrorFile("Error","JVMGCTest.computeMeasures","Log file "+logFile.toString()+" is empty for "+tempFileName);
                uploadValues(tempFileName,"[Full GC]",-1);
                uploadValues(tempFileName,"[Minor GC]",-1);
                prev_infoFileName.put(tempFileName,logFile.toString());
                continue;
            }
            // timeSinceLastTest of -1 leads to loading the saved state through setInitialValues. A
            // null result skips this log for the run, after -1 values have already been sent or
            // zeros written.
            if(this.timeSinceLastTest==-1){
            
                if(setInitialValues(tempFileName,logFile)==null){
                continue;
                }
            }else{
                // On later runs the CMS totals are read back from the file, because the finally
                // block below saved them and then cleared the fields.
                getInitialValues(tempFileName);
            }
            // A null result means the file's size and time have not changed since the last read.
            ArrayList array=getGCOutputFromLogFile(logFile,markerForParsing,tempFileName);
            //array.size() ==2
           ArrayList	 GC_OUTPUT_LINES=null;
            ArrayList CMS_OUTPUT_LINES=null;
            if(array!=null && array.size()==2){
                GC_OUTPUT_LINES=(ArrayList)array.get(0);
                CMS_OUTPUT_LINES=(ArrayList)array.get(1);
            }

            int i,size=0;

            // Unchanged file: both kinds report 0 collections for this period.
            if(array==null || array.size()==0){
                uploadValues(tempFileName,"[Full GC]",0);
                uploadValues(tempFileName,"[Minor GC]",0);
                prev_infoFileName.put(tempFileName,logFile.toString());
                continue;
            }
             /*
             * Detailed measure fields:
             * Timestamp
             * Size Before
             * Size After
             * Time
             */
            double fullGcTime=0, fullGcHeapSizeBefore=0,
            fullGcHeapSizeAfter=0,noOfFullGc=0,maxFullGcTime=0;

            // Per-kind sums of heap sizes (KB) and times (seconds), counts, and the largest single
            // time.
            double minorGcTime=0, minorGcHeapSizeBefore=0,
            minorGcHeapSizeAfter=0,noOfMinorGc=0,maxMinorGcTime=0;

            String transactionName="";
            double gcTime=0,heapSizeBefore=0,heapSizeAfter=0;
            double tGcTime=0;

            if(GC_OUTPUT_LINES!=null){
            size=GC_OUTPUT_LINES.size();
            }

            String timeStamp="";
            Vector ddMeasuresFullGc=new Vector();
            Vector ddMeasuresMinorGc=new Vector();
            ArrayList temp=null;



            // Plain GC lines. parseValues yields "before,after,secs,F|M", with a timestamp first
            // except on 1.3 JVMs.
            for(i=0;i<size;i++){

                // Trace: "12.5: [Full GC 512000K->128000K(1048576K), 0.2500000 secs]" gives
                // "12.5,512000,128000,0.2500000,F".
                String VALUES=this.parseValues((String)GC_OUTPUT_LINES.get(i));

                if(!JVM_Version.startsWith("1.3")){
                    timeStamp=VALUES.substring(0,VALUES.indexOf(","));
                    VALUES=VALUES.substring(VALUES.indexOf(",")+1);
                }
                StringTokenizer st=new StringTokenizer(VALUES,",");
               // Only records with exactly four fields are counted; any other shape is skipped.
               if(st.countTokens()==4){

                heapSizeBefore=Double.parseDouble(st.nextToken().trim());
                heapSizeAfter=Double.parseDouble(st.nextToken().trim());
                gcTime=Double.parseDouble(st.nextToken().trim());
                transactionName=st.nextToken().trim();
                // The default-locale format can insert grouping separators. filterComma removes
                // them so commas stay field separators in the detail row.
                NumberFormat nf=NumberFormat.getInstance();
                nf.setMaximumFractionDigits(3);

                // Any type other than "F" is counted as minor.
                if(transactionName.equals("F")){
                    noOfFullGc++;
                    fullGcHeapSizeBefore+=heapSizeBefore;
                    fullGcHeapSizeAfter+=heapSizeAfter;
                    fullGcTime+=gcTime;
                    if(gcTime>maxFullGcTime){
                        maxFullGcTime=gcTime;
                    }

                    // 1.3 logs carry no timestamp, so the row starts with "NONE". Example row for
                    // the trace above: "12.5,500(MB),125(MB),0.25(Secs)".
                    if(JVM_Version.startsWith("1.3")){
                        ddMeasuresFullGc.add("NONE,"+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                    }else{
                        ddMeasuresFullGc.add(timeStamp+","+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                    }

                }else{
                    noOfMinorGc++;
                    minorGcHeapSizeBefore+=heapSizeBefore;
                    minorGcHeapSizeAfter+=heapSizeAfter;
                    minorGcTime+=gcTime;
                    if(gcTime>maxMinorGcTime){
                        maxMinorGcTime=gcTime;
                    }
                    if(JVM_Version.startsWith("1.3")){
                        ddMeasuresMinorGc.add("NONE,"+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                    }else{
                        ddMeasuresMinorGc.add(timeStamp+","+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                    }
                }

               }
            }

        //CONCURRENCY MODE CALCULATION
         size=0;
         if(CMS_OUTPUT_LINES!=null){
           size=CMS_OUTPUT_LINES.size();
         }
         // CMS lines are routed by content. Only concurrent mode failure, a CMS full GC and
         // concurrent reset produce a record; the other branches only add to the P_ totals.
         for(i=0;i<size;i++){
             String result=null;
             String cmsLine=(String)CMS_OUTPUT_LINES.get(i);

            // Initial mark starts a cycle. It sets the timestamp and heap-before and restarts the
            // collection count.
            if (cmsLine.indexOf("[GC [1 CMS-initial-mark:")>-1){
                calculateInitialMarkCms(cmsLine);

            } else if(cmsLine.indexOf("[Full GC")<=-1 && cmsLine.indexOf("[CMS-concurrent-")>-1){
               calculateCmsConcurrent(cmsLine);
            } else if(cmsLine.indexOf("[GC[YG occupancy:")>-1){
                calculateGcYgOccupancy(cmsLine);
            } else if(cmsLine.indexOf("(concurrent mode failure)")>-1){
                noOfFullGc++;
                result=calculateConcurrentMode(cmsLine);
                reset();

             }else if (cmsLine.indexOf("[Full")>-1 && cmsLine.indexOf("[CMS-concurrent-")>-1){
                //the time of a concurrent phase interrupted by a full gc is parsed but not counted
                parseStrToDbl(CalculateIdx(cmsLine));

             } else if (cmsLine.indexOf("[Full")>-1 && cmsLine.indexOf("[CMS Perm")>-1){
                //[Full GC [CMS Perm : 14500K->14468K(38288K), 0.3385810 secs] 382477K->181686K(511392K), 0.3386560 secs]  secs] [Times: user=0.03 sys=0.01, real=0.34 secs]
                //eg of full gc in log file

                noOfFullGc++;
                // A CMS full GC is recorded with only its own time and sizes. reset() then drops
                // any partial cycle, including the timestamp this call stored.
                result=calculateFullGc(cmsLine);
                reset();
             }
            // This check sits outside the else-if chain. A concurrent-reset line first has its
            // time added as a concurrent phase, then closes the cycle as one full collection built
            // from the saved timestamp, heap sizes and summed time.
            if (cmsLine.indexOf("[CMS-concurrent-reset:")>-1 ){
                noOfFullGc++;
                result=P_timeStamp+","+P_totalHeapSizeBefore+","+P_totalHeapSizeAfter+","+P_totalGcTime+",F";
                reset();
            }
            // Parsed like plain records. The count was already raised above, so only the sums,
            // maximum and detail row are updated, and only "F" records are used.
            if(result!=null){
                    if(!JVM_Version.startsWith("1.3")){
                        timeStamp=result.substring(0,result.indexOf(","));
                        result=result.substring(result.indexOf(",")+1);
                    }
                    StringTokenizer st=new StringTokenizer(result,",");
                   if(st.countTokens()==4){

                    heapSizeBefore=Double.parseDouble(st.nextToken().trim());
                    heapSizeAfter=Double.parseDouble(st.nextToken().trim());
                    gcTime=Double.parseDouble(st.nextToken().trim());
                    transactionName=st.nextToken().trim();
                    NumberFormat nf=NumberFormat.getInstance();
                    nf.setMaximumFractionDigits(3);

                    if(transactionName.equals("F")){
                        fullGcHeapSizeBefore+=heapSizeBefore;
                        fullGcHeapSizeAfter+=heapSizeAfter;
                        fullGcTime+=gcTime;
                        if(gcTime>maxFullGcTime){
                            maxFullGcTime=gcTime;
                        }

                        if(JVM_Version.startsWith("1.3")){
                            ddMeasuresFullGc.add("NONE,"+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                        }else{
                            ddMeasuresFullGc.add(timeStamp+","+filterComma(nf.format(convertToMBs(heapSizeBefore+"")))+"(MB),"+filterComma(nf.format(convertToMBs(heapSizeAfter+"")))+"(MB),"+filterComma(nf.format(gcTime))+"(Secs)");
                        }

                    }
                 }
                }

        }

        // "NONE" marks an unnamed log, whose keys carry no prefix.
        if(tempFileName.equals("NONE")){
           ddHash.put("[Full GC]",ddMeasuresFullGc);
           ddHash.put("[Minor GC]",ddMeasuresMinorGc);
        }else{
           ddHash.put(tempFileName+"[Full GC]",ddMeasuresFullGc);
           ddHash.put(tempFileName+"[Minor GC]",ddMeasuresMinorGc);
        }
        //full gc stats
        if(noOfFullGc>0){
            // Eight values in order: count, total time, mean interval, mean time, percent, max
            // time, mean heap before and after in MB. Example: 3 collections totalling 0.6 over a
            // period of 300 give a mean of 0.2, an interval of 100 and 0.2 percent.
            tGcTime=fullGcTime/noOfFullGc;
            heapSizeBefore=fullGcHeapSizeBefore/noOfFullGc;
            heapSizeAfter=fullGcHeapSizeAfter/noOfFullGc;
            temp=new ArrayList();
            temp.add(new Double(noOfFullGc));
            temp.add(new Double(fullGcTime));
            double timeP = timeSinceLastTest/noOfFullGc;
            temp.add(new Double(timeP));
            temp.add(new Double(tGcTime));

            temp.add(new Double((tGcTime/timeP)*(double)100));
            temp.add(new Double(maxFullGcTime));
            // Heap sizes are in KB, so dividing by 1024 gives MB.
            temp.add(new Double((heapSizeBefore/1024)));
            temp.add(new Double((heapSizeAfter/1024)));

            if(tempFileName.equals("NONE")){
               addNewMeasure("[Full GC]",temp);
            }else{
               addNewMeasure(tempFileName+"[Full GC]",temp);
            }
         }else if(noOfFullGc==0){
            uploadValues(tempFileName,"[Full GC]",0);
        }
        //minor gc stats
        if(noOfMinorGc>0){
            tGcTime=minorGcTime/noOfMinorGc;
            heapSizeBefore=minorGcHeapSizeBefore/noOfMinorGc;
            heapSizeAfter=minorGcHeapSizeAfter/noOfMinorGc;
            temp=new ArrayList();
            temp.add(new Double(noOfMinorGc));
            temp.add(new Double(minorGcTime));
            double timeP = timeSinceLastTest/noOfMinorGc;
            temp.add(new Double(timeP));
            temp.add(new Double(tGcTime));
            temp.add(new Double((tGcTime/timeP)*(double)100));
            temp.add(new Double(maxMinorGcTime));
            temp.add(new Double((heapSizeBefore/1024)));
            temp.add(new Double((heapSizeAfter/1024)));

            if(tempFileName.equals("NONE")){
               addNewMeasure("[Minor GC]",temp);
            }else{
               addNewMeasure(tempFileName+"[Minor GC]",temp);
            }
        }else if(noOfMinorGc==0){
            uploadValues(tempFileName,"[Minor GC]",0);
        }

        // The path is recorded only after a full parse. Early exits record it themselves.
        prev_infoFileName.put(tempFileName,logFile.toString());

        } catch(Exception ioe){
            System.err.println("Exception occured while parsing :"+ioe.getMessage());
        }finally{

           // The current totals are saved under this log's name and then cleared, so CMS state
           // from one log never carries into the next.
           setPreviousValues(tempFileName);
              reset();
        }
    }
}


    /**
     * Returns null for a key that has no rows from the latest run.
     */
    protected Vector getDDMeasures(String transactionName) {
        return (Vector)ddHash.get(transactionName);
    }


    /**
     * Removes every comma. Example: "1,234.5" becomes "1234.5".
     */
    private String filterComma(String st){
        StringBuffer sbf=new StringBuffer(st);
        while(st.indexOf(",")>-1){
            sbf=sbf.deleteCharAt(st.indexOf(","));
            st=sbf.toString();
        }
        return st;
    }

    /**
     * Length of the line terminator that ends the file at the given size: 2 for "\r\n", 1 for
     * "\n" or "\r", else 0.
     */
    private int terminatorLength(File file,long size){
        RandomAccessFile raf=null;
        try{
            raf=new RandomAccessFile(file,"r");
            // An empty file has no terminator.
            if(size<1){
                return 0;
            }
            raf.seek(size-1);
            int last=raf.read();
            // A final lone "\r" counts as 1 without looking at the byte before it.
            if(last=='\r'){
                return 1;
            }
            if(last!='\n'){
                return 0;
            }
            // "\n" preceded by "\r" counts as 2. A one-byte file holding "\n" counts as 1.
            if(size>1){
                raf.seek(size-2);
                if(raf.read()=='\r'){
                    return 2;
                }
            }
            return 1;
        }catch(IOException ioe){
            return 0;
        }finally{
            if(raf!=null){
                try{ raf.close(); }catch(IOException ioe){}
            }
        }
    }


    /**
     * Returns a two-element list of plain GC lines and CMS lines read from the saved offset, or
     * null when nothing changed. The new offset is stored even if reading fails.
     */
    private ArrayList getGCOutputFromLogFile(File logFile,ArrayList markers,String keyS){

        long timestamp=logFile.lastModified();
        long currentFileSize=logFile.length();
        String fileSizeS=(String) logFileSizeLast.get(keyS);
        long fileSize=0;
        long logFileTimestamp=0;
        if(fileSizeS!=null){
            fileSize=Long.parseLong(fileSizeS);
        }

        String timestampS=(String) logFileTimestampLast.get(keyS);
       if(timestampS!=null){
            logFileTimestamp=Long.parseLong(timestampS);
        }

        // Both size and modification time must match to treat the file as unchanged.
        if(logFileTimestamp==timestamp && currentFileSize==fileSize){
            //if file not changed
            return (ArrayList)null;
        }else if(currentFileSize<fileSize){
            //file has shrunk, so read it again from the start
            long tempFileSize=currentFileSize;
            // Partial CMS totals from the old content cannot go on in new content. An offset of 0
            // rereads the file from the start.
            reset();
            fileSize=0;
        }


        ArrayList ret=new ArrayList();

        LogFileReader reader=null;
        String text = "";
        ArrayList gcInfoVector = new ArrayList();
        ArrayList gcCmsInfoVector = new ArrayList();

        try{
            // The reader starts at the saved byte offset.
            reader=new LogFileReader(logFile,fileSize);
            if(!JVM_Version.startsWith("1.3")){
                int readLineCounter=0;
                String nextText;
                //each line is examined one read later, so the last line read is left for the next run
                while((nextText = reader.readLine())!=null){
                    if(readLineCounter>1){
                        text=nextText;
                        readLineCounter++;
                        break;
                    }

                        // text is the line read on the previous pass; on the first pass it is
                        // empty and matches nothing.
                        if(text.indexOf("[GC") >-1 || text.indexOf("[Full GC ") >-1 || text.indexOf("[Full GC") >-1 || text.indexOf("[GC [1 CMS-initial-mark:") >-1 || text.indexOf("(concurrent mode failure)")>-1 || text.indexOf("[CMS-concurrent-")>-1 || text.indexOf("[CMS-concurrent-reset:")>-1){
                        // A CMS line is kept only if, after trimming, it ends with "secs]". A line
                        // cut off mid-write is dropped.
                        if(text.indexOf("[GC [1 CMS-initial-mark:") >-1 || text.indexOf("[CMS-concurrent-") >-1 || text.indexOf("(concurrent mode failure)")>-1 || (text.indexOf("[Full GC ")>-1 && text.indexOf("[CMS")>-1) || text.indexOf("[GC[YG occupancy:")>-1 ){
                            text = text.trim();
                            if (text.endsWith("secs]")){
                            gcCmsInfoVector.add(text);
                            }
                        }else{
                            // A line that contains "->" already has its heap sizes and is kept
                            // whole.
                            if(text.indexOf("->")>-1){
                                gcInfoVector.add(text);
                                }else{
                                // Split entry: the marker is on this line and the sizes come
                                // later.
                                boolean isFullGc=false;
                                if(text.indexOf("[Full GC")>-1){
                                    isFullGc=true;
                                }
                                String sTemp=null;

                                    if(!text.startsWith("[GC") && !text.startsWith("[Full GC")){
                                            //the timestamp precedes the gc marker on the line
                                            String indChar1=": [GC ";
                                            if(isFullGc){
                                                indChar1=": [Full GC ";
                                            }
                                            // Takes the token just before the marker and keeps it
                                            // only if it parses as a number. Example: "x 12.5: [GC
                                            // " yields "12.5".
                                            int ix=text.indexOf(indChar1);
                                            if(ix>-1){String prefixText=text.substring(0, ix);
                                                int ix1=prefixText.lastIndexOf(" ");
                                                if(ix1>-1){
                                                    sTemp=prefixText.substring(ix1+1,ix);
                                                }else{
                                                    sTemp=prefixText.substring(0, ix);
                                                }
                                            }
                                            if(sTemp!=null){
                                                try{ Double.parseDouble(sTemp); }catch(NumberFormatException nfe){sTemp=null;}
                                            }

                                        }

                                    boolean  ableToGetHeapInfo = false;

                                    //the heap sizes follow on a later line
                                    text = nextText;
                                    // Cleared so that the line held back after a joined entry is
                                    // empty. Lines read inside the loop below are consumed.
                                    nextText = "";
                                    // Reads forward from the following line until one contains
                                    // "->", then adds the marker and timestamp in front. The
                                    // rebuilt "12.5:[GC ..." form is what parseValues matches with
                                    // ":[". End of file drops the split entry.
                                    do{

                                        if(text==null){
                                            break;
                                        }else if(text.indexOf("->")>-1){

                                            if(isFullGc){
                                                if(sTemp!=null){
                                                    text=sTemp+":"+"[Full GC "+text;
                                                }else{
                                                    text="[Full GC "+text;
                                                }
                                            }else{
                                                if(sTemp!=null){
                                                    text=sTemp+":"+"[GC "+text;
                                                }else{
                                                    text="[GC "+text;
                                                }
                                            }
                                            gcInfoVector.add(text);
                                                ableToGetHeapInfo = true;
                                           break;
                                        }
                                        text = reader.readLine();
                                    }while(!ableToGetHeapInfo);

                            }


                        }
                    }
                        // Moves the one-line lookahead forward.
                        text=nextText;

                }
                          // Pulls the saved offset back by the length of the line still held and
                          // its terminator, so the next run reads that line again.
                          if(text.length()>0){
                              currentFileSize-=terminatorLength(logFile,currentFileSize);
                          }
                          // Example: 1000-byte file ending in "\r\n" with a held line of 3
                          // characters gives a saved offset of 995.
                          currentFileSize-=text.length();

            } else{
                // 1.3 logs: there is no held-back line, and split entries are joined by reading
                // ahead until a line with "->". Lines skipped on the way, even ones with markers,
                // are consumed.
                while((text = reader.readLine())!=null){

                    if(text.indexOf("[GC")>-1 || text.indexOf("[Full GC ")>-1){
                        if(text.indexOf("->")>-1){
                            gcInfoVector.add(text);
                            continue;
                        }
                        boolean isFullGc=false;
                        if(text.indexOf("[Full GC")>-1){
                            isFullGc=true;
                        }
                       while((text = reader.readLine())!=null){
                           if(text.indexOf("->")>-1){
                                if(isFullGc){
                                    text="[Full GC "+text;
                                }else{
                                    text="[GC "+text;
                                }
                                gcInfoVector.add(text);
                                break;
                            }
                        }
                    }
                }
            }

       }catch(IOException e){System.out.println("Error while skipping N char in the file:"+e.toString());}
        finally{
            // Saved both to the properties file, for restarts, and in memory, for the next run.
            setCurrentValue("logFileTimestamp:"+keyS,timestamp+"");
            setCurrentValue("logFileSize:"+keyS,currentFileSize+"");
            logFileTimestampLast.put(keyS,timestamp+"");
            logFileSizeLast.put(keyS,currentFileSize+"");

        }
        // Always two elements when reached, so callers test for null or size 2.
        ret.add(gcInfoVector);
        ret.add(gcCmsInfoVector);

        return ret;
    }

    /**
     * Uses the last "K->" on the line, so for lines with nested generation entries the whole-heap
     * figures are taken. Example: "[GC [DefNew: 1000K->100K(2000K), 0.01 secs]
     * 5000K->4100K(10000K), 0.02 secs]" yields before 5000, after 4100, time 0.02.
     */
    private String parseValues(String str){
        String fc="M";
        if(str.indexOf("[Full GC")>-1){
            fc="F";
        }
        int arrowIndex=str.lastIndexOf("K->");
        if(arrowIndex==-1){
            return (String) null;
        }
        String value1=str.substring(0,arrowIndex);
        int tempIndex=value1.lastIndexOf(" ");
        if(tempIndex==-1){
            return (String) null;
        }
        String value2=value1.substring(tempIndex);
        String value3=str.substring(arrowIndex+3);
        tempIndex=value3.indexOf("K(");
        if(tempIndex==-1){
            return (String) null;
        }
        String value4=value3.substring(0,tempIndex);
        String value5=value3.substring(value3.indexOf(" ")+1);
        // Incremental CMS lines put "icms_dc=N ," before the time. Text up to the comma is dropped
        // so the time is parsed.
        if(value5.indexOf("icms_dc")>-1 && value5.indexOf(",")>-1){
            value5=value5.substring(value5.indexOf(",")+1).trim();
        }
        tempIndex=value5.indexOf(" secs]");
        if(tempIndex==-1){
            return (String) null;
        }
        value5=value5.substring(0,tempIndex);

        String ret="";
        if(JVM_Version.startsWith("1.3")){
            ret=value2+","+value4+","+value5+","+fc;
        }else{
            // The timestamp is whatever comes before ": [" or ":["; the second form comes from
            // joined split entries. Without either it is "NONE".
            String timeStamp="NONE";
            if (str.indexOf(": [")>-1){
             timeStamp= str.substring(0,str.indexOf(": ["));
            } else if ( str.indexOf(":[")>-1){
               timeStamp= str.substring(0,str.indexOf(":["));
            }
            ret=timeStamp+","+value2.trim()+","+value4+","+value5+","+fc;

        }
        return ret;
    }


    /**
     * Runs the JDK's java -version and returns the quoted version text, or "-1" when the
     * executable is not found or the run fails.
     */
    private String getJVMVersion(String jdkHome){
        String javaCommand="";
        if(jdkHome.endsWith(System.getProperty("file.separator"))){
            javaCommand=jdkHome+"bin"+System.getProperty("file.separator")+"java";
        }else{
            javaCommand=jdkHome+System.getProperty("file.separator")+"bin"+System.getProperty("file.separator")+"java";
        }
        File jTmp=new File(javaCommand);
        if(!jTmp.exists()){
            jTmp=new File(javaCommand+".exe");
            if(!jTmp.exists()){
                System.out.println("Java executable is not found at "+jTmp.toString());
                return "-1";
            }
        }
            String prefix="";
            String os=System.getProperty("os.name");
            // On Windows the command is run through cmd /c.
            if(os.toLowerCase().indexOf("win")>-1){
                prefix="cmd /c ";
            }
            String[] cmdArray;
            if(prefix.length()>0){
                cmdArray=new String[]{"cmd","/c",javaCommand,"-version"};
            }else{
                cmdArray=new String[]{javaCommand,"-version"};
            }
            try{
              // Both output streams are read by their own threads so the child process is not
              // blocked by full pipes.
              Process proc=Runtime.getRuntime().exec(cmdArray);
              EgStreamReaderThread os1=new EgStreamReaderThread(proc.getInputStream());
              EgStreamReaderThread es1=new EgStreamReaderThread(proc.getErrorStream());
              os1.start();
              es1.start();
              proc.waitFor();
              String retString=null;
              ArrayList retVector=os1.getData();
              String line;
              int size=retVector.size();
              //NORMAL INPUT AND NORMAL OUTPUT //
              for(int i=0;i<size;i++){
                  line=(String)retVector.get(i);
                  if(line.startsWith("java version")){
                    // Takes the text from after the first quote up to two characters before the
                    // end of the line. Only its prefix is tested later, with startsWith("1.3").
                    retString=line.substring(line.indexOf("\"")+1,line.length()-2);
                    break;
                  }
              }
              retVector=es1.getData();
              size=retVector.size();
              //NORMAL INPUT AND ERROR OUTPUT, preferred when it reports a version //
              for(int i=0;i<size;i++){
                  line=(String)retVector.get(i);
                  if(line.startsWith("java version")){
                    return line.substring(line.indexOf("\"")+1,line.length()-2);
                  }
              }

              if(retString==null){
                  return "-1";
              }
              return retString;

            }catch(InterruptedException e){e.printStackTrace();
            }
            catch(IOException ie){ie.printStackTrace();}
      return "-1";
    }

    /**
     * Sends eight identical values: -1 marks a period with no usable data, and 0 marks no
     * collections.
     */
    private void uploadValues(String serverName,String transaction,int val){
        ArrayList temp=new ArrayList();

            Double value=new Double(val);
            temp.add(value);temp.add(value);temp.add(value);temp.add(value);
            temp.add(value);temp.add(value);temp.add(value);temp.add(value);

            if(serverName.equals("NONE")){
               addNewMeasure(transaction,temp);
            }else{
               addNewMeasure(serverName+transaction,temp);
            }
    }

     /**
      * Returns the text between "real=" and the last "secs]". Example: "[Times: user=0.22
      * sys=0.04, real=5.64 secs]" gives "5.64 ", which Double.parseDouble trims to 5.64.
      */
     private String CalculateIdx(String line) {
        int secIndex = line.lastIndexOf("secs]");
        int realIndex = line.lastIndexOf("real");
        realIndex = realIndex + 5;
        String point = null;
        if (secIndex > -1 && realIndex > -1) {
            point = line.substring(realIndex, secIndex);
        }
        return point;
    }

    //clears the CMS variables
    private void reset() {
        P_totalGcTime = 0;
        P_timeStamp = "NONE";
        P_totalHeapSizeAfter = 0;
        P_totalHeapSizeBefore = 0;
        P_numberOfGc = 0;
    }

     /**
      * KB to MB. Example: "512000.0" gives 500.0. A non-numeric value gives -1.
      */
     protected double convertToMBs(String val){
        try{
           return Double.parseDouble(val)/(double)1024; }catch(NumberFormatException nfe){
           return -1;
        }
    }

    /**
     * Read-modify-write of the whole file under the shared lock. Keys are prefixed with
     * reportingName so several tests can share one file. I/O errors are ignored and the value is
     * not saved.
     */
    protected void setCurrentValue(String key,String val){

            Properties prop=new Properties();
            key=reportingName+":"+key;

                FileInputStream inStrm = null;
                FileOutputStream outStrm =null;

                try{
                     synchronized (JVMSync) {
                        inStrm=new FileInputStream(jvmGcProps);
                        prop.load(new BufferedInputStream(inStrm));
                        prop.setProperty(key,val);

                        outStrm = new FileOutputStream(jvmGcProps);
                        BufferedOutputStream bos=new BufferedOutputStream(outStrm);
                        String comments="Java Monitor Information file <P> PLEASE DO NOT DELETE <P>";
                        prop.store(bos,comments);
                    }
                } catch(IOException ioe){

                } finally{
                    if(inStrm!=null){
                        try{ inStrm.close(); }catch(IOException ioe){}
                    }
                    if(outStrm!=null){
                        try{ outStrm.close(); }catch(IOException ioe){}
                    }
                }
    }

    /**
     * Returns null if the key is absent or the file cannot be read.
     */
    protected String getPreviousValue(String key){
        String val=null;

        key=reportingName+":"+key;

        Properties prop=new Properties();

        FileInputStream inStrm = null;

            try{
                synchronized (JVMSync) {
                    inStrm=new FileInputStream(jvmGcProps);
                    prop.load(new BufferedInputStream(inStrm));
                    val=prop.getProperty(key);
                }
            } catch(IOException ioe){
            } finally{
                if(inStrm!=null){
                    try{ inStrm.close(); }catch(IOException ioe){}
                }
            }

        return val;
    }

     /**
      * null and malformed input both give 0; a malformed value is also printed.
      */
     private static double parseStrToDbl(String foo) {
        double point = 0;

        if (foo != null) {
            try {
                point = Double.parseDouble(foo);
            } catch (Exception e) {
                System.out.println(
                    "Exception occured while parsing :  " + foo);
            }
        }
        return point;

    }

  /**
   * Starts a CMS cycle. The timestamp is taken from before ": [GC", the time from "real=", and
   * heap-before from the total after the first "] ". Example: "829057K(1387392K)" becomes 829057,
   * with the "K" dropped by the -1.
   */
  private void calculateInitialMarkCms(String str){
          //[GC [1 CMS-initial-mark: 632067K(1387392K)] 829057K, 0.5102450 secs]
                //calculating
                P_timeStamp = str.substring(0, str.indexOf(": [GC"));
                P_numberOfGc = 1;
                String calculateIdx = CalculateIdx(str);
                double point = parseStrToDbl(calculateIdx);
                double time = point;
                P_totalGcTime += time;
                String substring = str.substring(str.indexOf("] ") + 2, str.indexOf(","));
                P_totalHeapSizeBefore=Double.parseDouble(substring.substring(0,substring.indexOf("(")-1));
    }
    /**
     * Only adds the phase's real time to the cycle total.
     */
    private void calculateCmsConcurrent(String str){
      //[CMS-concurrent-mark-start],... cms-abortable pre... (1/1) (secs)
      String concurrent2=CalculateIdx(str);
      double point = parseStrToDbl(concurrent2);
      double time=point;
      P_totalGcTime+=time;
    }

    /**
     * Adds the remark time and takes heap-after from the "[1 CMS-remark:" part. Trace: "]
     * 2444291K(3223520K)" gives 2444291. Without that part only the time is added.
     */
    private void calculateGcYgOccupancy(String str){
         //[GC[YG occupancy: 167128 K (169088 K)][Rescan (parallel) , 0.1948436 secs]
                    //[weak refs processing, 0.0011915 secs]
                    //[1 CMS-remark:2277163K(3054432K)] 2444291K(3223520K), 1.1453664 secs]
            String YGoccupancy = CalculateIdx(str);
            double point = parseStrToDbl(YGoccupancy);
            double time = point;
            P_totalGcTime += time;

            String substring=null;int m=0,n=0;
            int index = str.lastIndexOf("[1 CMS-remark:");
            String  str1 = null;
            if (index > -1) {
                str1 = str.substring(index);
            }
            if (str1 == null) {
                return;
            }
            m=str1.indexOf("]");
            n=str1.indexOf(",");
            if (m > -1 && n > -1) {
                substring=str1.substring(m,n);
            }
            //] 2444291K(3223520K)
            m=substring.indexOf("(")-1;
            n=substring.indexOf("] ");
            if(m>-1 && n>-1){
              P_totalHeapSizeAfter=Double.parseDouble(substring.substring(n+1,m).trim());
            }

    }

      /**
       * Adds this line's real time to the cycle. Heap-before and heap-after are read from the
       * "NK->MK(" text between the first "] " and the first ", [", with the trailing "K" dropped.
       * The record uses the cycle's saved timestamp and total time.
       */
      private String calculateConcurrentMode(String str) {
       //[GC[YG occupancy: 70956 K (138240 K)][Rescan (parallel) , 0.0931452 secs][weak refs processing, 0.0003119 secs][1 CMS-remark: 586067K(1249152K)(concurrent mode failure): 1770318K->599923K(1979200K), 0.7803473 secs]
        //[FinalRescan (parallel) , 0.2284293 secs] [weak refs processing, 0.0001678 secs] icms_dc=3 , 0.2619359 secs] [Times: user=0.22 sys=0.02,


         //calculate idx etc
        String substring=null;int m=0,n=0; double time=0;
        double point = parseStrToDbl(CalculateIdx(str));
        time = point;
        P_totalGcTime += time;
        m=str.indexOf(", [");
        n=str.indexOf("] ");
        if(m>-1 && n>-1){
            substring= str.substring(n+1,m);
        }
        m=substring.indexOf("(")-1;
        n=substring.indexOf("->");
        String totalHeapAfter=null;
        String totalHeapBefore=null;
        if(m>-1 && n>-1){
          totalHeapAfter=substring.substring(n+2,m).trim();
          totalHeapBefore=substring.substring(0,n-1).trim();
        }
        return P_timeStamp+","+totalHeapBefore+","+totalHeapAfter+","+P_totalGcTime+",F";
    }

    /**
     * Builds a full-collection record only from this line: the time from "real=", the timestamp
     * from before ": [Full", and heap sizes from the text between the first "secs]" and the last
     * "[CMS".
     */
    private String calculateFullGc(String str){
    //log
                //[Full GC [CMS Perm : 21623K->21623K(65536K), 0.2403451 secs] 426231K->420175K(1887200K), 5.6432801 secs]  secs] [Times: user=0.22 sys=0.04, real=5.64 secs]
                //eg of full gc in log file

        String time = CalculateIdx(str);
        double point = parseStrToDbl(time);
        P_timeStamp = str.substring(0, str.indexOf(": [Full"));
        time = str.substring(str.indexOf("secs]") + "secs]".length(),str.lastIndexOf("[CMS"));
        String totalHeapBefore=time.substring(0,time.indexOf("->")-1).trim();
         String totalHeapAfter=time.substring(time.indexOf("->")+2,time.indexOf("(")-1).trim();

        return P_timeStamp+","+totalHeapBefore+","+totalHeapAfter+","+point+",F";
    }

   /**
    * Saves the five CMS fields under this log's name so getInitialValues can restore them on the
    * next call.
    */
   private void setPreviousValues(String tempFileName){
       setCurrentValue("P_numberOfGc:"+tempFileName,P_numberOfGc+"");
       setCurrentValue("P_timeStamp:"+tempFileName,P_timeStamp+"");
       setCurrentValue("P_totalHeapSizeBefore:"+tempFileName,P_totalHeapSizeBefore+"");
       setCurrentValue("P_totalHeapSizeAfter:"+tempFileName,P_totalHeapSizeAfter+"");
       setCurrentValue("P_totalGcTime:"+tempFileName,P_totalGcTime+"");
   }

   /**
    * Returns null when no state was saved, after writing zeros, or when agentlastMeasureTimestamp
    * is 0. Otherwise it restores the offsets and CMS totals, sends -1 for both kinds and returns a
    * non-null marker.
    */
   private String  setInitialValues(String tempFileName,File logFile){
            String retVal="Dummy";
            long currentTimestamp=System.currentTimeMillis();
            String filetimeStamp = getPreviousValue("logFileTimestamp:"+tempFileName);
            //if fileTimeStamp is null, it is the first run of the agent hence setting initial values to zero
            if(filetimeStamp==null){
                setInitialValues(tempFileName);
                return null;
            }

             String fileSize = getPreviousValue("logFileSize:"+tempFileName);
             P_numberOfGc =  parseStrToDbl(getPreviousValue("P_numberOfGc:"+tempFileName));
             P_timeStamp=getPreviousValue("P_timeStamp:"+tempFileName);
             logFileSizeLast.put(tempFileName,fileSize+"");
             logFileTimestampLast.put(tempFileName,filetimeStamp+"");
             P_totalHeapSizeBefore = parseStrToDbl(getPreviousValue("P_totalHeapSizeBefore:"+tempFileName));
             P_totalHeapSizeAfter = parseStrToDbl(getPreviousValue("P_totalHeapSizeAfter:"+tempFileName));
             P_totalGcTime = parseStrToDbl(getPreviousValue("P_totalGcTime:"+tempFileName));
             uploadValues(tempFileName,"[Full GC]",-1);
             uploadValues(tempFileName,"[Minor GC]",-1);
             prev_infoFileName.put(tempFileName,logFile.toString());

             // check whether the agent was restarted or kicked off
             if(agentlastMeasureTimestamp>0){
                 // Example: 15,000,000 ms since the last state write is 250 minutes, more than
                 // 240, so reading jumps to the file's current end and the backlog is not counted.
                 long systemLogFile=(currentTimestamp-agentlastMeasureTimestamp)/1000/60;//minutes since the agent last wrote its file
                 if(systemLogFile>240){ //if more then 240 min kicked off
                     logFileSizeLast.put(tempFileName,logFile.length()+"");
                     logFileTimestampLast.put(tempFileName,logFile.lastModified()+"");
                 }
                  }
                 else{
                    retVal=null;
                 }
             return retVal;
       }

   /**
    * P_totalGcTime is not written here; reading it later gives null, which parseStrToDbl turns
    * into 0.
    */
   private void setInitialValues(String tempFileName){
           setCurrentValue("logFileTimestamp:"+tempFileName,"0");
       setCurrentValue("logFileSize:"+tempFileName,"0");
       setCurrentValue("P_numberOfGc:"+tempFileName,"0");
       setCurrentValue("P_timeStamp:"+tempFileName,"0");
       setCurrentValue("P_totalHeapSizeBefore:"+tempFileName,"0");
       setCurrentValue("P_totalHeapSizeAfter:"+tempFileName,"0");
      }

    /**
     * Missing numeric keys read as 0. A missing timestamp stays null.
     */
    private void getInitialValues(String tempFileName){

         P_numberOfGc =  parseStrToDbl(getPreviousValue("P_numberOfGc:"+tempFileName));
         P_timeStamp=getPreviousValue("P_timeStamp:"+tempFileName);
         P_totalHeapSizeBefore = parseStrToDbl(getPreviousValue("P_totalHeapSizeBefore:"+tempFileName));
         P_totalHeapSizeAfter = parseStrToDbl(getPreviousValue("P_totalHeapSizeAfter:"+tempFileName));
         P_totalGcTime = parseStrToDbl(getPreviousValue("P_totalGcTime:"+tempFileName));
   }
}
