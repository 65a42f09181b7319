/*
 * Reads seven per-interface columns from an SNMP host, one walk per OID, and reports one
 * configuration row per interface whose name is known. getMeasure turns each walk's inherited
 * lhs/rhs arrays into a table keyed by lhs, and computeMeasures joins the seven tables on that
 * key, driven by the keys of the index table. Each row holds six display strings (index, type,
 * MTU, speed, MAC, admin state), with '-' for missing values, and is added under the trimmed
 * interface name. A walk that yields no rows sets configError and ends the run before any row is
 * added.
 */
import com.eg.EgUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This test collects interface configuration data from SNMP host.
 * This requires SNMP setup on the server to be monitored.
 *
 * SNMP OID's to be parsed : (following mibs, to be loaded on the server)
 *    RFC1213-MIB
 *
 */
public class NetworkInterfaceTest_cf extends EgSnmpGenericTest
{

    /**
     * Each OID is walked as given, and its rows are matched to the other columns only by the key
     * each walk returns.
     */
    private String indexOid     = ".1.3.6.1.2.1.2.2.1.1";
	private String nameOid      = ".1.3.6.1.2.1.2.2.1.2";
	private String typeid       = ".1.3.6.1.2.1.2.2.1.3";
	private String mtuid        = ".1.3.6.1.2.1.2.2.1.4";
	private String speedid      = ".1.3.6.1.2.1.2.2.1.5";
	private String phyid        = ".1.3.6.1.2.1.2.2.1.6";
	private String adminstate   = ".1.3.6.1.2.1.2.2.1.7";

    /**
      * Constructor
      *
      * @param tokens The arguments for the performance test
      */
	public NetworkInterfaceTest_cf(String[] tokens)
	{
		super(tokens);
		setMeasureCount(7);
		setConfigInfoTestFlag(true);
	}

    /**
      * Computes Config related measures.
      */
    public void computeMeasures(Hashtable params)
    {
		Hashtable indexhd       = getMeasure(indexOid);
		Hashtable namehd        = getMeasure(nameOid);
		Hashtable typehd        = getMeasure(typeid);
		Hashtable mtuhd         = getMeasure(mtuid);
		Hashtable speedhd       = getMeasure(speedid);
		Hashtable phyhd         = getMeasure(phyid);
		Hashtable adminstatehd   = getMeasure(adminstate);

		if(indexhd == null || namehd == null || typehd == null || mtuhd == null || speedhd == null || phyhd == null || adminstatehd == null){
            configError = true;
            return;
        }

        // An empty table for any column stops the whole run, so a single OID the host does not
        // answer suppresses every interface.
        if( indexhd.size() == 0 || namehd.size() == 0 || typehd.size() == 0 || mtuhd.size() == 0 || speedhd.size() == 0 || phyhd.size() == 0 || adminstatehd.size() == 0){
            configError = true;
            return;
        }

        String index = "" ;
        String name = "";
        String type = "";
        String mtu = "";
        String speed = "";
        String phy = "";
        String adminstate = "";
		int size = indexhd.size();
		Enumeration enum1 = indexhd.keys();
		// The loop runs once per key of the index table; a key missing from another table gives
		// null there, which becomes '-' below.
		for(int i=0;i< size ;i++) {
		    index = "" ;
		    name = "";
		    type = "";
		    mtu = "";
		    speed = "";
		    phy = "";
		    adminstate = "";
			ArrayList al_info = new ArrayList();
			try {
				String temp1 = (String)enum1.nextElement();
				index		= (String)indexhd.get(temp1);
				name		= (String)namehd.get(temp1);
				type		= (String)typehd.get(temp1);
				mtu	        = (String)mtuhd.get(temp1);
				speed       = (String)speedhd.get(temp1);
				phy	        = (String)phyhd.get(temp1);
				adminstate   = (String)adminstatehd.get(temp1);
			}
			catch (Exception ex)
			{
				// A non-String value aborts the run with configError set; rows added in earlier
				// iterations remain added.
				System.err.println("NetworkInterfaceTest_cf : "+ex);
				configError = true;
				return;
			}

			if(index == null || "".equals(index)){
				al_info.add("-");
			}else{
				al_info.add(index.trim());
			}

			if(type == null || "".equals(type)){
				al_info.add("-");
			}else{
				al_info.add(type.trim());
			}

			if(mtu == null || "".equals(mtu)){
				al_info.add("-");
			}else{
				al_info.add(mtu.trim()+ " Bytes");
			}

			if(speed == null || "".equals(speed)){
				al_info.add("-");
            } else {
				try{
					// convert to Mbps
					double dd = (Double.parseDouble(speed.trim())/1000000);
					al_info.add(EgUtils.round(dd,2)+ " Mbps");
				}catch(Exception ex){

				}
			}

			if(phy == null || "".equals(phy)){
				al_info.add("-");
            } else {
				// A value with a token that Integer.decode rejects is shown as "-".
				try{
					al_info.add(convertMACAddress(phy).trim());
				}catch(NumberFormatException ex){
					al_info.add("-");
				}
			}

			if(adminstate== null || "".equals(adminstate)){
				al_info.add("-");
			}else{
				al_info.add(adminstate.trim());
			}

			// A row is dropped when all six columns are '-', or when the name is missing or empty,
			// because the name is the measure key.
			boolean isNull = true;
			for(int j=0; j < al_info.size(); j++){
				String tmp = (String)al_info.get(j);
				if(!tmp.equals("-")){
					isNull = false;
					break;
				}
			}

			if(isNull){

			}else if(name == null || name.length() == 0){

			}else{
				addNewMeasure(name.trim(),al_info);
			}
		}
    }

	/** gets the given measure using the oid */
	private Hashtable getMeasure(String oid)
	{
		Hashtable ht = new Hashtable();
        if(runSnmpCmdForOid(oid)) {
            for(int i=0; i<lhs.length ; i++) {
				// Keys beginning with '.' are left out of the table, so such rows never join with
				// the other columns.
				if(!lhs[i].startsWith(".")) // skip keys starting with '.'
					ht.put(lhs[i],rhs[i]);
            }
        }
		return ht;
	}

	/** convert whitespace separated byte values to a colon separated hex MAC address */
	private String convertMACAddress(String orphisIpAddress)
	{
		String ret = null;
		int tmp;
		StringTokenizer tokens = new StringTokenizer(orphisIpAddress);
		int tokenCount = 0;
		// Each whitespace-separated token is parsed by Integer.decode, so decimal, 0x-prefixed hex
		// and 0-prefixed octal are accepted, and each is printed in hex without padding: '0 26
		// 171' becomes '0:1a:ab'.
		while(tokens.hasMoreTokens())
		{
			tmp = Integer.decode(tokens.nextToken()).intValue();
			if(tokenCount == 0)
			{
				ret = "" + Integer.toHexString(tmp);
			}
			else
			{
				ret = ret + ":"+ Integer.toHexString(tmp);
			}
			tokenCount++;
		}
		return ret;
	}
}
