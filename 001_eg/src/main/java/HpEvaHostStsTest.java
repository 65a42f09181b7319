/*
 * Refreshes the helper's data and reads its host report as "key: value" lines, adding one
 * operational-state measure per host. A HOSTNAME line starts a record. LUNNUMBER and
 * VIRTUALDISKNAME values are joined with commas, and a DIRECTEVENTING line closes the record,
 * storing [luns, vdisks] in ddHost under the host name.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaHostStsTest extends GenericTest
{
	public Hashtable ddHost = new Hashtable();
	EgHpEvaSanHelper hpCntlr = null;


	public HpEvaHostStsTest(String[] args)
	{
		super(args);
		hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(1);
	}

	/**
	 * Lines before the first HOSTNAME are ignored because isHost is still false. ddHost is never
	 * cleared, so entries stay between calls and a repeated host name overwrites its earlier
	 * entry.
	 */
	public void computeMeasures(Hashtable params)
	{
		hpCntlr.setData();
		ArrayList hostsData = hpCntlr.getHostData();
		if(hostsData == null || hostsData.size() < 1) {
			logToErrorFile("Error","HpEvaHostStsTest.computeMeasures","Controller Status data not available");
			return;
		}
		ArrayList lstarr = new ArrayList();
		String lne = "";
		double state = -5.0;
		int index = 0;
		String lnName = "";
		String vDiskName = "";
		String hstName = "";
		boolean isHost = false;
		for(int k = 0; k < hostsData.size(); k++) {
			lne = (String)hostsData.get(k);
			if(lne == null || lne.trim().length() == 0 ) {continue;}
			String upperlne = lne.toUpperCase().trim();
			if(upperlne.startsWith("HOSTNAME")) {
				hstName = getRHS(lne);
				isHost = true;
				continue;
			}
			if(isHost && (upperlne.startsWith("LUNNUMBER"))){
				String tmp = getRHS(lne);
				if(lnName.length() > 0) {
					lnName = lnName+","+tmp;
				}else {
					lnName = tmp;
				}
				continue;
			}
			if(isHost && (upperlne.startsWith("VIRTUALDISKNAME"))){
				String tmp = getRHS(lne);
				if(vDiskName.length() > 0) {
					vDiskName = vDiskName+","+tmp;
				}else {
					vDiskName = tmp;
				}
				continue;
			}

			// The key must be followed by a space. Its value is read from the upper-cased line:
			// GOOD, ATTENTION or NORMAL gives 1, FAILED or BAD gives 0, and any other value gives
			// 2; a record with no such line reports -5.
			if(isHost && (upperlne.startsWith("OPERATIONALSTATE "))) {
				String tmpName = getRHS(upperlne);
				if(tmpName.equals("GOOD") || tmpName.equals("ATTENTION") || tmpName.equals("NORMAL")) {
					state = 1;
				} else if (tmpName.equals("FAILED") || tmpName.equals("BAD")) {
					state = 0;
				} else {
					state = 2;
				}
				continue;
			}
			if(isHost && (upperlne.startsWith("DIRECTEVENTING"))) {
				ArrayList measures = new ArrayList();
				measures.add(new Double(state));
				lstarr = new ArrayList();
				lstarr.add(lnName);
				lstarr.add(vDiskName);
				ddHost.put(hstName,lstarr);
				if(hpCntlr.debug) {
					System.out.println("[HpEvaHostStsTest] DD Measures ==> "+ddHost);
					System.out.println("[HpEvaHostStsTest] ==> "+hstName+" ==> "+measures);
				}
				addNewMeasure(hstName,measures);
				state = -5.0;
				isHost = false;
				lnName = "";
				vDiskName = "";
			}
		}

	}

	/**
	 * Returns the second ":"-separated token, trimmed, so "HostName : web1" gives "web1" and "a:
	 * b:c" gives "b". A line with no value gives "".
	 */
	private String getRHS(String line) {
		try {
			StringTokenizer st = new StringTokenizer(line,":");
			st.nextToken();
			return st.nextToken().trim();
		} catch (Exception e) {
			return "";
		}
	}
	public static void main(String str_arr[]) {
		new HpEvaHostStsTest(str_arr).computeMeasures(new Hashtable());
	}
}
