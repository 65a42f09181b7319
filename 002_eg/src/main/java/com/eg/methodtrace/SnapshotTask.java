/*
 * SnapshotManager's timer runs this task. While monitoring is enabled it toggles pattern and group
 * statistics and cleans inactive patterns, and it always checks the agent afterwards.
 */
package com.eg.methodtrace;

import java.util.TimerTask;

class SnapshotTask extends TimerTask{

	@Override
	public void run() {
		try{
			if (PropsManager.isEnabled()){
				PatternRegistry.togglePatternStats() ;
				PatternRegistry.toggleGroupStats();
				PatternRegistry.cleanupInactivePatterns(SnapshotManager.getSnapshotPeriod());
			}
			SnapshotManager.checkAgent();
		}catch(Exception e){
			BtmLog.logger.error("Exception in run method of SnapshotTaker Thread ",e);
		}
	}

}
