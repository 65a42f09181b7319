import java.util.Hashtable;
import java.util.Properties;

/**
 * Caches the OS name per reporting name in a static table shared by all instances.
 */
public class WindowsOsHelper {
	
	public static Hashtable osNameHash = new Hashtable();	
	private String nbtName = null;   // NetBIOS name
	private String reportingName = null;
	private boolean meAgentless = false;
	/**
	 * Holds one lock object per reporting name, so hosts do not block one another.
	 */
	private static Hashtable syncStrings = new Hashtable();
	/**
	 * A separate String instance, so it is not shared with any interned "sync" literal elsewhere.
	 */
	private static String syncString = new String("sync");

	public WindowsOsHelper() {
		this.reportingName = "localhost";
		this.meAgentless = false;
	}

	public WindowsOsHelper(String reportingName, boolean meAgentless){
			this.reportingName = reportingName;
			this.meAgentless = meAgentless;
	}
	
	public WindowsOsHelper(String nbtName, String reportingName, boolean meAgentless){
		this.nbtName = nbtName;
		this.reportingName = reportingName;
		this.meAgentless = meAgentless;
	}
	
	public String setOs(){
		
		// Fast path without locking once the name is cached.
		String ret = getOs();
		if (ret != null) {
			return ret;
		}

		String localSyncString = (String)syncStrings.get(reportingName);
		if (localSyncString == null) {
			// There is no sync string for this reporting name yet
			synchronized (syncString) {
				// keep checking for the existance of sync string,
				// since other threads could have created it while I was waiting
				localSyncString = (String)syncStrings.get(reportingName);
				if (localSyncString == null) {
					// A new String, not the reporting name itself, so the lock object belongs to
					// this table.
					localSyncString = new String(reportingName);
					syncStrings.put(reportingName, localSyncString);
				}
			}
		} 

		synchronized (localSyncString) {
			// the synchronization block is set.  check if some other
			// thread created the os type string.  this happens because
			// there is a small window between this thread's getOs() call and
			// check for the existance of localSyncString.
			String anotherRet = getOs();
			if (anotherRet != null) {
				return anotherRet;
			}
			
			String osName = "unknown" ;
			
			// Agentless hosts get "unknown" and nothing is cached, so every call repeats the
			// locking.
			if (!this.meAgentless) {
				Properties p = System.getProperties();
				// Agent hosts use this JVM's own os.name.
				osName = p.getProperty("os.name");
				osNameHash.put(reportingName, osName);
				return osName;
			}
			return osName;
		}
	}
		
	
	public String getOs() {
		return (String)osNameHash.get(reportingName);
	}
	
		
	public static void main(String[] args) {
		System.out.println ("Hello World!");    		
	}

}
