/*
 * Runs the web dispatcher's wdispmon command with the ICMGetConnectionList function, parses the
 * comma-separated connection table it prints, and reports, per protocol, how many connections
 * there are and how long the oldest has been open. The constructor turns the directory, profile
 * and timeout parameters into one command line and loads the shared detail separator.
 * computeMeasures executes that command, groups valid rows by their protocol column, sorts each
 * group by elapsed time and adds one count/minutes pair per protocol. Up to three detail lines per
 * protocol go into ddHash, which WDispConnTest_DD reads by instance name and freeTest clears.
 */
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class monitors SAP Web Dispatcher connections.
 *
 * For each protocol (HTTP, HTTPS, SMTP, ROUTER, P4, P4SEC, IIOP, IIOPSEC, TELNET)
 * it reports the number of connections and the running time of the
 * longest-running connection in minutes.
 **/

public class WDispConnTest extends GenericTest
{
    /**
     * Holds the web dispatcher directory at first; when a real directory is given, the constructor
     * rewrites it into the whole wdispmon command line that computeMeasures executes.
     */
    private String sapHomeDir = "";
    private String profilePath = "";
    private String sys_OS = "";
    /**
     * Timeout handed to the command runner; stays 60 when the timeout(seconds) parameter is
     * missing or not a number.
     */
    private long timeOut = 60;

    private EgUtilities util;
    /**
     * Separator between fields of a detail line; being static, it is loaded from EgTesterInfo by
     * the first instance that finds it empty and then shared by every later instance.
     */
    private static String fieldSep = new String("");
    /**
     * Monitor object guarding the one-time load of fieldSep in the constructor.
     */
    private static String fieldSepLock = new String("x");

    /**
     * Maps a protocol name to up to three detail lines for its longest-running connections;
     * replaced with an empty table at the start of each computeMeasures and by freeTest.
     * WDispConnTest_DD looks it up with the instance name minus its leading plus sign.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Protocols that get a zero count and zero minutes when the parsed output has no connection
     * for them.
     */
    ArrayList protocolList = new ArrayList();

    /**
     * Two-value measure added without a protocol name when the command output cannot be used;
     * static and shared by all instances, filled once by the block below.
     */
    public static final ArrayList dummyMeasList = new ArrayList();

    static
    {
        dummyMeasList.add(new Double(-5.0));//number_of_connection(not available)
        dummyMeasList.add(new Double(-5.0));//longestrun(in minutes(not available)
    }

    public WDispConnTest(String[] args)
    {
        super(args);
        String timeout ="";

        util = EgUtilities.createInstance();

        sapHomeDir = getValueForParam("web_dispatcher_dir");
        profilePath = getValueForParam("profile_file");
        // Long.parseLong throws for both a null and a non-numeric value, so the catch below covers
        // a missing parameter as well as a malformed one.
        String temp = getValueForParam("timeout(seconds)");
	    try
	    {
	        timeOut = Long.parseLong(temp)  ;
	    }
	    catch(Exception e)
	    {
	        timeOut = 60L ;
	    }

        sys_OS = System.getProperty("os.name").toUpperCase();

        // The command is built only for a real directory; otherwise sapHomeDir keeps the raw
        // parameter value as it was read.
        if(sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL")&& !sapHomeDir.equalsIgnoreCase("none")
                && sapHomeDir.trim().length() > 0)
        {
         // A missing extension is appended, e.g. a profile parameter of W01 ends up as pf=W01.pfl
         // in the command.
         if(!profilePath.endsWith(".pfl"))
               profilePath = profilePath + ".pfl";

         // Separators are normalised to the platform style and a trailing one is added, e.g.
         // /usr/sap/wd on Unix becomes /usr/sap/wd/wdispmon pf=<profile> -function
         // ICMGetConnectionList, and C:/sap/wd on Windows becomes C:\sap\wd\wdispmon with the same
         // arguments.
         if(sys_OS.trim().startsWith("WIN"))
         {
             sapHomeDir = sapHomeDir.replace ('/', '\\');
             if(!sapHomeDir.endsWith("\\"))
                 sapHomeDir = sapHomeDir + "\\";

             sapHomeDir = sapHomeDir + "wdispmon pf=" + profilePath + " -function ICMGetConnectionList";
         }
         else
         {
               sapHomeDir = sapHomeDir.replace ('\\', '/');
               if(!sapHomeDir.endsWith("/"))
                    sapHomeDir = sapHomeDir + "/";

               sapHomeDir = sapHomeDir + "wdispmon pf=" + profilePath + " -function ICMGetConnectionList";
         }
        }

        // Double-checked load: the outer test skips the lock once the separator is known, and the
        // inner test stops an instance that waited on the lock from loading it a second time.
        if (fieldSep.length() == 0)
        {
            synchronized (fieldSepLock)
            {
                if (fieldSep.length() == 0)
                {
                    EgTesterInfo testInfo = new EgTesterInfo("agent");
                    fieldSep = testInfo.getDDSeparator1();
                }

            }
        }

        protocolList.add("HTTP");
        protocolList.add("HTTPS");
        protocolList.add("SMTP");
        protocolList.add("ROUTER");
        protocolList.add("P4");
        protocolList.add("P4SEC");
        protocolList.add("IIOP");
        protocolList.add("IIOPSEC");
        protocolList.add("TELNET");

        setMeasureCount(measureCount);
    }

    /**
     * Each call ends in one of three ways: a count/minutes pair for each protocol, the dummy -5
     * pair when the output is unusable, or, on an exception, only the measures added before it.
     */
    public void computeMeasures(Hashtable params)
    {
    	ArrayList protocolwiseMesList = new ArrayList();

   	    Hashtable connectionDetails = new Hashtable();
   	    // Reset first so detail lines from an earlier run never mix with this run's.
   	    ddHash = new Hashtable();

        try
        {
            // The built command runs with the timeout; a result of exactly two lists is taken as
            // output lines then error lines, and any other shape falls to the dummy pair below.
            ArrayList outStrintList = util.getExecOutputLines(sapHomeDir,timeOut,sapHomeDir);
            if(outStrintList != null && outStrintList.size() == 2)
            {
                ArrayList outPutList = (ArrayList)outStrintList.get(0);
                ArrayList errorList = (ArrayList)outStrintList.get(1);

                // Lines at index 0 and 1 are not parsed; the column header is at index 2 and rows
                // start at index 3, so three lines or fewer leave no table to read.
                if(outPutList != null && outPutList.size()>2)
                {
                    //column heading line
                    String headerString = (String)outPutList.get(2);

                    // StringTokenizer skips empty fields, so a header or row with two adjacent
                    // commas yields one token fewer than it has columns.
                    StringTokenizer headerTokens = new StringTokenizer(headerString,",");
                    int headerCurToken = headerTokens.countTokens();

                    int countToken = 0;

                    //column positions
                    int conidpos = -5;
                    // Positions are 1-based token numbers; -5 marks a column absent from the
                    // header, and it never matches because the row counter starts at 1, so that
                    // field stays empty.
                    int protocolpos =-5;
                    int rolepos =-5;
                    int requesttypepos =-5;
                    int peer_addrpos =-5;
                    int peerportpos =-5;
                    int localaddrpos =-5;
                    int localportpos =-5;
                    int proctimeoutpos =-5;
                    int keeppaliveTimeoutpos =-5;
                    int connectionTimepos= -5;
                    int nihdlpos= -5;

                    String conId= "";
                    String protocol ="";
                    String role ="";
                    String requestType ="";
                    String peerAddr="";
                    String peerPort="";
                    String localAddr="";
                    String localPort="";
                    String procTimeOut="";
                    String keepaliveTimeOut="";
                    String connectionTime="";
                    String nihdl="";

                    // Names match regardless of case, e.g. a header CONID,PROTOCOL,ROLE gives
                    // conidpos 1, protocolpos 2 and rolepos 3; any other column name sets nothing
                    // and its values are skipped.
                    while(headerTokens.hasMoreElements())
                    {
                        countToken++;
                        String curToken = headerTokens.nextToken().trim().toUpperCase();

                        if(curToken.equalsIgnoreCase("conid"))
                            conidpos = countToken;
                        if(curToken.equalsIgnoreCase("protocol"))
                            protocolpos = countToken;
                        if(curToken.equalsIgnoreCase("role"))
                            rolepos = countToken;
                        if(curToken.equalsIgnoreCase("requesttype"))
                            requesttypepos = countToken;
                        if(curToken.equalsIgnoreCase("peer_address"))
                            peer_addrpos = countToken;
                        if(curToken.equalsIgnoreCase("peer_port"))
                            peerportpos = countToken;
                        if(curToken.equalsIgnoreCase("local_address"))
                            localaddrpos = countToken;
                        if(curToken.equalsIgnoreCase("local_port"))
                            localportpos = countToken;
                        if(curToken.equalsIgnoreCase("proc_timeout"))
                            proctimeoutpos = countToken;
                        if(curToken.equalsIgnoreCase("keepalive_timeout"))
                            keeppaliveTimeoutpos = countToken;
                        if(curToken.equalsIgnoreCase("connection_time"))
                            connectionTimepos = countToken;
                        if(curToken.equalsIgnoreCase("nihdl"))
                            nihdlpos = countToken;
                    }//while

                    for (int i = 3; i < outPutList.size(); i++)
                    {
                        long timeInMillisec = 0l;
                        // Every field is reset per row so a value from the previous row never
                        // carries into this one.
                        conId = "";
                        protocol ="";
                        role ="";
                        requestType ="";
                        peerAddr="";
                        peerPort="";
                        localAddr="";
                        localPort="";
                        procTimeOut="";
                        keepaliveTimeOut="";
                        connectionTime="";
                        nihdl="";

                        String valueString = (String)outPutList.get(i);
                        StringTokenizer valTokens = new StringTokenizer(valueString,",");
                        int valCurToken = valTokens.countTokens();

                        int curCountToken = 0;
                        // A row is parsed only when its token count equals the header's; otherwise
                        // it is logged and left out of both the counts and the detail lines.
                        if(valCurToken == headerCurToken)
                        {
                           // Every branch, including the final else, consumes exactly one token,
                           // which keeps the position counter aligned with the token just read.
                           while(valTokens.hasMoreElements())
                           {
                             curCountToken++;
                             if(curCountToken == conidpos)
                             {
                                 conId = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == protocolpos)
                             {
                                 protocol = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == rolepos)
                             {
                                 role = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == requesttypepos)
                             {
                                 requestType = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == peer_addrpos)
                             {
                                 peerAddr = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == peerportpos)
                             {
                                 peerPort = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == localaddrpos)
                             {
                                 localAddr=valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == localportpos)
                             {
                                 localPort = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == proctimeoutpos)
                             {
                                 procTimeOut = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == keeppaliveTimeoutpos)
                             {
                                 keepaliveTimeOut = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == connectionTimepos)
                             {
                                 connectionTime = valTokens.nextToken().trim();
                                 continue;
                             }
                             else if(curCountToken == nihdlpos)
                             {
                                 nihdl = valTokens.nextToken().trim();
                                 continue;
                             }
                             else
                                 valTokens.nextToken();
                           }//while

                          if(protocol != null)
                          {
                              // Elapsed time since the connection_time value; an empty or
                              // unparsable value gives 0, so that connection is still counted but
                              // shows 0 minutes.
                              timeInMillisec = timeStampToMillsecond(connectionTime);

                              String timeInMil ="";
                              String sTimeInmil = Long.toString(timeInMillisec);

                              // Detail line of eleven fields in fixed order, leaving out the
                              // protocol because it is the grouping key; WDispConnTest_DD adds
                              // each such line, with minutes appended, as one line.
                              timeInMil = conId + fieldSep + role + fieldSep + requestType +
                                          fieldSep + peerAddr + fieldSep + peerPort +
                                          fieldSep + localAddr + fieldSep + localPort +
                                          fieldSep + procTimeOut+ fieldSep + keepaliveTimeOut+
                                          fieldSep + connectionTime + fieldSep + nihdl;
                             // Each protocol maps to a list of [elapsed milliseconds as a string,
                             // detail line] pairs, created on the first row seen for that
                             // protocol.
                             ArrayList protocolWise = (ArrayList)connectionDetails.get(protocol);
                             if(protocolWise == null)
                             {
                                 ArrayList timeInmillList = new ArrayList();
                                 ArrayList connDetails = new ArrayList();
                                 connDetails.add(sTimeInmil);
                                 connDetails.add(timeInMil);
                                 timeInmillList.add(connDetails);
                                 connectionDetails.put(protocol,timeInmillList);
                             }
                             else
                              {
                                  ArrayList connDetails = new ArrayList();
                                  connDetails.add(sTimeInmil);
                                  connDetails.add(timeInMil);
                                  protocolWise.add(connDetails);
                                  connectionDetails.put(protocol,protocolWise);
                              }
                          }//protocol not null
                        }// if end
                        else
                        {
                            logToErrorFile("Error","ICMConnectionListTest","Column Heading token count and outline token count got difference curCountToken " + valCurToken + " headingCount:" +headerCurToken + " targetHost :" + targetHost) ;
                        }
                   }//For ends

                   if(connectionDetails != null && connectionDetails.size() > 0)
                   {
                       Enumeration keys = connectionDetails.keys();
                       ArrayList keysList = new ArrayList();
                       while(keys.hasMoreElements())
                       {
                           ArrayList sList = new ArrayList();
                           String curKey =(String)keys.nextElement();
                           keysList.add(curKey);
                           sList = (ArrayList)connectionDetails.get(curKey);

                           // The loop below takes the first sorted entry as the longest-running
                           // connection, so it depends on sortMethod returning entries longest
                           // first.
                           ArrayList sortConn = sortMethod(sList);
                           ArrayList timeOfMaxConnection = new ArrayList();
                           // Taken before the loop, so the count covers every parsed row of this
                           // protocol, not only the detailed ones.
                           int totCount = sortConn.size();
                           for(int k=0;k < sortConn.size();k++)
                           {
                              ArrayList connDetails= (ArrayList)sortConn.get(k);
                              String millsec = (String)connDetails.get(0);
                              String connInfo  = (String)connDetails.get(1);

                              double millSecond = Double.parseDouble(millsec);
                              // Milliseconds become fractional minutes, e.g. 90000 ms gives 90000
                              // / 60000 = 1.5.
                              double dinmin= millSecond/(1000*60);
                              String minutes = Double.toString(dinmin);
                              if(debug)
                              System.out.println("Long run in Millis >> " + millSecond) ;

                              if(k == 0)//first entry is the longest-running connection
                              {
                                  protocolwiseMesList = new ArrayList();
                                  protocolwiseMesList.add(new Double(totCount));
                                  protocolwiseMesList.add(new Double(dinmin));
                                  addNewMeasure(curKey,protocolwiseMesList);

                              }

                              // The break follows the measure for k == 0 and precedes the detail
                              // add, so at most three lines (k = 0, 1, 2) are kept; five
                              // connections give a count of 5 and three detail lines.
                              if(k==3)
                              	break;

                              //add DD info for the top connections
                              timeOfMaxConnection.add( connInfo + fieldSep + minutes );
                              ddHash.put(curKey,timeOfMaxConnection);

                          } //DD ends
                       }

                       //For adding zero for other protocol(which are not running)
                       for(int k=0; k < protocolList.size();k++)
                       {
                           // Protocols found in the output but not in protocolList were already
                           // reported above; only listed protocols with no rows get zeros here.
                           ArrayList zeroList = new ArrayList();
                           zeroList.add(new Double(0));
                           zeroList.add(new Double(0));

                           String tempType = (String)protocolList.get(k);
                           if(!keysList.contains(tempType))
                              addNewMeasure(tempType,zeroList);
                       }
                   }
                   else
                   {
                       // Reached when every row was skipped or only the header was printed: all
                       // listed protocols get 0 connections and 0 minutes, sharing this one list.
                       ArrayList zeroList = new ArrayList();
                       zeroList.add(new Double(0));
                       zeroList.add(new Double(0));
                        for(int k=0; k < protocolList.size();k++)
                        {
                            addNewMeasure((String)protocolList.get(k),zeroList);

                        }
                   }

                 }//if ends
                else
                {
                    // Both streams are printed and logged before the dummy pair is added, since
                    // there is no connection table to parse.
                    System.out.println("Error in WDispConnTest. No output. Errors = " + errorList + " and output = " + outPutList);
                    logToErrorFile("ERROR", entity, "Error in WDispConnTest. No output. Errors = " + errorList + " and output = " + outPutList);
                    addNewMeasure(dummyMeasList);
                }//else ends

            }
            else
            {
                 // An unexpected result shape from the command runner yields the dummy pair
                 // without any log entry.
                 addNewMeasure(dummyMeasList);
            }
        }//try ends
        catch(Exception e)
        {
              // The exception is only logged; measures already added stay, and protocols not yet
              // reached get none in this run.
              logToErrorFile("Error :", "WDispConnTest error occured in computeMeasure ", e.toString());
        }

    }

    /**
     * Parses the yyyy MM dd HH:mm:ss value in the default time zone and returns now minus that
     * time in milliseconds; a future time gives a negative value and any parse failure returns 0
     * after logging.
     */
    private long timeStampToMillsecond(String curTimeStamp)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        long timeDiff = 0l;
        try
        {
            Date date = format.parse(curTimeStamp);
            long givenTime = date.getTime();
            long currentTime = System.currentTimeMillis();
            timeDiff = currentTime - givenTime;
        }
        catch (Exception e)
        {
            System.out.println(reportingName + "    Error  in timeStampToMillsecond()  :" +
                               e.getMessage().toString());
            logToErrorFile("Error  ", this.reportingName,
                           "Error  in timeStampToMillsecond()  :" +
                           e.getMessage().toString());
        }
        return timeDiff;
    }

    //sorts connections by elapsed time, longest first
    private ArrayList sortMethod(ArrayList sList)
    {
        ArrayList sortList = new ArrayList();
        int keypos = 2;
        EgSorter sorter = new EgSorter(sList,keypos);
        sortList = (ArrayList)sorter.sort(1,"Long","desc");
        return sortList;
    }

    /**
     * Drops the detail lines so they are not held between runs; computeMeasures also starts a new
     * table.
     */
    public void freeTest()
    {
        ddHash = new Hashtable();
    }

    /**
     * Builds the test from the command-line arguments and runs one measurement.
     */
    public static void main(String[] args)
    {
        WDispConnTest testObj = new WDispConnTest(args);
        Hashtable obj = new Hashtable();
        testObj.computeMeasures(obj);
    }
}
