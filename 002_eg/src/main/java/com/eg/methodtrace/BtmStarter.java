/*
 * Starts the monitoring side once per JVM. start sets up logging, checks the EG_BTM_HOME
 * directory, the connection properties file and its port, loads properties and starts file
 * tracking. It then launches ServerThread as a daemon. started and serverThread are shared static
 * state, and stop reaches the server only if start got that far.
 */
package com.eg.methodtrace;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import com.eg.jtm.learning.LearningConfig;

public class BtmStarter{

	static boolean started;
	static ServerThread serverThread ;
	
	static {
		try{
			started = false ;
			serverThread = null ;
		}catch(StartupGuardException e){
		}
	}
	
	public static boolean start(){
		try{
			// This check is done twice. The outer test skips the lock once started is set, and the
			// inner test stops a thread that was waiting on the lock from running setup a second
			// time.
			if(!started) {
				synchronized(BtmStarter.class)
				{
			
					if(!started)
					{
						BtmLog.initBtmLogger();
						BtmLog.initDebugLogger();
						 // Monitoring stays disabled for the whole setup and is enabled only after
						 // all properties are loaded.
						 PropsManager.disable() ;
						 if (PropsManager.propsDir == null){
								BtmLog.logger.error("BTM_Error: EG_BTM_HOME property was not set!! Aborting BTM startup..." ); 
								PropsManager.disable() ;
								// started is set even when startup aborts, so later calls skip
								// setup instead of retrying it.
								started = true ;
								return false ;
						 }
							 
						 if (!checkConfiguration()){
							 BtmLog.logger.error("BTM_Error: Aborting BTM Startup"); 
							 PropsManager.disable() ;
							 started = true ;
							 return false ;
						 }
						 BtmLog.logger.info("*******************************************************************************************");
						 BtmLog.logger.info("************** Vantage Java Business Transaction Monitoring (BTM) Begins *************");
						 BtmLog.logger.info("*******************************************************************************************");
						 BtmLog.logger.info("Working in directory " + PropsManager.propsDir);
						
						 // Defaults load first, so any key the file lacks keeps its default value.
						 PropsManager.loadDefaults();
						if (PropsManager.isUsableFile(PropsManager.btmOtherFile)){
							 PropsManager.loadPropsFile();
						 }
						 else {
							 BtmLog.logger.warn("Props file was not valid. Could not load props from file. Using default values instead");
						 }
						 PropsManager.loadFromProps();
						 PropertyFileTracker.startTracking() ;
						 PropsManager.enable() ;
						
						 // The thread is a daemon, so this listener does not keep the JVM alive.
						 // It waits until PatternRegistry reports a port.
						 serverThread = new ServerThread() ;
						 serverThread.setDaemon(true) ;
						 serverThread.setName("BTM_Server") ;
						 serverThread.start();
						 started = true ;
						 LearningConfig.initialize() ;
						 ThreadMXBeanProvider.getThreadMXBean();					
					}
				}
			}
		}catch(Exception e){
			// An exception leaves started as it was, so the method returns false if the exception
			// came before started was set.
			System.out.println("Exception While Starting Thread...");
			e.printStackTrace();
		}
		return started ;
	}
	
	public static void stop(){
		System.out.println(" stopBTMServer : btmSrv :" + serverThread +" started :" + started ) ;
		if (serverThread != null && started) serverThread.shutdown() ;
	}
	
	
	
	/**
	 * Checks, in order, that EG_BTM_HOME is a directory, that the connection file is usable and
	 * readable, that it has a BTM_Port entry, and that this port is available. The first check
	 * that fails logs an error and returns false.
	 */
	private static boolean checkConfiguration(){
		File propsDirFile = new File(PropsManager.propsDir);
		if (!propsDirFile.isDirectory()){
			BtmLog.logger.error("BTM_Error: Cannot find EG_BTM_HOME directory : " + PropsManager.propsDir);
			return false;
		}
		PropsManager.initFilePaths();
		
		if (!PropsManager.isUsableFile(PropsManager.btmOtherFile)){
			BtmLog.logger.error("BTM_Error: Could not find BTM connection properties file in " +  PropsManager.propsDir + " or the file is empty.");
			return false;
		}
		Properties tempProps = new Properties() ;
		try{
			tempProps.load(new BufferedInputStream(new FileInputStream(PropsManager.btmOtherFile)));
		}
		catch(IOException e){
			BtmLog.logger.error("BTM_Error: Exception while getting props from " + PropsManager.btmOtherPath, e);
			return false;
		}
		String portStr = tempProps.getProperty("BTM_Port");
		if (portStr == null){
			BtmLog.logger.error("BTM_Error: Could not find BTM_Port entry in the connection properties file.");
			return false;
		}
		String errMsg = CommonUtils.checkPortAvailability(portStr);
		if (errMsg != null){
			BtmLog.logger.error("BTM_Error: " + errMsg);
			return false;
		}
		System.out.println("OK to start BTM");
		return true;
	}
	
}
