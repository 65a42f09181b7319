/*
 * Checks per-initiator LUN configuration conflicts on a storage controller and reports five counts
 * with matching detail lines. computeMeasures opens one connection and reads ALUA, OS-type and VSA
 * mismatches from lun-config-check-info. It then reads single-image conflicts from
 * lun-config-check-single-image-info. Each child of a findings container adds one separator-joined
 * line to a public list, which NAUSDInitiatorTest_DD later uploads; the lists keep growing until
 * freeTest replaces them. If the second query fails, defMeasure reports the first three counts
 * with -5 in the last two positions.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDInitiatorTest extends NAUSDBase {

	/**
	 * Each line holds the initiator, two igroup names and the OS types of those two igroups.
	 */
	public ArrayList OSddlist = new ArrayList();
	public ArrayList aluaddlist = new ArrayList();
	public ArrayList vsaddlist = new ArrayList();
	/**
	 * Lines hold the initiator, local OS type and partner OS type from the single-image check.
	 */
	public ArrayList conflictlist = new ArrayList();
	/**
	 * Lines hold the initiator and lun-id for each conflicting map.
	 */
	public ArrayList lunddlist = new ArrayList();

	/**
	 * Equals the five values that both computeMeasures and defMeasure report.
	 */
	private static final int	measureCount = 5;
 	private static   String		fieldSep = new String(""),
                                sync0    = new String("x");

	public NAUSDInitiatorTest(String[] args) {
    	super(args);
	    setMeasureCount(measureCount);
	    // The same double-checked load as in NAUSDIGroupTest: an empty fieldSep means not loaded,
	    // and the lock on sync0 stops concurrent constructors from loading it twice.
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
		ArrayList aMeasures = new ArrayList();
		NaServer server = null;
		String init_nm = "";
		String ig_os = "";
		String alua_en = "";
		String ig_nm_1 = "";
		String ig_nm_2 = "";
		String ig_os_1 = "";
		String ig_os_2 = "";
		String vsa_en_1 = "";
		String vsa_en_2 = "";
		String lunid = "";
		String partner_os = "";
		int numALUA =0;
		int numOS = 0;
		int numVsa = 0;
		int numpartnerOS = 0;
		int numlun = 0;
		List l = null, l1 = null, l2 = null,l3 = null, l4 = null;
		NaElement xi = null,xi1= null;

		if((server = getConnection()) == null)
			return;
		NaElement check_conflict_info = execONTAPI(server, new NaElement("lun-config-check-info"));
		// If this first query fails, no counts exist yet, so nothing is reported; this differs
		// from a failure of the second query.
		if(check_conflict_info == null)
		{
			closeConnection(server);
			return;
		}
		xi =  check_conflict_info.getChildByName("alua-setting-mismatch-initiators"); 
		if(xi != null)
		{
			l= xi.getChildren();
			Iterator iter = l.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				ig_nm_1 = xi1.getChildContent("initiator-group-name");
				init_nm = xi1.getChildContent("initiator-name");
				alua_en = xi1.getChildContent("alua-is-enabled");
				// In these lines the initiator comes first, ahead of its igroup and ALUA flag.
				String _xx = init_nm+fieldSep+ig_nm_1+fieldSep+alua_en;
				aluaddlist.add(_xx);
			}
		}
		xi =  check_conflict_info.getChildByName("mixed-ostype-initiators"); 
		if(xi != null)
		{
			l1= xi.getChildren();
			Iterator iter = l1.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				init_nm = xi1.getChildContent("initiator-name");
				ig_nm_1 = xi1.getChildContent("initiator-group-name-1");
				ig_nm_2 = xi1.getChildContent("initiator-group-name-2");
				ig_os_1 = xi1.getChildContent("initiator-group-os-type-1");
				ig_os_2 = xi1.getChildContent("initiator-group-os-type-2");
				String _xx = init_nm+fieldSep+ig_nm_1+fieldSep+ig_nm_2+fieldSep+ig_os_1+fieldSep+ig_os_2;
				OSddlist.add(_xx);
			}
		}
		xi =  check_conflict_info.getChildByName("mixed-vsa-initiators"); 
		if(xi != null)
		{
			l2= xi.getChildren();
			Iterator iter = l2.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				init_nm = xi1.getChildContent("initiator-name");
				ig_nm_1 = xi1.getChildContent("initiator-group-name-1");
				ig_nm_2 = xi1.getChildContent("initiator-group-name-2");
				vsa_en_1 = xi1.getChildContent("is-vsa-enabled-1");
				vsa_en_2 = xi1.getChildContent("is-vsa-enabled-2");
				String _xx = init_nm+fieldSep+ig_nm_1+fieldSep+ig_nm_2+fieldSep+vsa_en_1+fieldSep+vsa_en_2;
				vsaddlist.add(_xx);
			}
		}
		// These three counts are set before the second query so that defMeasure can report them if
		// that query fails. Example: two mixed-ostype-initiators children give numOS = 2 and two
		// new OSddlist lines.
		if(l != null && l.size() > 0)
			numALUA = l.size();
		if(l1 != null && l1.size() > 0)
			numOS = l1.size();
			
		if(l2 != null && l2.size() > 0)
			numVsa = l2.size();
		
		// Reuses the open connection; it is closed once this query returns.
		NaElement check_conflict_single = execONTAPI(server,new NaElement("lun-config-check-single-image-info"));
		if(check_conflict_single == null)
		{
			closeConnection(server);
			defMeasure(numALUA,numOS,numVsa);
			return;
		}
		// These two containers feed the last two measures; a missing container leaves its count at
		// 0, not -5.
		xi = check_conflict_single.getChildByName("conflicting-initiators");
		if(xi != null)
		{
			l3 = xi.getChildren();
			Iterator iter = l3.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				init_nm = xi1.getChildContent("initiator-name");
				ig_os = xi1.getChildContent("initiator-local-os-type");
				partner_os = xi1.getChildContent("initiator-partner-os-type");
				String _xx = init_nm+fieldSep+ig_os+fieldSep+partner_os;
				conflictlist.add(_xx);
			}
		}
		xi = check_conflict_single.getChildByName("conflicting-maps");
		if(xi != null)
		{
			l4 = xi.getChildren();
			Iterator iter = l4.iterator();
			while(iter.hasNext())
			{
				xi1 = (NaElement)iter.next();
				init_nm = xi1.getChildContent("initiator-name");
				lunid = xi1.getChildContent("lun-id");
				String _xx = init_nm+fieldSep+lunid;
				lunddlist.add(_xx);
			}
		}
		closeConnection(server);
		if(l3 != null && l3.size() > 0)
			numpartnerOS = l3.size();
		if(l4 != null && l4.size() > 0)
			numlun = l4.size();
		// The order of these five adds fixes each value's position, and defMeasure must keep the
		// same first three positions.
		aMeasures.add(new Double(numALUA));
		aMeasures.add(new Double(numOS));
		aMeasures.add(new Double(numVsa));
		aMeasures.add(new Double(numpartnerOS));
		aMeasures.add(new Double(numlun));
		addNewMeasure(aMeasures);
	}
	
	// reports the first three measures; the single-image measures get -5
	public void defMeasure(int n1,int n2,int n3)
	{
		// A count can never be -5, so a failed second query stays distinguishable from a real
		// count of 0.
		ArrayList aMeasures = new ArrayList();
		aMeasures.add(new Double(n1));
		aMeasures.add(new Double(n2));
		aMeasures.add(new Double(n3));
		aMeasures.add(new Double(-5));
		aMeasures.add(new Double(-5));
		addNewMeasure(aMeasures);

	}

    // resets the detail lists
	public void freeTest()  {
			// The lists are replaced, so detail lines start fresh only after this call.
			OSddlist = new ArrayList();
			aluaddlist = new ArrayList();
			vsaddlist = new ArrayList();
			conflictlist = new ArrayList();
			lunddlist = new ArrayList();
			return;

	}

    // runs one measurement cycle standalone
    public static void main(String[] args) {
    		// computeMeasures never reads params, so an empty table is enough.
    		new NAUSDInitiatorTest(args).computeMeasures(new Hashtable());
    }
}
