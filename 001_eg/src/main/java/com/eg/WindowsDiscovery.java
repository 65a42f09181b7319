/*
 * Reports a server component either by probing ports or, when agent discovery asks for it, by
 * checking the local operating system name and merging extra entries from AgentDiscoveryHelper.
 * startTest parses five required option pairs and four optional ones, and it fills the shared
 * timeOut, serverType, hostIp and portNos fields. It then takes one of two paths: the agent path
 * never probes ports, while the other path probes each port through doesSocketExist. Results are
 * collected in an ArrayList whose first element is a format header and returned as a String array.
 * suspendForPeriod uses egetUTCDate readings to keep sleeping until the full period has passed.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WindowsDiscovery {
    String hostName;
    String serverType;
    String hostIp;
    int[] portNos;
    String[] output;
    HelperThread helperThread;
    int timeOut;
    /**
     * Supplies the clock readings that suspendForPeriod compares against its deadline.
     */
    EgDateInfo dateInfo = new EgDateInfo();

    public static void main(String[] args){
        WindowsDiscovery windowsDiscoveryObject = new WindowsDiscovery();
        String[] output = windowsDiscoveryObject.startTest("-timeout 2000 -server Atg_server -hostIp 203.0.113.127 -hostName 203.0.113.127 -port 80");
        for(int loop=0;loop<output.length;loop++) {
            System.out.println(output[loop]);
        }
    }

    public String[] startTest(String args) {
        // These four hold the optional flag values as text; each is compared with the exact
        // lowercase string true, so True or TRUE count as false.
        String fromAgentDiscovery = "false";
        String isPortBasedTxt = "false";
        // set once the local host has been reported as a Windows component
        boolean isNonPortBased = false;
        String isNonPortBasedTxt = "false";
        String isDependencyBasedTxt = "false";
        StringTokenizer argumentTokenize = new StringTokenizer(args," ");
        // Counted before any token is consumed; the five required pairs use 10 tokens, and the
        // four optional pairs bring the total to 18.
        int totalTokens = argumentTokenize.countTokens();
        String aobject = null;
        String hostName = null;
        aobject = argumentTokenize.nextToken();
        if (aobject.equals("-timeout")) {
            timeOut = Integer.parseInt(argumentTokenize.nextToken());
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }
        aobject = argumentTokenize.nextToken();
        if (aobject.equals("-server")) {
            aobject = new String(argumentTokenize.nextToken());
            serverType = aobject;
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }
        aobject = new String(argumentTokenize.nextToken());
        if (aobject.equals("-hostIp")) {
            aobject = new String(argumentTokenize.nextToken());
            hostIp=aobject;
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }
        aobject = new String(argumentTokenize.nextToken());
        if (aobject.equals("-hostName")) {
            aobject = new String(argumentTokenize.nextToken());
            hostName = aobject;
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }
        aobject = new String(argumentTokenize.nextToken());
        if (aobject.equals("-port")) {
            aobject = argumentTokenize.nextToken();
            // A NULL port returns the header alone before the optional flags are read, so agent
            // discovery never runs in that case.
            if (aobject.equalsIgnoreCase("NULL")) {
                output = new String[1];
                output[0] = "Format:name=serverType,hostIp,hostName,portNo";
                return output;
            }
            // Colon-separated ports such as 80:443 become {80, 443}; ports are parsed and must be
            // numeric even on the agent path, where they are not probed.
            if (aobject.indexOf(":") != -1) {
                StringTokenizer stringTokenizer = new StringTokenizer(aobject,":");
                int numbres = stringTokenizer.countTokens();
                portNos = new int[numbres];
                for(int loop=0;loop<numbres;loop++){
                    portNos[loop] = Integer.parseInt(stringTokenizer.nextToken().trim());
                }
            } else {
                portNos = new int[1];
                portNos[0] = Integer.parseInt(aobject.trim());
            }
        } else {
            System.out.println("please pass the proper argument");
            return null;
        }                 
        if (argumentTokenize.hasMoreTokens()) {
            // The optional pairs are read only when there are more than 12 tokens; with 11 or 12
            // the extras are ignored, and with 13 to 17 a nextToken call below throws
            // NoSuchElementException unless a misnamed flag returns null first.
            if (totalTokens>12){
                aobject = new String(argumentTokenize.nextToken());
                if (aobject.equals("-fromAgentDiscovery")) {
                    fromAgentDiscovery = new String(argumentTokenize.nextToken());
                } else {
                    System.out.println("please pass the proper argument");
                    return null;
                }
                aobject = new String(argumentTokenize.nextToken());
                if (aobject.equals("-isPortBased")) {
                    isPortBasedTxt = new String(argumentTokenize.nextToken());
                } else {
                    System.out.println("please pass the proper argument");
                    return null;
                }
                aobject = new String(argumentTokenize.nextToken());
                if (aobject.equals("-isNonPortBased")) {
                    isNonPortBasedTxt = new String(argumentTokenize.nextToken());
                } else {
                    System.out.println("please pass the proper argument");
                    return null;
                }
                aobject = new String(argumentTokenize.nextToken());
                if (aobject.equals("-isDependencyBased")) {
                    isDependencyBasedTxt = new String(argumentTokenize.nextToken());
                } else {
                    System.out.println("please pass the proper argument");
                    return null;
                }
            }
        }
        ArrayList outputArray = new ArrayList();
        outputArray.add("Format:name=serverType,hostIp,hostName,portNo,isPassive");
        // Agent path: every step here sits under isPortBased being true, so the other two flags
        // have no effect without it.
        if(fromAgentDiscovery!= null && fromAgentDiscovery.equals("true")){
            if(isPortBasedTxt != null && isPortBasedTxt.equals("true")){
                String osName=System.getProperty("os.name");
                // The lowercased os.name comes from the JVM running this code, not from the probed
                // host, and only the substring win is matched. A match adds an entry with port
                // NULL, so serverType S, hostName h and hostIp i give S:h:NULL=S,i,h,NULL,no.
                if(osName != null && osName.toLowerCase().indexOf("win")>=0){
                    outputArray.add(serverType+":"+hostName+":"+"NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no");
                    isNonPortBased = true;
                } 
                if(isNonPortBasedTxt != null && isNonPortBasedTxt.equals("true")){
                    ArrayList winAgentDiscoveryValuesFromFile = null;
                    // Extra entries are fetched only after that local match; each is cast to
                    // String and added unless an equal string is already in the list.
                    if(isNonPortBased == true) {
                        AgentDiscoveryHelper agentDiscoveryHelper = new AgentDiscoveryHelper();
                        winAgentDiscoveryValuesFromFile = agentDiscoveryHelper.componentDiscover(serverType,hostName,hostIp);
                        if(winAgentDiscoveryValuesFromFile != null && winAgentDiscoveryValuesFromFile.size()>0){
                            for(int index=0;index<winAgentDiscoveryValuesFromFile.size();index++){
                                String aValue = (String)winAgentDiscoveryValuesFromFile.get(index);
                                if(!outputArray.contains(aValue)){
                                    outputArray.add(aValue);
                                }
                            }
                        }
                    }
                }
                // Dependent components merge the same way, and because contains uses equals,
                // entries already added by the previous step are not repeated.
                if(isDependencyBasedTxt != null && isDependencyBasedTxt.equals("true")){
                    ArrayList winAgentDiscoveryValuesFromFile = null;
                    if(isNonPortBased == true) {
                        AgentDiscoveryHelper agentDiscoveryHelper = new AgentDiscoveryHelper();
                        winAgentDiscoveryValuesFromFile = agentDiscoveryHelper.discoverDependentComponents(serverType,hostName,hostIp);
                        if(winAgentDiscoveryValuesFromFile != null && winAgentDiscoveryValuesFromFile.size()>0){
                            for(int index=0;index<winAgentDiscoveryValuesFromFile.size();index++){
                                String aValue = (String)winAgentDiscoveryValuesFromFile.get(index);
                                if(!outputArray.contains(aValue)){
                                    outputArray.add(aValue);
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Port path: each answering port adds the same NULL-port entry with no duplicate
            // check, so two answering ports give two identical lines.
            for(int loop=0;loop<portNos.length;loop++){
                if( doesSocketExist(hostIp,portNos[loop]))
                {
                    String componentToAdd = serverType+":"+hostName+":"+"NULL"+"="+serverType+","+hostIp+","+hostName+","+"NULL"+","+"no";
                    outputArray.add(componentToAdd);
                }
            }
        }
        // The header is always element 0, so the returned array never has fewer than one element.
        String stringArray[] = new String[outputArray.size()];
        for(int loop=0;loop<outputArray.size();loop++){
            stringArray[loop]=(String)outputArray.get(loop);
        }
        return stringArray;
    }

    // Polls the probe thread with doubling sleeps until it finishes or the timeout elapses.
    public boolean doesSocketExist(String hostIp,int portNo){
        // Sleeps start at 5 ms, double each round and are capped at the time left; with timeOut
        // 100 they run 5, 10, 20, 40 (total 75) and then 25, which reaches 100 and returns false.
        long sleepPeriod = 5L;
        long totalSleepPeriod = 0L;
        helperThread = new HelperThread(hostIp,portNo,timeOut);
        do{
            suspendForPeriod(sleepPeriod);
            if(helperThread.done){
                return helperThread.status;
            }
            totalSleepPeriod+=sleepPeriod;
            // Once past the budget the probe is interrupted and dropped, and the port counts as
            // closed even if the probe is still connecting.
            if(totalSleepPeriod >= timeOut){
                helperThread.interrupt();
                Thread.yield();                             
                helperThread = null;
                return false;
            }
            sleepPeriod *= 2L;
            if((timeOut - totalSleepPeriod) < sleepPeriod){
                sleepPeriod = timeOut - totalSleepPeriod;
            }            
        } while(sleepPeriod > 0L);
        helperThread.interrupt();
        Thread.yield();                          
        helperThread = null;
        return false;           
    }
    
    private void suspendForPeriod(long durationInmsec){
      // The deadline is fixed up front, so a sleep cut short by an interrupt is resumed only for
      // the time left.
      long endTimeInmsec = dateInfo.egetUTCDate()+durationInmsec;
      long remainingTimeInmsec = durationInmsec; 
      do{
        try{
          Thread.sleep(remainingTimeInmsec);
        }catch(Exception e){
        }
        // A positive remaining time is refreshed from the clock and slept again. Once it is zero
        // or negative, the next Thread.sleep returns at once or throws IllegalArgumentException,
        // which the catch absorbs, and this branch then exits. A 40 ms request woken after 15 ms
        // sleeps about 25 ms more.
        if(remainingTimeInmsec > 0L){
          remainingTimeInmsec = endTimeInmsec - dateInfo.egetUTCDate();
        }else{
          break;
        }
      }while(true);
    }
}
