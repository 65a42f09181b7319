/*
 * Collects Apache status-page metrics by running ApacheStatHelper in a separate JVM against the
 * configured URL, keeping the output it prints between two marker lines, and parsing that output
 * with Jsoup. computeMeasures fills a 17-slot currentList. Small parser methods each write one
 * fixed slot from a status line, and getDDValue counts worker-table rows by state into slots 9 to
 * 16. It then compares slots 0 to 2 with previousList from the prior run, converts units and
 * passes 20 values to addNewMeasure. The constructor must run first, since it reads the URL and
 * the extra -D options for the child command.
 */
import com.eg.EgLangInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Uses getValueForParam, entity, timeSinceLastTest, addNewMeasure and logToErrorFile from
 * GenericTest.
 */
public class ApacheNSStatTest extends GenericTest {

    /**
     * Passed to the helper process as its -url argument. When it is blank, the constructor returns
     * early and getUrlContent yields null, so computeMeasures records nothing.
     */
    private String url = "";
    /**
     * Holds the raw list from the last successful run, kept as a reference to that run's
     * currentList. Only slots 0, 1 and 2 are read from it for differences. When it is empty (first
     * run, or after stopTest), no difference measures are produced.
     */
    private ArrayList previousList = new ArrayList();
    /**
     * Slot layout written by the parsers: 0 uptime in minutes, 1 total accesses, 2 total traffic
     * in KB, 3 CPU load, 4 requests per second, 5 bytes per second, 6 bytes per request, 7
     * requests being processed, 8 idle servers or workers. Slots 9 to 16 hold worker counts for
     * the states _, S, R, W, K, D, L and G.
     */
    private ArrayList currentList = new ArrayList();

    /**
     * One public list of row summaries per worker state, each entry being the row's columns joined
     * by "~!~". getDDValue appends to these lists on every run, and only freeTest replaces them
     * with empty lists.
     */
    public ArrayList ddWaitConnectionList = new ArrayList();
    public ArrayList ddStartUpList = new ArrayList();
    public ArrayList ddReadRequestList = new ArrayList();
    public ArrayList ddSendReplyList = new ArrayList();
    public ArrayList ddKeepAliveList = new ArrayList();
    public ArrayList ddDnsLookupList = new ArrayList();
    public ArrayList ddLoggingList = new ArrayList();
    public ArrayList ddGraceFinishList = new ArrayList();
    /**
     * Space-separated -Dkey=value options built in the constructor. getUrlContent only scans this
     * string to see whether the SNI and protocol-handler properties are already given.
     */
    private String systemProp = "";
    /**
     * Holds the same options as systemProp but as one entry per option, so each reaches the child
     * process as one whole argument.
     */
    private ArrayList systemPropArgs = new ArrayList();

    public static void main(String[] argv) {
        // Runs one collection from the command line. The empty Hashtable is enough because
        // computeMeasures never reads its parameter.
        ApacheNSStatTest mt1 = new ApacheNSStatTest(argv);
        Hashtable ht = new Hashtable();
        mt1.computeMeasures(ht);
    }

    public ApacheNSStatTest(String argv[]) {
        super(argv);
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

        // The constructor resolves the url, system_property_key and system_property_value
        // parameters through getValueForParam.
        this.url = getValueForParam("url");

        // With no URL the constructor stops here and leaves systemProp and systemPropArgs empty.
        // getUrlContent repeats this check and returns null, so every computeMeasures call then
        // returns without adding a measure.
        if (url == null || url.trim().length() == 0) {
            System.out.println("[" + entity + "] Please, enter a valid URL !");
            return;
        }

        String systemPropertyKey = getValueForParam("system_property_key");
        ArrayList keys = new ArrayList();
        if (systemPropertyKey != null && systemPropertyKey.trim().length() > 0) {
            // Keys and values are comma-separated lists matched by position, so the third key
            // takes the third value. myTokenizer keeps empty pieces, which keeps the positions
            // aligned: "a,,c" gives a, an empty entry and c.
            keys = myTokenizer(systemPropertyKey, ",");
            if (keys == null) {
                keys = new ArrayList();
            }
        }

        String systemPropValue = getValueForParam("system_property_value");
        ArrayList values = new ArrayList();
        if (systemPropValue != null && systemPropValue.trim().length() > 0) {
            values = myTokenizer(systemPropValue, ",");
            if (values == null) {
                values = new ArrayList();
            }
        }

        // Fills systemPropArgs as a side effect and returns the same options as one string.
        systemProp = getSystemProperty(keys, values);
        if (systemProp == null) {
            systemProp = "";
        }
    }

    public void computeMeasures(Hashtable params) {
        try {
            //currentList will contain values for all the measures.
            currentList = new ArrayList();
            // Every slot starts at -5.0, the value this class writes whenever a figure can't be
            // read, so a line missing from the page leaves its slot at -5.0. A fresh list is built
            // on each call because previousList still points at the last run's list; clearing that
            // list in place would wipe the values used for the differences.
            int count = 17;
            for (int i = 0; i < count; i++) {
                currentList.add(new Double(-5.0));
            }

            //the doc contains all the info from the URL of apache web server. 
            Document doc = getUrlContent();
            // A null document means the helper gave nothing usable. Returning here skips
            // addNewMeasure and leaves previousList at the older sample, so the next successful
            // run takes its differences against that sample.
            if (doc == null) {
                System.out.println("[ApacheNSStatTest] doc is NULL!!");
                return;
            }

            // Jsoup always builds a body element, so get(0) succeeds even when the helper's output
            // held no markup.
            Element e = doc.getElementsByTag("body").get(0);
            List nodes = e.childNodes();
            Node node = null;
            String str = "";
            double value = 0.0;
            for (int i = 0; i < nodes.size(); i++) {
                node = (Node) nodes.get(i);
                // Each child of body is rendered back to its HTML text. A node holding "Server
                // uptime:" is treated as a block of several status lines and split on newlines.
                str = node.toString();
                if (str == null || str.length() == 0) {
                    continue;
                }

                str = str.trim();

                if (str.indexOf("Server uptime:") != -1) //means we are on the right line
                {
                    // Each line is offered to every parser whose marker text it contains. The
                    // tests are independent ifs, so a line with several markers, such as "Total
                    // accesses: 81552 - Total Traffic: 22 MB", feeds both totalAccessMethod and
                    // totalTrafficMethod.
                    StringTokenizer st = new StringTokenizer(str, "\n");
                    while (st.hasMoreTokens()) {
                        str = st.nextToken();
                        if (str == null || str.length() == 0) {
                            continue;
                        }
                        str = str.trim();
                        if (str.indexOf("Server uptime:") != -1) {
                            serverUptimeMethod(str);
                        }
                        if (str.indexOf("Total accesses:") != -1) {
                            totalAccessMethod(str);
                        }
                        if (str.indexOf("Total Traffic:") != -1) {
                            totalTrafficMethod(str);
                        }
                        // Requiring "%" as well means cpuLoadMethod only gets lines that contain
                        // the "%" sign it cuts at.
                        if (str.indexOf("CPU load") != -1 && str.indexOf("%") != -1) {
                            cpuLoadMethod(str);
                        }
                        if (str.indexOf("requests/sec") != -1) {
                            serverRequestPerSecMethod(str);
                        }
                        // The match is case-sensitive on "B", so "kB/second" and "MB/second" lines
                        // also match, and the method works out the unit itself.
                        if (str.indexOf("B/second") != -1) {
                            serverBytesPerSecMethod(str);
                        }
                        if (str.indexOf("B/request") != -1) {
                            serverBytesPerReq(str);
                        }
                        if (str.indexOf("requests currently being processed") != -1) {
                            reqCurProcessMethod(str);
                        }
                        if (str.indexOf("idle servers") != -1 || str.indexOf("idle workers") != -1) {
                            idleServerAndWorkersMethod(str);
                        }
                    }//end while
                }


                // These checks run for every node, which covers pages where each status line is
                // its own body child. After the split loop above, str holds the last line that
                // loop handled, so these checks see that line rather than the whole node. The
                // first five checks skip text that mentions "Current Time:".
                if (str.indexOf("Server uptime:") != -1 && str.indexOf("Current Time:") == -1) {
                    serverUptimeMethod(str);
                }
                if (str.indexOf("Total accesses:") != -1 && str.indexOf("Current Time:") == -1) {
                    totalAccessMethod(str);
                }
                if (str.indexOf("Total Traffic:") != -1 && str.indexOf("Current Time:") == -1) {
                    totalTrafficMethod(str);
                }
                if (str.indexOf("CPU load") != -1 && str.indexOf("%") != -1 && str.indexOf("Current Time:") == -1) {
                    cpuLoadMethod(str);
                }
                if (str.indexOf("requests/sec") != -1 && str.indexOf("Current Time:") == -1) {
                    serverRequestPerSecMethod(str);
                }
                if (str.indexOf("B/second") != -1) {
                    serverBytesPerSecMethod(str);
                }
                if (str.indexOf("B/request") != -1) {
                    serverBytesPerReq(str);
                }
                if (str.indexOf("requests currently being processed") != -1) {
                    reqCurProcessMethod(str);
                }
                if (str.indexOf("idle servers") != -1 || str.indexOf("idle workers") != -1) {
                    idleServerAndWorkersMethod(str);
                }
            }

            //----------------------------------------- DoughnutDiagram info 
            currentList = getDDValue(doc, currentList);

            // getDDValue has just written slots 9 to 16 from the worker table. Each output below
            // starts at -5.0 and keeps that value unless a later step can compute it.
            double serverUptime = -5.0;
            double totalAccess = -5.0;
            double serverRestarted = -5.0;
            double totalAccessPerSec = -5.0;
            double totalTrafficKBVal = -5.0;
            double cpuLoadVal = -5.0;
            double serverRequestPerSec = -5.0;
            double serverBytesPerSec = -5.0;
            double serverBytesPerReq = -5.0;
            double reqCurProcessVal = -5.0;
            double idleServerVal = -5.0;
            double totalWorkerVal = -5.0;
            double waitConnection = -5.0;
            double startUp = -5.0;
            double readRequest = -5.0;
            double sendReply = -5.0;
            double keepAlive = -5.0;
            double dnsLookup = -5.0;
            double logging = -5.0;
            double graceFinish = -5.0;

            if (currentList != null && currentList.size() > 0) {
                // Difference measures need a previous sample; on the first call, or after
                // stopTest, they stay -5.0.
                if (previousList != null && previousList.size() > 0) {
                    double currentUptime = ((Double) this.currentList.get(0)).doubleValue();
                    double previousUptime = ((Double) this.previousList.get(0)).doubleValue();

                    // Uptime that did not grow since the last sample counts as a restart. For
                    // example, 30 minutes now against 2000 before gives 1.0, and equal uptimes
                    // also give 1.0.
                    if (currentUptime <= previousUptime) {
                        serverRestarted = 1.0;
                    } else {
                        serverRestarted = 0.0;
                    }

                    // This second measure is the growth of uptime, not of accesses. Slot 0 is in
                    // minutes, so 2000 then 2005 gives 5 × 60 = 300 seconds. After a restart
                    // diffMeasures returns -5.0 and the multiplication is skipped.
                    totalAccess = diffMeasures(currentUptime, previousUptime);

                    if (totalAccess >= 0) {
                        totalAccess = totalAccess * 60.0;
                    }

                    // Holds the plain rise in the total-accesses counter between runs, with no
                    // division by time. For example, 81552 then 81700 gives 148, and a falling
                    // counter gives -5.0.
                    totalAccessPerSec = diffMeasures(((Double) this.currentList.get(1)).doubleValue(), ((Double) this.previousList.get(1)).doubleValue());
                    // The rise in total traffic in KB; it is divided by timeSinceLastTest further
                    // down.
                    totalTrafficKBVal = diffMeasures(((Double) this.currentList.get(2)).doubleValue(), ((Double) this.previousList.get(2)).doubleValue());
                }

                // Uptime is reported in days: 2160 minutes / 60 / 24 = 1.5.
                serverUptime = ((Double) this.currentList.get(0)).doubleValue();
                if (serverUptime > 0) {
                    serverUptime = ((serverUptime / 60.0) / 24.0);
                }
                cpuLoadVal = ((Double) this.currentList.get(3)).doubleValue();
                serverRequestPerSec = ((Double) this.currentList.get(4)).doubleValue();
                serverBytesPerSec = ((Double) this.currentList.get(5)).doubleValue();
                serverBytesPerReq = ((Double) this.currentList.get(6)).doubleValue();
                reqCurProcessVal = ((Double) this.currentList.get(7)).doubleValue();
                idleServerVal = ((Double) this.currentList.get(8)).doubleValue();
                waitConnection = ((Double) this.currentList.get(9)).doubleValue();
                startUp = ((Double) this.currentList.get(10)).doubleValue();
                readRequest = ((Double) this.currentList.get(11)).doubleValue();
                sendReply = ((Double) this.currentList.get(12)).doubleValue();
                keepAlive = ((Double) this.currentList.get(13)).doubleValue();
                dnsLookup = ((Double) this.currentList.get(14)).doubleValue();
                logging = ((Double) this.currentList.get(15)).doubleValue();
                graceFinish = ((Double) this.currentList.get(16)).doubleValue();

                //total worker
                if (reqCurProcessVal > 0 && idleServerVal > 0)
                {
                    // The total is formed only when both counts are positive, so a server
                    // reporting 0 busy workers leaves it at -5.0.
                    totalWorkerVal = reqCurProcessVal + idleServerVal;
                }
            }//end if currentList is not null and size > 0 


            // The insertion order below is the order of the 20 values handed to addNewMeasure.
            ArrayList M1List = new ArrayList();

            M1List.add(new Double(serverUptime));
            M1List.add(new Double(totalAccess));
            M1List.add(new Double(serverRestarted));
            M1List.add(new Double(totalAccessPerSec));
            double m4_val = -5.0;//default
            // The traffic rate needs a non-negative difference and a positive elapsed time. For
            // example, 600 KB over 300 gives 2.0; otherwise the value stays -5.0.
            if (totalTrafficKBVal >= 0 && timeSinceLastTest > 0) {
                m4_val = totalTrafficKBVal / timeSinceLastTest;
            }
            M1List.add(new Double(m4_val));
            M1List.add(new Double(cpuLoadVal));
            M1List.add(new Double(serverRequestPerSec));

            //convert serverBytesPerSec from bytes to KB
            if (serverBytesPerSec > 0) {
                // The parser stored bytes, so dividing by 1024 reports KB: 832557 B/second becomes
                // about 813.04.
                serverBytesPerSec = serverBytesPerSec / 1024.0;
            }
            M1List.add(new Double(serverBytesPerSec));
            //convert serverBytesPerReq from bytes to KB
            if (serverBytesPerReq > 0) {
                // Same byte-to-KB step: 2660 B/request becomes about 2.60.
                serverBytesPerReq = serverBytesPerReq / 1024.0;
            }

            M1List.add(new Double(serverBytesPerReq));

            M1List.add(new Double(reqCurProcessVal));
            M1List.add(new Double(idleServerVal));
            M1List.add(new Double(totalWorkerVal));
            M1List.add(new Double(waitConnection));
            M1List.add(new Double(startUp));
            M1List.add(new Double(readRequest));
            M1List.add(new Double(sendReply));
            M1List.add(new Double(keepAlive));
            M1List.add(new Double(dnsLookup));
            M1List.add(new Double(logging));
            M1List.add(new Double(graceFinish));

            //add the list of values to M1
            addNewMeasure(M1List);
            // Keeps this run's raw list, not M1List, so the next call takes its differences from
            // unconverted uptime minutes, access counts and KB traffic.
            previousList = currentList;
        } catch (Exception e) {
            // A runtime failure, such as a status line lacking the separator a parser cuts at,
            // ends the run here. No measure is added and previousList is left unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Takes the text between the first comma and the idle label and stores it in slot 8, so ", 47
     * idle servers" yields 47. The comma must come before the label for the substring to work.
     */
    private void idleServerAndWorkersMethod(String str) {
        //sample string from the tag:
        //<b>1 requests currently being processed, 47 idle servers</b>
        //<b>1 requests currently being processed, 47 idle workers</b>
        String val = "";
        if (str.indexOf("idle servers") != -1) {
            val = str.substring(str.indexOf(",") + 1, str.indexOf("idle servers"));
        } else if (str.indexOf("idle workers") != -1) {
            val = str.substring(str.indexOf(",") + 1, str.indexOf("idle workers"));
        }
        double valueD = EgLangInfo.getDoubleValue(val.trim());

        //add the value to currentList
        currentList.set(8, new Double(valueD));
    }

    /**
     * Reads the first space-delimited word as the busy count and stores it in slot 7 ("1" in the
     * sample), so the line must start with that number.
     */
    private void reqCurProcessMethod(String str) {
        //sample string from the tag:
        //<b>1 requests currently being processed, 47 idle servers</b>
        double valueD = EgLangInfo.getDoubleValue((str.substring(0, str.indexOf(" "))).trim());
        //add the value to currentList
        currentList.set(7, new Double(valueD));
    }

    /**
     * Checks kb, mb and gb before plain b, because "b/request" also matches inside "kb/request".
     * On "3.4 requests/sec - 12 kB/second - 3.6 kB/request" it reads 3.6 and multiplies by 1024,
     * storing 3686.4 bytes in slot 6. The lowercase copy is used only to find indexes, which line
     * up with the original string.
     */
    private void serverBytesPerReq(String str) {
        //sample string from the tag:
        //<b>2660 B/request</b>
        int startIndex = str.lastIndexOf("-") + 1;
        int endIndex = 0;
        String val = null;
        double valueD = 0.0;
        double factor = 1.0;
        if (str.toLowerCase().indexOf("kb/request") > -1) {
            factor = 1024.0;
            endIndex = str.toLowerCase().indexOf("kb/request");
        } else if (str.toLowerCase().indexOf("mb/request") > -1) {
            factor = (1024.0 * 1024.0);
            endIndex = str.toLowerCase().indexOf("mb/request");
        } else if (str.toLowerCase().indexOf("gb/request") > -1) {
            factor = (1024.0 * 1024.0 * 1024.0);
            endIndex = str.toLowerCase().indexOf("gb/request");
        } else if (str.toLowerCase().indexOf("b/request") > -1) {
            endIndex = str.toLowerCase().indexOf("b/request");
        }
        // The number runs from just after the nearest "-" before the unit up to the unit. With no
        // "-", lastIndexOf gives -1 and reading starts at the line's beginning, as in "2660
        // B/request".
        startIndex = str.lastIndexOf("-", endIndex) + 1;

        if (endIndex > startIndex) {
            val = str.substring(startIndex, endIndex).trim();
        }

        try {
            valueD = EgLangInfo.getDoubleValue(val);
            // Only non-negative results are scaled; any other result is stored as it came back.
            if (valueD >= 0) {
                valueD = valueD * factor;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            valueD = -5.0;
        }

        //add the value to currentList
        currentList.set(6, new Double(valueD));
    }


    /**
     * Works the same way as serverBytesPerReq, but lowercases the whole line first. On "3.4
     * requests/sec - 1.2 MB/second - 3.6 kB/request" the unit is mb and the text after the
     * preceding "-" is 1.2, so 1.2 × 1048576 = 1258291.2 bytes go to slot 5.
     */
    private void serverBytesPerSecMethod(String str) {
        //sample string from the tag:
        //<b>832557 B/second</b>
        str = str.toLowerCase();

        int startIndex = str.lastIndexOf("-") + 1;
        int endIndex = 0;
        String val = null;
        double valueD = 0.0;
        double factor = 1.0;

        if (str.indexOf("kb/second") > -1) {
            factor = 1024.0;
            endIndex = str.indexOf("kb/second");
        } else if (str.indexOf("mb/second") > -1) {
            factor = (1024.0 * 1024.0);
            endIndex = str.indexOf("mb/second");
        } else if (str.indexOf("gb/second") > -1) {
            factor = (1024.0 * 1024.0 * 1024.0);
            endIndex = str.indexOf("gb/second");
        } else if (str.indexOf("b/second") > -1) {
            endIndex = str.indexOf("b/second");
        }
        startIndex = str.lastIndexOf("-", endIndex) + 1;

        if (endIndex > startIndex) {
            val = str.substring(startIndex, endIndex).trim();
        }

        try {
            valueD = EgLangInfo.getDoubleValue(val);
            if (valueD >= 0) {
                valueD = valueD * factor;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            valueD = -5.0;
        }

        //add the value to currentList
        currentList.set(5, new Double(valueD));
    }

    /**
     * Reads everything before "requests/sec" as the rate and stores it in slot 4, so the figure
     * must open the line: "3.4 requests/sec - ..." gives 3.4.
     */
    private void serverRequestPerSecMethod(String str) {
        double valueD = EgLangInfo.getDoubleValue((str.substring(0, str.indexOf("requests/sec"))).trim());
        //add the value to currentList
        currentList.set(4, new Double(valueD));
    }

    /**
     * Takes the text between the first "-" and "%" as the load and stores it in slot 3. For the
     * sample that is "0,0106"; how the comma is read is left to EgLangInfo.getDoubleValue.
     */
    private void cpuLoadMethod(String str) {
        //sample string from the tag:
        //<b>CPU load: 0,0293 - 0,0106% CPU load</b>
        double valueD = EgLangInfo.getDoubleValue((str.substring(str.indexOf("-") + 1, str.indexOf("%"))).trim());
        //add the value to currentList
        currentList.set(3, new Double(valueD));
    }


    /**
     * Converts traffic to KB, checking from the largest unit down: gb × 1048576, mb × 1024, kb × 1
     * and plain b ÷ 1024. The number sits between the last ":" and the unit, so "Total Traffic: 22
     * MB" gives 22 × 1024 = 22528 KB in slot 2.
     */
    private void totalTrafficMethod(String str) {
        //sample string from the tag:
        //<b>Total Traffic: 22 MB</b>
        //it can be in KB, MB, GB etc.
        String val = null;
        double valueD = 0.0;

        str = str.toLowerCase();
        int bIndex = str.lastIndexOf(":");
        int indexOfFactorChar = 0;
        double factor = 1.0;

        if (str.indexOf("gb") != -1) {
            indexOfFactorChar = str.indexOf("gb");
            factor = factor * 1024.0 * 1024.0;
        } else if (str.indexOf("mb") != -1) {
            indexOfFactorChar = str.indexOf("mb");
            factor = factor * 1024.0;
        } else if (str.indexOf("kb") != -1) {
            indexOfFactorChar = str.indexOf("kb");
        } else if (str.indexOf("b") != -1) {
            indexOfFactorChar = str.indexOf("b");
            //now we need to convert to kb
            factor = factor / 1024.0;
        }

        // A line with no unit (index 0) or with its last ":" after the unit fails this test and
        // stores -5.0.
        if ((bIndex != -1) && (bIndex <= indexOfFactorChar) && (str.length() >= indexOfFactorChar)) {
            try {
                val = (str.substring(bIndex + 1, indexOfFactorChar)).trim();
                valueD = EgLangInfo.getDoubleValue(val);
                valueD = valueD * factor; //convert to KB
            } catch (NumberFormatException e) {
                e.printStackTrace();
                valueD = -5.0;
            }
        } else {
            //not a right string
            currentList.set(2, new Double(-5.0));
            return;
        }

        //add the value to currentList
        currentList.set(2, new Double(valueD));
    }


    /**
     * Reads the text between the first ":" and the first "-" and stores it in slot 1 (81552 in the
     * sample). A line without "-" makes substring throw.
     */
    private void totalAccessMethod(String str) {
        //sample string from the tag:
        //<b>Total accesses: 81552 - Total Traffic: 22 MB</b>
        double valueD = EgLangInfo.getDoubleValue((str.substring((str.indexOf(":") + 1), str.indexOf("-"))).trim());
        //add the value to currentList
        currentList.set(1, new Double(valueD));
    }

    /**
     * Sums the uptime into minutes in slot 0. Each unit's number is the last word before that
     * unit's name, so "1 day 14 hours 39 minutes 3 seconds" gives 1440 + 840 + 39 + 0.05 =
     * 2319.05. The day number is taken whole, which works because days come first.
     */
    private void serverUptimeMethod(String str) {
        //sample string from the tag:
        //<b>Server uptime: 23 hours 9 minutes 15 seconds</b>
        //<b>Server uptime: 1 day 14 hours 39 minutes 3 seconds</b>
        //could be sign and s from hour, day or minute.
        double day = 0.0;
        double hour = 0.0;
        double minute = 0.0;
        double second = 0.0;
        String val = "";

        if (str.indexOf("Server uptime:") != -1) {
            // Drops the label so the remaining text starts with the first number.
            str = str.substring(str.indexOf(":") + 1);

            //search for day in the string
            if (str.indexOf("day") != -1) {
                val = str.substring(0, str.indexOf("day")).trim();
                day = EgLangInfo.getDoubleValue(val);
                if (day > 0) {
                    //convert to minutes
                    day = day * 24 * 60;
                }
            }

            //search for hour in the string
            if (str.indexOf("hour") != -1) {
                val = str.substring(0, str.indexOf("hour")).trim();
                //if hour and day are present, they will come as "1 day 14 hours", so we have to tokenize such strings by " "
                if (val.lastIndexOf(" ") != -1) {
                    val = (val.substring(val.lastIndexOf(" ") + 1));
                }
                hour = EgLangInfo.getDoubleValue(val.trim());
                if (hour > 0) {
                    //convert to minutes
                    hour = hour * 60;
                }
            }

            //search for minutes in the string
            if (str.indexOf("minute") != -1) {
                val = str.substring(0, str.indexOf("minute")).trim();
                //if minute and hour are present, they will come as "9 minutes", so we have to tokenize such strings by " "
                if (val.lastIndexOf(" ") != -1) {
                    val = (val.substring(val.lastIndexOf(" ") + 1));
                }
                minute = EgLangInfo.getDoubleValue(val.trim());
            }

            //search for seconds in the string
            if (str.indexOf("second") != -1) {
                val = str.substring(0, str.indexOf("second")).trim();
                //if second and minute are present, they will come as "15 seconds", so we have to tokenize such strings by " "
                if (val.lastIndexOf(" ") != -1) {
                    val = (val.substring(val.lastIndexOf(" ") + 1));
                }
                second = EgLangInfo.getDoubleValue(val.trim());
                if (second > 0) {
                    //convert to minutes
                    second = second / 60.0;
                }
            }
            //convert everything to minutes
            double totalUpTime = day + hour + minute + second;
            //add the value to currentList
            currentList.set(0, new Double(totalUpTime));
        }
    }


    /**
     * Counts worker slots per state from the worker table. The first row that starts with "Srv"
     * and contains "PID" fixes each column's position among its space-separated words (-1 when a
     * heading is absent), and later rows of that table are read by those positions. Each row's M
     * value picks a counter and a public list for its summary. Slots 9 to 16 get the counts; if no
     * table has such a header, they keep their starting -5.0.
     */
    private ArrayList getDDValue(Document doc, ArrayList list) {
        int waitConnection = 0;
        int startUp = 0;
        int readRequest = 0;
        int sendReply = 0;
        int keepAlive = 0;
        int dnsLookup = 0;
        int logging = 0;
        int graceFinish = 0;

        ArrayList doughnutDiagramList = new ArrayList();

        //to get sum of all waitConnection, startUp,... add the value in currentList for DoughnutDiagram

        Elements tables = doc.getElementsByTag("table");
        // Jsoup returns an empty Elements rather than null when no table exists. In that case the
        // loop finds no header and the slots keep their starting values.
        if (tables == null) {
            //no table is found
            list.set(9, new Double(-5.0));
            list.set(10, new Double(-5.0));
            list.set(11, new Double(-5.0));
            list.set(12, new Double(-5.0));
            list.set(13, new Double(-5.0));
            list.set(14, new Double(-5.0));
            list.set(15, new Double(-5.0));
            list.set(16, new Double(-5.0));
            return list;
        }

        boolean srvHeaderFound = false;
        for (int a = 0; a < tables.size(); a++) {
            // Only one worker table is read: once a header has been found, the next table ends the
            // loop.
            if (srvHeaderFound) {
                break;
            }

            Element table = tables.get(a);

            //get all the rows inside this table
            Elements rows = table.getElementsByTag("tr");

            int srvIndx = 0;
            int pidIndx = 0;
            int accIndx = 0;
            int mIndx = 0;
            int cpuIndx = 0;
            int ssIndx = 0;
            int reqIndx = 0;
            int connIndx = 0;
            int childIndx = 0;
            int slotIndx = 0;
            int clientIndx = 0;
            int vhostIndx = 0;
            int requestIndx = 0;

            for (int b = 0; b < rows.size(); b++) {
                Element element = rows.get(b);
                String str = element.text();
                if (str == null || str.length() == 0) {
                    continue;
                }
                str = str.trim();
                ArrayList tokenVector = myTokenizer(str, " ");
                if (tokenVector == null || tokenVector.size() == 0) {
                    continue;
                }

                //check to see whether this rown contains "Srv" and "PID" string or not
                if (str.startsWith("Srv") && str.indexOf("PID") > -1) {
                    //here we are<tr><td><tt>Srv</tt></td><td><tt>PID</tt></td><td><tt>Acc</tt></td><td><tt>M</tt></td><td><tt>CPU</tt></td><td><tt>SS</tt></td><td><tt>Req</tt></td><td><tt>Conn</tt></td><td><tt>Child</tt></td><td><tt>Slot</tt>
                    srvIndx = tokenVector.indexOf("Srv");
                    pidIndx = tokenVector.indexOf("PID");
                    accIndx = tokenVector.indexOf("Acc");
                    mIndx = tokenVector.indexOf("M");
                    cpuIndx = tokenVector.indexOf("CPU");
                    ssIndx = tokenVector.indexOf("SS");
                    reqIndx = tokenVector.indexOf("Req");
                    connIndx = tokenVector.indexOf("Conn");
                    childIndx = tokenVector.indexOf("Child");
                    slotIndx = tokenVector.indexOf("Slot");
                    clientIndx = tokenVector.indexOf("Client");
                    vhostIndx = tokenVector.indexOf("VHost");
                    requestIndx = tokenVector.indexOf("Request");

                    // From here on, every non-empty row of this table is read as a worker row.
                    srvHeaderFound = true;
                } else if (srvHeaderFound) {
                    // A column is taken only when its position exists in this row; otherwise it
                    // stays "-". Positions come from the header row, so each cell must contribute
                    // as many words as its heading for later columns to line up.
                    int vectorSize = tokenVector.size();
                    String srv = "-";
                    String pid = "-";
                    String acc = "-";
                    String m = "-";
                    String cpu = "-";
                    String ss = "-";
                    String req = "-";
                    String conn = "-";
                    String child = "-";
                    String slot = "-";
                    String client = "-";
                    String vhost = "-";
                    String request = "-";

                    if (srvIndx > -1 && srvIndx < vectorSize) {
                        srv = (String) tokenVector.get(srvIndx);
                    }
                    if (pidIndx > -1 && pidIndx < vectorSize) {
                        pid = (String) tokenVector.get(pidIndx);
                    }
                    if (accIndx > -1 && accIndx < vectorSize) {
                        acc = (String) tokenVector.get(accIndx);
                    }
                    if (mIndx > -1 && mIndx < vectorSize) {
                        m = (String) tokenVector.get(mIndx);
                    }
                    if (cpuIndx > -1 && cpuIndx < vectorSize) {
                        cpu = (String) tokenVector.get(cpuIndx);
                    }
                    if (ssIndx > -1 && ssIndx < vectorSize) {
                        ss = (String) tokenVector.get(ssIndx);
                    }
                    if (reqIndx > -1 && reqIndx < vectorSize) {
                        req = (String) tokenVector.get(reqIndx);
                    }
                    if (connIndx > -1 && connIndx < vectorSize) {
                        conn = (String) tokenVector.get(connIndx);
                    }
                    if (childIndx > -1 && childIndx < vectorSize) {
                        child = (String) tokenVector.get(childIndx);
                    }
                    if (slotIndx > -1 && slotIndx < vectorSize) {
                        slot = (String) tokenVector.get(slotIndx);
                    }
                    if (clientIndx > -1 && clientIndx < vectorSize) {
                        client = (String) tokenVector.get(clientIndx);
                    }
                    if (vhostIndx > -1 && vhostIndx < vectorSize) {
                        vhost = (String) tokenVector.get(vhostIndx);
                    }
                    if (requestIndx > -1 && requestIndx < vectorSize) {
                        // Request is the last column and may contain spaces, so it takes every
                        // word from its position to the row's end, e.g. "GET /server-status
                        // HTTP/1.1".
                        request = (String) tokenVector.get(requestIndx);
                        if (requestIndx + 1 < vectorSize) {
                            for (int i = (requestIndx + 1); i < vectorSize; i++) {
                                request = request + " " + (String) tokenVector.get(i);
                            }
                        }
                    }

                    // Builds the row summary in header order with "~!~" between the fields, for
                    // the state list chosen below.
                    String rowStr = srv + "~!~" + pid + "~!~" + acc + "~!~" + m + "~!~" + cpu + "~!~" + ss + "~!~" + req + "~!~" + conn + "~!~" + child + "~!~" + slot + "~!~" + client + "~!~" + vhost + "~!~" + request.trim();

                    //now we check m field 
                    if (m != null && !m.equals("-")) {
                        // Rows whose M is any value other than these eight are not counted. The D,
                        // L and G tests are separate ifs, but one M value can match at most one
                        // branch.
                        if (m.equalsIgnoreCase("_")) { // waiting for Connection
                            waitConnection++;
                            ddWaitConnectionList.add(rowStr);
                        } else if (m.equalsIgnoreCase("S")) { //starting up
                            startUp++;
                            ddStartUpList.add(rowStr);
                        } else if (m.equalsIgnoreCase("R")) { //reading request
                            readRequest++;
                            ddReadRequestList.add(rowStr);
                        } else if (m.equalsIgnoreCase("W")) { //sending reply
                            sendReply++;
                            ddSendReplyList.add(rowStr);
                        } else if (m.equalsIgnoreCase("K")) { //keepalive(reading)
                            keepAlive++;
                            ddKeepAliveList.add(rowStr);
                        }

                        if (m.equalsIgnoreCase("D")) { //dnslookup
                            dnsLookup++;
                            ddDnsLookupList.add(rowStr);
                        }
                        if (m.equalsIgnoreCase("L")) { //logging
                            logging++;
                            ddLoggingList.add(rowStr);
                        }
                        if (m.equalsIgnoreCase("G")) { //graceful finish
                            graceFinish++;
                            ddGraceFinishList.add(rowStr);
                        }
                    }
                }
            }//end for loop for rows

            // Counters start at zero, so a header with no worker rows yields 0 rather than -5.0.
            if (srvHeaderFound) {
                //add now values to currentList's doughnut 
                list.set(9, new Double(waitConnection));
                list.set(10, new Double(startUp));
                list.set(11, new Double(readRequest));
                list.set(12, new Double(sendReply));
                list.set(13, new Double(keepAlive));
                list.set(14, new Double(dnsLookup));
                list.set(15, new Double(logging));
                list.set(16, new Double(graceFinish));
            }
        }//end for loop for tables

        return list;
    }


    /**
     * Runs ApacheStatHelper in a separate JVM and collects its output. On Windows the java
     * executable comes from the install's jre/bin; elsewhere it is plain "java". JVM options
     * depend on the OS and on the running Java version. Stdout lines go to convertToDocument and
     * stderr lines to the error log. Returns null when the URL is blank, when stdout is empty or
     * when an exception occurs.
     */
    private Document getUrlContent() {
        Document doc = null;

        if (this.url == null || this.url.trim().length() == 0) {
            return null;
        }

        try {
            String firstPart = "java ";
            String lastPart = "";
            String secondPart = "";
            //check the java version, if 1.5 or more, use -client
            String clientSwitch = "";
            String javaBinPath = EgInstallInfo.getInstallDir() + "/jre/bin/";

            String javaVersion = System.getProperty("java.version");
            if (javaVersion == null) {
                javaVersion = "";
            }
            // Version checks compare strings lexicographically, so "1.8.0_201" counts as above
            // both "1.5" and "1.7".
            boolean isJava15 = (javaVersion.compareTo("1.5") > 0);

            String javaSpecVersion = System.getProperty("java.specification.version");
            if (javaSpecVersion == null) {
                javaSpecVersion = "";
            }
            boolean isWindows = false;
            String osName = System.getProperty("os.name");
            if (osName == null) {
                osName = "";
            }
            osName = osName.trim().toLowerCase();
            if (osName.indexOf("win") > -1) {
                isWindows = true;
            }
            String jvmParam = null;

            // Newer versions get crash-file and heap-dump paths sent to the null device (NUL on
            // Windows), with minidumps also turned off above 1.7.
            if (javaVersion.compareTo("1.7") > 0) {
                jvmParam = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
                if (isWindows) {
                    jvmParam = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
                }
            } else if (javaVersion.compareTo("1.6") > 0) {
                jvmParam = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
                if (isWindows) {
                    jvmParam = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
                }
            }


            if (jvmParam != null) {
                firstPart = firstPart + jvmParam + " ";
            }

            // The classpath separator follows the platform: ";" on Windows and ":" elsewhere.
            String pathSep = ";";
            if (!isWindows) {
                pathSep = ":";
            }

            String classPath = EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar" + pathSep + EgInstallInfo.getInstallDir() + "/lib/eg_util.jar" + pathSep + EgInstallInfo.getInstallDir() + "/lib/dnsjava.jar" + pathSep;
            // For Java 1.3 the classpath is replaced, not extended, by three other jars.
            if (javaSpecVersion.equalsIgnoreCase("1.3")) {
                classPath = EgInstallInfo.getInstallDir() + "/lib/jnet.jar" + pathSep + EgInstallInfo.getInstallDir() + "/lib/jcert.jar" + pathSep + EgInstallInfo.getInstallDir() + "/lib/jsse.jar" + pathSep;
            }

            String cpval = " -cp \"" + classPath + "\"";

            String finalCmd = "";
            if (isWindows) {
                // On Windows, -client is added only when the install's jre/bin/client folder
                // exists. AIX never gets it, and other systems get it above 1.5.
                boolean clientIsPresent = true;//default
                File clientFile = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
                if (!clientFile.exists()) {
                    clientIsPresent = false;
                }

                if (isJava15 && clientIsPresent) {//use client
                    finalCmd = javaBinPath + firstPart;
                    clientSwitch = " -client ";
                } else {
                    finalCmd = javaBinPath + firstPart;
                }
            } else if (osName.indexOf("aix") >= 0) {
                finalCmd = firstPart;
            } else {
                if (isJava15) {//use client
                    finalCmd = firstPart;
                    clientSwitch = " -client ";
                } else {
                    finalCmd = firstPart;
                }
            }
            
            String jfreedraw = "";
            secondPart = "";
            String jvmOptions = secondPart + systemProp + clientSwitch;
            ArrayList jvmArgs = new ArrayList(systemPropArgs);
            if (clientSwitch.trim().length() > 0) {
                jvmArgs.add(clientSwitch.trim());
            }
            
            // The SNI and protocol-handler properties go to the front of the arguments unless the
            // user options already name them. The check is case-insensitive and runs on the joined
            // option string.
            if(jvmOptions.toUpperCase().indexOf("JSSE.ENABLESNIEXTENSION") < 0 ) { //will be added only if it does not have in property already
                jvmOptions = " -Djsse.enableSNIExtension=false " + jvmOptions;
                jvmArgs.add(0, "-Djsse.enableSNIExtension=false");
            }
            
            if(jvmOptions.toUpperCase().indexOf("JAVA.PROTOCOL.HANDLER.PKGS") < 0) { //will be added only if it does not have in property already
                jvmOptions = " -Djava.protocol.handler.pkgs=com.sun.net.ssl.internal.www.protocol " + jvmOptions;
                jvmArgs.add(0, "-Djava.protocol.handler.pkgs=com.sun.net.ssl.internal.www.protocol");
            }
            
            // finalCmd is only printed for the log; the process itself is started from cmdList
            // below.
            finalCmd = finalCmd + jvmOptions + " " + jfreedraw + cpval + " ApacheStatHelper -url " + url;
            System.out.println("[ApacheNSStatTest] execCmd ="+finalCmd);
            
            // run with no shell: the URL and each system property are whole arguments
            ArrayList cmdList = new ArrayList();
            // firstPart is "java" followed by the JVM flags. Splitting it on whitespace gives the
            // executable (prefixed by jre/bin on Windows) and one argument per flag.
            StringTokenizer cmdTokens = new StringTokenizer(firstPart);
            cmdList.add((isWindows ? javaBinPath : "") + cmdTokens.nextToken());
            while (cmdTokens.hasMoreTokens()) {
                cmdList.add(cmdTokens.nextToken());
            }
            cmdList.addAll(jvmArgs);
            cmdList.addAll(Arrays.asList(new String[] { "-cp", classPath, "ApacheStatHelper", "-url", url.trim() }));
            // As used below, index 0 of the result holds the stdout lines and index 1 the stderr
            // lines.
            ArrayList resultList = EgUtilities.createInstance().getExecOutputLines((String[]) cmdList.toArray(new String[0]));
            ArrayList opList = new ArrayList();
            if (resultList != null && resultList.size() > 1) {
                ArrayList stderrOp = (ArrayList)resultList.get(1);
                // Stderr output is logged but does not stop processing; stdout is still parsed.
                if (stderrOp != null && stderrOp.size() > 0) { //there is some output in stderr
                    String output = stderrOp.toString();
                    logToErrorFile("ERROR", entity, output);
                }
                
                opList = (ArrayList)resultList.get(0);
            }

            // With no stdout there is nothing to parse, so computeMeasures sees null and skips the
            // run.
            if (opList == null || opList.size() == 0) {
                return null;
            }
            
            doc = convertToDocument(opList);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return doc;
    }

    /**
     * Pairs each key with the value at the same position. It skips blank keys, keys equal to
     * "none" in any case, and keys whose value is blank. Each kept pair becomes "-Dkey=value",
     * appended to the returned string and added to systemPropArgs. Because the inputs were split
     * on commas, "~#~" in a value stands for a comma: "a~#~b" becomes "a,b". A value list shorter
     * than the key list makes get throw, the catch ends the loop, and the pairs already built are
     * kept.
     */
    private String getSystemProperty(ArrayList keyList, ArrayList valList) {
        String str = "";
        try {
            if (keyList == null || valList == null) {
                return " ";
            }
            
            String back = "~#~";
            int keyListSize = keyList.size();
            String key = null;
            String value = null;

            for (int i = 0; i < keyListSize; i++) {
                key = (String)keyList.get(i);
                if (key == null || key.trim().length() == 0 || key.trim().equalsIgnoreCase("none")) {
                    continue;
                }
                value = (String)valList.get(i);
                if (value == null || value.trim().length() == 0) {
                    System.err.println("[ApacheNSStatTest] couldnt get the value for key : " + key);
                    continue;
                }
                key = key.trim();
                value = value.trim();

                value = replaceAll(value, back, ",");
                str = str + " " + "-D" + key + "=" + value + " ";
                systemPropArgs.add("-D" + key + "=" + value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Keeps only the lines between the "**URL Content Starts**" and "**URL Content Ends**" marker
     * lines, joins them with nothing in between, and parses the result with Jsoup. Output without
     * a start marker yields a document parsed from an empty string.
     */
    private Document convertToDocument(ArrayList list) {
        Document doc = null;

        try {
            int thisLineIsUrlContent = 0;
            String singleString = "";

            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                String line = (String)list.get(i);
                if (line == null || line.length() == 0) {
                    continue;
                }

                if (line.indexOf("**URL Content Starts**") > -1) {
                    thisLineIsUrlContent = 1;
                } else if (line.indexOf("**URL Content Ends**") > -1) {
                    thisLineIsUrlContent = 0;
                    break;
                } else if (thisLineIsUrlContent != 0) {
                    singleString = singleString + line;
                }
            }
            doc = Jsoup.parse(singleString);
        } catch (Exception e) {
            System.out.println("[ApacheNSStatTest] Exception occured while conveting to Document object!");
            e.printStackTrace();
            doc = null;
        }

        return doc;
    }

    /**
     * Returns the rise from prevMeasure to currMeasure, or -5.0 when the current value is negative
     * or has dropped: (100, 80) gives 20 and (50, 80) gives -5.0.
     */
    private double diffMeasures(double currMeasure, double prevMeasure) {
        double diff = -5.0;

        if (currMeasure >= 0 && currMeasure >= prevMeasure) {
            diff = currMeasure - prevMeasure;
        }

        return diff;
    }

    /**
     * Empties the eight per-state row lists, which otherwise keep growing across runs.
     */
    public void freeTest() {
        ddWaitConnectionList = new ArrayList();
        ddStartUpList = new ArrayList();
        ddReadRequestList = new ArrayList();
        ddSendReplyList = new ArrayList();
        ddKeepAliveList = new ArrayList();
        ddDnsLookupList = new ArrayList();
        ddLoggingList = new ArrayList();
        ddGraceFinishList = new ArrayList();
    }

    /**
     * Forgets the last sample, so the next run produces no restart or difference values.
     */
    public void stopTest() {
        previousList = new ArrayList();
    }

    // this function replaces all occurances of pattern in the string "str" with "replacePatternWith"
    private String replaceAll(String str, String pattern, String replacePatternWith) {
        // Copies the text before each match followed by the replacement, then carries on after the
        // match: "a~#~b~#~c" with "," gives "a,b,c".
        StringBuffer sb = new StringBuffer();
        while (str.indexOf(pattern) > -1) {
            sb.append(str.substring(0, str.indexOf(pattern)) + replacePatternWith);
            str = str.substring(str.indexOf(pattern) + pattern.length(), str.length());
        }
        if (str.length() > 0) {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Splits on the exact delimiter, trims each piece and keeps empty pieces, so "a, b,,c," gives
     * "a", "b", "", "c" and "". Blank input returns an empty list, and the result is never null.
     */
    private ArrayList myTokenizer(String str, String del) {
        if (str == null || str.length() == 0) {
            return new ArrayList();
        }
        ArrayList vec = new ArrayList();
        String temp = null;
        int currIdx = 0;
        int delIdx = str.indexOf(del);

        while (delIdx >= 0) {
            if (currIdx == 0) {
                vec.add(str.substring(0, delIdx).trim());
            } else {
                vec.add(str.substring(currIdx, delIdx).trim());
            }
            currIdx = delIdx + del.length();
            delIdx = str.indexOf(del, currIdx);
        }
        // The text after the last delimiter, or the whole string when there is none, is always
        // added last.
        vec.add(str.substring(currIdx).trim());

        return vec;
    }
}
