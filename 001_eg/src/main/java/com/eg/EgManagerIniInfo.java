/*
 * Loads manager tuning settings from the MANAGER_SETTINGS section of the manager configuration
 * file and serves them through getters that reload the file when it changes. The constructor picks
 * the file under the agent or manager config directory, records its modification stamp and size,
 * and calls init, which parses every key and falls back to a default on a missing or malformed
 * value. checkForUpdate compares the current stamp and size with the recorded ones and, under the
 * per-instance syncString lock, rereads the file. Each no-argument getter calls checkForUpdate
 * first, so a plain read can trigger a reload; the boolean overloads let callers skip that check.
 */
package com.eg;

import java.io.File;

 /* 
  * This object holds the manager configuration parameters
  * from the manager configuration file
  * 
  */

 public class EgManagerIniInfo extends EgConfigInfo
 {
    /*
     * Instance Variables
     */

    private String entity;
    /**
     * File handle for mgrIniFileName; only the agent path reads its timestamp and length through
     * it directly.
     */
    private File mgrIniFile;

    /*
     * Path of the manager configuration file.
     */
    private String mgrIniFileName;

    /*
     * Variable that records the time when this file is last modified.
     */
    private long lastModifiedTime = 0;

    /*
     * Variable that records the old length of the file.
     */
    private long oldSize = 0;
    
    /**
     * Section name under which init looks up every key.
     */
    private String managerSettings = "MANAGER_SETTINGS";
    
    private int maxThreadCount = 5;
    
    /**
     * Held in bytes: init multiplies the configured figure by 1024 twice, and storageSizeForDD is
     * converted the same way.
     */
    private double storageSize = 0;
    
    private int numberOfFiles = 0;
    
    private boolean computeState = false;
    
    private double storageSizeForDD = 0;
    
    private int numberOfFilesForDD = 0;
    
    private long maxLineCountForMeasures = 3000;
    
    /**
     * Starts at 0, but init always runs in the constructor and replaces it with the parsed value
     * or 5 on failure; retryFreqOnStorage likewise falls back to 10 rather than its initial 0.
     */
    private int retryFreq = 0;
    
    private int retryFreqOnStorage = 0;
    
    private long timeoutPeriod = 60000;
    
    /**
     * Lock for the constructor's initial load and for checkForUpdate; it is built with new String,
     * so each instance locks its own object rather than a shared literal.
     */
    private String syncString = new String ("mySync");
    
    private int maxBurstLines = 50;
    
    /* ********************************************************************************
     * Constructor
     * ********************************************************************************/
    public EgManagerIniInfo(String entity) 
    {
      /*
       * Set the entity name specifying whether it is the
       * agent or the manager
       */
       this.entity = entity;
       
       /*
        * Initialise the shared configuration for this entity
        */
       new EgConfigInfo(entity);
       
       /*
        * Depending on the entity whether the agent or the manager,
        * set the manager ini file name to agent/manager specific.
        */
       if (entity.equals("agent"))
       {
        	// Agent and manager use the same file name, egManagerConfigFile, but from different
        	// config directories; any entity other than "agent" takes the manager directory.
        	mgrIniFileName = new String(
        			new StringBuffer()
        			.append(EgConfigInfo.egAgentConfigDir)
        			.append(EgConfigInfo.egManagerConfigFile).toString());
       }
       else
       {
    	   mgrIniFileName = new String(
    			   new StringBuffer()
    			   .append(EgConfigInfo.egMgrConfigDir)
    			   .append(EgConfigInfo.egManagerConfigFile).toString());
       }

			/*
       * Create managers file objects
       */
       mgrIniFile = new File(mgrIniFileName);
       
       /*
       * Record the last modified time and size of the file.
       */
      if (lastModifiedTime == 0 || oldSize == 0)
      {
      	// At construction both fields are still 0, so the outer and inner checks always pass and
      	// init always runs exactly once here.
      	synchronized (syncString)
      	{
      		/*
      		 * recheck
      		 */
      if (lastModifiedTime == 0 || oldSize == 0)
      {
    	  
       // The stamp and size are recorded before init reads the file, so a later checkForUpdate
       // compares against the state the settings were loaded from.
       lastModifiedTime = lastModified();
       
       oldSize = lastSize();
       
       /*
        * Init the details from the file
        */
       this.init();
      }
      }
      }
     }
    
    /* ****************************************************************
     * Init | ******************************************************************/
    private void init ()
    {
    	/*
    	 * Read the manager settings from the file
    	 */
    	IniFile iniFile = new IniFile(mgrIniFileName);
    	
    	// Each value is parsed below inside its own try, so a missing or malformed entry only
    	// resets that one setting to its default and leaves the others intact.
    	String maxThreadCountValue = iniFile.getValue (managerSettings, "maxThreadCountForDataXfer");
    	
    	String storageSizeValue = iniFile.getValue (managerSettings, "maxStoragePerFile");
    	
    	String storageSizeForDDValue = iniFile.getValue (managerSettings, "maxStoragePerFileForDD");
    	
    	String numberOfFilesValue = iniFile.getValue (managerSettings, "filesPerManager");
    	
    	String numberOfFilesForDDValue = iniFile.getValue (managerSettings, "filesPerManagerForDD"); 
    	
    	String computeStateValue = iniFile.getValue (managerSettings, "computeStateForOldData");
    	
    	String maxLineCountForMeasuresValue = iniFile.getValue (managerSettings, "maxLineCountForMeasures");
    	
    	String maxBurstLinesValue = iniFile.getValue (managerSettings, "maxLinesBurst");
    	
    	String retryFreqValue = iniFile.getValue (managerSettings, "retryFreq");
    	
    	String retryFreqOnStorageValue = iniFile.getValue (managerSettings, "retryFreqOnStorage");
    	
    	String timeoutPeriodValue = iniFile.getValue (managerSettings, "timeoutPeriod");
    	
    	iniFile = null;
    		
    	try
    	{
    		// Negative counts are clamped to 0; a parse failure, including a null value, restores
    		// the default of 5.
    		maxThreadCount = Integer.parseInt (maxThreadCountValue);
    		
    		if (maxThreadCount < 0)
    			maxThreadCount = 0;
    		
    	}
    	catch (Exception ex)
    	{
    		maxThreadCount = 5;
    	}
    	
    	try
    	{
    		// Example: a value of 2.5 gives 2.5 * 1024 * 1024 = 2621440 bytes. Negative results
    		// clamp to 0, and a parse failure also yields 0.
    		storageSize = Double.parseDouble (storageSizeValue)*1024.0*1024.0;
    		
    		if (storageSize < 0)
    			storageSize = 0;
    	}
    	catch (Exception ex)
    	{
    		storageSize = 0;
    	}
    
    	try
    	{
    		storageSizeForDD = Double.parseDouble (storageSizeForDDValue)*1024.0*1024.0;
    		
    		if (storageSizeForDD < 0)
    			storageSizeForDD = 0;
    	}
    	catch (Exception ex)
    	{
    		storageSizeForDD = 0;
    	}	
    	
    	try
    	{
    		// Both file counts clamp negatives to 0 and fall back to 0 on a parse failure.
    		numberOfFiles = Integer.parseInt(numberOfFilesValue);
    		
    		if (numberOfFiles < 0)
    			numberOfFiles = 0;
    	}
    	catch (Exception ex)
    	{
    		numberOfFiles = 0;
    	}
    	
    	try
    	{
    		numberOfFilesForDD = Integer.parseInt (numberOfFilesForDDValue);
    		
    		if (numberOfFilesForDD < 0)
    			numberOfFilesForDD = 0;
    	}
    	catch (Exception ex)
    	{
    		numberOfFilesForDD = 0;
    	}
    	
    	try
    	{
    		// Boolean(String) is true only for a case-insensitive "true"; any other text or null
    		// yields false without an exception.
    		computeState = new Boolean (computeStateValue).booleanValue();
    	}
    	catch (Exception ex)
    	{
    		computeState = false;
    	}
    	
    	try
    	{
    		// Unlike the settings above, the remaining ones are not clamped, so negative values
    		// pass through as parsed; only a parse failure restores the defaults 3000, 50, 5, 10
    		// and 60000.
    		maxLineCountForMeasures = Long.parseLong (maxLineCountForMeasuresValue);
    	}
    	catch (Exception ex)
    	{
    		maxLineCountForMeasures = 3000;
    	}
    	
    	try
    	{
    		maxBurstLines = Integer.parseInt (maxBurstLinesValue);
    	}
    	catch (Exception ex)
    	{
    		maxBurstLines = 50;
    	}
    	
        try
        {
        	retryFreq = Integer.parseInt (retryFreqValue);
        }
        catch (Exception ex)
        {
        	retryFreq = 5; 
        }
        
        try
        {
        	retryFreqOnStorage = Integer.parseInt (retryFreqOnStorageValue);
        }
        catch (Exception ex)
        {
        	retryFreqOnStorage = 10; 
        }
    	
    	try
        {
        	timeoutPeriod = Long.parseLong (timeoutPeriodValue);
        }
        catch (Exception ex)
        {
        	timeoutPeriod = 60000; 
        }
    }
    
    /* ****************************************************************
     * lastModifiedTime | ******************************************************************/
    /**
     * Returns the time the manager configuration file was
     * last modified
     * 
     * @return long - Time in milliseconds
     */
    public long lastModified ()
    {
      // The agent reads the timestamp from the File directly; the manager side asks IniFile for it
      // by path.
      if (entity.equals("agent"))
        return mgrIniFile.lastModified();
      else 
    	return IniFile.getLastModified(mgrIniFileName);
    }
    
    /* ****************************************************************
     * lastSize * *****************************************************************/
    /**
     * Returns the size of the manager configuration file 
     * 
     * @return long - Size of the file in bytes
     */
    public long lastSize ()
    {
      // For the agent, File.length gives the size in bytes, which is 0 when the file does not
      // exist.
      if (entity.equals("agent"))
        	return mgrIniFile.length();
      else
    	return IniFile.getLastModified(mgrIniFileName);
    }
    
    /* *****************************************************************
     * checkForUpdate * *****************************************************************/
    /**
     * Checks to see if the manager configuration file has been updated, if it has
     * reads in the new settings.
     * 
     * @return boolean - true if the manager file had been updated
     */
    public boolean checkForUpdate ()
    {
      /*
       * Check last modified time and size of the file
       */
       long newLastModifiedTime = lastModified ();
       // A change in either the stamp or the size counts as an update; this first comparison runs
       // without the lock to keep the common no-change path cheap.
       long newOldSize = lastSize ();
       
       if (newLastModifiedTime != lastModifiedTime || newOldSize != oldSize)
       {
         synchronized (syncString)
         {
       	/*
       	 * recheck 
       	 */
       	long lastModifiedTime1 = lastModified ();
       	// Values are reread inside the lock; if another thread has already reloaded and stored
       	// them, they now match and this call returns false without parsing the file again.
       	long oldSize1 = lastSize();
       	 
       	 if (lastModifiedTime1 == lastModifiedTime && oldSize1 == oldSize)
       		 return false;
         
         // init runs before the recorded stamp and size are updated, so a concurrent caller that
         // passed the unlocked check waits on the lock and then sees matching values.
         init();
         
         /*
          * Update the time and size variable
          */
         lastModifiedTime = lastModifiedTime1;
         oldSize = oldSize1;
         
         // True tells the caller the settings now reflect the changed file.
         return true;
         }
       }
       
       return false;
    }
    
    /**
     * The no-argument getters all pass true, so each call checks the file and may reload every
     * setting before returning.
     */
    public int getMaxThreadCount()
    {
    	return getMaxThreadCount (true);
    }
    
    /**
     * Passing false returns the value from the last load without touching the file.
     */
    public int getMaxThreadCount (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate ();
    	}
    	
    	return maxThreadCount;
    }
    
    public double getStorageSize()
    {
    	return getStorageSize(true);
    }
    
    public double getStorageSize (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return storageSize;
    }
    
    public double getStorageSizeForDD ()
    {
    	return getStorageSizeForDD (true);
    }
    
    public double getStorageSizeForDD (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return storageSizeForDD;
    }
    
    public int getNumberOfFiles()
    {
    	return getNumberOfFiles(true);
    }
    
    public int getNumberOfFiles (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return numberOfFiles;
    }
    
    public int getNumberOfFilesForDD()
    {
    	return getNumberOfFilesForDD (true);
    }
    
    public int getNumberOfFilesForDD (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return numberOfFilesForDD;
    }
    
    public boolean isStateComputationNeeded ()
    {
    	return isStateComputationNeeded (true);
    }
    
    public boolean isStateComputationNeeded (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate ();
    	}
    	
    	return computeState;
    }
    
    public long getMaxLineCountForMeasures ()
    {
    	return getMaxLineCountForMeasures (true);
    }
    
    public long getMaxLineCountForMeasures (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return maxLineCountForMeasures;
    }
    
    public int getMaxBurstLines ()
    {
    	return getMaxBurstLines (true);
    }
    
    public int getMaxBurstLines (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return maxBurstLines;
    }
    
    public int getRetryFreq ()
    {
    	return getRetryFreq (true);
    }
    
    public int getRetryFreq (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate ();
    	}
    	
    	return retryFreq;
    }
    
    public int getRetryFreqOnStorage ()
    {
    	return getRetryFreqOnStorage (true);
    }
    
    public int getRetryFreqOnStorage (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate ();
    	}
    	
    	return retryFreqOnStorage;
    }
    
    public long getTimeoutPeriod ()
    {
    	return getTimeoutPeriod (true);
    }
    
    public long getTimeoutPeriod (boolean checkForUpdate)
    {
    	if (checkForUpdate)
    	{
    		checkForUpdate();
    	}
    	
    	return timeoutPeriod;
    }
 } // EgManagerIniInfo
