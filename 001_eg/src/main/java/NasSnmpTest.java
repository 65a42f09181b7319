import com.eg.snmpgetsubtree;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NasSnmpTest extends EgTest 
{
    int numEngs=0;

    String engNames[];
    int nasDiffRequests[]=new int[1];
    double nasAvgReqTime[]=new double[1];
    int nasPerActThreads[]= new int[1];
    int nasBytesSent[]=new int[1];
    int nasBytesRecv[]=new int[1];
    int nasEngKesPort[]=new int[1];
    int nasEngPort[]=new int[1];
    int nasThreadsUsed[]= new int[1];
    int nasThreadsIdle[]= new int[1];
    String mibName;

    
    public String community   ="public";
    public String username  ="none";
    public String authPass  ="none";
    public String authType  ="none";
    public String snmpVersion ="v1";
    public String encryptType="none";
    public String encryptPass="none";    
    public boolean isEncryptionEnabled = false;
    

    
    
    
    private String snmpWalkCmd = "snmpgetsubtree";


    private int prev_requests[]=new int[1];
    private int prev_bytesSent[]=new int[1];
    private int prev_bytesRecv[]=new int[1];
    
    private String nasEngPortOid=".1.3.6.1.4.1.1450.3.21.1.2";
    private String nasEngKesPortOid=".1.3.6.1.4.1.1450.3.21.1.1";
    private String nasEngNameOid=".1.3.6.1.4.1.1450.3.21.1.5";
    private String nasTotRequestsOid=".1.3.6.1.4.1.1450.3.21.1.13";
    private String nasAvgReqTimeOid=".1.3.6.1.4.1.1450.3.21.1.17";
    private String nasThreadsUsedOid=".1.3.6.1.4.1.1450.3.21.1.18";
    private String nasThreadsIdleOid=".1.3.6.1.4.1.1450.3.21.1.19";
    private String nasBytesSentOid=".1.3.6.1.4.1.1450.3.21.1.27";
    private String nasBytesRecvOid=".1.3.6.1.4.1.1450.3.21.1.29";

    private String[] lhs;
    private String[] rhs;

    private int reqsPerSecIndex = 0;
    private int avgReqTimeIndex = 1;
    private int percentActThreadsIndex = 2;
    private int kbytesSentPerSecIndex = 3;
    private int kbytesRecvPerSecIndex = 4;
    private String snmpPortNo="161";

    int timeOut=10;

    public NasSnmpTest(String[] args)
        {
            super(args);
            // Each engine reports five fields, in the order given by the index fields: requests
            // per second, average request time, percent active threads, KB sent per second and KB
            // received per second.
            numOutputFields=5;// 5 outputs per KES-ENG 
            boolean isTimeoutArgPassed = false;
            
            // The usage line is only printed; execution goes on, so fewer than two arguments
            // throws on args[1].
            if (args.length<2 || (!args[0].equalsIgnoreCase("-host"))) {
                System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
            }
            
            targetHost = new String(args[1]);

            if(args.length>2)
            {
                // The version is parsed in its own pass before the other options, so the v3-only
                // options below are recognised whatever their position relative to -snmpversion.
                for(int i=2; i<args.length;i++){
                    if (args[i].equalsIgnoreCase("-snmpversion")) {
                        i++;
                        if (i >= args.length) {
                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                            return;
                        }
                        snmpVersion= new String(args[i]);
                    }
                }
            }

            
            if (args.length>2)
                {
                    for (int i=2; i<args.length; i++)
                        {
                            if (args[i].equalsIgnoreCase("-port"))
                                {
                                    i++;
                                    if (i >= args.length)
                                        {
                                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                                            return;
                                        }
                                    portNo=new String(args[i]);
                                }
                            else if (args[i].equalsIgnoreCase("-snmpPort"))
                                {
                                    i++;
                                    if (i >= args.length)
                                        {
                                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                                            return;
                                        }
                                    snmpPortNo=new String(args[i]);
                                }
                            else if (args[i].equalsIgnoreCase("-snmpCommunity"))
                                {
                                    i++;
                                    if (i >= args.length)
                                        {
                                            System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
                                            return;
                                        }
                                    community = new String(args[i]);
                                }
                            else if (args[i].equalsIgnoreCase("-timeout"))
                                {
                                    
                                    i++;
                                    if (i<args.length) 
                                        {
                                            timeOut=Integer.parseInt(args[i]);
                                            isTimeoutArgPassed=true;
                                        }
                                }
                            else if((snmpVersion.equalsIgnoreCase("v3")))
                                {
                                    //username
                                    if(args[i].equalsIgnoreCase("-username"))
                                        {  i++;
                                            if (i >= args.length)
                                                {
                                                    System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                    return;
                                                }
                                            username= new String(args[i]);

                                        }
                                    
                                    if(args[i].equalsIgnoreCase("-authpass"))
                                        { i++;
                                            if (i >= args.length)
                                                {
                                                    System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                    return;
                                                }
                                            authPass= EgCrypt.decrypt(new String(args[i]));
                                            
                                        }

                                    if(args[i].equalsIgnoreCase("-authtype"))
                                        { i++;
                                            if (i >= args.length)
                                                {
                                                    System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                    return;
                                                }
                                            authType= new String(args[i]);
                                        }
                                    
                                    if(args[i].equalsIgnoreCase("-encryptflag"))
                                        { i++;
                                            if (i >= args.length)
                                                {
                                                    System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                    return;
                                                }
                                            isEncryptionEnabled= new Boolean(args[i]);
                                        }
                                    // -encrypttype and -encryptpassword count only if -encryptflag
                                    // true came earlier on the command line, since the flag is
                                    // tested while scanning.
                                    if (isEncryptionEnabled)
                                        {
                                            if(args[i].equalsIgnoreCase("-encrypttype"))
                                                { i++;
                                                    if (i >= args.length)
                                                        {
                                                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                            return;
                                                        }
                                                    encryptType= new String(args[i]);
                                                }
                                                    
                                            if(args[i].equalsIgnoreCase("-encryptpassword"))
                                                { i++;
                                                    if (i >= args.length)
                                                        {
                                                            System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost oid");
                                                            return;
                                                        }
                                                    encryptPass= EgCrypt.decrypt(new String(args[i]));
                                                }
                                        }
                                    
                                }        
                        }
                }

            
            // An explicit -timeout wins over the SNMPTIMEOUT system property. An unparsable
            // property value falls back to 10, not to the current timeOut.
            if(!isTimeoutArgPassed){
                String envTimeOut = System.getProperty("SNMPTIMEOUT");
                if (envTimeOut!=null)
                    {
                        int timeVal=10;
                        try
                        {
                            timeVal = Integer.parseInt(envTimeOut);
                        }
                        catch (Exception e)
                        {
                        }
                        timeOut=timeVal;
                    }
            }
          
            findNasEngines();

         
        }

    public void findNasEngines()
    {
        // Fills lhs/rhs with engine-name rows. If the walk fails, rhs is null and no engine is
        // found.
        runSnmpCmdForOid(nasEngNameOid);
        // We need to find out how many engs are there
        // by getting only the lines that start with "portNo."
        ArrayList engVals = new ArrayList();
        ArrayList lhsVals = new ArrayList();
        for (int idx=0; rhs != null && idx<rhs.length; idx++)
            {
                // Only rows whose key begins with the configured port number followed by a dot are
                // kept, so engines under other ports are not monitored. Example: with portNo
                // "8080", key "8080.3" is kept and "9090.3" is dropped.
                if (lhs[idx].startsWith(new StringBuffer().append(portNo).append(".").toString())) 
                {
                    engVals.add(rhs[idx]);
                    lhsVals.add(lhs[idx]);
                }
            }

        // There is 1-1 correspondence between engVals and lhsVals

        engNames = new String[engVals.size()];

        // All per-engine arrays are reallocated to the new engine count, so every earlier reading
        // and every previous counter is lost whenever engines are rediscovered.
        numEngs=engNames.length;
        nasEngKesPort= new int[numEngs];
        nasDiffRequests=new int[numEngs];
        nasAvgReqTime=new double[numEngs];
        nasPerActThreads=new int[numEngs];
        nasBytesSent=new int[numEngs];
        nasBytesRecv=new int[numEngs];
        nasEngKesPort=new int[numEngs];
        nasEngPort=new int[numEngs];
        nasThreadsUsed=new int[numEngs];
        nasThreadsIdle=new int[numEngs];
        prev_requests = new int[numEngs];
        prev_bytesSent = new int[numEngs];
        prev_bytesRecv = new int[numEngs];

        for (int idx=0;idx<lhsVals.size(); idx++)
            {
                engNames[idx]=new String((String)engVals.get(idx));
                StringTokenizer st = new StringTokenizer((String)lhsVals.get(idx),".");
                // the first part is PortNo which is also the KES port
                // the second part is the engine port
                nasEngKesPort[idx] = Integer.parseInt(st.nextToken());
                nasEngPort[idx] = Integer.parseInt(st.nextToken());
            }
        // -1 marks "no previous sample", so the first delta after discovery is suppressed instead
        // of reporting the raw counter.
        for (int idx=0;idx<numEngs; idx++)
            {
                prev_requests[idx] = -1;
                prev_bytesSent[idx] = -1;
                prev_bytesRecv[idx] = -1;
            }
            
    }
    
    public boolean runSnmpCmdForOid(String mibName)
    {
        int indexEq;
        StringBuffer cmdBuf;
        ArrayList cmd_output1;
        
        // For any version string other than "v1" this array asks for version 2; it is replaced
        // below unless the version is exactly v1 or v2.
        String[] snmpCommand={"-p",new StringBuffer().append("").append(snmpPortNo).toString(),"-c",community,"-o","-v",
                              snmpVersion.equalsIgnoreCase("v1") ? "1" : "2",targetHost,mibName};
        
        // Anything not v1/v2 is sent as SNMPv3 with user and auth settings; the privacy pair -x/-X
        // is added only when the encrypt flag was set.
        if((!snmpVersion.equalsIgnoreCase("v1")) && (!snmpVersion.equalsIgnoreCase("v2")))
            {  
                if(!isEncryptionEnabled)
                    {
                        String[] snmpVCommand={"-o","-w","2","-v","3","-p",new StringBuffer().append("").append(snmpPortNo).toString(),
                                               "-u",username,"-a",authType,"-A",authPass,targetHost,mibName};
                        snmpCommand=snmpVCommand;
                    }
                else
                    {
                        String[] snmpVCommand={"-o","-w","2","-v","3","-p",new StringBuffer().append("").append(snmpPortNo).toString(),
                            "-u",username,"-a",authType,"-A",authPass,"-x",encryptType,"-X",encryptPass,targetHost,mibName};
                        snmpCommand=snmpVCommand;
                    }

            }//not version1or 2

        snmpgetsubtree walkSnmp = new snmpgetsubtree(snmpCommand,timeOut);
            
        cmd_output1 = walkSnmp.getSubTree();
        lhs = null;
        rhs = null;
        ArrayList lhsList = new ArrayList();
        ArrayList rhsList = new ArrayList();
        this.mibName = mibName;

        // A null or empty result sets errorMsg and leaves lhs and rhs null, not empty; callers
        // must test the return value before indexing them.
        if ((cmd_output1 == null) || (cmd_output1.size() <= 0))
            {
                cmdBuf = new StringBuffer("java com/eg/snmpgetsubtree");
                for (int i=0; i<snmpCommand.length; i++)
                    {
                        cmdBuf.append(" ");
                        // the passwords after -A and -X are shown encrypted, not as the decrypted text
                        cmdBuf.append((i > 0 && (snmpCommand[i-1].equals("-A") || snmpCommand[i-1].equals("-X"))) ? EgCrypt.encrypt(snmpCommand[i]) : snmpCommand[i]);
                    }
                errorMsg = new String("Failed to run " + cmdBuf + " for " + reportingName + " with community " + community + " and MIB=" + this.mibName);
                System.out.println("From EgSnmpTest :"+errorMsg);
                return false;
            }
        for (int idx=0; idx<cmd_output1.size(); idx++)
            {
                String Str = ((String)cmd_output1.get(idx)).trim();
                
//                 This would have outputted the string in the form
//                 portno.eng_id = eng_name
                
                if (!Str.startsWith(this.mibName)) continue;
                
                indexEq = Str.indexOf('=');
                if (indexEq >= 0)
                    {
                        // we have a valid LHS/RHS pair
                        String lVal = Str.substring(0,indexEq);
                        String rVal = Str.substring(indexEq+1);
                        // The LHS value suffers from a lack of uniformity :
                        // Some lines contain the entire OID, while others just start
                        // with the portion of the OID that is different from the
                        // action Oid.
                        //
                        // To maintain uniformity we blindly replace the MIB name
                        // with an empty string. This will remove any complete OID's from
                        // the LHS value and standardise it.
                        if (lVal != null)
                            {
                                // Every occurrence of the requested OID is removed from the left
                                // side, so a full OID such as ".1.3.6.1.4.1.1450.3.21.1.5.8080.3 "
                                // and a short one like ".8080.3 " give the same key. The key then
                                // starts with a dot, which the next line strips.
                                String tmpStr = replace(lVal,this.mibName,"");
                                //we will assume that the string starts with a "." always
                                if (tmpStr.length() > 0)   tmpStr = new String(tmpStr.substring(1));
                                lVal = tmpStr;
                            }

                        String finalStr = rVal;
                        if (rVal.startsWith("\""))
                            {
                                int lastQuote = -1;
                                lastQuote = finalStr.lastIndexOf('\"');
                                
                                // A quoted value may run over several output lines; lines are
                                // joined with a space until a closing quote appears after position
                                // 0. The outer idx advances too, so joined lines are not parsed
                                // again as entries.
                                while ( (lastQuote <= 0) && ((idx+1)<cmd_output1.size()) )
                                    {
                                        idx++;
                                        String nextVal = (String) cmd_output1.get(idx);
                                        if (nextVal == null) break;
                                        
                                        finalStr = new StringBuffer().append(finalStr).append(" ").append(nextVal).toString();
                                        lastQuote = finalStr.lastIndexOf('\"');
                                    }
                                // If no closing quote is found before the output ends, only the
                                // opening quote is dropped. A value of "\"abc\"" becomes abc.
                                finalStr = new String(lastQuote > 0 ? finalStr.substring(1,lastQuote) : finalStr.substring(1));
                            }

                        // The list names are swapped against what they hold: lhsList receives the
                        // value text and rhsList the OID suffix, and the copies below swap them
                        // back, so lhs ends up holding the suffix and rhs the value. Renaming only
                        // one side would invert every lookup.
                        lhsList.add(finalStr);
                        // The suffix stored here goes into rhsList but is copied into lhs further
                        // down, so lhs[k] and rhs[k] stay paired by position.
                        rhsList.add(lVal);
                    }
            }
        // We should have lhs and rhs values packed up
        // nicely in the array lists
        Object[] obj = lhsList.toArray();
        rhs = new String[obj.length];
        for (int idx=0; idx<obj.length; idx++)
            {
                rhs[idx] = ((String)obj[idx]).toString();
            }
        obj = rhsList.toArray();
        lhs = new String[obj.length];
        for (int idx=0; idx<obj.length; idx++)
            {
                lhs[idx] = ((String)obj[idx]).toString();
            }

        // True only when at least one line held an '='; a walk that returns lines but no pairs
        // counts as failure.
        if (lhs.length > 0) {
            return true;
        }
        return false;
    }

    //-------------------------------------------------------
    //                    executeTest
    //-------------------------------------------------------
    public boolean executeTest()
    {
        initTest();

        if (!runSnmpCmdForOid(nasTotRequestsOid))
            {
                updateAllResultSets();
                return false; 
            }

        for (int idx=0; idx<numEngs; idx++)
            {
                // -1 marks engines that gave no row in this walk, so they are reported as
                // unavailable rather than as zero.
                nasDiffRequests[idx] = -1;
            }
        int kesPort = -1;
        int engPort = -1;

        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }

                // A row for an engine that is not known means the engine set changed. Engines are
                // rediscovered and the run ends early, returning true without calling
                // computeResults, so this cycle adds no new values.
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                nasDiffRequests[i] = Integer.parseInt(rhs[idx]);

                // A counter is turned into a delta only when it has not gone backwards. A drop,
                // for example after a restart, re-primes the baseline and reports -1 for this
                // cycle. Example: prev 1000, now 1500 gives a delta of 500.
                if ((prev_requests[i] >= 0) && (prev_requests[i] <= nasDiffRequests[i]))
                    {
                        // there has been a previous time ..so
                        int tmp = nasDiffRequests[i];
                        nasDiffRequests[i] = nasDiffRequests[i] - prev_requests[i];
                        prev_requests[i] = tmp;
                    }
                else
                    {
                        // First time ..or a restart has occured
                        // Here we will have to prevent first reading from going in
                        prev_requests[i] = nasDiffRequests[i];
                        nasDiffRequests[i] = -1;
                    }
                    
            }
        if (!runSnmpCmdForOid(nasAvgReqTimeOid))
            {
                updateAllResultSets();
                return false; 
            }

        for (int idx=0; idx<numEngs; idx++)
            {
                nasAvgReqTime[idx] = -1;
            }
                    
        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                // The raw value is divided by 1000.0, so 2500 becomes 2.5 in the larger unit.
                nasAvgReqTime[i] = Integer.parseInt(rhs[idx])/1000.0;
            }

        if (!runSnmpCmdForOid(nasThreadsUsedOid))
            {
                updateAllResultSets();
                return false; 
            }
                    
        for (int idx=0; idx<numEngs; idx++)
            {
                nasThreadsUsed[idx] = -1;
            }

        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                nasThreadsUsed[i] = Integer.parseInt(rhs[idx]);
            }
        // finished reading in # threads used for this engine
            
        // Now read in the # idle threads for this engine
            
        if (!runSnmpCmdForOid(nasThreadsIdleOid))
            {
                updateAllResultSets();
                return false; 
            }

        for (int idx=0; idx<numEngs; idx++)
            {
                nasThreadsIdle[idx] = -1;
            }

        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                nasThreadsIdle[i] = Integer.parseInt(rhs[idx]);
            }
            
        // and then the % active threads
        for (int idx=0; idx<numEngs; idx++)
            {
                // Percent active is (used - idle) * 100 / used, using integer division. With used
                // 20 and idle 5, the result is 75. If used is 0 and idle is 0 or more, this
                // divides by zero.
                if ((nasThreadsUsed[idx]>=0) && (nasThreadsIdle[idx] >= 0))
                    {
                        nasPerActThreads[idx]=(nasThreadsUsed[idx] - nasThreadsIdle[idx])*100/nasThreadsUsed[idx];
                    }
                else
                    {
                        nasPerActThreads[idx]=-1;
                    }
            }

        // At this point we may go on to compute the kb/s sent and recd  
        // for each engine. 

        if (!runSnmpCmdForOid(nasBytesSentOid))
            {
                updateAllResultSets();
                return false; 
            }

        for (int idx=0; idx<numEngs; idx++)
            {
                nasBytesSent[idx] = -1;
            }

        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                nasBytesSent[i] = Integer.parseInt(rhs[idx]);

                // Same delta and restart rule as the request counter. The raw value is parsed as
                // an int, so a counter above Integer.MAX_VALUE throws NumberFormatException.
                if ((prev_bytesSent[i] >= 0) && (prev_bytesSent[i] <= nasBytesSent[i]))
                    {
                        // there has been a previous time ..so
                        int tmp = nasBytesSent[i];
                        nasBytesSent[i] = nasBytesSent[i] - prev_bytesSent[i];
                        prev_bytesSent[i] = tmp;
                    }
                else
                    {
                        // First time ..or a restart has occured
                        // Here we will have to prevent first reading from going in
                        prev_bytesSent[i] = nasBytesSent[i];
                        nasBytesSent[i] = -1;
                    }
                    
            }
        if (!runSnmpCmdForOid(nasBytesRecvOid))
            {
                updateAllResultSets();
                return false; 
            }
                    
        for (int idx=0; idx<numEngs; idx++)
            {
                nasBytesRecv[idx] = -1;
            }

        // We will assume that all lines of output from the command are
        // in the format we had declared earlier
        for (int idx=0; idx<lhs.length; idx++)
            {
                // make sure the string starts with portNo only
                StringTokenizer st = new StringTokenizer(lhs[idx],".");
                String portStr = st.nextToken();
                if (!portStr.equals(portNo)) continue;
                kesPort = Integer.parseInt(portStr);
                engPort = Integer.parseInt(st.nextToken());
                // find out which engine this belongs to.
                // We will do a sequential search for the relevant
                // engine
                int i=-1;
                for (int j=0; j<numEngs; j++)
                    {
                        if ((nasEngPort[j] == engPort) && (nasEngKesPort[j]==kesPort))
                            {
                                i = j;
                                break;
                            }
                    }
                if (i < 0)
                    {
                        // This can occur because the engine might have
                        // gotten restarted. The routine which finds out
                        // current engines should be executed again
                        // and the routine should be executed again

                        findNasEngines();

                        updateAllResultSets();
                        return true;
                    }
                nasBytesRecv[i] = Integer.parseInt(rhs[idx]);

                if ((prev_bytesRecv[i] >= 0) && (prev_bytesRecv[i] <= nasBytesRecv[i]))
                    {
                        // there has been a previous time ..so
                        int tmp = nasBytesRecv[i];
                        nasBytesRecv[i] = nasBytesRecv[i] - prev_bytesRecv[i];
                        prev_bytesRecv[i] = tmp;
                    }
                else
                    {
                        // First time ..or a restart has occured
                        // Here we will have to prevent first reading from going in
                        prev_bytesRecv[i] = nasBytesRecv[i];
                        nasBytesRecv[i] = -1;
                    }
                    
            }
        // At this point we have created up the details
        // Call the computeResults to finish it off
        computeResults();
        return true;

    }

    private void computeResults()
    {
        double reqsPerIter;
        double kBytesSentPerIter;
        double kBytesRecvPerIter;
        double value;

        for (int i=0; i<numEngs; i++)
            {
                // With no positive elapsed time, every rate is -1, so the division below never
                // uses a zero or negative interval.
                if (timeSinceLastTest <= 0)
                    {
                        reqsPerIter= -1;
                        kBytesSentPerIter= -1;
                        kBytesRecvPerIter= -1;
                    }
                else
                    {
                        // The int delta is divided by timeSinceLastTest, so the result is a whole
                        // number only if that field is an integer type.
                        if (nasDiffRequests[i]>=0) reqsPerIter = nasDiffRequests[i]/timeSinceLastTest;
                        else reqsPerIter= -1;
                        
                        if (nasBytesSent[i]>=0) kBytesSentPerIter = nasBytesSent[i]/timeSinceLastTest;
                        else kBytesSentPerIter= -1;

                        if (nasBytesRecv[i]>=0) kBytesRecvPerIter = nasBytesRecv[i]/timeSinceLastTest;
                        else kBytesRecvPerIter= -1;
                    }

                // The row key joins site name, the two separators and the engine name; engines
                // with the same name give the same key.
                StringBuffer fieldSiteAndInfoId = new StringBuffer().append(siteName).append(siteAndInfoSeparator).append(infoFieldSeparator).append(engNames[i]);

                
                if (reqsPerIter < 0)
                    {
                        value = -1;
                    }
                else value=reqsPerIter;
                    
                addValueToResultSet(fieldSiteAndInfoId.toString(), reqsPerSecIndex, value);
                
                addValueToResultSet(fieldSiteAndInfoId.toString(), avgReqTimeIndex, nasAvgReqTime[i]);
                    
                addValueToResultSet(fieldSiteAndInfoId.toString(), percentActThreadsIndex, nasPerActThreads[i]);
                    
                if (kBytesSentPerIter < 0) value = -1;
                else value = kBytesSentPerIter/1024.0;
                addValueToResultSet(fieldSiteAndInfoId.toString(), kbytesSentPerSecIndex, value);
                    
                if (kBytesRecvPerIter < 0) {
                    value = -1;
                }
                else value = kBytesRecvPerIter/1024.0;
                addValueToResultSet(fieldSiteAndInfoId.toString(), kbytesRecvPerSecIndex, value);
                
            }
            updateAllResultSets();
    }

    /**
     * Removes every occurrence of pattern by searching again from the start after each
     * replacement. An empty pattern matches at 0 on every pass and never ends, and a replace
     * string that contains the pattern loops forever.
     */
    private String replace (String str, String pattern, String replace) {
        int s = 0;
        do {
            s = str.indexOf (pattern);
            
            if (s != -1) {
                String strBefore = str.substring (0, s);
                
                strBefore = new StringBuffer().append(strBefore).append(replace).toString();
                
                str = new StringBuffer().append(strBefore).append(str.substring (s + pattern.length())).toString();
            }
        } while (s != -1);

        return str;
    }
    
    //***********************   main    ***********************

    public static void main(String[] args)
    {
        NasSnmpTest nasSnmpTest = new NasSnmpTest(args);
        nasSnmpTest.executeTest();
        // we will sleep for 10 seconds and run again so that
        // we can test the time diff stuff

        try
            {
                // The second run comes 10 seconds after the first, so it is the first run that can
                // report counter deltas.
                Thread.sleep(10000);
            }catch (Exception e1) 
                {
                }
        nasSnmpTest.executeTest();
    }

}
