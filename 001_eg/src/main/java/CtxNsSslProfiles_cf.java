/*
 * Flattens the SSL profile records collected for this component into 36-column configuration
 * measures. computeMeasures calls collectMetrics and takes the row table for reportingName from
 * sslProfilesHash. For each row with at least 36 entries, it reads every index into a typed local,
 * converts each one to a string, and passes a list in the same column order to addNewMeasure. Long
 * columns go through getLongAsString, and the Integer mode column is converted inline by the same
 * rule. String columns become "-" when null or empty. A failed cast or any other exception sets
 * configError and stops the remaining rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSslProfiles_cf
extends CtxNsConfigTestBase
{

  public CtxNsSslProfiles_cf(String[] args)
  {
    super(args);
    setMeasureCount(measureCount);
    setConfigInfoTestFlag(true);
  }

  public void computeMeasures(Hashtable params)
  {
    try
    {
      //perform following operations
      //-- collect data
      collectMetrics();

      // -- determine if there is data at all
      Hashtable rawHash = null;
      if (sslProfilesHash != null && sslProfilesHash.containsKey(reportingName))
            rawHash = (Hashtable) sslProfilesHash.get(reportingName);


      // An unknown reportingName and an empty table both return before any measure is added.
      if (rawHash == null || rawHash.size() == 0)
        return;


      Enumeration keys;
      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         
         // >= 36 covers indexes 0 to 35; extra trailing entries are ignored and shorter rows are
         // skipped.
         if (vals != null && vals.size() >= 36)
         {
            String configType = (String) vals.get(0);
            String name = (String) vals.get(1);
            // The Long columns are at indexes 2, 3, 4, 5, 11, 14 and 16. Any other type at one of
            // these indexes throws ClassCastException, which aborts the loop and is caught below.
            String cipherPrecedence = getLongAsString((Long)vals.get(2));
            String ticketLifeTime = getLongAsString((Long) vals.get(3));
            String ticketTimeOut = getLongAsString((Long) vals.get(4));
            String denyResume = getLongAsString((Long) vals.get(5));
            String OCSPResponderURL = (String) vals.get(6);
            String sourceIPAddr = (String) vals.get(7);
            String type = (String) vals.get(8);

            // Mode is the only Integer column. It is cast here and converted after the string
            // columns are read.
            Integer mode = (Integer) vals.get(9);
            
            String denyRenegotiation = (String) vals.get(10);
            String serverHelloTimeOut = getLongAsString((Long) vals.get(11));
            String sslProtocol = (String) vals.get(12);
            String noiTLSv11Disabled = (String) vals.get(13);

            String sessionTimeout = getLongAsString((Long) vals.get(14));
            String clientAuth = (String) vals.get(15);
        
            String certBundleSize = getLongAsString((Long) vals.get(16));
            String chaining = (String) vals.get(17);
            String transformedCipherName = (String) vals.get(18);
            String closeNotify = (String) vals.get(19);
            String preferSSLv3 = (String) vals.get(20);
            String denySSLRenegotiation = (String) vals.get(21);
            String session_ticket_states = (String) vals.get(22);
            String OCSP_staple_support = (String) vals.get(23);
            String send_close_notify = (String) vals.get(24);
            String hsts = (String) vals.get(25);
            String max_age = (String) vals.get(26);
            String sub_domain = (String) vals.get(27);
            String tls_fallback_to_cipher = (String) vals.get(28);
            String hb_check = (String) vals.get(29);
            String NI_TLS_v12_disabled = (String) vals.get(30);
          
            String sgmII_obj_usage_status = (String) vals.get(31);
            String sgmII_sess_action_status = (String) vals.get(32);
            String sgmII_heart_sub_type = (String) vals.get(33);
            String sgmII_sess_status = (String) vals.get(34);
            String sgmII_sess_id = (String) vals.get(35);
           
            // Each String column follows the same rule: null or "" becomes "-", and any other
            // value, such as " ", is kept as is.
            configType = (configType == null || configType.length() <= 0) ? "-" : configType;
            name = (name== null ||  name.length()<=0) ? "-" :  name;
            OCSPResponderURL =  (OCSPResponderURL == null || OCSPResponderURL.length() <= 0) ? "-" : OCSPResponderURL;
            sourceIPAddr =  (sourceIPAddr== null ||  sourceIPAddr.length()<=0) ? "-" :  sourceIPAddr;
            type = (type == null || type.length() <= 0) ? "-" : type;
 
            // Uses the same sentinel rule as getLongAsString: a null or negative mode gives "-",
            // and a mode of 3 gives "3".
            int mde = -5;
            String mdeStr = "-";
            if (mode != null) mde = mode.intValue();
            if (mde >= 0) mdeStr = mde + ""; 

            denyRenegotiation = (denyRenegotiation == null || denyRenegotiation.length() <= 0) ? "-" : denyRenegotiation;

            sslProtocol = (sslProtocol == null || sslProtocol.length() <= 0) ? "-" : sslProtocol;


            noiTLSv11Disabled = (noiTLSv11Disabled == null || noiTLSv11Disabled.length() <= 0) ? "-" : noiTLSv11Disabled;
            
            clientAuth = (clientAuth == null || clientAuth.length() <= 0) ? "-" : clientAuth;

            chaining = (chaining == null || chaining.length() <= 0) ? "-" : chaining;
           
            transformedCipherName = (transformedCipherName == null || transformedCipherName.length() <= 0) ? "-" : transformedCipherName;

            closeNotify = (closeNotify== null ||  closeNotify.length()<=0) ? "-" :  closeNotify;
            preferSSLv3 = (preferSSLv3== null ||  preferSSLv3.length()<=0) ? "-" :  preferSSLv3;
            denySSLRenegotiation = (denySSLRenegotiation== null ||  denySSLRenegotiation.length()<=0) ? "-" :  denySSLRenegotiation;
            session_ticket_states = (session_ticket_states== null ||  session_ticket_states.length()<=0) ? "-" :  session_ticket_states;
            OCSP_staple_support = (OCSP_staple_support== null ||  OCSP_staple_support.length()<=0) ? "-" :  OCSP_staple_support;
            send_close_notify = (send_close_notify== null ||  send_close_notify.length()<=0) ? "-" :  send_close_notify;
            hsts = (hsts== null ||  hsts.length()<=0) ? "-" :  hsts;
            max_age = (max_age== null ||  max_age.length()<=0) ? "-" :  max_age;
            sub_domain = (sub_domain== null ||  sub_domain.length()<=0) ? "-" :  sub_domain;
            tls_fallback_to_cipher = (tls_fallback_to_cipher== null ||  tls_fallback_to_cipher.length()<=0) ? "-" :  tls_fallback_to_cipher;
            hb_check = (hb_check== null ||  hb_check.length()<=0) ? "-" :  hb_check;
            NI_TLS_v12_disabled = (NI_TLS_v12_disabled== null ||  NI_TLS_v12_disabled.length()<=0) ? "-" :  NI_TLS_v12_disabled;
            sgmII_obj_usage_status = (sgmII_obj_usage_status== null ||  sgmII_obj_usage_status.length()<=0) ? "-" :  sgmII_obj_usage_status;
            sgmII_sess_action_status = (sgmII_sess_action_status== null ||  sgmII_sess_action_status.length()<=0) ? "-" :  sgmII_sess_action_status;
            sgmII_heart_sub_type = (sgmII_heart_sub_type== null ||  sgmII_heart_sub_type.length()<=0) ? "-" :  sgmII_heart_sub_type;
            sgmII_sess_status = (sgmII_sess_status== null ||  sgmII_sess_status.length()<=0) ? "-" :  sgmII_sess_status;
            sgmII_sess_id = (sgmII_sess_id== null ||  sgmII_sess_id.length()<=0) ? "-" :  sgmII_sess_id;
 
           
            // Each output position matches its input index across all 36 columns, with mode at 9
            // and the Long columns now strings. Anything that reads the measure by position
            // depends on this order.
            ArrayList aryList = new ArrayList();
            aryList.add(configType);
            aryList.add(name);
            aryList.add(cipherPrecedence);
            aryList.add(ticketLifeTime);
            aryList.add(ticketTimeOut);
            aryList.add(denyResume);

            aryList.add(OCSPResponderURL);
            aryList.add(sourceIPAddr);
            aryList.add(type);
            aryList.add(mdeStr);

            aryList.add(denyRenegotiation);
            aryList.add(serverHelloTimeOut);
            aryList.add(sslProtocol);
            aryList.add(noiTLSv11Disabled);

            aryList.add(sessionTimeout);
            aryList.add(clientAuth);
            aryList.add(certBundleSize);
            aryList.add(chaining);

            aryList.add(transformedCipherName);
            aryList.add(closeNotify);
            aryList.add(preferSSLv3);
            aryList.add(denySSLRenegotiation);

            aryList.add(session_ticket_states);
            aryList.add(OCSP_staple_support);
            aryList.add(send_close_notify);
            aryList.add(hsts);

            aryList.add(max_age);
            aryList.add(sub_domain);
            aryList.add(tls_fallback_to_cipher);
            aryList.add(hb_check);

            aryList.add(NI_TLS_v12_disabled);
            aryList.add(sgmII_obj_usage_status);
            aryList.add(sgmII_sess_action_status);
            aryList.add(sgmII_heart_sub_type);

            aryList.add(sgmII_sess_status);
            aryList.add(sgmII_sess_id);
            // The measure reuses the row key. Rows arrive in Hashtable enumeration order, which is
            // not guaranteed.
            addNewMeasure(ky, aryList);

          }
        }

    }
    catch( Exception ex)
    {
       configError = true;
    }


  }

  /**
   * Converts a Long to decimal text, or "-" when it is null or negative. For example, 300 gives
   * "300", 0 gives "0", -1 gives "-", and null leaves the -5 sentinel, which gives "-".
   */
  private String getLongAsString(Long valueLong)
  {
    String ret = "-";
    long val = -5;
    try
    {
       if (valueLong != null ) val = valueLong.longValue();
       if (val >= 0) ret = val + "";
    }
    catch (Exception ex)
    {
       ret = "-";
    }
    return ret;
  }

  public static void main( String[] args)
  {
    Hashtable perSiteHash = new Hashtable();
    // Standalone entry point that builds the test from command-line args and runs one
    // computeMeasures pass with an empty parameter table.
    CtxNsSslProfiles_cf certs = new CtxNsSslProfiles_cf(args);
    certs.computeMeasures(perSiteHash);
  }

}
