import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Resolves addresses to host names for the tests, keeping each answer for an hour so that a
 * test listing the same address many times asks the DNS only once.
 */
public class EgDnsManager
{
	private static EgDnsManager dnsManager = null;
	private static final long CACHE_PERIOD = 60 * 60 * 1000L;
	private Hashtable hostNames = new Hashtable();
	private Hashtable lookupTimes = new Hashtable();

	private EgDnsManager()
	{
	}

	public static synchronized EgDnsManager getInstance()
	{
		if (dnsManager == null)
			dnsManager = new EgDnsManager();
		return dnsManager;
	}

	/**
	 * Host name of the address; the address itself when it has no name. Null for a null or
	 * empty address.
	 */
	public String getHostName(String ipAddress)
	{
		if (ipAddress == null || ipAddress.trim().length() == 0)
			return null;
		String ip = ipAddress.trim();
		synchronized (hostNames)
		{
			Long time = (Long) lookupTimes.get(ip);
			// Every answer is reused for an hour, including an address kept as its own name after
			// a failed lookup.
			if (time != null && System.currentTimeMillis() - time.longValue() < CACHE_PERIOD)
				return (String) hostNames.get(ip);
		}
		// The lookup runs outside the lock so that a slow DNS answer does not hold up other
		// callers. Two callers may therefore look up the same address at once.
		String name = ip;
		try
		{
			name = InetAddress.getByName(ip).getCanonicalHostName();
		}
		catch (Exception e)
		{
			name = ip;
		}
		synchronized (hostNames)
		{
			hostNames.put(ip, name);
			lookupTimes.put(ip, Long.valueOf(System.currentTimeMillis()));
		}
		return name;
	}
}
