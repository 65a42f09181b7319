/*
 * Polls volume name, free space and seek time for each file system over SNMP, and reports three
 * values per file system. Each column becomes a Hashtable keyed by its lhs entries, and
 * computeMeasures joins them on those keys. Measures are named File_system_1, File_system_2 and so
 * on, in the order the name table enumerates its keys rather than by the keys themselves. An empty
 * name table ends the poll, logged only the first time.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class DDomainFileCompTest extends EgSnmpGenericTest {

	boolean isFirst = true;

	public DDomainFileCompTest(String[] p) {
		super(p);
		setMeasureCount(3);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;

	}

	public void computeMeasures(Hashtable h) {
		try {

			Hashtable volumeNameTab =
				getMeasure(".1.3.6.1.4.1.19746.1.3.3.1.1.5");

			Hashtable freeTab =
				getMeasure(".1.3.6.1.4.1.19746.1.3.3.1.1.6");

			Hashtable seektimeTab =
				getMeasure(".1.3.6.1.4.1.19746.1.3.3.1.1.11");

			String volName, free, seektime;
			String diskKey;


			if (volumeNameTab == null || volumeNameTab.size() == 0) {
				if (isFirst) {
					logToErrorFile("Error :", " DDomainFileCompTest error occured in getMeasure for targetHost:", targetHost);
					isFirst = false;
				}
				return;
			}

			// Numbering restarts at 1 on every poll.
			int count = 1;
			for (Enumeration ds = volumeNameTab.keys(); ds.hasMoreElements();) {
	
				diskKey = (String) ds.nextElement();
				volName = (String) volumeNameTab.get(diskKey);
				free = (String) freeTab.get(diskKey);
				seektime = (String) seektimeTab.get(diskKey);

				// Text from "Hex" onward is cut off, e.g. "120 Hex ..." becomes "120". The volume
				// name is then parsed as a number like the other two fields.
				if (volName != null && volName.length() > 0 && volName.indexOf("Hex") >= 0)
					volName = volName.substring(0, volName.indexOf("Hex")).trim();

				if (free != null && free.length() > 0 && free.indexOf("Hex") >= 0)
				   free = free.substring(0, free.indexOf("Hex")).trim();

				if (volName == null || volName.trim().length()==0)
					volName = "-5";

				if (free == null || free.trim().length()==0)
					free = "-5";
				
				// Seek time gets no "Hex" trimming; blank values of all three fields become -5.
				if (seektime == null || seektime.trim().length()==0)
					seektime = "-5";	
										

				String fsName  = "File_system_" + count;
				ArrayList a = new ArrayList();
				// Non-numeric text throws here, and the outer catch skips this and every remaining
				// file system for the poll.
				a.add(new Double(volName));
				a.add(new Double(free));
				a.add(new Double(seektime));
				addNewMeasure(fsName, a);
				count++;
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Hashtable getMeasure(String oidvalue) {

		boolean succ = runSnmpCmdForOid(oidvalue);
		Hashtable measure = new Hashtable();

		String lval = "";
		String rval = "";

		try {
			if (succ) {
				for (int i = 0; i < this.lhs.length; i++) {
					lval = this.lhs[i];
					rval = this.rhs[i];
					// Entries whose lhs starts with "." are skipped; every other lhs becomes a key
					// mapped to its rhs. A failed command yields an empty table.
					if (lval.startsWith(".")) {
						continue;
					} else {
						measure.put(lval, rval);
					}

				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", " DDomainFileCompTest error occured in getMeasure", e.toString());
			e.printStackTrace();

		}
		return measure;
	}

}
