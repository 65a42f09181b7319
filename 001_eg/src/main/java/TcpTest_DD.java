/*
 * Turns the connection-table lines captured by a TcpTest into a drill-down report of remote hosts,
 * ranked by how many established or close-wait connections each has. Current_connections_dd takes
 * the lines, the name-reporting flag and the display limit from the TcpTest. Current_connections
 * filters the lines, picks each connection's remote address and tallies it per host in a
 * Hashtable. sorting turns that tally into "host, fieldSep, count" strings, highest count first,
 * cut at the limit. Each string becomes a report line through addLine, and then uploadResults
 * sends the report and its outcome is kept in uploadStatus.
 */
import com.eg.IPV6Helper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TcpTest_DD extends EgTest_DD
{


    /**
     * Result of the last uploadResults call; it keeps its previous value if that call threw.
     */
    boolean uploadStatus = false;
    /**
     * Scratch copy of the previous count of the host being tallied in Current_connections.
     */
    int countval = 0;
    public TcpTest_DD(String testName)
    {
        super(testName);
    }


    /**
     * test must be a TcpTest, or the cast throws ClassCastException.
     */
    public void Current_connections_dd(String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
    {
        TcpTest testTcp = null;
        ArrayList tmpar = null;

        testTcp = (TcpTest) test;

       // A null result, from no captured lines or no counted host, adds no lines, but the upload
       // below still runs.
       tmpar = Current_connections(testTcp.al_DDOutput,testTcp.reportNames,testTcp.ddDisplayLimit);


        //add the output for drill down report
        if(tmpar != null)
        {
            for (int ii = 0; ii < tmpar.size(); ii++) {
                String tmpstr = (String)tmpar.get(ii);
                addLine(tmpstr);
            }
        }

        try {
            uploadStatus  = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        } catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
        }
    }

    /**
     * Rows pass through three stages: filtering, taking the remote address from a column chosen by
     * the row's token count, and counting per host. With rptNames set, addresses are kept as
     * written and dotted-port IPv6 entries are dropped. Otherwise only text that passes the IPv4
     * or IPv6 check is kept, or an IPv4 piece found inside a colon form.
     */
    private ArrayList Current_connections(ArrayList arrlist, boolean rptNames, int ddDispLimit)
    {
        if (arrlist == null)
            return null;
        ArrayList result = new ArrayList();
        String str = " ";
        String sp = "";
        String tmp = "";
        String line1 = "";

        int cnt = arrlist.size();
        String tmpstr = "";

        for (int i = 0; i < cnt; i++) {
            tmp = (String) arrlist.get(i);
            if (tmp == null || tmp.length() == 0) {
                continue;
            }

            tmp = tmp.trim();
            if (tmp.startsWith("Active Connections") || tmp.startsWith("Proto") ||
                tmp.indexOf("0.0.0.0") > -1 || tmp.indexOf("LISTENING") > -1 || tmp.indexOf("TIME_WAIT")>-1) {
                continue;
            }
            // collect lines whose last token holds an address, so that a following
            // line with only the state can be joined to them
            StringTokenizer finalstr= new StringTokenizer(tmp, str);
            int tcnt = finalstr.countTokens();
          // Each token is consumed exactly once and only the last one is kept in sp. When that
          // last token has a colon after its first character, the whole row is appended to tmpstr,
          // separated by a space.
          for(int k =0; k < tcnt; k++){
          if(k ==tcnt-1){

            sp = finalstr.nextToken().trim();
          if(sp.indexOf(":")>0){
            if(!tmpstr.equalsIgnoreCase("")){
              tmpstr = tmpstr + " " +tmp;
            }else{
            tmpstr = tmpstr + tmp;
            }
          }
          }
            if(finalstr.hasMoreElements())
            finalstr.nextToken().trim();
          }

            if (tmp.indexOf("ESTABLISHED") > -1 || tmp.indexOf("CLOSE_WAIT") > -1) {
                StringTokenizer finalstr1 = new StringTokenizer(tmp, str);
                int cnt1 = finalstr1.countTokens();

                if(cnt1 == 1 && tmpstr != null && tmpstr.length() > 0){
                 tmp = tmpstr + " " + tmp;
                 finalstr1 = new StringTokenizer(tmp, str);
                 cnt1 = finalstr1.countTokens();
                 tmpstr = "";

                 }

                // Four tokens read as protocol, local address, remote address and state, so the
                // third is the remote address.
                if (cnt1 == 4) {
                    String pt1 = finalstr1.nextToken().trim();

                    String pt2 = finalstr1.nextToken().trim();

                    String pt3 = finalstr1.nextToken().trim();
                    sp = pt3;

                    String pt4 = finalstr1.nextToken().trim();
                }
                else if(cnt1 == 6){

                   if(tmp.indexOf("CLOSE_WAIT")>-1){
                   continue;
                 }
                    String pt1 = finalstr1.nextToken().trim();

                    String pt2 = finalstr1.nextToken().trim();

                    String pt3 = finalstr1.nextToken().trim();

                    String pt4 = finalstr1.nextToken().trim();

                    String pt5 = finalstr1.nextToken().trim();
                    sp = pt5;

                    String pt6 = finalstr1.nextToken().trim();
                }
                else if (cnt1 > 6) {
                    finalstr1.nextToken().trim();
                    sp = finalstr1.nextToken().trim();
                    finalstr1.nextToken().trim();
                    finalstr1.nextToken().trim();
                    finalstr1.nextToken().trim();
                    finalstr1.nextToken().trim();
                    finalstr1.nextToken().trim();

                }

                if (sp.startsWith(".")) {
                    continue;
                }

                if (sp.lastIndexOf(":") > -1) {
                    StringTokenizer stk = new StringTokenizer(sp, ".");
                    int noOfToken1 = stk.countTokens();
                    if (noOfToken1 > 4 || noOfToken1 == 2) {
                        if (rptNames) {
                            continue;
                        }
                        tmp = sp.substring(0, sp.lastIndexOf(".")).trim();
                        boolean isipv4 = isIpAddress(tmp);
                        boolean isipv6 = IPV6Helper.validateIPV6(tmp);
                        if (isipv4 || isipv6) {
                            result.add(tmp);
                        }
                    } else {
                        tmp = sp.substring(0, sp.lastIndexOf(":")).trim();

                        String tmp1 = "";
                        if (rptNames) {
                            result.add(tmp);
                        } else {
                            boolean isipv4 = isIpAddress(tmp);
                            boolean isipv6 = IPV6Helper.validateIPV6(tmp);
                            if (isipv4 || isipv6) {
                                tmp1 = tmp;
                            } else {
                                // Not a plain address: the first colon-separated piece that is a
                                // valid IPv4 address is used, and an empty string is counted if
                                // there is none.
                                stk = new StringTokenizer(tmp, ":");
                                while (stk.hasMoreTokens()) {
                                    String tmpinner = stk.nextToken();
                                    if (tmpinner != null) {
                                        boolean isIpv4 = isIpAddress(tmpinner);

                                        if (isIpv4) {
                                            tmp1 = tmpinner;
                                            break;
                                        }
                                    }
                                }
                            }
                            result.add(tmp1);
                        }
                    }
                } else {
                    tmp = sp.substring(0, sp.lastIndexOf(".")).trim();
                    result.add(tmp);
                }
            }
        }

        Hashtable hst = new Hashtable();

        for (int i = 0; i < result.size(); i++) {
            String host = null;
            host = (String) result.get(i);
            if (hst.containsKey(host)) {
                Object con = hst.get(host);
                countval = ((Integer) con).intValue();
                hst.put(host, new Integer(countval + 1));
            } else {
                hst.put(host, new Integer(1));
            }
        }

        return sorting(hst,ddDispLimit);
    }

    public boolean isIpAddress(String tmp) {
        StringTokenizer stk = new StringTokenizer(tmp, ".");
        int len = stk.countTokens();
        if (len != 4) {
            return false;
        }
        int noOfToken = stk.countTokens();
        for (int k = 0; k < noOfToken; k++) {
            try {
                int paritval = Integer.parseInt(stk.nextToken());
                if (paritval > 255 || paritval < 0) {
                    return false;
                }
            } catch (Exception e3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null or empty table. Empty-string keys are left out, so their array slots
     * keep count 0 and sort to the end. The order of equal counts follows Hashtable enumeration,
     * which is not defined.
     */
    public ArrayList sorting(Hashtable table,int ddDispLimit) {
        if (table == null || table.size() == 0) {
              return null;
        }
        int j = 0;
        ArrayList vec = new ArrayList();
        Enumeration enum1 = null;

        int count = table.size();
        int valarray[] = new int[count];
        String sarray[] = new String[count];
        String valStr = "";
        String keyStr = "";
        int maximum = -5;



        int i = 0;
        int maxVal = 0;
        String name = "";
        for(enum1 = table.keys(); enum1.hasMoreElements();)
            {
                name = (String)enum1.nextElement();
                if(name != null && name.length()>0)
                {
                    Integer ii = (Integer)table.get(name);
                    maxVal = ii.intValue();
                    sarray[i] = name;
                    valarray[i] = maxVal;
                    i++;
                }
            }

            // order by connection count, highest first
            for(i = 0; i < valarray.length; i++)
                for(j = 0; j < i; j++)
                {
                    // Comparing slot i with each earlier slot and swapping when it is larger keeps
                    // slots 0..i in descending order, so prefix [5,3,1] followed by 4 becomes
                    // [5,4,3,1].
                    if(valarray[i] > valarray[j])
                    {
                        String tempString = sarray[i];
                        sarray[i] = sarray[j];
                        sarray[j] = tempString;
                        int temp = valarray[i];
                        valarray[i] = valarray[j];
                        valarray[j] = temp;
                    }
                }

            valStr = "";
            // At most ddDispLimit entries are emitted, none when it is zero or less, each as host,
            // fieldSep and count.
            for(i = 0; i < valarray.length && i < ddDispLimit; i++)
                vec.add(sarray[i] + fieldSep + valarray[i]);

        return vec;
    }


   }
