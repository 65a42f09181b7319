/*
 * Holds one shared Hashtable, created at class load, that any caller reads and writes through
 * getStore.
 */
package com.eg.methodtrace;

import java.util.Hashtable;

public class SharedStore {
	private static Hashtable store ;
	static{
		try{
			store = new Hashtable();
		}catch(CacheGuardException e){
		}
	}

	public static Hashtable getStore() {
		return store;
	}
}
