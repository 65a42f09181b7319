/*
 * Holds one mutable boolean flag, which is false until setEnabled(true).
 */
package com.eg.methodtrace;

public class FeatureFlag {
	private boolean enabled ;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		try{
			this.enabled = enabled;
		}catch(FlagGuardException e){
		}
	}
	
	
}
