package com.eg;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *class will be called during reading/writing ini information. or any other activity
 *where multiple threads may access same ini file.
 */
public class EgConfigFilesSync{

	/**
	 * The four tables are keyed by file name and kept in step: time of taking as a millisecond
	 * string, the shared instance, the owning thread, and the hold count as a string.
	 */
	private static Hashtable aliveFileInstances = new Hashtable();
	private static Hashtable aliveFileTime = new Hashtable();
	private static Hashtable aliveThreads = new Hashtable();
	private static Hashtable aliveInstanceCount = new Hashtable();
	private static EgServicesInfo services = new EgServicesInfo("manager");
	private static String syncLock = new String("sync");
	private static long timeOutPeriod = 2 * 60L;
	private static long threadSleepPeriod = 75L; // in miliseconds
		
	public static IniFile getInstance(String fName){
		return getInstance(fName, true);
	}
	/**
	 * An entry stays in the tables until it is released by all its users or until
	 * the timeout period has passed. The thread holding an entry may request it again
	 * and gets the same instance.
	 */
	public static IniFile getInstance(String fName, boolean UTF8){
		IniFile store = null;
		// The period and sleep are read again on each call, so a configuration change takes effect
		// on the next request.
		timeOutPeriod = services.getIniSyncPeriod();
		threadSleepPeriod = services.getIniSyncSleep();
		boolean takeInt = false;
		
		while(true){
			// takeInt skips this fast path right after a sleep, so the waiting thread goes
			// straight to the owner and timeout checks.
			if (!takeInt && !aliveFileTime.containsKey(fName)){
				synchronized (syncLock){
					// Checked again under the lock, because another thread may have claimed the
					// file between the unlocked check and this point.
					if (! aliveFileTime.containsKey(fName)){
						aliveFileTime.put(fName, System.currentTimeMillis() + "");
						store = new IniFile(fName, UTF8);
						aliveFileInstances.put(fName, store);
						aliveThreads.put(fName, Thread.currentThread());
						aliveInstanceCount.put(fName, "1");
						break;
					}
				}
			}
			
			takeInt = false;
			
			// if same thread requesting thread more than once for same fileName
			// then let it get the instance Object
			if (aliveThreads.containsKey(fName) 
			&& (Thread )aliveThreads.get(fName) == Thread.currentThread()){
				store = (IniFile )aliveFileInstances.get(fName);
				// A repeat request from the owning thread increases the hold count, so it must
				// call release once per get.
				int count = Integer.parseInt(((String )aliveInstanceCount.get(fName)));
				count++;
				aliveInstanceCount.put(fName, count + "");
				break;
			}
			
			//if timeout period has passed, initialize the hashtable with current thread.			
			String msg = (String )aliveFileTime.get(fName);
			if (msg != null){	
				long tm = Long.parseLong(msg);
				// The stored time is in milliseconds, so timeOutPeriod is compared as
				// milliseconds. Once it has passed, the entry is taken over from its holder.
				if (System.currentTimeMillis() > (tm + timeOutPeriod)){
					 synchronized (syncLock){
						String nTime = (String )aliveFileTime.get(fName);
						// The entry may have been released while this thread waited for the lock,
						// so it is claimed fresh here.
						if (nTime == null){
							aliveFileTime.put(fName, System.currentTimeMillis() + "");
							store = new IniFile(fName, UTF8);
							aliveFileInstances.put(fName, store);
							aliveThreads.put(fName, Thread.currentThread());
							aliveInstanceCount.put(fName, "1");
							break;
						}else{
							tm = Long.parseLong(nTime);
							if (System.currentTimeMillis() > (tm + timeOutPeriod)){
								aliveFileTime.put(fName, System.currentTimeMillis() + "");
								store = new IniFile(fName, UTF8);
								aliveFileInstances.put(fName, store);
								aliveThreads.put(fName, Thread.currentThread());
								aliveInstanceCount.put(fName, "1");
								break;
							}
						} 
					}// end of sync block 
				}
				// Reached when another thread holds the file and the time has not run out, so the
				// loop sleeps and then polls again. If msg is null, the loop retries at once.
				try{	Thread.sleep(threadSleepPeriod); takeInt = true;}catch(Exception e){};
			}//end of msg != null
		}//end of while
		return store;
	}//end of method getInstance

	public static void releaseInstance(String fName){
		synchronized (syncLock){
			int count = 0;
			if (aliveInstanceCount.containsKey(fName)){
				count = Integer.parseInt((String )aliveInstanceCount.get(fName));
				count--;
				aliveInstanceCount.put(fName, count + "");
			}
			// A file with no entry also leaves count at 0, so the removes still run but have
			// nothing to remove.
			if (count == 0){
				aliveFileTime.remove(fName);
				aliveFileInstances.remove(fName);
				aliveInstanceCount.remove(fName);
				aliveThreads.remove(fName);
			}
		}
	}
	
	/**
	 * Finds the file by instance identity and releases one hold on it. Only the first match counts
	 * because hasPassed stops the scan.
	 */
	public static void releaseInstance(IniFile store){
		 synchronized (syncLock){
			boolean hasPassed = false; 
			int count = 0;
			Enumeration keys = aliveFileInstances.keys();
			while(keys.hasMoreElements()){
				if (hasPassed) break;
				String fName = (String )keys.nextElement();
				IniFile inst = (IniFile)aliveFileInstances.get(fName);
				if (inst == store){
					hasPassed = true;
					if (aliveInstanceCount.containsKey(fName)){
						count = Integer.parseInt((String )aliveInstanceCount.get(fName));
						count--;
						aliveInstanceCount.put(fName, count + "");
					}
					if (count == 0){
						IniFile iFile = (IniFile) aliveFileInstances.get(fName);
						if (iFile == null || store == null || iFile != store) continue;
						aliveFileTime.remove(fName);
						aliveFileInstances.remove(fName);
						aliveThreads.remove(fName);
						aliveInstanceCount.remove(fName);
					}
				}
			}// end of while
		} //end of sync block
	}// end of method

	public static void main(String []args){
		EgConfigInfo configInfo = new EgConfigInfo("manager");
		String fName = configInfo.getDiscoveryFile();
		try{
			IniFile inst1 = EgConfigFilesSync.getInstance(fName, false);
			System.out.println("Creating first Instance _____" + inst1);
			
			IniFile inst2 = EgConfigFilesSync.getInstance(fName, false);
			System.out.println("Creating 2nd Instance _____" + inst2);
			
			IniFile inst3 = EgConfigFilesSync.getInstance(fName, false);
			System.out.println("Creating 3rd Instance _____" + inst3);
			
			IniFile inst4 = EgConfigFilesSync.getInstance(fName, false);
			System.out.println("Creating 4th Instance _____" + inst4);
			
			IniFile inst5 = EgConfigFilesSync.getInstance(fName, false);
			System.out.println("Creating 5th Instance _____" + inst5);
			
			EgConfigFilesSync.releaseInstance(inst1);
			EgConfigFilesSync.releaseInstance(inst2);
			EgConfigFilesSync.releaseInstance(inst3);
			EgConfigFilesSync.releaseInstance(inst4);
			EgConfigFilesSync.releaseInstance(inst5);
		}catch(Exception e){
		}
	}
}// end of class
