/*
 * Builds one configuration row per IP address reported by an SNMP host, joining address-keyed
 * walks with interface-keyed walks. getMeasureHash turns each walk's inherited lhs/rhs arrays into
 * a key/value table, and computeMeasures looks up the interface index for each address, then uses
 * that index to fetch the interface name and index. Each row holds five strings (interface name,
 * interface index, netmask, broadcast value, reassembly size in bytes), with '-' for missing or
 * empty values, and is added under the address. Any walk returning no rows sets configError and
 * ends the run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This <code>NetworkIpDetailsTest_cf</code> test collects IP address data from SNMP
 * host.
 *
 * This requires SNMP setup on the server to be monitored.
 *
 * SNMP OID's to be parsed : (following mibs, to be loaded on the server )
 *    RFC1213-MIB
 *
 */
public class NetworkIpDetailsTest_cf extends EgSnmpGenericTest
{

    /**
      * Constructor
      *
      * @param  tokens The arguments for the performance test
      */
	public NetworkIpDetailsTest_cf(String[] tokens)
	{
		super(tokens);
		setMeasureCount(6);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Keeps only the values of the walk, in returned order; the keys are discarded.
	 */
	private ArrayList getMeasure(String oid){
		ArrayList al = new ArrayList();
		if(runSnmpCmdForOid(oid)){
			for(int i=0; i<lhs.length; i++){
				al.add(rhs[i]);
			}
		}
		return al;
	}

	/**
	 * Keeps every key/value pair of the walk, so that tables from different OIDs can be joined by
	 * key.
	 */
	private Hashtable getMeasureHash(String oid){
		Hashtable ht = new Hashtable();
        if(runSnmpCmdForOid(oid)) {
            for(int i=0; i<lhs.length ; i++) {
				ht.put(lhs[i],rhs[i]);
            }
        }
		return ht;
	}

    /**
      * Computes Config related measures.
      */
    public void computeMeasures(Hashtable params)
    {
		String index = ".1.3.6.1.2.1.4.20.1.2";
		String ifindexconfig = ".1.3.6.1.2.1.2.2.1.1";
		String netmask       = ".1.3.6.1.2.1.4.20.1.3";
		String brcaddr       = ".1.3.6.1.2.1.4.20.1.4";
		String reasm         = ".1.3.6.1.2.1.4.20.1.5";

		Hashtable ifnamehd = getMeasureHash(".1.3.6.1.2.1.2.2.1.2");

        // These four tables are looked up by IP address, while ifnamehd and ifindexhd are looked
        // up by interface index.
        Hashtable indexhd = getMeasureHash(index);
        Hashtable ifindexhd = getMeasureHash(ifindexconfig);
        Hashtable netmaskhd = getMeasureHash(netmask);
        Hashtable brcaddrhd = getMeasureHash(brcaddr);
        Hashtable reasmhd   = getMeasureHash(reasm);

        if(ifnamehd == null || ifindexhd == null || netmaskhd == null || brcaddrhd == null || reasmhd == null || indexhd == null){
            configError = true;
            return;
        }

        if(ifnamehd.size() == 0 || ifindexhd.size() == 0 || netmaskhd.size() == 0 || brcaddrhd.size() == 0 || reasmhd.size() == 0 || indexhd.size() == 0){
            configError = true;
            return;
        }

        Enumeration enum1 = indexhd.keys();
        while(enum1.hasMoreElements()) {
			String temp = (String)enum1.nextElement();

            String ip_address = temp;
            String indexno = (String)indexhd.get(ip_address);
            String netmaskval = (String)netmaskhd.get(ip_address);
            String brcastaddr = (String)brcaddrhd.get(ip_address);
            String reasmval   = (String)reasmhd.get(ip_address);

            // The interface index read from the address table is the join key into the two
            // interface tables.
            String ifname     = (String)ifnamehd.get(indexno);
            String ifindx     = (String)ifindexhd.get(indexno);

			if(ifindx == null){
				ifindx = "-";
			}
			if(ifname == null){
				ifname = "-";
			}
			if(reasmval == null){
				reasmval = "-";
			}
			if(brcastaddr == null){
				brcastaddr = "-";
			}
			if(netmaskval == null){
				netmaskval = "-";
			}

			ArrayList al = new ArrayList();

			if("".equals(ifname)){
				al.add("-");
			}else{
				al.add(ifname.trim());
			}

			if("".equals(ifindx)){
				al.add("-");
			}else{
				al.add(ifindx.trim());
			}

			if("".equals(netmaskval)){
				al.add("-");
			}else{
				al.add(netmaskval.trim());
			}

			if("".equals(brcastaddr)){
				al.add("-");
			}else{
				al.add(brcastaddr.trim());
			}

			if("".equals(reasmval)){
				al.add("-");
			}else{
				al.add(reasmval.trim()+ " Bytes");
			}

			// A row in which all five columns are '-' is not added.
			boolean isNull = true;
			for(int i=0; i < al.size(); i++){
				String tmp = (String)al.get(i);
				if(!tmp.equals("-")){
					isNull = false;
					break;
				}
			}

			if(isNull){

			}else{
            	addNewMeasure(ip_address,al);
			}
        }
    }


    /**
      * Standalone main
      */
	public static void main(String[] args)
	{
		// Runs computeMeasures directly against two fixed hosts, each with an empty parameter
		// table.
		String[] args1 = { "-host","192.168.10.253","-port","161",
                           "-snmpPort","161","-snmpCommunity","SNMP_COMMUNITY"};
		NetworkIpDetailsTest_cf test = new NetworkIpDetailsTest_cf(args1);
		Hashtable temp = new Hashtable();
		test.computeMeasures(temp);

		String[] arg2 = { "-host","192.168.10.10","-port","161",
                           "-snmpPort","161","-snmpCommunity","public"};
		test = new NetworkIpDetailsTest_cf(arg2);
		temp = new Hashtable();
		test.computeMeasures(temp);
	}
}
