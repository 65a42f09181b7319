/*
 * Holds one node of a traced method-call tree: the traced method's class, method and descriptor,
 * its start and end times, and a property map. Each non-default constructor registers the new node
 * by id in a caller-supplied lookup map. Children are kept as ids and resolved through that map,
 * while the parent is held directly. Transient flags are not serialized and come back as defaults
 * after deserialization.
 */
package com.eg.jtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * This is data object which carries the meta data of entry/exit of methods.
 * Fields consist of class name,method name,descriptor,start and end times.
 * 
 */

public class MethodInfo implements Serializable{
    private static final long serialVersionUID = 1L;
	private String type = "Unknown";
	/**
	 * Holds child ids, not objects; resolve them through the lookup map the constructors fill.
	 */
	private List<Long> children = null;
	private MethodInfo parent = null;
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * -1 means not yet computed; getExecutionTime fills it on first call.
	 */
	private long executionTime =-1;
	private Map properties = null;
	
	// Transient Fields --------------------
	private transient int status = 0;
	/**
	 * Transient, so these reset to false after deserialization.
	 */
	private transient boolean error = false;
	private transient boolean isStartComponent = false;
	private transient boolean slowURL = false;
	private transient boolean errorURL = false;
	private transient boolean isStalled = false;
	private transient boolean isSQLPresent=false;
	
	private static final transient String DDCellColSep="#=#";
	private static final transient String DDCellRowSep="%*%";
	private static final transient String ExtCallSep="[*#*]";
	
	/**
	 * Set only by the start-component constructor; otherwise null.
	 */
	private transient List urlPatternsMatched=null;
	// End ----------------------

	private String className = null;
	private String methodName = null;
	private String desc = null;
	private long id;

	public List getUrlPatternsMatched() {
		return urlPatternsMatched;
	}


	/**
	 * Throws NullPointerException until setProperties has supplied a map.
	 */
	public String getGuidString() {
		return (String) properties.get("GUID");
	}
	
	public String getMethodName() {
		return methodName;
	}
	
	public String getClassName() {
		return className;
	}

	public String getDesc() {
		return desc;
	}

	public String getRawURL() {
		return (String) properties.get("requestID");
	}
	public List<Long> getChildMinfos() {
		return children;
	}
	public MethodInfo getParent() {
		return parent;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {		
		return endTime;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Computes once and caches, e.g. start 100 and end 250 give 150, returned on later calls.
	 */
	public long getExecutionTime() {
		if(executionTime ==-1){
			executionTime = (endTime - startTime);
			return executionTime;
		}else
			return executionTime;
	}
	
	public Map getProperties() {
		return properties;
	}
	
	/**
	 * Not registered in any lookup map; id stays 0 and the names stay null.
	 */
	public MethodInfo(){		
		isStartComponent=false;
		children = new ArrayList<Long>();
		id = 0;
	}

	public MethodInfo(String cname,String mname,String desc,MethodInfo parent, long id,HashMap<Long,MethodInfo> fastLookup) {
		this.className = cname;
		this.methodName = mname;
		this.desc = desc;
		this.parent = parent;
		children = new ArrayList<Long>();
		isStartComponent=false;
		this.id = id;
		// HashMap put replaces any earlier node with the same id; the parent's child list is not
		// updated here.
		fastLookup.put(this.id, this);
	}

	public MethodInfo(String cname,String mname,String desc,MethodInfo parent,List urlPatternsMatched,long id,HashMap<Long,MethodInfo> fastLookup){
		this.className = cname;
		this.methodName = mname;
		this.desc = desc;
		this.parent = parent;
		this.urlPatternsMatched=urlPatternsMatched;
		children = new ArrayList<Long>();
		// Only this constructor marks the node as a start component.
		isStartComponent=true;
		this.id = id;
		fastLookup.put(this.id, this);
	}

	public long getId() {
		return id;
	}



	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Keeps the given map reference, from which GUID and requestID are read.
	 */
	public void setProperties(Map properties) {
		this.properties = properties;
	}


	}
