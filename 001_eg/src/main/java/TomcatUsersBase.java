/*
 * Loads tomcat-users.xml from the configured server path into the public data table that the user
 * and role tests read. computeValues simply runs collectMeasures, and freeTest drops the table
 * again.
 */
import com.eg.EgConfigConstants;

import java.io.IOException;
import java.util.Hashtable;

public class TomcatUsersBase extends GenericTest {

  private String strFileName;
  public Hashtable  data;
  public TomcatUsersBase (String [] args) {
    super(args);
  }

  public void freeTest() {
    data = null;
  }

  public boolean collectMeasures () {
    strFileName = getValueForParam("serverPath");
    // With serverPath "/opt/tomcat" and a "/" separator, this yields
    // "file:/opt/tomcat/conf/tomcat-users.xml".
    strFileName = "file:" + strFileName + EgConfigConstants.FILE_SEPARATOR + "conf" + EgConfigConstants.FILE_SEPARATOR + "tomcat-users.xml";
    // Set before parsing, so a failure below leaves data as an empty table rather than null or the
    // previous table.
    data = new Hashtable ();
    try {
                EgXmlConfig xmlObj = new EgXmlConfig(strFileName);
                xmlObj.setTagInfo("user", "info-finder=username");
                xmlObj.setTagInfo("role", "info-finder=rolename");
		xmlObj.setTagInfo("group", "info-finder=groupname");
                data = xmlObj.getData();
                return true;
    }
    catch (Exception e) {
                // A failure to read or parse sets configError and returns false, which makes
                // computeValues return false as well.
                e.printStackTrace();
                configError = true;
                return false;
    }
  }

  public boolean computeValues() {
    int res = 1;

    if (!collectMeasures()) return false;

    return true;
  }

  public static void main (String [] args) throws IOException {
    Hashtable storage = new Hashtable ();
    TomcatUsersBase component = new TomcatUsersBase (args);
    if(component.collectMeasures ()) {
    }
  }
}
