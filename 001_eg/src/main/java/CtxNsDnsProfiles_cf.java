/*
 * Reports the DNS profile configuration for reportingName as text measures. After
 * collectMetrics(), it takes this name's table from dnsProfilesHash, which maps each profile name
 * to a list of strings. For each profile whose list holds at least six entries, it reports the
 * first six in their stored order under the profile name, with null or empty values shown as "-".
 * Any exception only sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This is an internal background configuration test, which collects the DNS resource related configuration information 
* from Citrix NetScaler and reports them as measures.
**/
public class CtxNsDnsProfiles_cf extends CtxNsConfigTestBase
{
	/**
	* Constructor.
	**/
	public CtxNsDnsProfiles_cf(String[] args)
	{
		super(args);
		setMeasureCount(this.measureCount);
		setConfigInfoTestFlag(true);
	}

public void computeMeasures(Hashtable params)
	{
		try
		{
			collectMetrics();

			Hashtable  DnsProfileInfoVal = null;

			if ((this.dnsProfilesHash != null) && this.dnsProfilesHash.containsKey(this.reportingName))
				DnsProfileInfoVal = (Hashtable) this.dnsProfilesHash.get(this.reportingName);

			// A missing table, or one with no profiles, ends the call without reporting anything.
			if (DnsProfileInfoVal == null)
				return;

			if (DnsProfileInfoVal.size() == 0)
				return;

			Enumeration DnsProfileResources = DnsProfileInfoVal.keys();

			while (DnsProfileResources.hasMoreElements())
			{
				String DnsProfileName = (String) DnsProfileResources.nextElement();
	
				// Get the measurement values
				ArrayList DnsProfileValues = (ArrayList) DnsProfileInfoVal.get(DnsProfileName);

				// Indexes 0 to 5 are read below, so a profile with fewer than six entries is
				// skipped while the loop goes on to the next one.
				if ((DnsProfileValues == null) || (DnsProfileValues.size() < 6))
					continue;


				// Every element read must be a String. Otherwise the cast throws, and the rest of
				// the loop is abandoned in the catch block.
				String edns0MaxPayloadSizeVal = (String) DnsProfileValues.get(0);
				String dns64Val = (String) DnsProfileValues.get(1);
				String recursionAvailableVal = (String) DnsProfileValues.get(2);
				String dnssecBypassVal= (String) DnsProfileValues.get(3);
				String apptimeoutVal= (String) DnsProfileValues.get(4);
				String stateVal = (String) DnsProfileValues.get(5);

				// Replace empty values with "-"				

				edns0MaxPayloadSizeVal = (edns0MaxPayloadSizeVal != null && edns0MaxPayloadSizeVal.length() > 0) ? edns0MaxPayloadSizeVal : "-";
				dns64Val = (dns64Val != null && dns64Val.length() > 0) ? dns64Val : "-";
				recursionAvailableVal = (recursionAvailableVal != null && recursionAvailableVal.length() > 0) ? recursionAvailableVal : "-";
				dnssecBypassVal = (dnssecBypassVal != null && dnssecBypassVal.length() > 0) ? dnssecBypassVal : "-";
				apptimeoutVal = (apptimeoutVal != null && apptimeoutVal.length() > 0) ? apptimeoutVal : "-";
				stateVal = (stateVal != null && stateVal.length() > 0) ? stateVal : "-";

				ArrayList DnsProfileRsrcs = new ArrayList();
			
				DnsProfileRsrcs.add(edns0MaxPayloadSizeVal);
				DnsProfileRsrcs.add(dns64Val);
				DnsProfileRsrcs.add(recursionAvailableVal);
				DnsProfileRsrcs.add(dnssecBypassVal);
				DnsProfileRsrcs.add(apptimeoutVal);
				DnsProfileRsrcs.add(stateVal);
			
				// The row keeps input order, so value i of the reported row comes from index i of
				// the profile's list.
				addNewMeasure(DnsProfileName,DnsProfileRsrcs);

			}
		}
		catch(Exception e)
		{
			this.configError = true;
		}
	}


	public static void main(String[] args)
	{
		CtxNsDatabaseProfiles_cf p = null;
		CtxNsDnsProfiles_cf dnsProfiles = new CtxNsDnsProfiles_cf(args);
		// Runs one collection with an empty parameter table, which computeMeasures does not read.
		dnsProfiles.computeMeasures(new Hashtable());
	}
}
