import com.citrix.netscaler.nitro.resource.config.responder.responderaction;
import com.citrix.netscaler.nitro.resource.config.responder.responderpolicy;
import com.citrix.netscaler.nitro.resource.config.rewrite.rewriteaction;
import com.citrix.netscaler.nitro.resource.config.rewrite.rewritepolicy;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnglobal_staserver_binding;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnintranetapplication;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnsessionaction;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnsessionpolicy;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnurl;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

// <summary>
// <para>Description :CtxNsConfigTestBase provides base functionality for Citrix NetScaler config data scan</para>
// </summary>

public class CtxNsConfigTestBase extends GenericTest
{
    // Netscaler API timeout value
    public static long NITRO_API_TIMEOUT = 120;

    private static boolean isSslDone = false;
    private static String sslSynch = new String("sslSynch");
    private void installSSL()
    {
        synchronized(sslSynch)
        {
            try
            {
                Security.addProvider(new Provider());
                String urlHandler = "com.sun.net.ssl.internal.www.protocol";
                System.setProperty("java.protocol.handler.pkgs", urlHandler);

                SSLSocketFactory sslocketfactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                KeyStore keystore = null;
                KeyManager[] akeymanager = null;
                TrustManager atrustmanager[] = {new MyX509TrustManager()};
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(akeymanager, atrustmanager, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                isSslDone = true;
            } catch (Exception e)
            {
                logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
                e.printStackTrace();

            }
        }
    }

    //To identify the various config params belonging to a staserver (like staauthid and staaddresstype)
    //we need to store these along with the staserver in a Hash
    protected static Hashtable staServerBindingHash = new Hashtable();

    //Hashtable to store the vpnintranetapplication's related information
    protected static Hashtable intranetAppsHash = new Hashtable();

    //Hashtable to store the vpnurl's related information
    protected static Hashtable bookMarksHash = new Hashtable();

    //Hashtable to store the vpnsessionpolicy's related information
    protected static Hashtable sessPoliciesHash = new Hashtable();

    //Hashtable to store the vpnsessionaction's related information
    protected static Hashtable sessActionsHash = new Hashtable();

    //Hashtable to store the responderpolicy's related information
    protected static Hashtable responderPoliciesHash = new Hashtable();

    //Hashtable to store the responderaction's related information
    protected static Hashtable responderActionsHash = new Hashtable();

    //Hashtable to store the rewritepolicy's related information
    protected static Hashtable rewritePoliciesHash = new Hashtable();

    //Hashtable to store the rewriteaction related information
    protected static Hashtable rewriteActionsHash = new Hashtable();

    /**
		 * Returns "Yes" or "No" for the given value, or "-" when it is null.
		 */
    protected String getBooleanAsYesOrNo(Boolean value) {
        String str = "-";
        if(value == null) {
            return str;
        }

        if(value.booleanValue()) {
            str = "Yes";
        } else {
            str = "No";
        }
        return str;
    }


    /**
		 * Returns the value rounded to the given number of places, or -5 when
		 * the rounded value is empty or can't be parsed.
		 */
    protected double getParseDoubleValue(double value, int places) {
        String roundedValue = round(value, places);
        if (roundedValue==null||roundedValue.trim().length()==0)
            return -5;
        double doubleValue=-5;
        try
        {
            doubleValue = Double.parseDouble(roundedValue.trim());
        }
        catch(Exception e)
        {
            doubleValue = -5;
        }

        return doubleValue;
    }

    private void setSTAServerBinding(nitro_service s) {
        try {
            vpnglobal_staserver_binding[ ] staServerBinding = vpnglobal_staserver_binding.get(s);

            if(staServerBinding == null || staServerBinding.length == 0) {
                staServerBindingHash.put(reportingName, new Hashtable());
                return;
            }

            //To lookup the staServer key and collect the additional information associated with the sta Server key
            Hashtable staserverHash = new Hashtable();
            int k = staServerBinding.length;

            for(int i = 0; i < k; i++) {
                System.out.println("k: " + i);
                vpnglobal_staserver_binding sta = staServerBinding[i];
                // get the name
                if(sta != null) {
                    String staserver = sta.get_staserver();
                    if(staserver != null) {
                        String staAuthId = sta.get_staauthid();
                        String staAddrType = sta.get_staaddresstype();
                        ArrayList valueList = new ArrayList();
                        valueList.add(staAuthId);
                        valueList.add(staAddrType);
                        staserverHash.put(staserver, valueList);
                    }
                }
            }

            staServerBindingHash.put(reportingName, staserverHash);

        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    private void setIntranetApp(nitro_service s) {

        try {
            vpnintranetapplication[ ] intranetApp = vpnintranetapplication.get(s);

            if(intranetApp == null || intranetApp.length == 0) {
                intranetAppsHash.put(reportingName, new Hashtable());
                return;
            }

            Hashtable intarnetAppHash = new Hashtable();
            int k = intranetApp.length;

            for(int i = 0; i < k; i++) {
                vpnintranetapplication app = intranetApp[i];

                // get the name
                if(app != null) {
                    String intranetapplication = app.get_intranetapplication();

                    if(intranetapplication != null) {
                        String protocol = app.get_protocol();
                        String destip = app.get_destip();
                        String netmask = app.get_netmask();
                        String iprange = app.get_iprange();
                        String hostname = app.get_hostname();
                        String[ ] clientapplication = app.get_clientapplication();
                        String spoofiip = app.get_spoofiip();
                        String destport = app.get_destport();
                        String interception = app.get_interception();
                        String srcip = app.get_srcip();
                        Integer srcport = app.get_srcport();

                        ArrayList valueList = new ArrayList();
                        valueList.add(protocol);
                        valueList.add(destip);
                        valueList.add(netmask);
                        valueList.add(iprange);
                        valueList.add(hostname);
                        valueList.add(clientapplication);
                        valueList.add(spoofiip);
                        valueList.add(destport);
                        valueList.add(interception);
                        valueList.add(srcip);
                        valueList.add(srcport);

                        intarnetAppHash.put(intranetapplication, valueList);
                    }
                }

            }
            intranetAppsHash.put(reportingName, intarnetAppHash);

        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    private void setBookmark(nitro_service s) {
        try {
            vpnurl[ ] vPNBookMark = vpnurl.get(s);
            if(vPNBookMark == null || vPNBookMark.length == 0) {
                bookMarksHash.put(reportingName, new Hashtable());
                return;
            }
            Hashtable bookMarkHash = new Hashtable();
            int k = vPNBookMark.length;

            for(int i = 0; i < k; i++) {
                vpnurl bookmark = vPNBookMark[i];

                // get the name
                if(bookmark != null) {
                    String urlname = bookmark.get_urlname();
                    if(urlname != null) {
                        String linkname = bookmark.get_linkname();
                        String actualurl = bookmark.get_actualurl();
                        // empty slots keep the value list layout
                        String type = null;
                        String clientlessaccess = bookmark.get_clientlessaccess();
                        String comment = bookmark.get_comment();
                        String iconurl = null;
                        Integer gotopriorityexpression = null;
                        String primaryurl = null;
                        String children = null;

                        ArrayList valueList = new ArrayList();
                        valueList.add(linkname);
                        valueList.add(actualurl);
                        valueList.add(type);
                        valueList.add(clientlessaccess);
                        valueList.add(comment);
                        valueList.add(iconurl);
                        valueList.add(gotopriorityexpression);
                        valueList.add(primaryurl);
                        valueList.add(children);
                        bookMarkHash.put(urlname, valueList);
                    }
                }
            }
            bookMarksHash.put(reportingName, bookMarkHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setSessPolicies(nitro_service s) {
        try {
            vpnsessionpolicy[ ] vpnsessionPolicy = vpnsessionpolicy.get(s);

            if(vpnsessionPolicy == null || vpnsessionPolicy.length == 0) {
                sessPoliciesHash.put(reportingName, new ArrayList()); //put a empty list
                return;
            }
            Hashtable sessionPolHash = new Hashtable();
            int k = vpnsessionPolicy.length;
            for(int i = 0; i < k; i++) {
                vpnsessionpolicy SessPolcy = vpnsessionPolicy[i];
                // get the name
                if(SessPolcy != null) {
                    String sessPolName = SessPolcy.get_name();
                    if(sessPolName != null) {
                        String rule = SessPolcy.get_rule();
                        String action = SessPolcy.get_action();

                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);

                        sessionPolHash.put(sessPolName, valueList);
                    }
                }
            }
            sessPoliciesHash.put(reportingName, sessionPolHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setSessActions(nitro_service s) {
        try {
            vpnsessionaction[ ] sessionActions = vpnsessionaction.get(s);

            if(sessionActions == null || sessionActions.length == 0) {
                sessActionsHash.put(reportingName, new ArrayList()); //put a empty list
                return;
            }

            Hashtable sessionActionHash = new Hashtable();
            int k = sessionActions.length;

            for(int i = 0; i < k; i++) {
                vpnsessionaction sessAction = sessionActions[i];
                // get the name
                if(sessAction != null) {
                    String sessActionName = sessAction.get_name();
                    if(sessActionName != null) {
                        String emailhome = sessAction.get_emailhome();
                        Long sesstimeout = sessAction.get_sesstimeout();
                        Long clientidletimeout = sessAction.get_clientidletimeout();
                        String sso = sessAction.get_sso();
                        String ssocredential = sessAction.get_ssocredential();
                        String windowsautologon = sessAction.get_windowsautologon();
                        String splittunnel = sessAction.get_splittunnel();
                        String locallanaccess = sessAction.get_locallanaccess();
                        String windowsclienttype = sessAction.get_windowsclienttype();
                        // empty slots keep the value list layout
                        Integer clientkeepalive = null;
                        Integer proxyip = null;
                        String wihome = null;
                        String winicaccess = null;
                        String clientlessvpnmode = sessAction.get_clientlessvpnmode();
                        String clientlessmodeurlencoding = sessAction.get_clientlessmodeurlencoding();
                        String clientlesspersistentcookie = sessAction.get_clientlesspersistentcookie();
                        String kcdaccount = sessAction.get_kcdaccount();
                        String clientcleanupprompt = sessAction.get_clientcleanupprompt();
                        Integer sesstimeoutlocal = null;
                        String loginscript = sessAction.get_loginscript();
                        String logoutscript = sessAction.get_logoutscript();
                        String splitdns = null;
                        String allprotocolbypass = null;
                        String[ ] clientconfiguration = sessAction.get_clientconfiguration();
                        String clientchoices = sessAction.get_clientchoices();
                        String reasonformessage = null;

                        ArrayList valueList = new ArrayList();
                        valueList.add(emailhome);
                        valueList.add(sesstimeout);
                        valueList.add(clientidletimeout);
                        valueList.add(sso);
                        valueList.add(ssocredential);
                        valueList.add(windowsautologon);
                        valueList.add(splittunnel);
                        valueList.add(locallanaccess);
                        valueList.add(windowsclienttype);
                        valueList.add(clientkeepalive);
                        valueList.add(proxyip);
                        valueList.add(wihome);
                        valueList.add(winicaccess);
                        valueList.add(clientlessvpnmode);
                        valueList.add(clientlessmodeurlencoding);
                        valueList.add(clientlesspersistentcookie);
                        valueList.add(kcdaccount);
                        valueList.add(clientcleanupprompt);
                        valueList.add(sesstimeoutlocal);
                        valueList.add(loginscript);
                        valueList.add(logoutscript);
                        valueList.add(splitdns);
                        valueList.add(allprotocolbypass);
                        valueList.add(clientconfiguration);
                        valueList.add(clientchoices);
                        valueList.add(reasonformessage);

                        sessionActionHash.put(sessActionName, valueList);
                    }
                }
            }
            sessActionsHash.put(reportingName, sessionActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setResponderPolicies(nitro_service s) {
        try {
            responderpolicy[ ] responderPolcy = responderpolicy.get(s);

            if(responderPolcy == null || responderPolcy.length == 0) {
                responderPoliciesHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable responderPolicyHash = new Hashtable();
            int k = responderPolcy.length;
            for(int i = 0; i < k; i++) {
                responderpolicy responPolicy = responderPolcy[i];
                // get the name
                if(responPolicy != null) {
                    String responderPolname = responPolicy.get_name();
                    if(responderPolname != null) {
                        String rule = responPolicy.get_rule();
                        String action = responPolicy.get_action();
                        String logaction = responPolicy.get_logaction();
                        String appflowaction = responPolicy.get_appflowaction();
                        String undefaction = responPolicy.get_undefaction();
                        String comment = responPolicy.get_comment();

                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);
                        valueList.add(logaction);
                        valueList.add(appflowaction);
                        valueList.add(undefaction);
                        valueList.add(comment);
                        responderPolicyHash.put(responderPolname, valueList);
                    }
                }
            }
            responderPoliciesHash.put(reportingName, responderPolicyHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setResponderActions(nitro_service s) {
        try {
            responderaction[ ] responderActions = responderaction.get(s);

            if(responderActions == null || responderActions.length == 0) {
                responderActionsHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }

            Hashtable responderActionHash = new Hashtable();
            int k = responderActions.length;
            for(int i = 0; i < k; i++) {
                responderaction resAct = responderActions[i];
                // get the name
                if(resAct != null) {
                    String responderActName = resAct.get_name();
                    if(responderActName != null) {
                        String Action_type = resAct.get_type();
                        String target = resAct.get_target();
                        String comment = resAct.get_comment();

                        ArrayList valueList = new ArrayList();
                        valueList.add(Action_type);
                        valueList.add(target);
                        valueList.add(null);
                        valueList.add(comment);

                        responderActionHash.put(responderActName, valueList);
                    }
                }
            }
            responderActionsHash.put(reportingName, responderActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setRewritePolicies(nitro_service s) {
        try {
            rewritepolicy[ ] insertPolicies = rewritepolicy.get(s);

            if(insertPolicies == null || insertPolicies.length == 0) {
                rewritePoliciesHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable rewritePolicyHash = new Hashtable();
            int k = insertPolicies.length;

            for(int i = 0; i < k; i++) {
                rewritepolicy rewPolcy = insertPolicies[i];
                // get the name
                if(rewPolcy != null) {
                    String rewritePolName = rewPolcy.get_name();
                    if(rewritePolName != null) {
                        String rule = rewPolcy.get_rule();
                        String action = rewPolcy.get_action();
                        String logaction = rewPolcy.get_logaction();
                        String undefaction = rewPolcy.get_undefaction();
                        String comment = rewPolcy.get_comment();

                        ArrayList valueList = new ArrayList();
                        valueList.add(rule);
                        valueList.add(action);
                        valueList.add(null);
                        valueList.add(logaction);
                        valueList.add(undefaction);
                        valueList.add(comment);
                        rewritePolicyHash.put(rewritePolName, valueList);
                    }
                }
            }
            rewritePoliciesHash.put(reportingName, rewritePolicyHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private void setRewriteActions(nitro_service s) {
        try {
            rewriteaction[ ] insertActions = rewriteaction.get(s);
            if(insertActions == null || insertActions.length == 0) {
                rewriteActionsHash.put(reportingName, new Hashtable()); //put a empty list
                return;
            }
            Hashtable rewriteActionHash = new Hashtable();
            int k = insertActions.length;
            for(int i = 0; i < k; i++) {

                rewriteaction rewAction = insertActions[i];
                // get the name
                if(rewAction != null) {
                    String rewriteActionName = rewAction.get_name();
                    if(rewriteActionName != null) {

                        String Action_type = rewAction.get_type();
                        String target = rewAction.get_target();
                        String builder = rewAction.get_stringbuilderexpr();
                        String comment = rewAction.get_comment();

                        ArrayList valueList = new ArrayList();
                        valueList.add(Action_type);
                        valueList.add(target);
                        valueList.add(builder);
                        valueList.add(comment);
                        rewriteActionHash.put(rewriteActionName, valueList);
                    }
                }
            }
            rewriteActionsHash.put(reportingName, rewriteActionHash);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsConfigTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    private boolean checkForTimeout(CtxNsConnectionThread connectThd) {
        long hits = 0;
        long hitWait = 200;
        //keep track of the timeout period in milliseconds.
        timeout = NITRO_API_TIMEOUT * 1000;

        while (true) {
            long checkTime = System.currentTimeMillis();
            suspendForPeriod(hitWait);
            if (connectThd.done)
                return true;
            long dur = System.currentTimeMillis() - checkTime;
            //keep track of how long we're waiting so we can timeout if required.
            hits += dur;
            //give up after the timeout interval, or if the clock went backwards.
            if (hits >= timeout || dur < 0) {
                System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded inside if loop ... " + hits);
                //drop this thread
                connectThd.interrupt();
                Thread.currentThread().yield();
                try
                {
                    Thread.currentThread().sleep(50);
                }
                catch (Exception e){}
                connectThd.stop();
                return false;
            }

            hitWait = (timeout - hits < hitWait) ? (timeout - hits) : hitWait;
            if (hitWait <= 0)
            {
                //TOO LONG.  BREAK OUT.
                //drop this thread
                connectThd.interrupt();
                Thread.currentThread().yield();
                try
                {
                    Thread.currentThread().sleep(50);
                }
                catch (Exception e){}
                connectThd.stop();
                System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded ... " + hits);
                return false;
            }
        }

    }

    private void suspendForPeriod(long wakeUp)
    {
        long stop = System.currentTimeMillis() + wakeUp;
        long rem = wakeUp;
        while (rem > 0)
        {
            if (rem < EgAgentCommon.minimumSleep) rem = EgAgentCommon.minimumSleep;
            try
            {
                Thread.sleep(rem);
            }
            catch (Exception e){System.out.println(e); }
            rem = stop -  System.currentTimeMillis();
        }
        return;
    }

    /**
	 * Prints "Hello World!" when run.
	 * 
	 * @param args
	 *            the command line arguments
	 */
    public static void main(String[ ] args) {
        // Prints "Hello World!" to the terminal window.
        System.out.println("Hello World!");
    }

}
