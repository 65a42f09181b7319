/*
 * Counts active HTTP sessions and distinct users by fetching a text listing from an egjboss
 * servlet on the target host and parsing it line by line. A token starting with a slash names the
 * current user; a token of the form id/state or id.node/state adds the id to that user when the
 * state is active, grouped by node when a node suffix is present. Each run rebuilds
 * ht_ActSessUsers and ht_NodeDt and reports users and sessions per node or overall; both tables
 * stay public for a detail class to read afterwards. v_allNodes is filled only here and never
 * cleared, so nodes persist across runs.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class JbSessionTest extends EgJbBase{
String s_ServletName = "";
public Hashtable ht_ActSessUsers = null;
public Vector v_allNodes = null;
public Hashtable ht_NodeDt = null;
private String str_ServiceName = "";
private String str_MethodName = "";
private String url = "";
private String ssl = "";

  public JbSessionTest(String[] args) {
    super(args);
  v_allNodes = new Vector();
  isDynamicInfoTest = true;
    // Missing parameters, or the literal text null, fall back to empty service and method names
    // and to plain HTTP.
    ssl = getValueForParam("ssl");
    str_ServiceName = getValueForParam("servicename");
    str_MethodName = getValueForParam("methodname");
    if(str_ServiceName==null || str_ServiceName.equalsIgnoreCase("null")){
      str_ServiceName = "";
    }
    if(str_MethodName==null || str_MethodName.equalsIgnoreCase("null")){
      str_MethodName = "";
    }
    if(ssl==null || ssl.equalsIgnoreCase("null")){
      ssl = "false";
    }
    setMeasureCount(2);
  }

  /**
   * Runs one measurement from the command line with an empty argument table.
   */
  public static void main(String[] args)throws Exception{
    JbSessionTest instance = new JbSessionTest(args);
    instance.computeMeasures(new Hashtable());
  }
 public void computeMeasures(Hashtable args) {

  // Fresh tables on each run, so the detail lines describe only this run's listing.
  ht_ActSessUsers = new Hashtable();
  ht_NodeDt = new Hashtable();
  double d_uu=-5;
  double d_ActSess=-5;
  // https is used only when the ssl parameter is true, in any letter case.
  this.url = (ssl.equalsIgnoreCase("true") ? "https://" : "http://")+targetHost+":"+portNo;
  String uri =  url+"/egjboss/"+s_servletName+"?servicename="+str_ServiceName+"&methodname="+str_MethodName;
  System.out.println("URI = "+uri);
  try{
    URL url = new URL(uri);
        HttpURLConnection httpcon = (HttpURLConnection)url.openConnection();
        HttpURLConnection httpcon1 = (HttpURLConnection)url.openConnection();
        httpcon.connect();
    BufferedReader br = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
     String str_line = "";
     if(br != null){
       d_ActSess = d_uu=0;
       // current user name, carried over from the line that named it
       String tmpStr="";
       while((str_line = br.readLine())!= null){

          System.out.println("Line is :"+str_line);
          // Lines starting with METHOD and blank lines carry no sessions.
          if(str_line.startsWith("METHOD") || str_line.trim().length() == 0) continue;
          StringTokenizer strTkn = new StringTokenizer(str_line," ");
          while(strTkn.hasMoreTokens()){
            String strToken = strTkn.nextToken();
            System.out.println("strToken :"+strToken);

            // A token like /alice sets the user for the tokens that follow; /root and a lone slash
            // leave it unchanged.
            if(strToken.startsWith("/") && !strToken.equalsIgnoreCase("/root")){
             if(strToken.length()>1) tmpStr = strToken.substring(1,strToken.length());
              continue;
            }
            // Example: abc.node1/active gives id abc on node node1, while abc/active gives id abc
            // with no node; the split is at the first dot, and any state other than active is
            // ignored.
            if(strToken.indexOf("/") > 0){
              int ind = strToken.indexOf("/");
              String strPs = strToken.substring(0,ind);
              String nd="";
              if (strPs.indexOf(".") > 0){
              nd = strPs.substring(strPs.indexOf(".")+1,strPs.length());
              strPs = strPs.substring(0,strPs.indexOf("."));
              }

              String strSt = strToken.substring(ind+1,strToken.length());
              if(strSt.equalsIgnoreCase("active")){
          // With a node the id goes under ht_NodeDt[node][user], creating the inner table and list
          // as needed.
          if (nd.length() > 0 && !nd.equals("")){
            if (!ht_NodeDt.containsKey(nd)){
             Hashtable ht_Users = new Hashtable();
             ArrayList al = new ArrayList();
             al.add(strPs);
             ht_Users.put(tmpStr,al);
             ht_NodeDt.put(nd,ht_Users);
            }else{
         Hashtable ht_Users = (Hashtable)ht_NodeDt.get(nd);
         if(!ht_Users.containsKey(tmpStr)){
         ArrayList al = new ArrayList();
         al.add(strPs);
         ht_Users.put(tmpStr,al);
         }
         else{
           ArrayList al = (ArrayList)ht_Users.get(tmpStr);
           al.add(strPs);
         ht_Users.put(tmpStr,al);
         }
         ht_NodeDt.put(nd,ht_Users);
            }
            if(!v_allNodes.contains(nd))v_allNodes.add(nd);
          }else{
         // Without a node the id goes under the overall user table.
         if(!ht_ActSessUsers.containsKey(tmpStr)){
         ArrayList al = new ArrayList();
         al.add(strPs);
         ht_ActSessUsers.put(tmpStr,al);
           }else{
              ArrayList al = (ArrayList)ht_ActSessUsers.get(tmpStr);
              al.add(strPs);
              ht_ActSessUsers.put(tmpStr,al);
           }
          }
              }
          }
         }
       }
    // Node data takes precedence: if any session carried a node, ids without a node are not
    // reported.
    if (ht_NodeDt!=null && ht_NodeDt.size()>0){

     if (v_allNodes!=null && v_allNodes.size()>0){
     for (int i=0;i<v_allNodes.size();i++){
      String nodeName = (String)v_allNodes.get(i);
      double tt_Users=0;
      double tt_Sess=0;
      if(ht_NodeDt.containsKey(nodeName)){
       Hashtable dt = (Hashtable)ht_NodeDt.get(nodeName);
       if (dt!=null && dt.size()>0){
        // Users are the distinct user keys on the node and sessions sum their ids, so one user
        // with two ids counts once and adds two.
        tt_Users=dt.size();
        Enumeration en = dt.keys();
        while (en.hasMoreElements()){
         String user = (String)en.nextElement();
         ArrayList al2 = (ArrayList)dt.get(user);
         if (al2!=null) tt_Sess+= al2.size();
        }
       }
       ArrayList arList = new ArrayList();
       arList.add(new Double(tt_Users));
       arList.add(new Double(tt_Sess));
    System.out.println("NodeName\t:\tNo of Users\t:\tNo of Sessions");
    System.out.println(nodeName+"\t:\t"+tt_Users+"\t:\t"+tt_Sess);
       addNewMeasure(nodeName,arList);

      }else{
       // A node seen in an earlier run but absent now reports 0 users and 0 sessions.
       ArrayList arList = new ArrayList();
       arList.add(new Double(tt_Users));
       arList.add(new Double(tt_Sess));
       addNewMeasure(nodeName,arList);
      }
     }
     }
    }else if (ht_ActSessUsers!=null && ht_ActSessUsers.size()>0){
     double tt_users=ht_ActSessUsers.size();
      double tt_sess=0;
      Enumeration en = ht_ActSessUsers.keys();
      while (en.hasMoreElements()){
        String strUser = (String)en.nextElement();
       ArrayList al = (ArrayList)ht_ActSessUsers.get(strUser);
       if (al!=null)tt_sess+= al.size();

      }
      System.out.println("Active Sessions\t:"+tt_sess);
      System.out.println("Unique Users\t:"+tt_users);
      ArrayList arList = new ArrayList();
      arList.add(new Double(tt_users));
      arList.add(new Double(tt_sess));
      addNewMeasure(arList);
    }

    else if (v_allNodes!=null && v_allNodes.size()>0){

     // No active sessions this run, so each node known from earlier runs gets 0 and 0.
     for (int i=0;i<v_allNodes.size();i++){
      String nodeName = (String)v_allNodes.get(i);
      ArrayList arList = new ArrayList();
      arList.add(new Double(0));
      arList.add(new Double(0));
      addNewMeasure(nodeName,arList);
     }
    }else{
      // Nothing parsed and no known nodes: one row of 0 and 0, since both values were set to 0
      // once the reader opened.
      ArrayList arList = new ArrayList();
      arList.add(new Double(d_uu));
      arList.add(new Double(d_ActSess));
      addNewMeasure(arList);
    }
       }
    }
  catch (Exception e){
   // A failed connection or read adds no measure for this run.
   System.out.println("Exception in JbSessionTest "+e);
  }

  }

}
