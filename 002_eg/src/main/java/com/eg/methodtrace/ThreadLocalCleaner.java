package com.eg.methodtrace;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to clean up ThreadLocals at the end of a request. <br/>
 * 1. It removes the current thread's ThreadLocal values that refer to the request's objects.
 *     This is important because a ThreadLocal is stored as
 *     a map against the current thread instance and as long as the thread is alive the reference is not removed. <br/>
 * 2. It completes the root method of the request and hands its measurements to the MethodEventProcessor.
 */
public class ThreadLocalCleaner implements Runnable{
    
    /**
     * The instances whose ThreadLocal entries are cleared; values are compared by identity.
     */
    private RequestIdentifier requestId = null;
    private FeatureFlag pojoBlockFlag = null;
    private ServiceFlag sqlBlockFlag = null;
    private Thread thread = null;
    
    public ThreadLocalCleaner(RequestIdentifier requestId, FeatureFlag pojoBlockFlag, ServiceFlag sqlBlockFlag, Thread thread){
        //Keep the request identifier, which holds the start method info of the request. 
        this.requestId = requestId;               
        //Keep the thread whose ThreadLocals are cleaned
        this.thread = thread;
        this.pojoBlockFlag = pojoBlockFlag;
        this.sqlBlockFlag = sqlBlockFlag;
    }

    /**
     * Clears the ThreadLocals of the request, completes its root method and passes its data on;
     * without a request identifier or thread it does nothing.
     */
    public void run(){
    	if(this.requestId == null || this.thread == null) return;
    	//Clear the static ThreadLocal, this is mandatory not optional
    	MethodEventProcessor.clearThreadLocals();
    	
        /* [Thread][HashMap][tlValue1 => tlAttributeValue1]
        						=> tlAttributeValue2]
        					[tlValue2 => tlAttributeValue1]
        						=> tlAttributeValue2]
        	The values stored in the thread's maps are cleared here
         */
        removeThreadLocals();
        //What ever inheritable threadlocals store, is lost here because they are removed..value is removed.
        removeInheritableThreadLocals();
        

        //Record End of the Start Method to indicate the thread execution is completed. 
        MethodInfo startMethod = this.requestId.getRootMethodInfo();
        //Calculate elapsed time to be used for all measurements of this method
        long endTime = CommonUtils.currentTimeMillis();

        //End the root method until it is completed, checking every 1ms
        while(!startMethod.isCompleted()){
        	requestId.endMethod(false, endTime);
        	//wait for 1ms, and end the root method. 
        	try{Thread.currentThread().sleep(1L);}catch(Exception e){}
        }
       
        // Read before clear() is called on the request identifier, which later releases its data.
        boolean guidGenerated = this.requestId.isGuidGenerated(); 
                
        //Now transfer the method information collected in the RequestIdentifier to MethodInfo for persisting.
        HashMap methodMap = null;
        methodMap = this.requestId.getMethodInfos();
               
                
        //insert the method info map into the properties of the start method
        Map properties = startMethod.getProperties();
        // The method map is stored on the root method so the processor receives it with that
        // method.
        properties.put("CHILD_MAP", methodMap);
        HashMap fastSqlMethodMap = this.requestId.getFastSqlTimings();
        if(fastSqlMethodMap != null)
        	properties.put("Fast_Method_Map", fastSqlMethodMap);            

        
        //stop collecting stats.
        this.requestId.stopTimingStats();                
        //Dispatch to the MethodEventProcessor, the blocking calls processing like correlation and guid learning
        long blockingProcessingTime = MethodEventProcessor.recordTimings(this.requestId, startMethod);
        //get the blocked and waited times        
        long blockedTime = this.requestId.getBlockedTime();
        long waitedTime = this.requestId.getWaitedTime();
        //this method populates the minfo which is most of the measurement data for this URL
        startMethod.calculateMinfo(requestId, false);                        
        //notify the stall and the learner .          
        MethodEventProcessor.notifyStalledUrlsAndLearn(startMethod, guidGenerated, this.requestId, blockingProcessingTime, blockedTime, waitedTime);
        //before releasing the reference to the request identifier, clear it, to release 
        //references to other objects 
        requestId.clear();
        requestId = null;                        
    }
    
    /**
     * Remove ThreadLocal values from the threadLocals map of the given thread.
     * @return true if any value was cleared
     */
    private final boolean removeThreadLocals(){
    	//first do the local variables
    	if(thread == null) return false;
    	//flag that controls if the memory cleaning is successful or not
    	boolean memoryCleaned = false;
        try{
            Field threadLocalsField = null;
            Object threadLocalsValue = null;
            try {
                // Relies on Thread internals; if a field or class is not found, the method returns
                // false and nothing is cleared.
                threadLocalsField = Thread.class.getDeclaredField("threadLocals");
                threadLocalsField.setAccessible(true);
                threadLocalsValue = threadLocalsField.get(thread);
            } catch (SecurityException e) {
                return memoryCleaned;
            } catch (NoSuchFieldException e) {
                return memoryCleaned;
            }
            Class<?> threadLocalMapClass = null;
            Field tableField = null;
            try {
                threadLocalMapClass = Class.forName("java.lang.ThreadLocal$ThreadLocalMap");
            } catch (ClassNotFoundException e) {
                return memoryCleaned;
            }
            try {
                tableField = threadLocalMapClass.getDeclaredField("table");
                tableField.setAccessible(true);
                //Access the map for the current thread
                if(threadLocalsValue != null){
                    Object[] table = (Object[]) tableField.get(threadLocalsValue);            
                    //If no map available, nothing to do
                    if(table != null){
                        //If map available, for all the thread locals in this thread
                        //clear the values that belong to this request
                        for(int i = 0, tableLength = Array.getLength(table); i < tableLength; i++) {
                            Object entry =  Array.get(table, i);  
                            if (entry != null){                        	
                            	try{	
                            		Field valueField = entry.getClass().getDeclaredField("value");
                            		valueField.setAccessible(true);      
                            		Object threadLocalValue = valueField.get(entry);                   
                            		if(threadLocalValue != null){
                            			String className = threadLocalValue.getClass().getName();
                            			// Only values whose class name starts with this prefix are
                            			// checked; other ThreadLocals of the thread stay
                            			// untouched.
                            			if(className.startsWith("com.eg.methodtrace.")){
                            				//if this request identifier is found then nuke it
                            				if(threadLocalValue instanceof RequestIdentifier){
                            					if(requestId == threadLocalValue){
                            						//**********************************
                            						//Important, removal step takes place here
                            						//**********************************                                                                                
                            						valueField.set(entry, null);
                            						memoryCleaned = true;
                            						//Not really required to break, lets continue till the loop ends
                            					}
                            				}else if(threadLocalValue instanceof FeatureFlag){
                            					if(pojoBlockFlag == threadLocalValue){
                            						//**********************************
                            						//Important, removal step takes place here
                            						//**********************************
                            						valueField.set(entry, null);
                            						memoryCleaned = true;
                            					}
                            				}else if(threadLocalValue instanceof ServiceFlag && sqlBlockFlag == threadLocalValue){
                            					//**********************************
                            					//Important, removal step takes place here
                            					//**********************************                                     
                            					valueField.set(entry, null);
                            					memoryCleaned = true;
                            				}
                            			}     
                            		}
                            	}catch(Exception e){
                            	    //some exception could be thrown if any of the field access failed.
                            		return memoryCleaned;
                            	}
                            }
                        }
                    }else{
                        //there are no thread locals... do nothing...
                    }
                }     
            } catch (SecurityException e) {
                return memoryCleaned;
            } catch (NoSuchFieldException e) {
                return memoryCleaned;
            } catch (IllegalArgumentException e) {
                return memoryCleaned;
            } catch (IllegalAccessException e) {
                return memoryCleaned;
            }
        }catch(Throwable t){}   
        return memoryCleaned;
    }
    
    /**
     * Remove ThreadLocal values from the inheritableThreadLocals map of the given thread.
     * @return true if any value was cleared
     */
    private final boolean removeInheritableThreadLocals(){
    	//first do the inherited variables
    	if(thread == null) return false;
    	//flag that controls if the memory cleaning is successful or not
    	boolean memoryCleaned = false;
        try{
            Field childThreadLocalsField = null;
            Object childThreadLocalsValue = null;
            try {
                childThreadLocalsField = Thread.class.getDeclaredField("inheritableThreadLocals");
                childThreadLocalsField.setAccessible(true);
                childThreadLocalsValue = childThreadLocalsField.get(thread);
            } catch (SecurityException e) {
                return memoryCleaned;
            } catch (NoSuchFieldException e) {
                return memoryCleaned;
            }
            Class<?> threadLocalMapClass = null;
            Field tableField = null;
            try {
                threadLocalMapClass = Class.forName("java.lang.ThreadLocal$ThreadLocalMap");
            } catch (ClassNotFoundException e) {
                return memoryCleaned;
            }
            try {
                tableField = threadLocalMapClass.getDeclaredField("table");
                tableField.setAccessible(true);
                //Access the map for the current thread
                if(childThreadLocalsValue != null){
                    Object[] table = (Object[]) tableField.get(childThreadLocalsValue);            
                    //If no map available, nothing to do
                    if(table != null){
                        //If map available, for all the thread locals in this thread
                        //clear the values that belong to this request
                        for(int i = 0, tableLength = Array.getLength(table); i < tableLength; i++) {
                            Object entry =  Array.get(table, i);  
                            if (entry != null){                        	
                            	try{	
                            		Field valueField = entry.getClass().getDeclaredField("value");
                            		valueField.setAccessible(true);      
                            		Object threadLocalValue = valueField.get(entry);                   
                            		if(threadLocalValue != null){
                            			//only the RequestIdentifier is looked for in the inherited variables
                            			if(threadLocalValue instanceof RequestIdentifier && requestId == threadLocalValue){                                    
                            				//**********************************
                            				//Important, removal step takes place here
                            				//**********************************                                                                                
                            				valueField.set(entry, null);
                            				memoryCleaned = true;
                            				//Not really required to break, lets continue till the loop ends
                            			}     
                            		}
                            	}catch(Exception e){
                            	    //some exception could be thrown if any of the field access failed.
                            		return memoryCleaned;
                            	}
                            }
                        }
                    }else{
                        //there are no thread locals... do nothing...
                    }
                }     
            } catch (SecurityException e) {
                return memoryCleaned;
            } catch (NoSuchFieldException e) {
                return memoryCleaned;
            } catch (IllegalArgumentException e) {
                return memoryCleaned;
            } catch (IllegalAccessException e) {
                return memoryCleaned;
            }
        }catch(Throwable t){}   
        return memoryCleaned;
    }
        
}
