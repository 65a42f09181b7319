/*
 * Tracks whether the agent is still reading snapshots, and runs the snapshot timer. A daemon Timer
 * runs SnapshotTask every 30000 ms, and each run calls checkAgent, which adds to an unread count
 * that onAgentStarted resets. At the lost-connection limit a warning is logged. At the unreachable
 * limit monitoring is disabled and the registry is reset until onAgentStarted runs again.
 * applyMeasurePeriod sets the starting count and both limits.
 */
package com.eg.methodtrace;

import java.util.Date;
import java.util.Timer;

public class SnapshotManager {
	static Timer snapshotTimer ;
	static SnapshotTask snapshotTask;	
	static int unreadSnapshots;
	private static boolean agentReachable ;
	private static Date agentUnreachableSince ;
	private static final int snapshotPeriodMillis = 30000 ;
	private static boolean initialized;
	
	private static int maxUnreadLostConn;
	private static int maxUnreadAgentNotReachable;
	
	static{
		try{
			// markUnreachable is overridden by the next two assignments, so the class starts
			// reachable with no unreachable date. The call still writes its log line through
			// BtmLog.
			unreadSnapshots = 3;
			agentReachable = false;
			markUnreachable() ;
			agentReachable = true;
			agentUnreachableSince = null ;
			initialized = false;
			maxUnreadLostConn = 5	;
			maxUnreadAgentNotReachable = 10	;
		}catch(AgentGuardException e){
		}
	}

	/** Checks whether Agent is reachable and takes appropriate action */
	public static void checkAgent(){
		try{
			if (isAgentReachable()){
				// Each snapshot taken while reachable adds one to the count. For example, with
				// limits 5 and 10 and a count of 6, the warning reports 10*30000 - 6*30000 =
				// 120000 ms remaining.
				unreadSnapshots++;
				// Once this limit is reached, each later call only logs the unreachable date until
				// onAgentStarted restores reachability and the count.
				if (unreadSnapshots >= maxUnreadAgentNotReachable){
					markUnreachable();
					PropsManager.setEnabled(false);
					BtmLog.logger.warn("!!! AGENT NOT REACHABLE. SWITCHING OFF MONITORING !!!" );
					PatternRegistry.resetAll();
				} else {
					if (PropsManager.isEnabled()){
						if (unreadSnapshots >= maxUnreadLostConn){
							long snapshoterDifference = (unreadSnapshots*snapshotPeriodMillis);
							long maxUnreadAgent = (maxUnreadAgentNotReachable*snapshotPeriodMillis);
							long timeRemaining = maxUnreadAgent - snapshoterDifference;
							BtmLog.logger.warn("*** Looks like the Vantage agent is running slow & if it continues , after "+ timeRemaining + " millisecond BTM Monitoring is OFF !!!" );
						}
					}
					
				}
			} else {
				BtmLog.logger.warn("Vantage Agent is not reachable from " + agentUnreachableSince );
				
			}
		}catch(AgentGuardException e){
		}
	}
	
	/**Performs necessary adjustments when the measure period changes */
	private static void applyMeasurePeriod(long measurePeriod){
		// A period of 60000 gives 2 unread, a lost-connection limit of 7 and an unreachable limit
		// of 12. Below 30000, the count is zero, giving limits of 2 and 5.
		if (measurePeriod >= snapshotPeriodMillis)
		{
			// The count starts at the period divided by 30000. From 30000 ms up, the warning
			// begins 5 snapshots after scheduling and shutdown follows 10 after. Below 30000 ms
			// these are 2 and 5.
			unreadSnapshots = (int)(measurePeriod / snapshotPeriodMillis) ;
			maxUnreadLostConn = unreadSnapshots + 5	;
			maxUnreadAgentNotReachable = unreadSnapshots + 10	;			
		}else {
			unreadSnapshots = (int)(measurePeriod / snapshotPeriodMillis) ;
			maxUnreadLostConn = unreadSnapshots + 2	;
			maxUnreadAgentNotReachable = unreadSnapshots + 5	;	
		}
		// Only the log heading depends on initialized.
		if (!initialized){
			BtmLog.logger.info("Initialized the following shapshot attributes !!!" );
			initialized = true;
		}else{
			BtmLog.logger.info(" Since measure period has changed , following shapshot attributes are reassigned!!!" );
		}
		BtmLog.logger.info(" numUnreadSnapshots   :" + unreadSnapshots );
		BtmLog.logger.info(" MAX_UNREAD_LOSTCONN  :" + maxUnreadLostConn );
		BtmLog.logger.info(" MAX_UNREAD_AGTNA     :" + maxUnreadAgentNotReachable );
	}

	public static void onAgentStarted(){
		try{
			PropsManager.setEnabled(true);
			// Enables monitoring again and restarts the unread count from 0.
			unreadSnapshots = 0;
			markReachable();
		}catch(AgentGuardException e){
		}
	}

	/** Schedules a task to take a snapshot periodically */
	public static void scheduleSnapshotTaker()
	{	
		try{
			// Any earlier timer and task are cancelled first, so repeated scheduling leaves a
			// single timer running.
			if (snapshotTimer != null)
			{
				snapshotTimer.cancel();
				snapshotTimer = null;
			}
			if (snapshotTask != null)
			{
				snapshotTask.cancel();
				snapshotTask = null;
			}
			snapshotTimer = new Timer("SnapshotTaker", true);
			snapshotTask = new SnapshotTask();
		    // Following statement will lead taking the first snapshot only after 1 minute and all subsequent ones 
		    // after the regular snapshot period
			snapshotTimer.schedule(snapshotTask ,1*60*1000, getSnapshotPeriod());
		    BtmLog.logger.info("Scheduled snapshot timer with a period of " + getSnapshotPeriod() + " milliseconds.");
		    // The limits are set after scheduling. This still comes before the first run, which
		    // waits 60000 ms.
		    applyMeasurePeriod(PropsManager.getMeasurePeriod());
		}catch(Exception e){
			BtmLog.logger.error("Exception in scheduleSnapshotTaker" ,e);
		}
		    
	}
	
	/** Stops the ongoing snapshot task */
	static void stopSnapshotTaker(){
		try{
			// After this, snapshots restart only through scheduleSnapshotTaker, which creates a
			// new timer and task.
			snapshotTimer.cancel();
			snapshotTask.cancel();
			BtmLog.logger.info("Snapshot taker stopped.");
		}catch(AgentGuardException e){
		}
	}
	
	//-------------------------- PRIVATE METHODS ----------------------------
	
	private static void markReachable(){
		try{
			BtmLog.logger.info("*** Agent is Reachable ***" );
			agentReachable = true;
			agentUnreachableSince = null ; 
		}catch(AgentGuardException e){
		}
	}
	private static void markUnreachable(){
		try{
			BtmLog.logger.info("*** Agent is NOT reachable***" );
			agentReachable = false ; 
			agentUnreachableSince = new Date() ;
		}catch(AgentGuardException e){
		}
	}
	//Snapshot helpers
	public static boolean isAgentReachable() {
		return agentReachable;
	}
	public static long getSnapshotPeriod() {
		return snapshotPeriodMillis ;
	}
}
