/*
 * Reads an Apache configuration file through ApacheParser and reports each plain directive as one
 * measure. The file path comes from the ApacheConfig_File parameter. computeMeasures parses
 * locally, or remotely over perfmon, ssh or rexec. It then turns every non-block directive into a
 * comma-joined value keyed "##E##~M~" plus the directive name.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ApacheServerInfo_cf extends GenericTest {

    String configFile = "";
    ApacheParser ap = null;

    public ApacheServerInfo_cf(String s[]) {
	super(s);
	setMeasureCount(2);
	this.configFile = getValueForParam("ApacheConfig_File");
	ap = new ApacheParser(configFile);
	setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable ht) {
	try {
	    String value = "-";
	    Hashtable hash = new Hashtable();
	    ArrayList al = new ArrayList();

	    if (!meAgentless) {
		hash = ap.parseConfig();
	    } else {
		// The remote modes replace the constructor's parser with one that carries the target and
		// access details for the chosen transport.
		if (isPerfmon) {
		    ap = new ApacheParser(configFile, "perfmon", targetHost);
		    hash = ap.parseConfig();
		} else if (isSSH || isRexec) {
		    if (aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none")) {
			errorMsg = "Apache Server info is configured in Agentless and os/aluser can't be NONE for " + targetHost;
			logToErrorFile("ERROR", entity, errorMsg);
			configError = true;
			return;
		    } else {
			String mode = "";
			if (isSSH) {
			    mode = "ssh";
			} else if (isRexec) {
			    mode = "rexec";
			}
			ap = new ApacheParser(configFile, mode, targetHost, sshPort, aluser, alpassword);
			hash = ap.parseConfig();
		    }
		}
	    }
	    // This also catches the agentless case where no mode matched, because hash then stays
	    // empty.
	    if (hash == null || hash.isEmpty()) {
		configError = true;
		return;
	    } else {
		for (Iterator iter = hash.keySet().iterator(); iter.hasNext();) {
		    String key = (String) iter.next();
		    // Block entries such as "<VirtualHost ...>" and LoadModule lines are skipped.
		    if ((!key.startsWith("<")) && (!key.equals("LoadModule"))) {
			value = getMeasureValue((ArrayList) hash.get(key));
			ArrayList al1 = new ArrayList();
			al1.add(value);
			addNewMeasure("##E##~M~" + key.trim(), al1);
		    }
		}
	    }

	} catch (Exception e) {
	    configError = true;
	    e.printStackTrace();
	}
    }

    /**
     * Values are joined with commas, for example ["80","443"] becomes "80,443". A null or empty
     * list gives "-".
     */
    public String getMeasureValue(ArrayList al) {
	if (al != null && !al.isEmpty()) {
	    String s = "-";
	    for (int i = 0; i < al.size(); i++) {
		String tmpval = (String) al.get(i);
		if (i == 0) {
		    s = tmpval;
		} else {
		    s = s + "," + tmpval;
		}
	    }
	    return s;
	}
	return "-";
    }

    public static void main(String args[]) {
	ApacheServerInfo_cf a = new ApacheServerInfo_cf(args);
	a.computeMeasures(new Hashtable());
    }
}
