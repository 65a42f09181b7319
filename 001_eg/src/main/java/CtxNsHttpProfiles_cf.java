/*
 * Emits one HTTP-profile configuration row per profile key from 28-entry lists collected for
 * reportingName. The 12 numeric entries (indices 0–5, 8 and 11–15) must be Long and become decimal
 * strings, or "-" when null or negative, through getLongAsString. The 16 string entries get "-"
 * when they are null or empty. The row keeps the input order from index 0 to 27, and any exception
 * sets configError and ends the pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * HTTP profile
 */
public class CtxNsHttpProfiles_cf extends CtxNsConfigTestBase {


  /**
   * Constructor.
   */
  public CtxNsHttpProfiles_cf(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    setConfigInfoTestFlag(true);
  }

  public void computeMeasures(Hashtable params) {
    try {
      collectMetrics();
      Hashtable serverData = null;
      if (httpProfilesHash != null && httpProfilesHash.containsKey(reportingName)) {
        serverData = (Hashtable)httpProfilesHash.get(reportingName);
      }
      if (serverData == null || serverData.size() == 0) {
        return;    
      }

      // Immediately get all the values
      // There are 28 values in each entry
      Enumeration keyEnum = serverData.keys();
      
      while (keyEnum.hasMoreElements()) {
        String key = (String) keyEnum.nextElement();
        // Now get values as string array list
        ArrayList narrayList = (ArrayList)serverData.get(key);
        // Profiles with fewer than 28 values are skipped.
        if (narrayList == null || narrayList.size() < 28) {
          continue;
        }
        // Get original values now; numeric values are converted to strings
        String oid = getLongAsString((Long)narrayList.get(0));
        String oserverPush = getLongAsString((Long)narrayList.get(1));
        String olargeRequestUrlPush = getLongAsString((Long)narrayList.get(2));
        String oinsertCookie = getLongAsString((Long)narrayList.get(3));
        String ocookieback = getLongAsString((Long)narrayList.get(4));
        String ocookieDomainFrom = getLongAsString((Long)narrayList.get(5));
        
        String ocookieDomain = (String)narrayList.get(6);
        String odropInvalReq = (String)narrayList.get(7);
        String owebsocket = getLongAsString((Long)narrayList.get(8));
        String otid= (String)narrayList.get(9);
        String odirectAllRedirect= (String)narrayList.get(10);
        
        String oerrorSymbolEnab= getLongAsString((Long)narrayList.get(11));
        String orwti= getLongAsString((Long)narrayList.get(12));
        String oUseCookiePathNoMatch= getLongAsString((Long)narrayList.get(13));
        String oKeepAliveMaintain= getLongAsString((Long)narrayList.get(14));
        String oAddHttpTaskRequestHeader = getLongAsString((Long)narrayList.get(15));
        
        String olargestHeader = (String)narrayList.get(16);
        String oClient = (String)narrayList.get(17);
        String oTcpProbe = (String)narrayList.get(18);
        String oRefCount = (String)narrayList.get(19);
        String oEndurl= (String)narrayList.get(20);
        
        String osess= (String)narrayList.get(21);
        String oinctx= (String)narrayList.get(22);
        String oendpt= (String)narrayList.get(23);
        String oFUrlHead= (String)narrayList.get(24);
        String oComColon= (String)narrayList.get(25);
        
        String oCompetition= (String)narrayList.get(26);
        String osur= (String)narrayList.get(27);
        
        // Now add the name
        String id = oid;
        String serverPush = oserverPush;
        String largeRequestUrlPush = olargeRequestUrlPush;
        String insertCookie = oinsertCookie;
        String cookieback = ocookieback;
        String cookieDomainFrom = ocookieDomainFrom;
        
        String cookieDomain = ocookieDomain;
        String dropInvalReq = odropInvalReq;
        String websocket = owebsocket;
        String tid= otid;
        String directAllRedirect= odirectAllRedirect;
        
        String errorSymbolEnab= oerrorSymbolEnab;
        String rwti= orwti;
        String UseCookiePathNoMatch= oUseCookiePathNoMatch;
        String KeepAliveMaintain= oKeepAliveMaintain;
        String AddHttpTaskRequestHeader = oAddHttpTaskRequestHeader;
        
        String largestHeader = olargestHeader;
        String Client = oClient;
        String TcpProbe = oTcpProbe;
        String RefCount = oRefCount;
        String Endurl= oEndurl;
        
       
        String sess= osess;
        String inctx= oinctx;
        String Endpt= oendpt;

        String FUrlHead= oFUrlHead;
        String ComColon= oComColon;
        
        String Competition= oCompetition;
        String sur= osur;



        // "-" is the same placeholder getLongAsString returns for missing numbers.
        String errorstr = "-";

        if (cookieDomain == null || cookieDomain.length() <= 0) {
          cookieDomain = errorstr;
        } 
        
        if (dropInvalReq == null || dropInvalReq.length() <= 0) {
          dropInvalReq = errorstr;
        } 
        
        if (tid == null || tid.length() <= 0) {
          tid = errorstr;
        } 

        if (directAllRedirect == null || directAllRedirect.length() <= 0) {
          directAllRedirect = errorstr;
        } 

        if (largestHeader == null || largestHeader.length() <= 0) {
          largestHeader = errorstr;
        } 

        if (Client == null || Client.length() <= 0) {
          Client = errorstr;
        } 

        if (TcpProbe == null || TcpProbe.length() <= 0) {
          TcpProbe = errorstr;
        } 

        if (RefCount == null || RefCount.length() <= 0) {
          RefCount = errorstr;
        } 
        
        if (Endurl == null || Endurl.length() <= 0) {
          Endurl = errorstr;
        } 
        
        if (sess == null || sess.length() <= 0) {
          sess = errorstr;
        } 
        
        if (inctx == null || inctx.length() <= 0) {
          inctx = errorstr;
        } 
        
        if (Endpt == null || Endpt.length() <= 0) {
          Endpt = errorstr;
        } 
        
        if (ComColon == null || ComColon.length() <= 0) {
          ComColon = errorstr;
        } 
        
        if (FUrlHead == null || FUrlHead.length() <= 0) {
          FUrlHead = errorstr;
        } 
        
        if (Competition == null || Competition.length() <= 0) {
          Competition = errorstr;
        } 
        
        if (sur == null || sur.length() <= 0) {
          sur = errorstr;
        } 

        
        //Now process values
        ArrayList nList = new ArrayList();
        
        nList.add(id);
        nList.add(serverPush);
        nList.add(largeRequestUrlPush);
        nList.add(insertCookie);
        nList.add(cookieback);
        nList.add(cookieDomainFrom);
        
        nList.add(cookieDomain);
        nList.add(dropInvalReq);
        nList.add(websocket);
        nList.add(tid);
        nList.add(directAllRedirect);
        
        nList.add(errorSymbolEnab);
        nList.add(rwti);
        nList.add(UseCookiePathNoMatch);
        nList.add(KeepAliveMaintain);
        nList.add(AddHttpTaskRequestHeader);
        
        nList.add(largestHeader);
        nList.add(Client);
        nList.add(TcpProbe);
        nList.add(RefCount);
        nList.add(Endurl);
        
        nList.add(sess);
        nList.add(inctx);
        nList.add(Endpt);
        
        nList.add(FUrlHead);
        nList.add(ComColon);
        
        nList.add(Competition);
        nList.add(sur);
        
        // The profile key from the collected table is used as the row key.
        addNewMeasure(key, nList);
      }
      
    } catch (Exception ex) {
      // The exception is not logged; only the configError flag records it.
      configError = true;
    }
  }

  /**
   * Returns "-" for null (treated as -5) or for negative values; otherwise it returns the decimal
   * text. For example, 42 gives "42" and 0 gives "0".
   */
  private String getLongAsString(Long inputVal) {
    String retVal = "-";
    try {
      long intVal = -5;
      if (inputVal != null) {
        intVal  = inputVal.longValue();
      }
      if (intVal >= 0) {
        retVal = intVal + "";
      }
    } catch (Exception ex) {
      retVal = "-";
    }
    return retVal;
  }
  /**
   * Runs one collection cycle with empty parameters.
   */
  public static void main(String[] argv) {
    CtxNsHttpProfiles_cf hp = new CtxNsHttpProfiles_cf(argv);
    hp.computeMeasures(new Hashtable());
  }

}
