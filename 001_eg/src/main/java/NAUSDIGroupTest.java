/*
 * Queries a storage controller's LUN configuration checks over one connection and turns the
 * findings into six numeric measures plus detail lines for each igroup. computeMeasures runs two
 * queries in order, lun-config-check-cfmode-info and then lun-config-check-info. Each child of a
 * findings container becomes one separator-joined line in a public list and adds one to a count.
 * The lists are shared state read by NAUSDIGroupTest_DD, and they keep growing across
 * computeMeasures calls until freeTest replaces them. The first constructor loads the separator
 * once for the class from the agent's tester settings.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDIGroupTest extends NAUSDBase {

	/**
	 * Gets at most one local/partner cfmode pair per computeMeasures call, because only the first
	 * invalid-cfmode-setting-info child is read; the other lists get one line per reported igroup.
	 */
	public ArrayList mismatchlist = new ArrayList();
	public ArrayList osddlist = new ArrayList();
	public ArrayList partddlist = new ArrayList();
	public ArrayList partOSddlist = new ArrayList();
	public ArrayList aluaddlist = new ArrayList();
	public ArrayList vsaddlist = new ArrayList();

	/**
	 * Must match the six values computeMeasures adds; the constructor passes it to the base class.
	 */
	private static final int	measureCount = 6;
 	/**
 	 * An empty fieldSep means the separator is not loaded yet; sync0 serves only as the lock for
 	 * that load.
 	 */
 	private static   String		fieldSep = new String(""),
                                sync0    = new String("x");

	public NAUSDIGroupTest(String[] args) {
    	super(args);
	    setMeasureCount(measureCount);
	    // Double-checked load: the unlocked test skips the lock once the separator is set, and the
	    // locked re-test stops two constructors racing here from both loading it.
	    if (fieldSep.length() == 0) {
    	    synchronized (sync0) {
        	if (fieldSep.length() == 0) {
	    	    EgTesterInfo testerInfo = new EgTesterInfo("agent");
            	    fieldSep = testerInfo.getDDSeparator1();
        	}
    	    }
	    }
	}

	public void computeMeasures(Hashtable params) {
		NaElement xi = null, xi1 = null;
		List l = null, l1 = null, l2 = null,l3=null,l4=null;
                 
		ArrayList aMeasures = new ArrayList();

		String system_cfmode = "";
		String partner_cfmode = "";
		String ig_os = "";
		String ig_nm = "";
		String is_use_partner = "";
		String alua_enabled = "";
		String partner_alua_enabled = "";
		String is_vsa_enabled = "";
		double cfmodeMismatch = 0;
		int num_misConf_os = 0;
		int num_PartenerConf = 0,num_alua_conf = 0 ,num_vsa_conf = 0, num_Partner_os_conf = 0;
		NaServer server = null;
		NaElement check_cfmode_info = null;
		// Without a connection this cycle reports no measures and adds no detail lines.
		if((server = getConnection()) == null)
			return;
		check_cfmode_info = execONTAPI(server, new NaElement("lun-config-check-cfmode-info"));
		// If the first query fails, the connection is closed and the method returns without
		// reporting measures.
		if(check_cfmode_info == null) {
			closeConnection(server);
			return ; 
		}
		// The container's presence alone sets the mismatch flag to 1; without it the flag stays 0.
		xi = check_cfmode_info.getChildByName("invalid-cfmode-settings");
		if(xi != null)
		{
			xi1 = xi.getChildByName("invalid-cfmode-setting-info");
			system_cfmode = xi1.getChildContent("local-fcp-cfmode");
			partner_cfmode = xi1.getChildContent("partner-fcp-cfmode");
			String _xx = system_cfmode+fieldSep+partner_cfmode;
			mismatchlist.add(_xx);
			cfmodeMismatch = 1.0d;
		}
		 xi =  check_cfmode_info.getChildByName("invalid-ostype-cfmode-settings"); 
		if(xi != null)
		{
			// l is kept after the loop so that its size can be reported as the OS-type count.
			l = xi.getChildren();
			Iterator iter = l.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm = xi1.getChildContent("initiator-group-name");
				ig_os = xi1.getChildContent("initiator-group-os-type");
				String _xx = ig_nm+fieldSep+ig_os;
				osddlist.add(_xx);
			}
		}
		xi =  check_cfmode_info.getChildByName("invalid-use-partner-cfmode-settings"); 
		if(xi != null)
		{
			l1 = xi.getChildren();
			Iterator iter = l1.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm = xi1.getChildContent("initiator-group-name");
				is_use_partner = xi1.getChildContent("is-use-partner-enabled");
				String _xx = ig_nm+fieldSep+is_use_partner;
				partddlist.add(_xx);
			}
		}
		xi =  check_cfmode_info.getChildByName("invalid-use-partner-ostype-settings"); 
		if(xi != null)
		{
			l2 = xi.getChildren();
			Iterator iter = l2.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm = xi1.getChildContent("initiator-group-name");
				ig_os = xi1.getChildContent("initiator-group-os-type");
				is_use_partner = xi1.getChildContent("is-use-partner-enabled");
				// Each line has three fields, the igroup name, OS type and use-partner flag,
				// joined by two separators.
				String _xx = ig_nm+fieldSep+ig_os+fieldSep+is_use_partner;
				partOSddlist.add(_xx);
			}
		}
		NaElement check_lun_info = execONTAPI(server, new NaElement("lun-config-check-info"));
		// If this second query fails, lines already added from the first query stay in the lists,
		// but no measures are reported for the cycle.
		if(check_lun_info == null) {
			closeConnection(server);
			return ;
		}
		xi =  check_lun_info.getChildByName("alua-setting-mismatch-info"); 
		if(xi != null)
		{
			l3 = xi.getChildren();
			Iterator iter = l3.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm = xi1.getChildContent("initiator-group-name");
				alua_enabled = xi1.getChildContent("local-alua-is-enabled");
				partner_alua_enabled = xi1.getChildContent("partner-alua-is-enabled");
				String _xx = ig_nm+fieldSep+alua_enabled+fieldSep+partner_alua_enabled;
				aluaddlist.add(_xx);
			}
		}
		xi =  check_lun_info.getChildByName("invalid-vsa-settings"); 
		if(xi != null)
		{
			l4 = xi.getChildren();
			Iterator iter = l4.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm = xi1.getChildContent("initiator-group-name");
				ig_os = xi1.getChildContent("initiator-group-os-type");
				is_vsa_enabled = xi1.getChildContent("is-vsa-enabled");
				String _xx = ig_nm+fieldSep+ig_os+fieldSep+is_vsa_enabled;
				vsaddlist.add(_xx);
			}
		}
		closeConnection(server);
		// Each count is the child count of its container, so it equals the number of lines added
		// to the matching list in this call; a missing container leaves the count at 0. Example:
		// three invalid-vsa-settings children give num_vsa_conf = 3 and three new vsaddlist lines.
		if(l != null && l.size() > 0)
			num_misConf_os = l.size();
		if(l1 != null && l1.size() > 0)
			num_PartenerConf = l1.size();
		if(l2 != null && l2.size() > 0)
			num_Partner_os_conf = l2.size();
		if(l3 != null && l3.size() > 0)
			num_alua_conf = l3.size();
		if(l4 != null && l4.size() > 0)
			num_vsa_conf = l4.size();
			
		// The order of these six adds fixes the position each value takes in the reported measure
		// set.
		aMeasures.add(new Double(cfmodeMismatch));
		aMeasures.add(new Double(num_misConf_os));
		aMeasures.add(new Double(num_PartenerConf));
		aMeasures.add(new Double(num_Partner_os_conf));
		aMeasures.add(new Double(num_alua_conf));
		aMeasures.add(new Double(num_vsa_conf));
		// report the measures of this cycle
    		addNewMeasure(aMeasures);
	}

    	// resets the detail lists
	public void freeTest()  {
			// The lists are replaced rather than cleared, so anything still holding an old list
			// keeps its contents.
			mismatchlist = new ArrayList();
			osddlist = new ArrayList();
			partOSddlist = new ArrayList();
			partddlist = new ArrayList();
			aluaddlist = new ArrayList();
			vsaddlist = new ArrayList();
	
	}

    // runs one measurement cycle standalone
    public static void main(String[] args) {
    		// computeMeasures never reads params, so an empty table is enough.
    		new NAUSDIGroupTest(args).computeMeasures(new Hashtable());
    }
}
