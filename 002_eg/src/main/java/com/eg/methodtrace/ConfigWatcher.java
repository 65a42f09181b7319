/*
 * A periodic task that reloads configuration when its files change. Each run compares the
 * modification times of the log properties file and the connection properties file with the last
 * values seen. On a change it reapplies the logging settings or the designated agent and port, and
 * then it lets TimeZoneTracker refresh the stored time zone name. The constructor decides once
 * whether each file is usable, so a file that was unusable then is never tracked by this instance.
 */
package com.eg.methodtrace;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.TimerTask;

import com.eg.agent.ExcludingClassTransformer;

public class ConfigWatcher extends TimerTask{
	/**
	 * -1 means no timestamp has been recorded yet.
	 */
	private long logPropsLastModified = -1 ; 
	private long otherPropsLastModified = -1;
	private String btmHome = null ;
	private boolean homeValid;
	private boolean logPropsFileExists = false;
	private boolean otherPropsFileExists = false;
	private String lastPort;
	private String lastDesignatedAgent;

	public ConfigWatcher()
	{
		try{
			// File paths are built from EG_BTM_HOME only when either path is still unset.
			if((PropsManager.btmOtherFile == null)||(PropsManager.btmLogFile== null))
			{
				PropsManager.propsDir = System.getProperty("EG_BTM_HOME");
				btmHome = PropsManager.propsDir;
				PropsManager.initFilePaths();
			}
			logPropsFileExists = PropsManager.isUsableFile(PropsManager.btmLogFile);
			otherPropsFileExists = PropsManager.isUsableFile(PropsManager.btmOtherFile);
			if (otherPropsFileExists){
				PropsManager.loadDefaults();
				PropsManager.loadPropsFile();
				// The exclude lists load only when either exclude count is zero or less.
				if(ExcludingClassTransformer.getExcludeClassCount() <=0 || ExcludingClassTransformer.getExcludePojoCount() <=0){
					ExcludingClassTransformer.loadExcludeLists();
				}				
			}
			btmHome = PropsManager.propsDir;
			// A null or empty props directory turns off tracking of the connection file in
			// trackOtherProps.
			if (btmHome != null && btmHome.length() > 0 ){
				homeValid = true;
			}else{
				homeValid = false;
			}
		}catch(Exception e){
			System.out.println(" Exception Occured in  TrackerTask Contructor.....");
			e.printStackTrace();
			homeValid = false;
		}
	}

	@Override
	public void run() {
		try{
			trackLogPropsFile();
			trackOtherProps() ;	
			TimeZoneTracker.refreshTimeZone() ;
			
		}catch(ConfigGuardException e){
		}
	}
	
	private final void trackOtherProps() {
		try{
			if (otherPropsFileExists && homeValid) {
				long otherFileLastModified = PropsManager.btmOtherFile.lastModified();
				// The stored time starts at -1 and File.lastModified never returns a negative
				// value, so the first run always reloads the file and applies the agent and port.
				if (otherPropsLastModified != otherFileLastModified) {
					PropsManager.loadPropsFile();
					PropsManager.loadExtraProps();
					//Apply designated agent and port 
					applyAgentAndPort(PropsManager.getDesignatedAgent(),PropsManager.getBtmPort());
					otherPropsLastModified = otherFileLastModified;
				}
			}
		}catch(Exception e){
			System.out.println("Exception Occured in trackOtherProps ....");
			e.printStackTrace();
		}
	}

	private final void trackLogPropsFile() {
		if(!logPropsFileExists || BtmLog.loggingDisabled){
			return;
		}
		long logPropsNowModified = PropsManager.btmLogFile.lastModified();
		// The first run only records a baseline timestamp. Logging settings are reloaded only on a
		// later change.
		if(logPropsLastModified == -1){
			logPropsLastModified = logPropsNowModified;
			return;
		}
		if(logPropsLastModified != logPropsNowModified){
			BtmLog.logger.info("Modification detected for file " + PropsManager.btmLogPath) ;
			reloadProperties();
			logPropsLastModified = logPropsNowModified;
		}
		return;
	}

	/**
	 * Reads the log properties file afresh and hands it to BtmLogProperties. If opening or reading
	 * fails, the stack trace is printed and nothing is applied.
	 */
	private final void reloadProperties() {
		BufferedInputStream reader = null;
		Properties tempProperties = new Properties();
		try{
			reader = new BufferedInputStream(new FileInputStream(PropsManager.btmLogPath));
			tempProperties.load(reader);
			BtmLogProperties.applyProperties(tempProperties);
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			reader = null;
			tempProperties = null;
		}
	}

	private final void applyAgentAndPort(String agent, String port){
		if (agent != null && agent.length() > 0 ){
			// An agent is checked again only when it differs from the last one accepted. A
			// rejected agent leaves lastDesignatedAgent unchanged, so the same value is checked
			// again on the next file change.
			if( (lastDesignatedAgent == null) || ((lastDesignatedAgent != null) && !lastDesignatedAgent.equals(agent) ) ){
				String errMsg = checkDesignatedAgent(agent);
				if (errMsg == null){
					PatternRegistry.setDesignatedAgent(agent) ;
					lastDesignatedAgent = agent ;
				}else{
					BtmLog.logger.warn("New Designated Agent in btm connection properties file seems to be invalid : " + errMsg+". Please rectify.");
				}
			}
		}else{
			// A null or empty agent clears the designated agent on every reload.
			lastDesignatedAgent = null ;
			PatternRegistry.clearDesignatedAgent() ;
		}
		if (port != null ) {			
			if( (lastPort == null) || ((lastPort != null) && !lastPort.equals(port) ) ) {
				// A changed port is set only if the availability check returns no error. Otherwise
				// lastPort keeps the old value and the warning repeats on each reload.
				String errMsg = CommonUtils.checkPortAvailability(port);
				if (errMsg == null){
					PatternRegistry.setBtmPort(port) ;
					lastPort = port ;
				}else{
					BtmLog.logger.warn("New port in btm connection properties file is invalid/unavailable : " + errMsg+ ". Please rectify.");
				}
			}
		} else{
			BtmLog.logger.warn("Please provide the BTM Port value in the BTM connection properties file.");
		}
	}
	
	/**
	 * Returns null when the name resolves to an address and a message otherwise. Resolving may
	 * need a DNS lookup, so it can block the timer thread.
	 */
	private final String checkDesignatedAgent(String desigAgtToChk){
		try{
			InetAddress.getByName(desigAgtToChk);
			return null ;
		}catch (UnknownHostException uhe) {
			return "Designated Agent cannot be resolved.";
		}catch(Exception e){
			BtmLog.logger.error("[chkDesigAgtValidity] - DesigAgtToChk :"+desigAgtToChk ,e);				
			return "Cannot determine validity of designated agent." + e.toString();
		}
	}
	
}
