/*
 * Samples per-interface packet counters from netstat output and turns the change between runs into
 * packet rates. executeTest runs the command, or reuses a recent copy of its output from a static
 * cache. It parses each interface line into parallel arrays of previous counts and differences,
 * and those arrays grow as new interfaces appear. computeResults divides each difference by the
 * elapsed test interval and adds two values per interface to the result sets. The cache and its
 * timestamp are static, so every instance shares them under the sync lock, and stopTest clears
 * them.
 */
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

    public class NetworkTrafficTest extends EgTest
    {
        /**
         * Parallel arrays: index k of interfaceNames, prevIpkts, prevOpkts, diffIpkts and
         * diffOpkts all describe the same interface, and executeTest only ever resizes them
         * together.
         */
        private String[] interfaceNames;
        private long[] prevIpkts;
        private long[] prevOpkts;
        private long[] diffIpkts;
        private long[] diffOpkts;
        /**
         * Slots passed to addValueToResultSet: the input rate goes in slot 0 and the output rate
         * in slot 1, matching numOutputFields of 2.
         */
        private int iPktRateIndex;
        private int oPktRateIndex;
        /**
         * Current netstat command. It can change at construction through the inet6 probe, or once
         * in executeTest to the wide form, and then stays changed.
         */
        private String commandToUse;
        /**
         * Set true once a run sees a line starting with "Warning:". After that the warning scan is
         * skipped and the wide command is kept.
         */
        private boolean usewide;
        /**
         * Raw netstat lines from the latest run, shared by all instances; this class only reads or
         * writes the list inside synchronized(sync) blocks.
         */
        public static ArrayList al_lastResults = new ArrayList();
        public static String sync = new String("trr");
        /**
         * Time in milliseconds when al_lastResults was filled; it is reset to zero together with
         * clearing the list.
         */
        private static long lastCacheTime = 0L;

        public void stopTest(){
            // Clearing the shared cache makes the next executeTest of any instance run netstat
            // again instead of reusing lines.
            if(cacheTestResults){
                synchronized(sync){
                    al_lastResults.clear();
                    lastCacheTime=0;
                }
            }
        }

        public static void main(String args[]){
            NetworkTrafficTest ntt = new NetworkTrafficTest(args);
            ntt.executeTest();
            // The second run is the first with a previous sample, so only it can give real rates;
            // on the first run every interface is new and reports -5.
            try{Thread.sleep(10000);}catch(Exception e){}
            ntt.executeTest();
        }

        public NetworkTrafficTest(String args[],String os){
            super(args);
            interfaceNames = new String[0];
            iPktRateIndex = 0;
            oPktRateIndex = 1;
            commandToUse = new String("netstat -in -f inet");
            usewide = false;
            targetHost = getHostName();
            if(args.length>=2 && args[0].equalsIgnoreCase("-host"))
                targetHost = new String(args[1]);
            numOutputFields=2;
            this.os = os;
            // When os is "8" the inet6 form is probed first. It is kept only if the brs[1] reader
            // yields at least one line; otherwise the constructor falls back to the inet command.
            if(os.equals("8")){
                commandToUse = new String("netstat -in -f inet6");
                BufferedReader brs[]=null;
                String inputLine =null;
                boolean v6Working=false;
                if((brs=executeProgram(commandToUse))!=null){
                    if(brs[1]!=null){
                        try{
                            if((inputLine = brs[1].readLine())!=null)
                                v6Working=true;
                            // Readers are closed and the process is destroyed on both the normal
                            // path and the exception path of the probe.
                            closeReader(brs[1]);
                            closeReader(brs[2]);
                            if(process!=null)
                                destroy(process);
                        }catch(Exception e){
                            closeReader(brs[1]);
                            closeReader(brs[2]);
                            if(process!=null)
                                destroy(process);
                        }
                    }
                }
                if(v6Working==false)
                    commandToUse = new String("netstat -in -f inet");
                if(usewide)
                    commandToUse = new String("netstat -inw -f inet");
            }
        }

        /**
         * Same defaults as the other constructor, but without the inet6 probe and without setting
         * os, so the inet command is used until a warning switches to the wide form.
         */
        public NetworkTrafficTest(String args[])
        {
            super(args);
            interfaceNames = new String[0];
            iPktRateIndex = 0;
            oPktRateIndex = 1;
            commandToUse = new String("netstat -in -f inet");
            usewide = false;
            targetHost = getHostName();
            if(args.length>=2 && args[0].equalsIgnoreCase("-host"))
                targetHost = new String(args[1]);
            numOutputFields=2;
        }

        /**
         * Gathers one sample and updates the rates. A read or parse exception drops the sample but
         * still returns true.
         */
        public boolean executeTest()
        {
            initTest();
            BufferedReader brs[] = null;
            String inputLine = null;
            int i;
            ArrayList al_results = new ArrayList();
            ArrayList al_systemNames = new ArrayList();
            ArrayList al_errorOutput = new ArrayList();
            if(cacheTestResults){
                synchronized(sync){
                    // A cached copy is reused only if it is non-empty and younger than a third of
                    // minMeasurePeriod; e.g. with minMeasurePeriod 60000 a copy stored 15000 ms
                    // ago is reused, but one stored 25000 ms ago is not.
                    if(al_lastResults!=null && al_lastResults.size()>0 && System.currentTimeMillis()-lastCacheTime < minMeasurePeriod/3){
                        // Cloned so this run's list is a separate object from the shared list.
                        al_results = (ArrayList)al_lastResults.clone();
                    }
                }
            }
            // An empty list, whether no cache was used or the cache was empty, triggers a fresh
            // netstat run.
            if(al_results == null || al_results.size()==0){
                brs=executeProgram(commandToUse);
                try{
                    if(brs!=null){
                        if(brs[1]!=null){
                            while((inputLine = brs[1].readLine())!=null){
                                al_results.add(inputLine);
                            }
                        }
                        if(brs[2]!=null){
                            while((inputLine = brs[2].readLine())!=null){
                                al_errorOutput.add(inputLine);
                            }
                        }
                        closeReader(brs[1]);
                        closeReader(brs[2]);
                        if(process!=null)
                            destroy(process);
                    }
                    // Both brs[1] and brs[2] lines are scanned. Any line starting with "Warning:"
                    // switches to netstat -inw for good and reruns it in this same call.
                    if(!usewide){
                        boolean warning = false;
                        for(int j=0;j<al_results.size();j++){
                            inputLine = (String)al_results.get(j);
                            if(inputLine.startsWith("Warning:")){
                                warning = true;
                                break;
                            }
                        }
                        if(!warning){
                            for(int j=0;j<al_errorOutput.size();j++){
                                inputLine = (String)al_errorOutput.get(j);
                                if(inputLine.startsWith("Warning:")){
                                    warning = true;
                                    break;
                                }
                            }
                        }
                        if(warning){
                            usewide=true;
                            commandToUse = new String("netstat -inw -f inet");
                            if((brs=executeProgram(commandToUse))!=null){
                                if(brs[1]!=null){
                                    // The earlier lines are replaced only when the rerun gives a
                                    // brs[1] reader; otherwise the original lines are parsed.
                                    al_results = new ArrayList();
                                    while((inputLine = brs[1].readLine())!=null){
                                        al_results.add(inputLine);
                                    }
                                }
                                closeReader(brs[1]);
                                closeReader(brs[2]);
                                if(process!=null)
                                    destroy(process);
                            }
                        }
                    }
                    // Stores a clone of the lines that will be parsed, with the current time, for
                    // reuse by later runs of any instance.
                    if(cacheTestResults && al_results!=null){
                        synchronized(sync){
                            al_lastResults = (ArrayList)al_results.clone();
                            lastCacheTime = System.currentTimeMillis();
                        }
                    }
                }catch(Exception e){
                    // On an exception the sample is dropped: result sets are updated without
                    // calling computeResults, and the method still reports success.
                    e.printStackTrace();
                    closeReader(brs[1]);
                    closeReader(brs[2]);
                    if(process!=null)
                        destroy(process);
                    updateAllResultSets();
                    return true;
                }
            }
            if(al_results != null)
            {
                int height = al_results.size();
                for(int counter = 0; counter < height; counter++)
                {
                    inputLine = (String)al_results.get(counter);
                    // Skips the header line and loopback entries, matched either by the name lo0
                    // or by an address containing 127.0.0.1.
                    if(inputLine.startsWith("Name") || inputLine.indexOf("127.0.0.1") != -1 || inputLine.startsWith("lo0"))
                        continue;
                    inputLine = inputLine.trim();
                    if(inputLine.equals(""))
                        continue;
                    int len = interfaceNames.length;
                    int index = -1;
                    StringTokenizer st = new StringTokenizer(inputLine);
                    // At least seven tokens are needed because tokens 4 and 6 are parsed as the
                    // input and output packet counts.
                    if(st.countTokens() < 7)
                        continue;
                    String fields[] = new String[st.countTokens()];
                    int l = st.countTokens();
                    for(i = 0; i < l; i++)
                        fields[i] = st.nextToken();

                    // al_systemNames is local to this call, so only the first line for an
                    // interface name is used; later lines with the same name are ignored.
                    if(al_systemNames.indexOf(fields[0]) < 0)
                    {
                        al_systemNames.add(fields[0]);
                        int i1 = 0;
                        // Linear search for the name among interfaces kept from earlier lines and
                        // runs; index stays -1 when the name is new.
                        do
                        {
                            if(i1 >= len)
                                break;
                            if(fields[0].equals(interfaceNames[i1]))
                            {
                                index = i1;
                                break;
                            }
                            i1++;
                        } while(true);
                        // A new interface grows all five arrays by one, copying old entries
                        // through temporaries, and stores its current counts as the baseline.
                        if(index < 0)
                        {
                            String tmp_interfaceNames[] = new String[len];
                            long tmp_prevIpkts[] = new long[len];
                            long tmp_prevOpkts[] = new long[len];
                            long tmp_diffIpkts[] = new long[len];
                            long tmp_diffOpkts[] = new long[len];
                            for(i = 0; i < len; i++)
                            {
                                tmp_interfaceNames[i] = interfaceNames[i];
                                tmp_prevIpkts[i] = prevIpkts[i];
                                tmp_prevOpkts[i] = prevOpkts[i];
                                tmp_diffIpkts[i] = diffIpkts[i];
                                tmp_diffOpkts[i] = diffOpkts[i];
                            }

                            interfaceNames = new String[len + 1];
                            prevIpkts = new long[len + 1];
                            prevOpkts = new long[len + 1];
                            diffIpkts = new long[len + 1];
                            diffOpkts = new long[len + 1];
                            for(i = 0; i < len; i++)
                            {
                                interfaceNames[i] = tmp_interfaceNames[i];
                                prevIpkts[i] = tmp_prevIpkts[i];
                                prevOpkts[i] = tmp_prevOpkts[i];
                                diffIpkts[i] = tmp_diffIpkts[i];
                                diffOpkts[i] = tmp_diffOpkts[i];
                            }

                            interfaceNames[len] = fields[0];
                            prevIpkts[len] = Long.parseLong(fields[4]);
                            prevOpkts[len] = Long.parseLong(fields[6]);
                            // -5 marks that there is no previous sample. computeResults turns any
                            // negative difference into a -5 rate, so a newly seen interface
                            // reports -5 on its first run.
                            diffIpkts[len] = -5L;
                            diffOpkts[len] = -5L;
                            len++;
                        } else
                        {
                            // The difference is taken from the stored count, then the baseline
                            // moves to the current count; e.g. a stored 1000 and a current 1600
                            // give 600. A counter that went down gives a negative difference and
                            // so a -5 rate.
                            diffIpkts[index] = Long.parseLong(fields[4]) - prevIpkts[index];
                            diffOpkts[index] = Long.parseLong(fields[6]) - prevOpkts[index];
                            prevIpkts[index] = Long.parseLong(fields[4]);
                            prevOpkts[index] = Long.parseLong(fields[6]);
                        }
                    }
                }

                // Interfaces missing from this output keep their old differences, so
                // computeResults reports their last rates again.
                computeResults();
                return true;
            } else
            {
                errorMsg = new String("Failed to run the command ".concat(String.valueOf(String.valueOf(commandToUse))));
                updateAllResultSets();
                stopTest();
                return false;
            }
        }

        /**
         * For each known interface, divides each packet difference by timeSinceLastTest; e.g. a
         * difference of 600 over 60 gives 10. A negative timeSinceLastTest or difference gives -5
         * for that direction instead.
         */
        private void computeResults()
        {
            for(int i = 0; i < interfaceNames.length; i++)
            {
                double ipktRate;
                if(timeSinceLastTest < 0.0D || diffIpkts[i] < 0L)
                    ipktRate = -5D;
                else
                    ipktRate = (double)diffIpkts[i] / timeSinceLastTest;
                double opktRate;
                if(timeSinceLastTest < 0.0D || diffOpkts[i] < 0L)
                    opktRate = -5D;
                else
                    opktRate = (double)diffOpkts[i] / timeSinceLastTest;
                // The result name is siteName, then siteAndInfoSeparator, then infoFieldSeparator,
                // then the interface name.
                String resultName = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(siteName))).append(siteAndInfoSeparator).append(infoFieldSeparator).append(interfaceNames[i])));
                addValueToResultSet(resultName, iPktRateIndex, ipktRate);
                addValueToResultSet(resultName, oPktRateIndex, opktRate);
            }

            // Publishes every value added in the loop with a single update after the loop.
            updateAllResultSets();
        }

    }
