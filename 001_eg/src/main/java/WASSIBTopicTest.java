/*
 * Polls an HTTP or HTTPS endpoint for the SIBTopic module and turns each returned line into
 * thirteen topic measures. computeMeasures calls returnMeasures, which builds the query URL from
 * the constructor's encoded parameters, hands the opened connection to a ConnectionThread and
 * waits on it through checkForTimeout and suspendForPeriod. Each response line has the form
 * "info:ten comma-separated numbers". The lastMeasure table keeps the previous sample for each
 * info key, so counters are reported as differences and per-interval rates from the second sample
 * onward. A sample with no data clears that table, so the next run starts again with no baseline.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASSIBTopicTest extends GenericTest {
    /**
     * Matches the thirteen values added per info key in computeMeasures: four plain values, five
     * differences, three rates and one more plain value.
     */
    private static final int WAS_SIB_TOPIC_MEASURE_COUNT = 13;

    private String uri = "egurkha/egurkha/EgWebSphere";
    private String webServerPort = "80";
    private String url = "";
    private String connectorport = "none";
    private String user = "none";
    private String password = "none";
    private String serverHostName = null;
    private String serverName = null;
    private String nodeName = null;
    private String ssl = null;
    public boolean isSsl = false;
    /**
     * Maps each info key to the raw comma-separated string of its last successfully processed
     * sample, the baseline for the next run's differences.
     */
    private Hashtable lastMeasure = new Hashtable();

    public WASSIBTopicTest(String param[]) {
        super(param);
        setMeasureCount(WAS_SIB_TOPIC_MEASURE_COUNT);

        //extract parameters passed to this test

        webServerPort = getValueForParam("appport");
        serverHostName = getValueForParam("serverhostname");
        nodeName = getValueForParam("nodename");
        serverName = getValueForParam("servername");
        connectorport = getValueForParam("connectorport");
        user = getValueForParam("user");
        password = getValueForParam("password");
        ssl = getValueForParam("ssl");

        // Any ssl value other than a case-insensitive "true", including null, selects plain http.
        if ("true".equalsIgnoreCase(ssl)) {
            url = "https://";
            isSsl = true;
        } else {
            url = "http://";
        }

        // These values go straight into the query string, so they are URL-encoded once here. The
        // user name is decoded back for the Basic Authorization header.
        nodeName = URLEncoder.encode(nodeName);
        serverHostName = URLEncoder.encode(serverHostName);
        serverName = URLEncoder.encode(serverName);
        user = URLEncoder.encode(user);
        // The password is kept in its EgCrypt.encrypt form. It is later URL-encoded with
        // EgURLEncoder for the query and passed to EgCrypt.decrypt for the Basic header.
        password = EgCrypt.encrypt(password, true);
    }

    public static void main(String[] args) {
        WASSIBTopicTest test = new WASSIBTopicTest(args);
        int counter=0;
        // The pre-increment makes counter 1, 2, 3 and 4, so this runs four samples with a
        // five-second pause after each.
        while(++counter <5){
            test.computeMeasures(new Hashtable());
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    //this is the method that will be called to calculate values for measurements of this test
    public void computeMeasures(Hashtable params) {
        ArrayList pqResult = returnMeasures();
        // With nothing returned, one null measure is added and every baseline is dropped, so the
        // next non-empty sample only records baselines.
        if ((pqResult == null) || (pqResult.size() == 0) ) {
            addNewMeasure(null);
            lastMeasure = new Hashtable();
            return;
        }
        for(int loop =0;loop<pqResult.size();loop++){
            ArrayList l = new ArrayList();
            String pqt = (String)pqResult.get(loop);
            if(pqt != null && pqt.length()>0){
                StringTokenizer st = new StringTokenizer(pqt,":");
                // StringTokenizer drops empty tokens, so a line such as "info:" or ":x" also lands
                // here. Tokens after the second are ignored.
                if(st.countTokens()<2){
                    System.out.println("Error in WASSIBQueueTest for line " + pqt+ " for " + targetHost + " " + portNo);
                    continue;
                }
                String info = st.nextToken();
                System.out.println("info :" + info);
                String measure = st.nextToken();
                System.out.println("Measure :" + measure);
                String measure1 = (String)lastMeasure.get(info);
                // Differences need a baseline, so only keys already in lastMeasure reach this
                // branch.
                if(measure1 != null && measure1.length()>0){
                    st = new StringTokenizer(measure,",");
                    System.out.println("st count :" + st.countTokens());
                    StringTokenizer st1 = new StringTokenizer(measure1,",");
                    System.out.println("st1 count :" + st1.countTokens());
                    try{
                        // Both samples must split into exactly ten tokens; otherwise the line is
                        // skipped and the old baseline stays.
                        if(!(st.countTokens() == 10 && st1.countTokens() == 10)){
                            continue;
                        }
                        // plain values come from the current sample; the previous sample's token is only parsed
                        double value0 = Double.parseDouble(st.nextToken());
                        // The previous-sample tokenizer is advanced in lockstep so that each pair
                        // of nextToken calls reads the same column from both samples.
                        Double.parseDouble(st1.nextToken());
                        double value1 = Double.parseDouble(st.nextToken());
                        Double.parseDouble(st1.nextToken());
                        double value2 = Double.parseDouble(st.nextToken());
                        Double.parseDouble(st1.nextToken());
                        double value3 = Double.parseDouble(st.nextToken());
                        Double.parseDouble(st1.nextToken());

                        double current = Double.parseDouble(st.nextToken());
                        double previous = Double.parseDouble(st1.nextToken());
                        double dcrreadMsgs = 0;
                        // Example: current 150 and previous 100 give 50. With timeSinceLastTest 10
                        // the read rate is 5. If current is 80 and previous is 100, or either
                        // value is negative, -5 is stored instead and the rate also stays -5.
                        if(current >=0 && previous >=0){
                            dcrreadMsgs = current - previous;
                            if(dcrreadMsgs<0){
                                dcrreadMsgs = -5;
                            }
                        }else{
                            dcrreadMsgs = -5;
                        }
                        double readRate = -5;
                        if(dcrreadMsgs>=0)
                            readRate = dcrreadMsgs / timeSinceLastTest;

                        // The sixth column is handled the same way, giving the difference and rate
                        // added at positions 7 and 8.
                        current = Double.parseDouble(st.nextToken());
                        previous = Double.parseDouble(st1.nextToken());
                        double dcaddedMsgs = 0;
                        if(current >=0 && previous >=0){
                            dcaddedMsgs = current - previous;
                            if(dcaddedMsgs<0){
                                dcaddedMsgs = -5;
                            }
                        }else{
                            dcaddedMsgs = -5;
                        }
                        double addedRate = -5;

                        if(dcaddedMsgs >=0)
 addedRate = dcaddedMsgs /timeSinceLastTest;

                        double value6 = Double.parseDouble(st.nextToken());
                        Double.parseDouble(st1.nextToken());

                        // The eighth column gives the difference and rate added at positions 10
                        // and 11.
                        current = Double.parseDouble(st.nextToken());
                        previous = Double.parseDouble(st1.nextToken());
                        double delPOut = 0;
                        if(current >=0 && previous >=0){
                            delPOut = current - previous;
                            if(delPOut<0){
                                delPOut = -5;
                            }
                        }else{
                            delPOut = -5;
                        }
                        double outRate = -5;
                        if(delPOut >=0)
                            outRate = delPOut / timeSinceLastTest;

                        // The ninth and tenth columns only get differences, with no rate.
                        double delPDiscard = 0;
                        current = Double.parseDouble(st.nextToken());
                        previous = Double.parseDouble(st1.nextToken());
                        if(current >=0 && previous >=0){
                            delPDiscard = current - previous;
                            if(delPDiscard<0){
                                delPDiscard = -5;
                            }
                        }else{
                            delPDiscard = -5;
                        }

                        double delLast = 0;
                        current = Double.parseDouble(st.nextToken());
                        previous = Double.parseDouble(st1.nextToken());
                        if(current >=0 && previous >=0){
                            delLast = current - previous;
                            if(delLast<0){
                                delLast = -5;
                            }
                        }else{
                            delLast = -5;
                        }
                        // The order here fixes the measure positions: columns 1 to 4, read
                        // difference, read rate, added difference, added rate, column 7, out
                        // difference, out rate, and the two last differences.
                        l.add(new Double(value0));
                        l.add(new Double(value1));
                        l.add(new Double(value2));
                        l.add(new Double(value3));
                        l.add(new Double(dcrreadMsgs));
                        l.add(new Double(readRate));
                        l.add(new Double(dcaddedMsgs));
                        l.add(new Double(addedRate));
                        l.add(new Double(value6));
                        l.add(new Double(delPOut));
                        l.add(new Double(outRate));
                        l.add(new Double(delPDiscard));
                        l.add(new Double(delLast));
                        System.out.println("Info :" + info +"Measure ArrayList :" + l);
                        addNewMeasure(info,l);
 // The baseline is replaced only after a full successful parse. A NumberFormatException jumps to
 // the catch, so the previous baseline stays in use.
 lastMeasure.put(info,measure);
                    }catch(Exception e){
                        System.out.println("Exception line is " +pqt);
                        e.printStackTrace();
                    }
                }else{//for first time update tables alone
                    // On the first sight of an info key, only the baseline is stored and a null
                    // measure is added in place of values.
                    addNewMeasure(null);
lastMeasure.put(info,measure);
                }
            }
        }
    }

    private ArrayList returnMeasures() {
        HttpURLConnection httpCon = null;
        ArrayList pqResult = new ArrayList();
        // targetHost and timeout come from GenericTest. The port is the appport parameter, not
        // connectorport, which is sent in the query instead.
        String urlpath = url + targetHost + ":" + webServerPort;
        String urlString = null;
        try {
            urlString = urlpath + "/" + uri +
                    "?module=SIBTopic&hostname=" +
                    serverHostName + "&connectorport=" + connectorport + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8")+
                    "&server=" + serverName + "&nodename=" + nodeName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The password value is masked with a regex before logging, up to the next "&".
        System.out.println("Measure url = " + String.valueOf(urlString).replaceAll("&password=[^&]*", "&password=****"));
        URL url = null;

        if (isSsl) {
            SSLSocketFactory factory = null;
            // Registers the com.sun.net.ssl provider and URL handler package so openConnection can
            // return either the legacy or the javax HttpsURLConnection type. Both are handled
            // below.
            Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
            System.setProperty("java.protocol.handler.pkgs",
                    "com.sun.net.ssl.internal.www.protocol");
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

            try {
                MyX509TrustManager tm = new MyX509TrustManager();
                KeyManager[] km = null;
                TrustManager[] trust = {tm};
                // The context gets no key managers, so no client certificate is sent. Trust
                // decisions are left to MyX509TrustManager.
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(km, trust, new SecureRandom());


                url = new URL(urlString);
                httpCon = (HttpURLConnection) url.openConnection();
                // The socket factory and hostname verifier are set before connect, since they only
                // take effect on a connection that is not yet open. The javax type needs
                // VerifierAdapter to wrap MyHostnameVerifier.
                if (httpCon instanceof com.sun.net.ssl.HttpsURLConnection) ((com.sun.net.ssl.HttpsURLConnection) httpCon).setSSLSocketFactory(context.getSocketFactory());
                else if (httpCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpCon).setSSLSocketFactory(context.getSocketFactory());
                if (httpCon instanceof com.sun.net.ssl.HttpsURLConnection) ((com.sun.net.ssl.HttpsURLConnection) httpCon).setHostnameVerifier(new MyHostnameVerifier());
                else if (httpCon instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpCon).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
                // user was URL-encoded in the constructor, and "none" encodes to itself, so this
                // comparison still works. The header carries Base64 of
                // "decodedUser:decryptedPassword".
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    String encoded = new BASE64Encoder().encode(userPassword.getBytes());
                    httpCon.setRequestProperty("Authorization", "Basic " + encoded);
                }

                // The connect timeout covers only connection setup. The wait for the response is
                // bounded separately by checkForTimeout, using the same timeout value.
                httpCon.setConnectTimeout((int) timeout);
                httpCon.connect();
                ConnectionThread connectThread = new ConnectionThread(httpCon, false);

                ArrayList data = null;
                int code = 0;
                boolean respReceived = false;
                // The response is read only if ConnectionThread set done before the timeout.
                // Otherwise code stays 0 and data stays null, and the method returns null below.
                respReceived = checkForTimeout(connectThread);
                if (respReceived) {
                    code = connectThread.code;
                    data = connectThread.data;
                }

                connectThread = null;
                httpCon.disconnect();
                httpCon = null;
                // Any status other than 200, or a timeout, yields null. computeMeasures treats
                // that the same as an empty result and clears every baseline.
                if ((respReceived == false) || (code != 200)) return null;

                if ((data == null) || (data.size() == 0))
                    return null;
                else {
                    for(int loop = 0 ;loop<data.size();loop++){
                        String pqt =(String) data.get(loop);
                        // Repeated lines are removed in this branch, keeping first-seen order. The
                        // plain-HTTP branch below keeps every line as returned.
                        if(!pqResult.contains(pqt)){
                            pqResult.add(pqt);
                        }
                    }
                }
                return pqResult;
            } catch (Exception e) {

                // httpCon is set to null after a normal disconnect, so this only runs when an
                // exception came before that point.
                if (httpCon != null) {
                    httpCon.disconnect();
                }

                e.printStackTrace();
                // This logs the URL object, not urlString; it is null if construction failed, and
                // then prints "null".
                System.out.println("WASSIBQueueTest Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                return null;
            }
        } else {//normal request without ssl

            try {
                url = new URL(urlString);
                httpCon = (HttpURLConnection) url.openConnection();
                // This repeats the SSL branch's Basic header, built from the decoded user and the
                // decrypted password.
                if (user != null && !user.equalsIgnoreCase("none")) {
                    String userPassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                    String encoded = new BASE64Encoder().encode(userPassword.getBytes());
                    httpCon.setRequestProperty("Authorization", "Basic " + encoded);
                }

                httpCon.setConnectTimeout((int) timeout);
                httpCon.connect();
                ConnectionThread connectThread = new ConnectionThread(httpCon, false);
                ArrayList data = null;
                int code = 0;
                boolean respReceived = false;
                respReceived = checkForTimeout(connectThread);
                if (respReceived) {
                    code = connectThread.code;
                    data = connectThread.data;
                }

                connectThread = null;
                httpCon.disconnect();
                httpCon = null;
                if ((respReceived == false) || (code != 200)) return null;

                if ((data == null) || (data.size() == 0))
                    return null;
                else {
                    for(int loop = 0 ;loop<data.size();loop++){
                      // Lines are copied as returned, duplicates included.
                      pqResult.add((String)data.get(loop));
                    }
                }
                return pqResult;
            } catch (Exception e) {

                if (httpCon != null) {
                    httpCon.disconnect();
                }

                e.printStackTrace();
                System.out.println("WASSIBQueueTest Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                return null;
            }
        }
    }

    /**
     * Polls the ConnectionThread's done flag in steps of up to 250, in the same units as timeout,
     * and returns true as soon as it is set. Example: timeout 600 sleeps 250, 250, then 100,
     * reaching 600, so the thread is interrupted and stopped and false is returned.
     */
    private boolean checkForTimeout(ConnectionThread connectThread) {
        long time = 0;
        long sleepTime = 250;

        do {
            suspendForPeriod(sleepTime);
            // done is checked after each sleep, so a response arriving within the first step is
            // still seen only after 250 have passed.
            if (connectThread.done) return true;

            time += sleepTime;
            if (time >= timeout) {
                connectThread.interrupt();
                Thread.currentThread().yield();
                connectThread.stop();
                return false;
            }

            // The last step is cut to the time remaining, so the total wait never exceeds timeout.
            sleepTime = sleepTime < (timeout - time) ? sleepTime : (timeout - time);
        } while (sleepTime > 0);

        connectThread.interrupt();
        Thread.currentThread().yield();
        connectThread.stop();

        return false;
    }

    /**
     * Rounding number util
     *
     * @param val           the number to round
     * @param places        the precision
     * @return returns a string representing the rounded number, using a specified number of decimal places.
     */
    public String round(double val, int places) {
        // With no decimal places it rounds half away from zero and truncates to int. Example: -2.6
        // becomes (int)(-3.1), which is -3.
        if (places <= 0) return ("" + (int) (val + ((val > 0) ? 0.5 : -0.5)));

        String ans = "";
        // The sign is taken off first so the rounding and digit extraction below work on a
        // non-negative value.
        if (val < 0) {
            ans += "-";
            val = -val;
        }
        // add half of the last kept digit so truncation rounds
        val = val + 0.5 * Math.pow(10, -places);

        long ip = 0;
        // Example: round(7.0321, 2) adds 0.005 to get 7.0371, appends "7" and leaves 0.0371 for
        // the fraction.
        if (val >= 1) {
            ip = (long) val;
            ans += ip;
            val = val - ip;
        } else {
            ans += "0";
        }


        // append the fractional digits, the leading 1 keeps leading zeros
        if (val > 0) {
            // Continuing the example, (1.0 + 0.0371) * 100 is 103.71, truncated to 103. Dropping
            // the leading "1" gives "03", so the result is "7.03" rather than "7.3".
            ip = (long) ((1.0 + val) * Math.pow(10, places));
            String fs = "" + ip;
            ans = ans + "." + fs.substring(1);
        }
        return ans;
    }

    /**
     * Sleeps until the absolute end time. If Thread.sleep returns early or throws, including on
     * interrupt, the remaining time is recomputed and the sleep repeated.
     */
    private void suspendForPeriod(long time) {
        long end = System.currentTimeMillis() + time;
        while (time > 0) {
            try {
                Thread.sleep(time);
            } catch (Exception e) {
                System.out.println(e);
            }
            time = end - System.currentTimeMillis();
        }
    }

}
