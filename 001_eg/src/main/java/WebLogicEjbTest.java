/*
 * Reads per-bean EJB counters from a monitoring page on an application server, turns them into
 * per-group rates and averages, and reports six values per group through the base test's
 * result-set methods. The constructor parses the options, picks the page from the server version
 * and builds the base URL; the version comes from a helper thread when no option gives it. Each
 * executeTest run refreshes the bean groups from topology, posts the known bean names to the page,
 * and parses the reply lines. It compares each bean's counters with those kept from the previous
 * run in four Hashtables. Every network wait is bounded by checkForTimeout or discovery, and
 * purgeOldEjbs drops stored counters for beans missing from the latest run. On the first run, and
 * again after four hours, a plain GET instead reports zero rows per bean.
 */
import com.eg.EgAgentTopoInfo;
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

/**
 * siteName, timeSinceLastTest, disableInfo, disableTest, entity, reportingName and the result-set
 * calls used below all come from EgTest.
 */
public class WebLogicEjbTest extends EgTest {

  /**
   * page path appended to the base URL; any version of 6 or more replaces it, so a -uri value
   * survives only when the version ends below 6.
   */
  private String uri;
  private String user="system";
  /**
   * sent URL-encoded in the query string; with -encryptPass true it is first replaced by
   * EgCrypt.encrypt's output.
   */
  private String password="weblogic";
  /**
   * encoded names (site prefix plus bean name) of beans whose values were read in the current run;
   * rebuilt at the start of each measured run and checked by isValidEjb during purging.
   */
  public ArrayList currentEjbs=new ArrayList();
  /**
   * selects the HTTPS branch of both request methods and the https scheme of the default URL.
   */
  public boolean isSsl=false;

  /**
   * column positions of the six reported values in each result set, matching numOutputFields = 6.
   */
  static int txCommitRateIndex = 0;
  static int txRollbackRateIndex = 1;
  static int txInFlightIndex = 2;
  static int numWaitingRateIndex = 3;
  static int timeOutRateIndex = 4;
  static int idleBeanPctIndex = 5;

  /**
   * values of the bean being processed; each bean overwrites them before they are folded into its
   * group's totals, so nothing here carries over between beans.
   */
  double txCommitRate=0.0;
  double txRollbackRate=0.0;
  long txInFlight=0;
  double numWaitingRate=0.0;
  double timeOutRate=0.0;
  double idleBeanPct=0.0;

  /**
   * last raw counter strings per encoded bean name, kept between runs so the next run can turn the
   * difference into a rate; all four get the same keys and are reset or pruned together.
   */
  Hashtable txCommit=new Hashtable();
  Hashtable txRollback=new Hashtable();
  Hashtable waiterTotalCount=new Hashtable();
  Hashtable timeOuts=new Hashtable();
  /**
   * helper started by discovery; stopped and cleared when discovery runs out of time.
   */
  private WebLogicHelperThread sh;
  /**
   * wait limit for discovery and checkForTimeout, in the milliseconds suspendForPeriod sleeps; no
   * option sets it, so the constructor's last step gives it 2 * EgConfigInfo.msecPerMin.
   */
  private long timeout;
  /**
   * 0 means unknown and triggers discovery; 6 and above are measured, 1 to 5 disable the test.
   */
  private int version=0;
  private boolean useJMX=false;
  /**
   * 0 makes the first timeToUpload call return true.
   */
  private long lastUploadTime=0;
  private EgDateInfo dateInfo=new EgDateInfo();
  EgAgentTopoInfo topoInfo=new EgAgentTopoInfo("agent");
  /**
   * group name mapped to an ArrayList of bean names; null until updateEjbGroups first runs.
   */
  private Hashtable ejbGroups=null;
  private String server="";
  /**
   * base URL without the page path, from -url or built from host and port.
   */
  private String url="";
  private String encryptPass=null;
  private String tempHost="";

  
  public WebLogicEjbTest(String[] args)
  {
    super(args);
    numOutputFields = 6;

    // the first two arguments must be -host and its value, otherwise the process exits with -1.
    if (args.length < (2) || !(args[0].equalsIgnoreCase("-host"))){
      System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
      System.exit(-1);
    }  
    targetHost = new String(args[1]);
    // every value-taking option advances i past its value; one left without a value prints usage
    // and returns, skipping the version, URL and timeout setup below.
    if (args.length > 2) {
      for (int i = (2); i < args.length; ++i) {
        if (args[i].equalsIgnoreCase("-version")) {
          // "none" leaves version at 0 so it is discovered; otherwise only the text before the
          // first dot is parsed, e.g. "8.1" gives 8 and "abc" gives 0.
          if (++i < args.length && !args[i].equalsIgnoreCase("none")) {
            String vTmp = args[i];
            int offset = 0;
            if ((offset = vTmp.indexOf(".")) >= 0) {
              vTmp = vTmp.substring(0, offset);
            }
            try {
              version = Integer.parseInt(vTmp);
            }
            catch (Exception ex) {
              version = 0;
            }
          }
        }
        else if (args[i].equalsIgnoreCase("-port")) {
          if (++i >= args.length) {
            System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
            return;
          }
        portNo = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-snmpPort")) {
          if (++i >= args.length) {
            System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
            return;
          }
        }
        else if (args[i].equalsIgnoreCase("-snmpCommunity")) {
          if (++i >= args.length) {
            System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
            return;
          }
        }
        else if (args[i].equalsIgnoreCase("-uri")) {
          if (++i >= args.length) {
            System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
            return;
          }
        uri = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-ssl")) {
          if (++i >= args.length) {
            System.err.println("Usage: WebLogicEjbTest -host <targetHost> -port <Port> ");
            return;
          }
          // new Boolean gives true only for "true" in any case, so every other value turns SSL
          // off.
          if (args[i]!=null) isSsl = (new Boolean(args[i])).booleanValue();
        }
        else if (args[i].equalsIgnoreCase("-user")) {
          if (++i >= args.length) {
            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
            return;
          }
        user = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-url")) {
          if (++i >= args.length) {
            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
            return;
          }
        url = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-server")) {
          if (++i >= args.length) {
            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
            return;
          }
        server = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-password")) {
          if (++i >= args.length) {
            System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
            return;
          }
        password = new String(args[i]);
        }
        else if (args[i].equalsIgnoreCase("-egMeasHost")){
            if (++i >= args.length) {
              System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
              return;
            }
            measurementHost=args[i];
        }
        else if (args[i].equalsIgnoreCase("-encryptPass")){
            if (++i >= args.length) {
              System.err.println("Usage:WebLogicTest -host <targetHost> -port <port> -snmpPort <snmpPort> -snmpCommunity <community> ");
              return;
            }
            encryptPass=args[i];
        }

      }
    }
    // only "true" in any case triggers encryption, applied to the -password value or the default.
    if(encryptPass!=null && encryptPass.equalsIgnoreCase("true"))
    {
       password=EgCrypt.encrypt(password,true);
    }
    // 12 and above take the JMX page, 7 to 11 the version-7 page, 6 the version-6 page; discovery
    // runs here only when no numeric -version was given, and executeTest repeats this choice on
    // every run.
    if(version==0) {
      version = discovery();
      System.out.println("************VERSION: ******************** "+version);
      if (version>=7) {
      if (version>=12) uri="egurkha/egurkhaEjb7UsingJMX.jsp";
      else uri="egurkha/egurkhaEjb7.jsp";
       }
       if (version==6) uri="egurkha/egurkhaEjb6.jsp";
    }
    else {
      if (version>=7) {
      if (version>=12) uri="egurkha/egurkhaEjb7UsingJMX.jsp";
      else uri="egurkha/egurkhaEjb7.jsp";
      }
       if (version==6) uri="egurkha/egurkhaEjb6.jsp";
    }
    // tempHost only feeds the default URL; the requests still send targetHost in their host
    // parameter.
    tempHost=IPV6Helper.getValidIPAddress(targetHost);

    

    if(url==null || url.equals("")) {
      if (isSsl) {
        url = "https://"+tempHost+":"+portNo;
      }
      else  {
        url = "http://"+tempHost+":"+portNo;
      }
    }
    else {
      url = url.toLowerCase();
      if (isSsl && url.indexOf("https") < 0) {
        url=findAndReplaceString(url , "http" ,"https");
      }  
    }
    

    if(timeout==0){
         timeout=(2* EgConfigInfo.msecPerMin);
    }
  }







  /**
   * builds the test from the command line and runs one executeTest pass.
   */
  public static void main(String[] args){
   WebLogicEjbTest test = new WebLogicEjbTest(args);
   test.executeTest();
  }
  public void uploadLatestBeans() 
  {
    String sitePlus=siteName+siteAndInfoSeparator+infoFieldSeparator;
    String cachedIssueName = null;

    // plain GET with no body, so the reply lists every bean the page returns, not only configured
    // groups.
    ArrayList cachedIssue = returnMeasures();
    // with no reply the result sets are flushed with no new rows.
    if (cachedIssue == null || cachedIssue.size() == 0) 
    {
       updateAllResultSets(true);
       return;
    }

    StringTokenizer stk0 = null;

    int cachedIssueSize = cachedIssue.size();

    for (int i = 0; i < cachedIssueSize; i++) 
    {
       cachedIssueName = (String)cachedIssue.get(i);
       stk0 = new StringTokenizer(cachedIssueName, ":");
       int tCount = stk0.countTokens();

       // each line must be "<prefix>:<fields>" with exactly one colon and exactly 10
       // comma-separated fields (name, type, eight values); the first malformed line ends the loop
       // and flushes only the rows added for earlier lines.
       if (tCount != 2) 
       {
           updateAllResultSets(true);
           return;
       }

       stk0.nextToken();

       String cachedInfo = stk0.nextToken();
       StringTokenizer cachedInfoTokens = new StringTokenizer(cachedInfo, ",");
       tCount = cachedInfoTokens.countTokens();

       if (tCount != 10) 
       {
           updateAllResultSets(true);
           return;
       }
       String ejbName  = cachedInfoTokens.nextToken();
       String ejbType  = cachedInfoTokens.nextToken();
       String resultSetName=sitePlus+ejbName;

       // the type becomes a suffix, e.g. "Cart" of type "Stateless Session" is named
       // "Cart(Stateless)"; an unknown type adds none.
       if (ejbType.equals("Entity")) {
       resultSetName=resultSetName+"(Entity)";
       }
       else if (ejbType.equals("Stateful Session")) {
       resultSetName=resultSetName+"(Stateful)";
       }
       else if (ejbType.equals("Stateless Session")) {
       resultSetName=resultSetName+"(Stateless)";
       }
       else if (ejbType.equals("Message")) {
       resultSetName=resultSetName+"(Message)";
       }

       // all six columns of a per-bean row are zero; only the row name carries information here.
       addValueToResultSet(resultSetName, txCommitRateIndex, 0.0);
       addValueToResultSet(resultSetName, txRollbackRateIndex, 0.0);
       addValueToResultSet(resultSetName, txInFlightIndex, 0.0);
       addValueToResultSet(resultSetName, numWaitingRateIndex, 0.0);
       addValueToResultSet(resultSetName, timeOutRateIndex, 0.0);
       addValueToResultSet(resultSetName, idleBeanPctIndex, 0.0);
    }

    updateAllResultSets(true);

  }

  /**
   * true once at least 4 * EgConfigInfo.msecPerHour has passed since the last true result,
   * recording now as the new mark.
   */
  private boolean timeToUpload()
  {
     long now = System.currentTimeMillis();
     long delta = now - lastUploadTime;
     if (delta >= 4*EgConfigInfo.msecPerHour) 
     {
       lastUploadTime = now;
       return true;
     }
     return false;
  }

  public boolean executeTest()
  {

  // the base class's initTest runs before any measuring.
  initTest();
  // while version is still 0, discovery is retried on every run and the page is picked again
  // exactly as in the constructor.
  if(version==0) {
      version = discovery();
    if (version>=7) {
    if (version>=12) uri="egurkha/egurkhaEjb7UsingJMX.jsp";
    else uri="egurkha/egurkhaEjb7.jsp";
    }
    if (version==6) uri="egurkha/egurkhaEjb6.jsp";

  }
  else {
    if (version>=7 ) {
    if (version>=12) uri="egurkha/egurkhaEjb7UsingJMX.jsp";
    else uri="egurkha/egurkhaEjb7.jsp";
   }
   if (version==6) uri="egurkha/egurkhaEjb6.jsp";

  }
  // version 0 (discovery failed) skips both branches but still reaches the flush and purge at the
  // end.
  if (version >= 6)
  {  
    String sitePlus=siteName+siteAndInfoSeparator+infoFieldSeparator;
    
    // timeToUpload is evaluated first on every pass, so its mark moves even when disableInfo is
    // already true; this class sets disableInfo here and never clears it, and the early return
    // skips purgeOldEjbs.
    if (timeToUpload() || disableInfo) 
    {
       disableInfo=true;
       uploadLatestBeans();
       return true;
    }

    // groups must be current before the request, because their bean names form the POST body.
    updateEjbGroups();

    ArrayList cachedIssue=null;
    String cachedIssueName=null;
    int tCount=0;
    String ejbActive = null;
    String ejbIdleBeans = null;
    String ejbTotalWaiters = null;
    String ejbConnectTimeouts = null;
    String ejbCacheHit = null;
    String txTotalCommits = null;
    String txTotalRollbacks = null;
    String ejbBeanList = null;

    int cachedIssueSize=0;
    currentEjbs=new ArrayList();

    // timeout, a status other than 200, an empty reply or an exception gives null; dropping all
    // stored counters makes the next successful run report -1 rates for every bean.
    cachedIssue = returnMeasures(ejbGroups);
    if (cachedIssue == null || cachedIssue.size() == 0) 
    {
       txCommit=new Hashtable();
       txRollback=new Hashtable();
       waiterTotalCount=new Hashtable();
       timeOuts=new Hashtable();
       updateAllResultSets(true);
       return true;
    }

    // also null when any reply line lacks exactly one colon.
    Hashtable beanMeasures=this.getEjbMeasures(cachedIssue);
    if (beanMeasures == null || beanMeasures.size() == 0) 
    {
       txCommit=new Hashtable();
       txRollback=new Hashtable();
       waiterTotalCount=new Hashtable();
       timeOuts=new Hashtable();
       updateAllResultSets(true);
       return true;
    }

    StringTokenizer cachedInfoTokens=null;
    String tempStr=null;
    double deltaTxc=0.0,deltaTxrb=0.0,deltaWaits=0.0,
                                deltaQto=0.0,deltaIldl=0.0;
    long txInf=0;
    int idleCnt=0;

    // one result set per group, named site prefix plus group key; a group with no beans gets no
    // row this run.
    Enumeration egktTst=ejbGroups.keys();
     
    while (egktTst.hasMoreElements())
    {
       ejbBeanList=(String)egktTst.nextElement();
       ArrayList  ejbBeans=(ArrayList)ejbGroups.get(ejbBeanList);

       if (ejbBeans == null || ejbBeans.size() == 0) continue;

       // rate totals start at -1 (unknown) and become known only through addKnownRate; the
       // in-flight sum starts at 0, and the idle sum at 0 with its own count for the average.
       deltaTxc=-1.0;
       deltaTxrb=-1.0;
       txInf=0;
       deltaWaits=-1.0;
       deltaQto=-1.0;  
       deltaIldl=0.0;

       idleCnt=0;
       cachedIssueSize = ejbBeans.size();
       for(int i=0; i<cachedIssueSize; i++)
       {


          cachedIssueName=(String)ejbBeans.get(i);
          // group bean names must match getEjbMeasures keys including the type suffix; a bean
          // missing from the reply is skipped, stays out of currentEjbs and so loses its counters
          // in purgeOldEjbs.
          if(beanMeasures.containsKey(cachedIssueName))
          {
                tempStr=(String)beanMeasures.get(cachedIssueName);
                cachedInfoTokens=new StringTokenizer(tempStr,",");
                tCount=cachedInfoTokens.countTokens();
                // a value list that does not split into exactly 8 tokens is skipped like a missing
                // bean.
                if (tCount != 8) continue;

                // the eighth value of a bean is not used
                txTotalCommits=cachedInfoTokens.nextToken().trim();
                txTotalRollbacks=cachedInfoTokens.nextToken().trim();
                // the third value is read into ejbCacheHit but is used as the in-flight count
                // further down.
                ejbCacheHit=cachedInfoTokens.nextToken().trim();
                ejbActive=cachedInfoTokens.nextToken().trim();
                ejbTotalWaiters=cachedInfoTokens.nextToken().trim();
                ejbConnectTimeouts=cachedInfoTokens.nextToken().trim();
                ejbIdleBeans=cachedInfoTokens.nextToken().trim();
                cachedInfoTokens.nextToken();
                // per-bean state is keyed by site prefix plus bean name, group rows by site prefix
                // plus group key.
                String encodedejbName=sitePlus+cachedIssueName;
                currentEjbs.add(encodedejbName); 

                // e.g. stored commits "100", now "160" and timeSinceLastTest 30 give (160-100)/30
                // = 2.0 per unit of timeSinceLastTest; no stored value, a non-positive interval or
                // a drop such as 160 to 40 gives -1.
                String OldTxc=(String)txCommit.get(encodedejbName);
                if(OldTxc==null) {
                  txCommitRate=-1.0;
                } 
                else  {
                   if(timeSinceLastTest > 0.0) {
                      txCommitRate=((double)parseLong(txTotalCommits)-parseLong(OldTxc))/timeSinceLastTest;
                      txCommitRate = (txCommitRate<0.0?-1.0:txCommitRate);
                    } 
                    else txCommitRate= -1.0;

                }
                
				String OldTxrb=(String)txRollback.get(encodedejbName);
                if(OldTxrb==null) {
                  txRollbackRate=-1.0;
                } 
                else  {
                   if(timeSinceLastTest > 0.0) {
                      txRollbackRate=((double)parseLong(txTotalRollbacks)-parseLong(OldTxrb))/timeSinceLastTest;
                      txRollbackRate = (txRollbackRate<0.0?-1.0:txRollbackRate);
                    } 
                    else txRollbackRate= -1.0;

                }

	        // waiter, timeout and idle values are computed only for stateless beans; other types
	        // report 0, which makes a group's waiter and timeout totals known (0) once it holds
	        // one such bean.
	        if(encodedejbName.endsWith("(Stateless)")==true)
	        { 
                          String OldTw=(String)waiterTotalCount.get(encodedejbName);
                          if(OldTw==null) {
                            numWaitingRate=-1.0;
                          } 
                          else  {
                            if(timeSinceLastTest > 0.0) {
                               numWaitingRate=((double)parseLong(ejbTotalWaiters)-parseLong(OldTw))/timeSinceLastTest;
                               numWaitingRate = (numWaitingRate<0.0?-1.0:numWaitingRate);
                            } 
                            else numWaitingRate= -1.0;
                         }
                          String OldQto=(String)timeOuts.get(encodedejbName);
                          if(OldQto==null) {
                            timeOutRate=-1.0;
                          } 
                          else  {
                            if(timeSinceLastTest > 0.0) {
                               timeOutRate=((double)parseLong(ejbConnectTimeouts)-parseLong(OldQto))/timeSinceLastTest;
                               timeOutRate = (timeOutRate<0.0?-1.0:timeOutRate);
                            } 
                            else timeOutRate= -1.0;

                         }

                         // idle over active, e.g. 2 idle of 8 active gives 25.0; 0 active gives
                         // 0.0 and unparsable active text (parseLong gives -1) gives -1.
                         if(parseLong(ejbActive)> 0)
                         {
                            idleBeanPct=(parseLong(ejbIdleBeans)*100.0)/(parseLong(ejbActive));
                         }
                         else if (parseLong(ejbActive)==0)
                         {
                              idleBeanPct=0.0;

                         }
                         else idleBeanPct=(-1.0);
        		}
	        else {
                timeOutRate=0.0;
        		idleBeanPct=0.0;
                numWaitingRate=0.0;
        	}
                // counters are stored for every bean read, even when its rate came out -1, so the
                // next run has a baseline.
                txCommit.put(encodedejbName,txTotalCommits);
                txRollback.put(encodedejbName,txTotalRollbacks);
                waiterTotalCount.put(encodedejbName,ejbTotalWaiters);
                timeOuts.put(encodedejbName,ejbConnectTimeouts);

                // parseLong gives -1 for bad text, which lowers the group sum; a negative sum is
                // reported as -1.
                txInFlight=parseLong(ejbCacheHit);
                deltaTxc = addKnownRate(deltaTxc, txCommitRate);
                deltaTxrb = addKnownRate(deltaTxrb, txRollbackRate);
                txInf += txInFlight;
                deltaWaits = addKnownRate(deltaWaits, numWaitingRate);
                deltaQto = addKnownRate(deltaQto, timeOutRate);
                // only stateless beans with a known idle percentage count toward the group
                // average.
                if (encodedejbName.endsWith("(Stateless)") && idleBeanPct>=0.0) {
                  deltaIldl += idleBeanPct;
                  idleCnt++;
                }
             }
         }
         // e.g. beans with commit rates 2.0, -1 and 0.5 give a group total of 2.5; if every rate
         // is -1 the group reports -1.
         double groupTxCommitRate= (deltaTxc<0.0?-1.0:deltaTxc);
         double groupTxRollbackRate= (deltaTxrb<0.0?-1.0:deltaTxrb);
         long groupTxInFlight= (txInf<0?-1:txInf);
         double groupNumWaitingRate= (deltaWaits<0.0?-1.0:deltaWaits);
         double groupTimeOutRate= (deltaQto<0.0?-1.0:deltaQto);
         // mean of the counted idle percentages, e.g. 25.0 and 75.0 give 50.0; with none counted
         // the group reports -1.
         double groupIdleBeanPct= (idleCnt>0?deltaIldl/idleCnt:-1.0);
         String resultSetName=sitePlus+ejbBeanList;
         addValueToResultSet(resultSetName , txCommitRateIndex , groupTxCommitRate);
         addValueToResultSet(resultSetName , txRollbackRateIndex , groupTxRollbackRate);
         addValueToResultSet(resultSetName , txInFlightIndex , groupTxInFlight);
         addValueToResultSet(resultSetName , numWaitingRateIndex ,groupNumWaitingRate);
         addValueToResultSet(resultSetName , timeOutRateIndex , groupTimeOutRate);
         addValueToResultSet(resultSetName , idleBeanPctIndex ,groupIdleBeanPct);

     }
   }
   else if(version !=0) {
   disableTest=true;
   }
  // reached after a measured run, for version 0 and after disabling; purging then keeps counters
  // only for beans seen this run.
  updateAllResultSets(true);

  purgeOldEjbs();
  return true;

}

/**
 * maps "name(suffix)" to the bean's value list, e.g. "p:Cart,Stateless Session,1,2,3,4,5,6,7,8"
 * gives key "Cart(Stateless)" and value "1,2,3,4,5,6,7,8"; the text before the colon is ignored, a
 * repeated name keeps the later line, and one line without exactly one colon makes the whole
 * result null.
 */
private Hashtable getEjbMeasures(ArrayList cachedIssue)
{
  Hashtable ebm = new Hashtable();
  String str = null;
  StringTokenizer stk0 = null;

  for (int i = 0; i < cachedIssue.size(); i++)
  {
      str = (String)cachedIssue.get(i);
      stk0 = new StringTokenizer(str,":");
      int tCount = stk0.countTokens();

      if (tCount != 2) return null;

      stk0.nextToken();
      String s = stk0.nextToken();
      StringTokenizer stk1 = new StringTokenizer(s,",");
      String ejbName = stk1.nextToken();
      String ejbType = stk1.nextToken();
      if (ejbType.equals("Entity")) {
       ejbName=ejbName+"(Entity)";
      }
      else if (ejbType.equals("Stateful Session")) {
        ejbName=ejbName+"(Stateful)";
      }
      else if (ejbType.equals("Stateless Session")) {
        ejbName=ejbName+"(Stateless)";
      }
      else if (ejbType.equals("Message")) {
        ejbName=ejbName+"(Message)";
      }
        
      // the tokens after name and type are rejoined with commas and the trailing comma cut off;
      // spaces inside tokens remain and are trimmed by executeTest.
      String info = "";
      while (stk1.hasMoreTokens()) info += stk1.nextToken() + ",";
      s = info.substring(0, info.length()-1);
      ebm.put(ejbName, s);
   }
   return ebm;
}

  public boolean isValidEjb(String ebnm)
  {
    // linear search of this run's bean list by exact string match.
    int ix = currentEjbs.indexOf(ebnm);
    if (ix >= 0) return true;
    return false;
  }  


 private void updateEjbGroups()
 {
    // rebuilt on first use or when the topology reports a change; otherwise the previous groups
    // are reused.
    if (this.ejbGroups==null || topoInfo.checkForUpdate() == true)
    {
        ejbGroups = new Hashtable();
        // groups are looked up by entity and "reportingName:portNo"; a null or empty answer leaves
        // ejbGroups as an empty table, so the run posts an empty list and reports no groups.
        Hashtable updEg = topoInfo.getEjbGroups(this.entity , this.reportingName + ":" + this.portNo );
        if (updEg == null || updEg.size() == 0) return;
        Enumeration enumEjbTopo = updEg.keys();
        String grpKey=null;
        String gpSrv=null;
        while (enumEjbTopo.hasMoreElements())
        {
           grpKey=(String)enumEjbTopo.nextElement();
           gpSrv=(String)updEg.get(grpKey);
           ArrayList gpElms = new ArrayList();
           // each group value is a comma-separated list of bean names, e.g.
           // "A(Stateless),B(Entity)" becomes a two-element list; duplicates are kept.
           StringTokenizer stk = new StringTokenizer(gpSrv, ",");
           while (stk.hasMoreTokens()) 
           {
             String ejbIp = stk.nextToken();
             gpElms.add(ejbIp);
           }
           ejbGroups.put(grpKey , gpElms);
        }
    }
  }

  private void purgeOldEjbs()
  {

    // no bean seen this run resets all four tables at once.
    if (currentEjbs == null || currentEjbs.size() == 0) 
    {
      txCommit=new Hashtable();
      txRollback=new Hashtable();
      waiterTotalCount=new Hashtable();
      timeOuts=new Hashtable();
      return;
    }
    // the keys of txCommit drive the pruning of all four tables, since executeTest puts the same
    // key into each of them together.
    Enumeration oldEjb=txCommit.keys();
    String ejbTesting=null;
    Object dummyObject=null;
    while (oldEjb.hasMoreElements()) {
      dummyObject=oldEjb.nextElement();
      ejbTesting=(String)dummyObject;
      if (!isValidEjb(ejbTesting)) {
        txCommit.remove(dummyObject);
        txRollback.remove(dummyObject);
        waiterTotalCount.remove(dummyObject);
        timeOuts.remove(dummyObject);
      }
    }
  }

  private int parse(String s)
  { 
   // int counterpart of parseLong: -1 for null, empty or non-numeric text.
   if(s==null || s.equals("")) return -1;
   try {
    return Integer.parseInt(s);
   }
   catch(Exception e)
   {
    return -1;
   }
  }

  // a group total is -1 (unknown) until one of its beans has a known rate; unknown (-1) rates are left out
  private double addKnownRate(double total, double rate)
  {
   // e.g. starting from -1, a rate of 2.0 gives 2.0, a following -1 keeps 2.0 and a following 0.5
   // gives 2.5.
   if(rate<0.0) return total;
   return (total<0.0?0.0:total)+rate;
  }

  private long parseLong(String s)
  { 
   // also -1 for text with spaces, which is why executeTest trims each token first.
   if(s==null || s.equals("")) return -1;
   try {
    return Long.parseLong(s);
   }
   catch(Exception e)
   {
    return -1;
   }
  }

  // hides the password parameter of a request URL before it is printed
  private String maskPassword(String requestUrl)
  {
   if(requestUrl==null) return null;
   // e.g. "...&password=x&host=h" prints as "...&password=****&host=h"; only the text up to the
   // next & is replaced.
   return requestUrl.replaceAll("([?&]password=)[^&]*", "$1****");
  }



  /**
   * GET variant used by uploadLatestBeans; it posts no bean names.
   */
  private ArrayList returnMeasures()
  {
    HttpURLConnection httpCon=null;
    URL tempUrl=null;
    ArrayList dataIn=new ArrayList();
    if(isSsl){
       String str=null;

      try {
           // the query carries fixed e1 and e2 pairs, the user, the URL-encoded password,
           // targetHost and portNo; only the password is encoded, and server is appended when
           // -server was given.
           str = url+"/"+uri+"?e1=egurkha&e2=monitoring&user="+user+"&password="+
                EgURLEncoder.encode(password , "UTF-8")+"&host="
                  +targetHost+"&port="+portNo;
      }
      catch (java.io.UnsupportedEncodingException e){
               e.printStackTrace();
      }
      if (!server.equals("")) str += "&server=" + server;
      System.out.println(entity + ":" + reportingName + " Version :" + version + " URL :" + maskPassword(str));
      // SSL setup runs on every call: adds the provider and handler package, builds an "SSL"
      // context with no key managers, MyX509TrustManager and a new SecureRandom, and installs
      // MyHostnameVerifier as the default verifier.
      java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
      System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
      SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
      try {
        MyX509TrustManager tm = new MyX509TrustManager();
        KeyManager[] km = null;
        TrustManager[] tma = { tm };
        SSLContext sslCon = SSLContext.getInstance("SSL");
        sslCon.init(km, tma, new java.security.SecureRandom());
        HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

        tempUrl=new URL(str);
        httpCon=(HttpURLConnection) tempUrl.openConnection();
        // the context's socket factory is set on whichever of the two HttpsURLConnection types the
        // connection is.
        if (httpCon instanceof HttpsURLConnection) ((HttpsURLConnection) httpCon).setSSLSocketFactory(sslCon.getSocketFactory());
        else if (httpCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpCon).setSSLSocketFactory(sslCon.getSocketFactory());
        httpCon.connect();
        // code and data are read from the ConnectionThread only after checkForTimeout sees its
        // done flag, so a timed-out call reads neither.
        ConnectionThread t= new ConnectionThread(httpCon,false);
        int code = 0;
        boolean Flag=checkForTimeout(t);
        if(Flag)
        {
          code=t.code;
          dataIn=t.data;
        }
        httpCon.disconnect();
        httpCon = null;

        // null on timeout or any status other than 200; exceptions also give null after
        // disconnecting.
        if (Flag==false || code != 200)  
        {
          return null;
        }
        if (dataIn == null || dataIn.size() == 0) 
        {
            return null;
        }
        ArrayList ac=new ArrayList();
        for(int d=0;d<dataIn.size();d++) {
          String ejNm=(String)dataIn.get(d);
          // only lines starting with the fixed prefix are kept; the kept list may still be empty.
          if(ejNm.startsWith("eGurkhaWLEJB")==true) ac.add(ejNm);
         }
        return ac;
     }
     catch(Exception e) {
      if(httpCon!=null) httpCon.disconnect();
      return null;
     } 
    }
    else {
      // same URL, wait and filtering as the SSL branch, without any SSL setup.
      String str=null;
      try {
           str = url+"/"+uri+"?e1=egurkha&e2=monitoring&user="+user+"&password="+
		EgURLEncoder.encode(password , "UTF-8")+"&host="
		  +targetHost+"&port="+portNo;
      }
      catch (java.io.UnsupportedEncodingException e){
               e.printStackTrace();
      }
      if (!server.equals("")) str += "&server=" + server;
      System.out.println(entity + ":" + reportingName + " Version :" + version + " URL : " + maskPassword(str));
      try {
        tempUrl=new URL(str);
        httpCon=(HttpURLConnection) tempUrl.openConnection();
        httpCon.connect();
        ConnectionThread t= new ConnectionThread(httpCon,false);
        int code = 0;
        boolean Flag=checkForTimeout(t);
        if(Flag)
        {
          code=t.code;
          dataIn=t.data;
        }
        httpCon.disconnect();
        httpCon = null;

        if (Flag==false || code != 200)  
        {
          return null;
        }
        if (dataIn == null || dataIn.size() == 0) 
        {
          return null;
        }
        ArrayList ac=new ArrayList();
        for(int d=0;d<dataIn.size();d++) 
		{
              String ejNm=(String)dataIn.get(d);
              if(ejNm.startsWith("eGurkhaWLEJB")==true) ac.add(ejNm);
        }
        return ac;
      }
      catch(Exception e) {
      if(httpCon!=null) httpCon.disconnect();
      return null;
      }
    }
  } 

  /**
   * cuts each name at its first "(", e.g. "Cart(Stateless)" gives "Cart"; names without one are
   * copied unchanged.
   */
  private ArrayList tokenizeEjbs(ArrayList ejbName)
  {
      ArrayList tmpFiltered=new ArrayList();
      for(int t=0;t<ejbName.size();t++)
       {
              String ejbTest=(String)ejbName.get(t);
              int ind3=ejbTest.indexOf("(");
              if(ind3<0) {
                tmpFiltered.add(ejbTest);
              }
              else   {
                ejbTest=ejbTest.substring(0,ind3);
                tmpFiltered.add(ejbTest);
              }
       }   
      return tmpFiltered;
  }

  /**
   * POST variant used by executeTest; the reply is filtered and returned as in the GET variant.
   */
  private ArrayList returnMeasures(Hashtable gps)
  {
      // names from every group are flattened without their suffix; a bean listed in two groups is
      // sent twice.
      ArrayList oldEgKTEjbs=new ArrayList();
      Enumeration tmpEnum=gps.elements();
      ArrayList  ttmp1=null;
      while(tmpEnum.hasMoreElements())
        {
            ArrayList ejbElements=(ArrayList)tmpEnum.nextElement();
            ttmp1=tokenizeEjbs(ejbElements);
            oldEgKTEjbs.addAll(ttmp1);
        }
        HttpURLConnection httpCon=null;
        URL tempUrl=null;
        ArrayList dataInt=new ArrayList();
        if(isSsl){
           String str=null;
           try {
              str = url+"/"+uri+"?e1=egurkha&e2=monitoring&user="+user+"&password="
                  +EgURLEncoder.encode(password , "UTF-8")+"&host="+targetHost+
                  "&port="+portNo;
          }
           catch (java.io.UnsupportedEncodingException e){
                     e.printStackTrace();
          }
          if (!server.equals("")) str += "&server=" + server;
          System.out.println(entity + ":" + reportingName + " Version :" + version + " URL :" + maskPassword(str));
          java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
          System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
          SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
          try {
            MyX509TrustManager tm = new MyX509TrustManager();
            KeyManager[] km = null;
            TrustManager[] tma = { tm };
            SSLContext sslCon = SSLContext.getInstance("SSL");
            sslCon.init(km, tma, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            tempUrl=new URL(str);
            httpCon=(HttpURLConnection) tempUrl.openConnection();
            if (httpCon instanceof HttpsURLConnection) ((HttpsURLConnection) httpCon).setSSLSocketFactory(sslCon.getSocketFactory());
            else if (httpCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpCon).setSSLSocketFactory(sslCon.getSocketFactory());
            // the body is the Java serialization of that ArrayList, sent as
            // application/octet-stream with its exact length; getOutputStream opens the connection
            // and turns the request into a POST, so the later connect() call has no further
            // effect.
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(oldEgKTEjbs);
            o.flush();
            byte binVec[]= b.toByteArray();
            httpCon.setRequestProperty("Content-type","application/octet-stream");
            httpCon.setRequestProperty("Content-length",""+binVec.length+"");
            DataOutputStream dOut = new DataOutputStream(httpCon.getOutputStream());
            dOut.write(binVec);
            dOut.flush();
            dOut.close();
            httpCon.connect();
            ConnectionThread t= new ConnectionThread(httpCon,false);
            int code = 0;
            boolean Flag=checkForTimeout(t);
            if(Flag)
            {
            code=t.code;
            dataInt=t.data;
            }
            httpCon.disconnect();
            httpCon = null;

            if (Flag==false || code != 200)  
            {
                return null;
            }
            if (dataInt == null || dataInt.size() == 0) 
            {
                return null;
            }
            ArrayList ac=new ArrayList();
            for(int d=0;d<dataInt.size();d++) {
            String ejNm=(String)dataInt.get(d);
            // only lines starting with the fixed prefix are kept.
            if(ejNm.startsWith("eGurkhaWLEJB")==true) ac.add(ejNm);
             }
            return ac;
         }
         catch(Exception e) {
           if(httpCon!=null) httpCon.disconnect();
           return null;
         } 
        }
       else {
          // plain branch: same body, wait and filtering without SSL setup.
          String str=null;
          try {
             str = url+"/"+uri+"?e1=egurkha&e2=monitoring&user="+user+"&password="+
			 EgURLEncoder.encode(password, "UTF-8")+"&host="
			 +targetHost+"&port="+portNo;
          }
          catch (java.io.UnsupportedEncodingException e){
                     e.printStackTrace();
          }
		  if (!server.equals("")) str += "&server=" + server;
          System.out.println(entity + ":" + reportingName +"  Version " + version + " URL : " + maskPassword(str));
          try {
            tempUrl=new URL(str);
            httpCon=(HttpURLConnection) tempUrl.openConnection();
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(oldEgKTEjbs);
            o.flush();
            byte binVec[]= b.toByteArray();
            httpCon.setRequestProperty("Content-type","application/octet-stream");
            httpCon.setRequestProperty("Content-length",""+binVec.length+"");
            DataOutputStream dOut = new DataOutputStream(httpCon.getOutputStream());
            dOut.write(binVec);
            dOut.flush();
            dOut.flush();
            dOut.close();
            httpCon.connect();
            ConnectionThread t= new ConnectionThread(httpCon,false);
            int code = 0;
            boolean Flag=checkForTimeout(t);
            if(Flag)
            {
              code=t.code;
              dataInt=t.data;
            }
            httpCon.disconnect();
            httpCon = null;

            if (Flag==false || code != 200)  
            {
              return null;
            }
            if (dataInt == null || dataInt.size() == 0) 
            {
             return null;
            }
            ArrayList ac=new ArrayList();
            for(int d=0;d<dataInt.size();d++) 
              {
                String ejNm=(String)dataInt.get(d);
                if(ejNm.startsWith("eGurkhaWLEJB")==true) ac.add(ejNm);
               }
              return ac;
           }
             catch(Exception e) {
             if(httpCon!=null) httpCon.disconnect();
             return null;
            }
         }


   }
  

  /**
   * polls ct.done after each 250 ms sleep, so it waits at least 250 ms; e.g. with timeout 600 it
   * checks at 250, 500 and, after a sleep trimmed to 100, at 600, then interrupts and stops the
   * thread and returns false.
   */
  private boolean checkForTimeout(ConnectionThread ct){
    long interval=250;
    long timeSoFar = 0;
    boolean done = ct.done;
    while (true) {
      suspendForPeriod(interval);
      done = ct.done;
      if (done == true) return true;
      timeSoFar = timeSoFar + interval;
      if (timeSoFar >= timeout) {
        ct.interrupt();
        Thread t = Thread.currentThread();
        t.yield();
        ct.stop();
        return false;
      }
      if ((timeout - timeSoFar) < interval) {
        interval = timeout - timeSoFar;
      }
      if (interval <= 0) {
        ct.interrupt();
        Thread t = Thread.currentThread();
        t.yield();
        ct.stop();
        return false;
      }
    }
  }

  /**
   * checks the helper's done flag before each sleep, doubling the wait from 5 ms and trimming it
   * to what is left; e.g. with timeout 120000, fourteen sleeps reach 81915 ms, the fifteenth is
   * cut to 38085 and the helper is then stopped with 0 returned. portNo must hold an integer,
   * since Integer.parseInt throws otherwise.
   */
  public int discovery() {
    sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo),isSsl);
    long interval = 5;
    long timeSoFar = 0;
    boolean done = false;
    while (true) {
      done = sh.done;
      if (done == true) return sh.version;
      suspendForPeriod(interval);
      timeSoFar = timeSoFar + interval;
      if (timeSoFar >= timeout) {
       sh.stop();
       sh = null;
       return 0;
      }
      interval = (interval * 2);
      if ((timeout - timeSoFar) < interval) {
        interval = timeout - timeSoFar;
      }
      if (interval <= 0) {
        sh.stop();
        sh = null;
        return 0;
      }
    }
  }

  /**
   * sleeps toward a fixed end time and, after an early wake or an ignored exception, sleeps again
   * for the remainder, so it returns only once period ms have passed by the clock, or at once when
   * period <= 0.
   */
  private void suspendForPeriod(long period) {
    long endTime = System.currentTimeMillis() + period;
    long now;
    long timeToSuspend = period;
    for (; ; ) {
      if (timeToSuspend <= 0) return;
      try {
        Thread.sleep(timeToSuspend);
      }
      catch (Exception e) {;}
      now = System.currentTimeMillis();
      timeToSuspend = endTime - now;
    }
  }


  private String findAndReplaceString(String source, String find, String replace){
         StringBuffer sb = new StringBuffer();
         while(source.indexOf(find) >-1){
            sb.append(source.substring(0,source.indexOf(find))+replace);
            source = source.substring(source.indexOf(find)+find.length(),source.length());
         }
         if(source.length()>0) sb.append(source);
         return(sb.toString());
      }


}
