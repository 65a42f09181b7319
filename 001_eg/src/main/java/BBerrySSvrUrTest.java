/*
 * Counts users by the state of three per-user connection flags and records which users fall on
 * each side. computeMeasures reads a user-name column and three flag columns, all re-keyed by the
 * last OID component through getMeasureLastIndex so rows from different tables line up. It fills
 * the six public name lists that BBerrySSvrUrTest_DD uploads. A flag equal to 1 counts as enabled;
 * any other value, including a missing one, counts as disabled, and six running counts go to
 * addNewMeasure once per user.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*******************************************************************************
 * File : BBerrySSvrUrTest.java
 *  
 */
class BBerrySSvrUrTest extends EgSnmpGenericTest
{
	/**
	 * The six user lists are public because the _DD class reads them by field name. They are
	 * cleared at the start of each poll, so they hold only the names from the latest poll.
	 */
	public Hashtable prevhash = new Hashtable();
	public ArrayList Vpn_conn_enabled = new ArrayList();
	public ArrayList Vpn_conn_disabled = new ArrayList();
	public ArrayList Wifi_conn_enabled = new ArrayList();
	public ArrayList Wifi_conn_disabled = new ArrayList();
	public ArrayList Bbr_conn_enabled = new ArrayList();
	public ArrayList Bbr_conn_disabled = new ArrayList();

	public BBerrySSvrUrTest(String[] params)
	{
		super(params);
		super.isNewDynamicInfoTest=true;
		snmpPortNo = super.getValueForParam("snmpPort");
		snmpVersion = super.getValueForParam("snmpVersion");
		community = super.getValueForParam("snmpCommunity");
		String tempDebug = getValueForParam("debug");
		if (tempDebug == null)
		{
			debug = false;
		}
		if (tempDebug != null)
		{
			if (tempDebug.equalsIgnoreCase("true") || tempDebug.equalsIgnoreCase("yes"))
			{
				debug = true;
			}
		}
		// Six measures, in the order retVal is built: enabled then disabled count for VPN, then
		// WiFi, then BBridge.
		setMeasureCount(6);
	}

	public void computeMeasures(Hashtable params)
	{
		// Emptied before polling, so a poll that returns no users leaves the lists empty rather
		// than holding the previous names.
		Vpn_conn_enabled.clear();
		Vpn_conn_disabled.clear();
		Wifi_conn_enabled.clear();
		Wifi_conn_disabled.clear();
		Bbr_conn_enabled.clear();
		Bbr_conn_disabled.clear();
		// KEY
		String Device_name=getString(".1.3.6.1.4.1.3530.6.7.25.10.10.1.4");
		// Keys are last OID components, so a user's row here lines up with the same last component
		// in the three status tables.
		Hashtable index = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.10.70.10.1.2");//User Name
		Hashtable vpn_conn_statuss = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.80.1.2");//Vpn Connection status 
		Hashtable wifi_conn_status = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.80.1.4");//WiFi Connection Status
		Hashtable bbr_conn_statu = getMeasureLastIndex(".1.3.6.1.4.1.3530.6.7.25.70.80.1.6");//BBridge Connection Status

		if (debug)
		{
			System.out.println("[BBerrySSvrUrTest] index===>" + index);
			System.out.println("[BBerrySSvrUrTest] vpn_conn_statuss ==>" + vpn_conn_statuss);
			System.out.println("[BBerrySSvrUrTest] wifi_conn_status  ===>" + wifi_conn_status);
			System.out.println("[BBerrySSvrUrTest] bbr_conn_statu  ===>" + bbr_conn_statu);
		}
		String value2_vpn_conn_status = "";
		String value4_wifi_conn_status = "";
		String value6_bbr_conn_status = "";
		double user_vpn_en_cnt=0;
		double user_wifi_en_cnt=0;
		double user_bbr_en_cnt=0;
		double user_vpn_dis_cnt=0;
		double user_wifi_dis_cnt=0;
		double user_bbr_dis_cnt=0;
		for(Enumeration user_name=index.keys();user_name.hasMoreElements();)
		{
			ArrayList retVal=new ArrayList();
			String keyValue=(String)user_name.nextElement();
			String USER_NAME1 = (String)index.get(keyValue);
			// A missing or empty name becomes the device name, an underscore and the original
			// value. For example, device srv1 with a null name gives srv1_null, and with an empty
			// name gives srv1_.
			if(USER_NAME1 == null || USER_NAME1.length() == 0)
			{
				USER_NAME1=Device_name+"_"+USER_NAME1;
			}
			value2_vpn_conn_status = (String) vpn_conn_statuss.get(keyValue);
			// A missing, empty or NULL status becomes -5, which the checks below count as
			// disabled.
			if (value2_vpn_conn_status == null || value2_vpn_conn_status.length() == 0||value2_vpn_conn_status.equalsIgnoreCase("NULL")) {
				value2_vpn_conn_status = "-5";
			}
			value4_wifi_conn_status = (String) wifi_conn_status.get(keyValue);
			if (value4_wifi_conn_status == null || value4_wifi_conn_status.length() == 0||value4_wifi_conn_status.equalsIgnoreCase("NULL")) {
				value4_wifi_conn_status = "-5";
			}
			value6_bbr_conn_status = (String) bbr_conn_statu.get(keyValue);
			if (value6_bbr_conn_status == null || value6_bbr_conn_status.length() == 0||value6_bbr_conn_status.equalsIgnoreCase("NULL")) {
				value6_bbr_conn_status = "-5";
			}
			// Only the exact string 1 counts as enabled; 0, 2 and -5 all land in the disabled
			// count and list.
			if(value2_vpn_conn_status.equals("1"))
			{	
				user_vpn_en_cnt++;
				Vpn_conn_enabled.add(USER_NAME1);	
			}
			else
			{	
				user_vpn_dis_cnt++;	
				Vpn_conn_disabled.add(USER_NAME1);	
			}
			if(value4_wifi_conn_status.equals("1"))
			{	
				user_wifi_en_cnt++;
				Wifi_conn_enabled.add(USER_NAME1);	
			}
			else
			{	
				user_wifi_dis_cnt++;
				Wifi_conn_disabled.add(USER_NAME1);	
			}
			
			if(value6_bbr_conn_status.equals("1"))
			{	
				user_bbr_en_cnt++;
				Bbr_conn_enabled.add(USER_NAME1);	
			}
			else
			{
				user_bbr_dis_cnt++;
				Bbr_conn_disabled.add(USER_NAME1);	
			}
			// Counts accumulate across the loop and one measure is added per user, so each row
			// carries the totals up to that user. For example, if user A has VPN 1 and user B has
			// VPN 0, the first row has VPN counts 1,0 and the second 1,1; with no users, no
			// measure is added.
			retVal.add(new Double(user_vpn_en_cnt));
			retVal.add(new Double(user_vpn_dis_cnt));
			retVal.add(new Double(user_wifi_en_cnt));
			retVal.add(new Double(user_wifi_dis_cnt));
			retVal.add(new Double(user_bbr_en_cnt));
			retVal.add(new Double(user_bbr_dis_cnt));
			// Printed whether or not debug is set.
			System.out.println("[BBerrySSvrUrTest] Measure List  "+retVal);
			addNewMeasure(retVal);
	}
}
		
	
	// ----------------------------------------------------------

	public Hashtable getMeasure(String mibOID)
	{
		// Same walk as getMeasureLastIndex, but the full lhs string stays as the key.
		boolean status = runSnmpCmdForOid(mibOID);
		Hashtable retHash = new Hashtable();
		String index = "";
		String value = "";
		if (status)
		{
			for (int i = 0; i < lhs.length; i++)
			{
				index = lhs[i];
				value = rhs[i];
				retHash.put(index, value);
			}
		}
		return retHash;
	}

	// ----------------------------------------------------------

	public Hashtable getMeasureLastIndex(String mibOID)
	{
		boolean status = runSnmpCmdForOid(mibOID);
		Hashtable retHash = new Hashtable();
		String index = "";
		String value = "";
		int i_index;

		if (status)
		{
			for (int i = 0; i < lhs.length; i++)
			{

				index = lhs[i];
				value = rhs[i];
				// Keeps only the text after the last dot, so a.b.12 becomes 12. With no dot,
				// lastIndexOf gives -1 and the whole string stays. Rows with the same last
				// component overwrite each other, and the later one wins.
				i_index = index.lastIndexOf(".");
				index = index.substring(i_index + 1, index.length());// get
																		// last
																		// index
				retHash.put(index, value);
			}
		}
		return retHash;
	}
	
//--------------------------------------------------------------------------------
	
	public String getString(String mibOID)
	{
		boolean status = runSnmpCmdForOid(mibOID);
		String index = "";
		double value = -5.00;
		if (status)
		{
			// Each row overwrites index, so the value of the last row is returned; a failed or
			// empty walk returns an empty string.
			for (int i = 0; i < lhs.length; i++)
			{
				index = rhs[i];
			}
		}

		return index;
	}

	// -----------------------------------------------------------------------------------------

	public static void main(String[] Args)
	{
		BBerrySSvrUrTest list_bblr_users = new BBerrySSvrUrTest(Args);
		// One poll; this fills the lists but does not upload them.
		list_bblr_users.computeMeasures(new Hashtable());
	}

	// -----------------------------------------------------------------------------------------
}
