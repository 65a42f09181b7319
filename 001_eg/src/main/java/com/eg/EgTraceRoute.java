/*
 * Runs the system traceroute command, or Windows tracert, on a host and turns its text output into
 * a Hashtable keyed by hop number as a string. Both public run methods first reject a blank or
 * badly formed host through checkForNo_val and isHostName. Each builds one command string, hands
 * it to EgUtilities.getExecOutputLines, and reads the first element of the returned list as the
 * output lines. runTrace filters lines with checkOutput and a leading-number test, then keeps
 * either the whole hop text or one or two chosen tokens. runTraceForWin keeps the first dotted
 * four-part token of each line. Every failure path returns null rather than throwing.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgTraceRoute {

  /**
   * Program name at the start of every command runTrace builds; runTraceForWin builds its own
   * tracert command instead.
   */
  private String traceRouteCmd = "traceroute";
  public String lhs[];
  public String rhs[];
  private String errorMsg;

  /**
   * Demo entry point: traces a fixed host with the Windows variant, a 25-hop limit and a 3000
   * wait, then prints the map, its size, and the values stored under the keys "1" up to size minus
   * one.
   */
  public static void main (String[] args) {
    Hashtable result = new EgTraceRoute().runTraceForWin("203.0.113.1", 25, 3000);
    System.out.println(result);
    if(result != null){
           System.out.println(result.size());
           for(int i =1; i < result.size(); i++){
              System.out.println("MAIN "+result.get(Integer.toString(i))+"  >"+Integer.toString(i));
           }
    }

  }


  /**
   * ttl becomes -m (hop limit), timeOut becomes -w, probe becomes -q only when above zero, and
   * IPTYPE "I" adds -n. IPTYPE "H" strips the parenthesised part of each line, and "HI" keeps two
   * tokens per hop; with traceRawOutPut true each value is the whole hop line after its number.
   * For example ttl 30, timeOut 5, probe 3, IPTYPE "I" and host h give "traceroute -m 30 -w 5 -q 3
   * -n  h", with two spaces because -n carries its own trailing space.
   */
  public Hashtable runTrace(String host, int ttl,int timeOut,  int probe,String IPTYPE, boolean traceRawOutPut) {

    if(checkForNo_val(host) || checkForNo_val(IPTYPE)) return null;
    // The host is checked after trimming, but the untrimmed value is what goes into the command.
    if(!isHostName(host.trim())) return null;

    //Construct the traceroute command
    String command = new StringBuffer().append(this.traceRouteCmd).append(" ").append("-m ").append(ttl).append(" ").append("-w ").append(timeOut).toString();

    if(probe > 0){
        command = new StringBuffer().append(command).append(" ").append("-q ").append(probe).toString();
    }

    if(IPTYPE.equals("I")){
      command = new StringBuffer().append(command).append(" ").append("-n ").toString();
    }

    //Run the trace route command and retrieve the output
    String comd = new StringBuffer().append(command).append(" ").append(host).toString();

    long sleepTime;

    try{
           // The wait handed to getExecOutputLines is the per-probe wait times the hop limit, e.g.
           // 5 * 30 = 150.
           sleepTime =  timeOut * ttl;

    }catch(Exception e) {
           sleepTime =  4;
    }
    EgUtilities egutil = EgUtilities.createInstance();
    ArrayList output = egutil.getExecOutputLines(comd, sleepTime, "traceroute") ;

    //Retriev the output based on the IP Tpe
    if(output != null){
       // getExecOutputLines must return at least two elements; only the first, read as a list of
       // output lines, is used here.
       if(output.size() < 2){
              return null;
        } else {
          ArrayList tmpDat = (ArrayList)output.get(0);
           if(tmpDat == null){
                  return null;
           } else {
                 if(tmpDat.size() > 0) {
                      try{

                              // Keep only lines that start with a hop number and carry no error flag
                              ArrayList routeDtls = new ArrayList();
                              for(int i = 0; i < tmpDat.size(); i++) {
                                     String tmpDat1 = ((String)tmpDat.get(i)).trim();
                                     // Lines carrying an error marker such as !H or !N are dropped
                                     // before the hop-number test.
                                     if(!checkOutput(tmpDat1)) {
                                          StringTokenizer stkr = new StringTokenizer(tmpDat1);
                                          if(stkr.countTokens() >= 1){
                                             try {
                                                          // Only the parse matters: a line whose first token
                                                          // is not an integer, such as a header, is skipped by
                                                          // the continue.
                                                          Integer.parseInt(stkr.nextToken());
                                             } catch(Exception e){
                                                         continue;
                                             }
                                             routeDtls.add(tmpDat1);
                                           }
                                      }
                               }

                              //Parse the out based on the traceRawOutPut.
                              Hashtable traceResult = new Hashtable();

                              String hop="";
                              String addr="";
                              String curHop = "";

                              // h counts the kept lines from 1 and serves both as list index and
                              // as the expected hop key.
                              for(int h=1; h <= routeDtls.size(); h++) {
                                      String ch = h+"";
                                      String r = ((String)routeDtls.get(h-1)).trim();

                                    //-1- Cut the HOP GROUP Output is different for IP type Hostname.Remove that.
                                    if(IPTYPE.equals("H")) {
                                               // For "H" a line like "2 gw (a.b.c.d) 5 ms" loses
                                               // the character before "(" and everything through
                                               // ")", giving "2 gw 5 ms".
                                               if(r.indexOf("(") != -1) {
                                                    String newR = r.substring(0, (r.indexOf("(") -1));
                                                    newR += r.substring(r.indexOf(")") + 1);
                                                    r = newR;
                                                }
                                    }

                                   // A line is stored only when its text begins with the running
                                   // count, so keys follow the order of kept lines; a line that
                                   // does not start with that count is left out of the map.
                                   if(r.startsWith(ch)) {
                                   //Check for the Output Type
                                   if(traceRawOutPut){
                                         //Map the entire result for the particular Hop
                                      String tmpLine = r.substring(ch.length());
                                      // Raw mode stores everything after the count, trimmed, e.g.
                                      // "gw 5 ms" under key "2".
                                      traceResult.put(ch, tmpLine.trim());
                                   } else {
                                          //Map the output based on either "IP" | "Hostname" | "H & IP" ------
                                          StringTokenizer tkn = new StringTokenizer(r, " ");
                                         // Discards the hop number so the next token is the first
                                         // name, address or "*".
                                         tkn.nextToken();

                                         //Extract the Information based on IP TYPE

                                       //-----------------------------------
                                         String orgHOP =  tkn.nextToken();
                                         String hopeIP = orgHOP.trim();

                                         // For "HI" a responding hop gets its first two tokens
                                         // joined by a space, e.g. "gw (a.b.c.d)"; a "*" first
                                         // token is stored alone.
                                         if(IPTYPE.equals("HI")){
                                               if(!orgHOP.equals("*")){
                                                   String hopeIPTmp = tkn.nextToken();
                                                   hopeIP = hopeIP + " " + hopeIPTmp.trim();
                                               }
                                          }

                                                  traceResult.put(ch, hopeIP);
                                           }
                                      }
                                  }
                              return traceResult;

                      }catch(Exception e){
                             // Any parsing failure, such as a line with too few tokens, ends the
                             // whole trace with null.
                             e.printStackTrace();
                            return null;
                      }
                 } else {
                         return null;
                 }
              }
        }
    } else {
          return null;
    }
  }

 /**
  * Builds "cmd.exe /c tracert -d -h ttl -w timeOut host", where -d asks for numeric addresses and
  * -h sets the hop limit. The command runs through the single-argument getExecOutputLines.
  */
 public Hashtable runTraceForWin(String host, int ttl,int timeOut) {

   String cmd;
   if(checkForNo_val(host)) return null;
   if(!isHostName(host.trim())) return null;

   //Construct the tracert command
   cmd = new StringBuffer().append("cmd.exe /c tracert -d -h ").append(ttl).append(" ").append("-w ").append(timeOut).toString();

   //Run the trace route command and retrieve the output
   String comd = new StringBuffer().append(cmd).append(" ").append(host).toString();

   EgUtilities egutil = EgUtilities.createInstance();

   ArrayList output = egutil.getExecOutputLines(comd) ;
   //Retrieve the output
   if(output != null){
      if(output.size() < 2){
             return null;
       } else {
         ArrayList tmpDat = (ArrayList)output.get(0);
          if(tmpDat == null){
                 return null;
          } else {

             if(tmpDat.size() > 0) {
                  try{

                          ArrayList routeDtls = new ArrayList();
                          String tmpDat1 = "";
                          String  IP = "";
                          for(int i = 0; i < tmpDat.size(); i++) {
                                 tmpDat1 = ((String)tmpDat.get(i)).trim();
                                 // Lines are only trimmed here; all filtering happens in the next
                                 // loop.
                                 routeDtls.add(tmpDat1);
                           }

                        //Map each hop number to the first dotted IPv4 address on its line.
                        Hashtable traceResult = new Hashtable();
                        String hop="";
                        String addr="";
                        String curHop = "";

                        for(int h=1; h <= routeDtls.size(); h++) {
                                String r = ((String)routeDtls.get(h-1)).trim();
                            //Leave out Line terminator
                            if(r.length() == 0) continue;
                            //Leave out Tracert header
                            if(r.startsWith("Tracing route")) continue;

                            StringTokenizer tkn = new StringTokenizer(r, " ");
                             if(tkn != null && tkn.countTokens() > 1) {
                                  // Unlike runTrace, the key is the line's own first token rather
                                  // than a running count. A line with no four-part token, such as
                                  // a timed-out hop, adds nothing.
                                  hop = tkn.nextToken();
                                 while(tkn.hasMoreTokens()) {
                                          IP = tkn.nextToken();
                                          IP = IP.trim();
                                          StringTokenizer tkn1  = new StringTokenizer(IP, ".");
                                          // The first token that splits on dots into exactly four
                                          // parts is taken as the hop address, and the scan of
                                          // that line stops.
                                          if(tkn1 != null && tkn1.countTokens() == 4){
                                                 traceResult.put(hop, IP);
                                                 break;
                                          }
                                 }
                              }
                        }

                       return traceResult;
                  }catch(Exception e){
                          e.printStackTrace();
                         return null;
                  }
             } else {
                  return null;
             }
           }
        }
  } else {
       return null;
  }
 }

/**
 * Accepts letters, digits, '.', '-', '_' and ':' only, with no leading '-'. The host therefore
 * cannot become a command option or carry spaces into the command string.
 */
private boolean isHostName(String data) {
    if (data.startsWith("-")) return false;
    for (int i = 0; i < data.length(); i++) {
        char c = data.charAt(i);
        if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_' && c != ':') {
            return false;
        }
    }
    return true;
}

private boolean checkForNo_val(String data) {

    // True for null or whitespace-only input; callers treat true as a missing value.
    if (data == null || data.trim().equals("")) {
        return true;
    } else {
        return false;
    }
}

/**
 * Returns true when "!" followed by H, N, P, S, F or X appears after the start of the message; a
 * marker at index 0 is not matched.
 */
private boolean checkOutput(String msg){
  boolean val = false;
  String IP_TYPE_IS = "!";
  //!H;Host not found;
  if(msg.indexOf(IP_TYPE_IS + "H") > 0) val = true;
  //!N;Network unreachable;
  else if(msg.indexOf(IP_TYPE_IS + "N") > 0) val = true;
  //!P;Protocol unreachable;
  else if(msg.indexOf(IP_TYPE_IS + "P") > 0) val = true;
  //!S;Source route failed; 
  else if(msg.indexOf(IP_TYPE_IS + "S") > 0) val = true;
  //!F;Fragmentation needed and DF set;
  else if(msg.indexOf(IP_TYPE_IS + "F") > 0) val = true;
  //!X;Communication administratively prohibited;
  else if(msg.indexOf(IP_TYPE_IS + "X") > 0) val = true;

  return val;
}
}
