/*
 * Collects per-interface IP settings for a config-info test. computeMeasures reads DNS servers
 * from /etc/resolv.conf, then runs ifconfig on the non-loopback interfaces listed by netstat -i,
 * and uses the two helpers for the physical address and the default gateway. Each inet line of the
 * ifconfig output becomes one measure, named after the interface line above it. Empty ifconfig
 * output or any exception sets configError.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IpSettings_cf extends GenericTest {
    EgUtilities egu = null;

    public IpSettings_cf(String argsArray[]){
        super(argsArray);
        setMeasureCount(11);
        setConfigInfoTestFlag(true);
        egu = EgUtilities.createInstance();
    }

    /**
     * Keeps the first token of the last output line, so when several lines match, the last one
     * wins; returns null when there is no output.
     */
    private String getPhysicalAddress(String command ) {
	ArrayList commandOutputLines = null;
	String physicalAddress = null; 
	String line = null;
        commandOutputLines = egu.getCommandOutputLines(command);
        if (commandOutputLines==null || commandOutputLines.size()==0)
	    return physicalAddress;
	int size=commandOutputLines.size();
	for(int i=0; i< size;i++) {
	    line = (String)commandOutputLines.get(i);
	    StringTokenizer tokens = new StringTokenizer(line, " ");
	    physicalAddress = tokens.nextToken();	    	    
	}
	return physicalAddress;
    }

    /**
     * Works like getPhysicalAddress; the command cuts default-route lines to fields 2 and 5, so
     * the value kept is field 2.
     */
    private String getGateway (String command) {
	ArrayList commandOutputLines = null;
	String gateway = null;
	String line = null;
	EgUtilities egu = EgUtilities.createInstance();
        commandOutputLines = egu.getCommandOutputLines(command);
        if (commandOutputLines==null || commandOutputLines.size()==0)
	   return gateway;
	int size=commandOutputLines.size();
	for(int i=0; i< size;i++) {
	    line = (String)commandOutputLines.get(i);
	    StringTokenizer tokens = new StringTokenizer(line, " ");
	    gateway = tokens.nextToken();	    	    
	}
	return gateway;
    }

    public void computeMeasures(Hashtable ht) 
	{
		// Agentless runs report nothing from this test.
		if(meAgentless) return;
		try {
		    String inetname = "";
		    String ipaddr = "";
		    String netmask = "";
		    String brdcast="";
		    String status="";
		    String duplex="-";
		    String speed="-";
			String dns="-";
			String gateway="-"; 
			String domain="-"; 
			String dhcpState="-"; 

                    EgUtilities egu=EgUtilities.createInstance();
						ArrayList values = new ArrayList();

           // DNS Server
		    File f=new File("/etc/resolv.conf");
		    if (f.exists()) {
		    	ArrayList lines =  egu.getCommandOutputLines("cat /etc/resolv.conf");

			String temp="";

		    if (lines != null && lines.size()>0) {

				String str = null;
				for (int i=0; i<lines.size(); i++) {
				    str=(String)lines.get(i);

				    if ((str.indexOf("No nameservers found"))>=0) { continue; }

				    // Each line containing nameserver adds its second token; several servers are
				    // joined with ", ", so two lines give 'a, b'.
				    if ((str.indexOf("nameserver"))>=0) {
						StringTokenizer tokenizer = new StringTokenizer(str);
						tokenizer.nextToken();

						if (temp.length() == 0)
						    temp = tokenizer.nextToken();
						else
						    temp = temp+", "+tokenizer.nextToken();
				   } 
				}
		    }
		    if (temp.length()!=0)
				dns = temp;
		}


			String physicalAddress = "";
		    ArrayList lines = egu.getCommandOutputLines("/usr/sbin/ifconfig `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1`" );
	    	// No ifconfig output is a config error, and no measure is added.
	    	if (lines ==null || lines.size()==0) {
				configError = true;
				return;
	    	}

			physicalAddress = getPhysicalAddress("/usr/sbin/lanscan -ai | cut -d ' ' -f1,2 | grep `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1`" );		
			gateway =  getGateway("netstat -rn | grep 'default' |  grep `netstat -i | grep -Ev 'localhost|^Name' | cut -d ' ' -f1` | tr -s ' ' ' ' | cut -d ' ' -f2,5");

			// A missing address or gateway is reported as -.
			if(physicalAddress != null && physicalAddress.length()>0){
			}else
			physicalAddress="-";

			if(gateway != null && gateway.length()>0){
			}else
			gateway="-";
			int size = lines.size();
		    for(int i=0; i<size; i++)  {
			String str = (String)lines.get(i);
			// Every line after the first one starting with lo is ignored.
			if (str.startsWith("lo")) {
				break;
			}	
				// Only the text before the first colon counts. Its first token is either an
				// interface name, remembered in inetname, or inet, and any further tokens go in
				// order to ipaddr, brdcast and netmask, so 'inet A B C' gives A, B and C.
				StringTokenizer ipaddT = new StringTokenizer(str, ":");
				StringTokenizer iub = new StringTokenizer(ipaddT.nextToken(), " ");
				String ifToken = iub.nextToken();

				if (iub.hasMoreTokens()){
					ipaddr = iub.nextToken();			//ip address
					brdcast = iub.nextToken();  		//broadcastaddress
		    	    netmask = iub.nextToken();			//netmask
		    	}

				ifToken = ifToken.trim();
					if (ifToken.indexOf("inet") <0 ){
						inetname = ifToken;
					}

				// Speed, description, duplex, domain and DHCP state stay -, and the broadcast
				// value is not among the values sent.
				if (ifToken.startsWith("inet")) {
			    //hardcoded values
			    String description ="-";
					values = new ArrayList();

					//Add measures
					values.add(speed);
					values.add(physicalAddress);
					values.add(description);
					values.add(duplex);
				    values.add(ipaddr);
				    values.add(netmask);
				    values.add(gateway);
				    values.add(domain);
				    values.add(dns);
					values.add(dhcpState);

				    addNewMeasure(inetname,values);
				}

    		}
		}
		catch (Exception e) {e.printStackTrace(); configError = true; } }


	public static void main(String argsArray[]) 
	{
		IpSettings_cf networkinfo=new IpSettings_cf(argsArray);
	        Hashtable ht=new Hashtable();
	        networkinfo.computeMeasures(ht);
	}

}
