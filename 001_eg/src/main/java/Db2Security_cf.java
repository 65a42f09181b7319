/*
 * Reports 15 DB2 instance security configuration values, such as authentication, SSL and plugin
 * settings, as one measure. computeMeasures reads the DB2 version once and skips all work below
 * version 10.5. Otherwise it lets computeValues fill datacoll, then copies the 15 parameters from
 * it in a fixed order through checkNull.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/** 
  * This class runs on a DB2 Node. It gets latest measurement values for DB2 Instance security configuration.
  */

public class Db2Security_cf  extends IBMDb2ConfigBase {
  /**
   * The default is below 10.5; it is replaced by the version read on the first computeMeasures
   * call.
   */
  private double db2Version = 10; 
  /**
   * Cleared after the first lookup, so a version below 10.5 makes every later call return early
   * without checking again.
   */
  private boolean checkDB2Version = true;
  /**
    * Constructor
    * @param args The argument string
    */
  public Db2Security_cf(String args[]) {
    super(args);
    // Matches the 15 values added in computeMeasures.
    setMeasureCount(15);
    setConfigInfoTestFlag(false);
    
  }
  /**
    * Method to compute measures
    * @param params The test's parameter table
    */
  public void computeMeasures(Hashtable params) {
    
    if (checkDB2Version) {
      this.db2Version = getDb2Version(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName, index);
      checkDB2Version = false;
    }
    
    if (db2Version < 10.5) {
    
      logToErrorFile("INFO", new StringBuffer().append(entity).append(" run from DB2 version 10.5 onwards").toString(), reportingName);
      return;
    }
    
    String overloadStrs = null;
    // A failed collection sets configError and adds no measure; an empty collection adds none
    // either.
    if (!computeValues()) {
      configError = true;
      return;
    }
    
    if (datacoll.isEmpty())
       return;
    
    // The order of this list is the measure order; checkNull is applied to each value with no
    // overload strings.
    ArrayList<String> valsList = new ArrayList<String>();
    String val = "";
    // 1
    val = (String)datacoll.get("authentication");
    valsList.add(checkNull(val,overloadStrs));
    
    // 2
    val = (String)datacoll.get("catalog_noauth");
    valsList.add(checkNull(val,overloadStrs));
    
    // 3
    val = (String)datacoll.get("ssl_svcename");
    valsList.add(checkNull(val,overloadStrs));
    
    // 4
    val = (String)datacoll.get("ssl_versions");
    valsList.add(checkNull(val,overloadStrs));
    
    // 5
    val = (String)datacoll.get("ssl_cipherspecs");
    valsList.add(checkNull(val,overloadStrs));
    
    // 6
    val = (String)datacoll.get("ssl_svr_keydb");
    valsList.add(checkNull(val,overloadStrs));
    
    // 7 
    val = (String)datacoll.get("ssl_svr_stash");
    valsList.add(checkNull(val,overloadStrs));
    
    // 8
    val = (String)datacoll.get("ssl_svr_label");
    valsList.add(checkNull(val,overloadStrs));
    
    // 9 
    val = (String)datacoll.get("ssl_clnt_keydb");
    valsList.add(checkNull(val,overloadStrs));
    
    // 10
    val = (String)datacoll.get("ssl_clnt_stash");
    valsList.add(checkNull(val,overloadStrs));
    
    // 11
    val = (String)datacoll.get("srvcon_gssplugin_list");
    valsList.add(checkNull(val,overloadStrs));
    
    // 12
    val = (String)datacoll.get("srvcon_pw_plugin");
    valsList.add(checkNull(val,overloadStrs));
    
    // 13
    val = (String)datacoll.get("clnt_krb_plugin");
    valsList.add(checkNull(val,overloadStrs));
    
    // 14
    val = (String)datacoll.get("clnt_pw_plugin");
    valsList.add(checkNull(val,overloadStrs));
    
    // 15
    val = (String)datacoll.get("local_gssplugin");
    valsList.add(checkNull(val,overloadStrs));

    addNewMeasure(valsList);
  }
  public static void main(String args[]) throws Exception{
  		// Runs a single collection with an empty parameter table.
  		Hashtable ht = new Hashtable();
  		Db2Security_cf test = new Db2Security_cf(args);
  		
  		test.computeMeasures(ht);

  }
}
