/*
 * Records one traced method call as a node in a call tree, holding child ids that callers resolve
 * through a shared id-to-node HashMap they pass in. Timing runs through setStartTime and then
 * setEndTime, which set status to 0 and then to 1 or 2, and getExecutionTime derives the duration
 * from these. For a root node, built by the url-pattern constructor, calculateMinfo compares that
 * duration with slow and stalled thresholds and flags the request. getTree walks the tree through
 * prepareOrderMap, numbering nodes by path such as "0.1.2", and joins them into one string with
 * the separator constants.
 */
package com.eg.methodtrace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Method info object
 * 
 * This is used to keep track of each method response.
 * 
 */
public class MethodInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Component type label, "Unknown" until setType; printNodes uses it to pick which nodes are
	 * emitted, and getNodeLabelAndURLParam uses it to pick which extra parameters are written.
	 */
	private String type = "Unknown";

	/**
	 * Ids of child nodes, not the nodes themselves; prepareOrderMap resolves them through the map
	 * stored under "CHILD_MAP" in properties.
	 */
	private List<Long> children = null;

	private MethodInfo parent = null;

	private long startTime = 0l;

	private long endTime = 0l;

	/**
	 * -1 means no duration is cached yet; getExecutionTime caches endTime - startTime once the
	 * node has completed.
	 */
	private long executionTime = -1;

	/**
	 * Roots read "GUID", "requestID" and "CHILD_MAP" from this map, and calculateMinfo writes into
	 * it, so it must be set before those calls.
	 */
	private Map properties = null;
	
	/**
	 * 0 while running, 1 for success, 2 for an error response; set only by setStartTime and
	 * setEndTime.
	 */
	private transient int status = 0;
	
	private transient boolean error = false;
	
	// not transient: the monitoring agent reads the GUID and raw URL of the roots it receives
	private boolean isStartComponent = false;
	
	private transient boolean slowURL = false;
	
	private transient boolean errorURL = false;

	private transient boolean isStalled = false;

	private transient boolean isSQLPresent = false;

	private final static transient String DDCellColSep = "#=#";

	private final static transient String DDCellRowSep = "%*%";

	private final static transient String ExtCallSep = "[*#*]";

	private transient List urlPatternsMatched = null;
	
	private String className = null;

	private String methodName = null;
	
	private String desc = null;
	
	/**
	 * Every constructor overwrites this: -1 for the no-arg form, 0 for roots, the given id
	 * otherwise.
	 */
	private long id = -999;
	
	public MethodInfo() {
		isStartComponent = false;
		children = new ArrayList<Long>();
		id = -1;
	}
	
	/**
	 * Registers itself in htMinfos under its id, replacing any node already there, but does not
	 * add itself to the parent's children list.
	 */
	public MethodInfo(String className, String methodName, String desc, MethodInfo parent, long id, HashMap<Long,MethodInfo> htMinfos) {
		this.className = className;
		this.methodName = methodName;
		this.desc = desc;
		this.parent = parent;
		children = new ArrayList<Long>();
		isStartComponent = false;
		this.id = id;
		htMinfos.put(this.id, this);
	}
	
	/**
	 * Root constructor: the id argument is ignored and the id is always 0, so registration
	 * replaces whatever node htMinfos held under 0.
	 */
	public MethodInfo(String className, String methodName, String desc, MethodInfo parent, List urlPatternMatched, long id, HashMap<Long,MethodInfo> htMinfos) {
		this.className = className;
		this.methodName = methodName;
		this.desc = desc;
		this.parent = parent;
		this.urlPatternsMatched = urlPatternMatched;
		children = new ArrayList<Long>();
		isStartComponent = true;
		this.id = 0;
		htMinfos.put(this.id, this);
	}
	
	/**
	 * Joins the three parts with "#", e.g. "A", "run", "()V" gives "A#run#()V"; a null part
	 * appears as "null".
	 */
	public String getLearningKey() {
		return this.className + "#" + this.methodName + "#" + this.desc;
	}
	
	/**
	 * Each part is followed by a dot, e.g. "A.run.()V.", including a trailing one.
	 */
	public StringBuffer getMethodDisplayName() {
		StringBuffer methodDisplayName = new StringBuffer();
		methodDisplayName.append(this.className).append(".");
		methodDisplayName.append(this.methodName).append(".");
		methodDisplayName.append(this.desc).append(".");
		return methodDisplayName;
	}
	
	public List getUrlPatternsMatched() {
		return urlPatternsMatched;
	}

	/**
	 * Only roots return a value, read from properties under "GUID"; other nodes get an empty
	 * string.
	 */
	public String getGuidString() {
		if(isStartComponent) {
			return (String) properties.get("GUID");
		}
		return "";
	}
	
	public void setErrorURL(boolean errorURL) {
		this.errorURL = errorURL;
	}

	public String getMethodName() {
		return this.methodName;
	}
	
	public String getClassName() {
		return this.className;
	}

	public String getDesc() {
		return this.desc;
	}
	
	public String getRawURL() {
		if(isStartComponent) {
			return (String) properties.get("requestID");
		}
		return "";
	}
	
	public boolean isStartComponent() {
		return isStartComponent;
	}
	
	public List<Long> getChildMinfos() {
		return children;
	}
	
	/**
	 * Adds the id without a duplicate check, so the same id can appear twice in the list while the
	 * map holds a single entry.
	 */
	public void addToChildInfo(HashMap<Long,MethodInfo> minfoHolder, MethodInfo minfo) {
		long id = minfo.getId();
		children.add(id);
		minfoHolder.put(id, minfo);
	}
	
	/**
	 * Only direct children leave the map; their own descendants stay registered.
	 */
	public void clearAllChildInfos(HashMap<Long,MethodInfo> minfoHolder) {
		int childInfoCount = children.size();
		for(int i=0;i<childInfoCount;i++) {
			Long minfoID = children.get(i);
			minfoHolder.remove(minfoID);
		}
		children.clear();
	}
	
	/**
	 * Puts the node in the map first and takes it out again if the list rejects the id, keeping
	 * map and list in step.
	 */
	void addChildMinfo(MethodInfo minfo, HashMap<Long,MethodInfo> minfoHolder) {
		long minfoId = minfo.getId();
		minfoHolder.put(minfoId, minfo);
		if(!children.add(minfoId)){
			BtmLog.logger.warn("Could not add child Minfo to list. Child Minfo "+minfo.toSimpleString());
			minfoHolder.remove(minfoId);
		}
	}

	/**
	 * Long.valueOf makes this call remove(Object) instead of remove(int index); if the id was not
	 * listed, the map entry is restored.
	 */
	void removeChildMinfo(MethodInfo minfo, HashMap<Long,MethodInfo> minfoHolder) {
		long minfoId = minfo.getId();
		minfoHolder.remove(minfoId);
		if(!children.remove(Long.valueOf(minfoId))){
			minfoHolder.put(minfoId,minfo);
		}
	}
	
	public MethodInfo getParent() {
		return parent;
	}

	public void setParent(MethodInfo parent) {
		this.parent = parent;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Also resets status to 0, so isCompleted turns false again.
	 */
	void setStartTime(long startTime) {
		this.startTime = startTime;
		this.status = 0;
	}

	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * An error response sets status 2, anything else sets status 1; either way isCompleted becomes
	 * true.
	 */
	void setEndTime(long endTime, boolean errorResponse) {
		this.endTime = endTime;
		if(errorResponse){
			this.error=errorResponse;
			this.status = 2;
		}else{
			this.error=false;
			this.status = 1;
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isStalled() {
		return isStalled;
	}

	public static boolean isFrontEndComponent(String compType) {
		if(CommonUtils.servletTypes.containsKey(compType)) {
			return true;
		}
		return false;
	}

	/**
	 * Gives the total execution time
	 * for the methodInfo.
	 * 
	 * This returns full execution if the execution is completed
	 * else returns time from start to this method call.
	 * @return execution time
	 */
	public long getExecutionTime() {		
		// Example: start 1000 and end 1250 cache 250; while still running, now minus start is
		// returned without caching.
		if( executionTime == -1 ) {
			if (isCompleted()) {
				executionTime = endTime - startTime;
			} else {
				return System.currentTimeMillis() - startTime;
			}
		}
		
		return executionTime;
	}

	public void setExecutionTime() {
		// Cached value of 0 means getExecutionTime returns 0 from now on; calculateMinfo later
		// raises a zero duration to 1.
		this.executionTime = 0l;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public Map getProperties() {
		return properties;
	}

	public void setProperties(Map properties) {
		this.properties = properties;
	}

	public boolean isCompleted() {
		return status != 0;
	}
	
	/**
	 * For a root, also writes the printTree summary to the debug log.
	 */
	private String toSimpleString() {
		StringBuffer methodInfoIdentifier = this.getMethodDisplayName();
		if(isStartComponent){
			BtmLog.logger.debug(this.printTree());
			return (methodInfoIdentifier+" - "+this.getExecutionTime());
		} else{
			return (methodInfoIdentifier+" - "+this.getExecutionTime());
		}
	}

	public String printTree() {
		// Needs properties to hold "requestID"; status values other than 0, 1 and 2 fall through
		// to the unknown text.
		String reqMethod = (String) this.getProperties().get("requestID");
		String reqStatus;
		if(status == 0){
			reqStatus = "Starting.";
		} else if(status == 1){
			reqStatus = "Completed successfully.";
		} else if(status == 2){
			reqStatus = "Completed with Execption!.";
		} else {
			reqStatus = "Completed with unknown status!!!!.";
		}
		
		return new StringBuffer(reqMethod)
			.append(" - ")
			.append(this.getExecutionTime()).append(". [ SLOW = ").append(this.isSlowURL())
			.append(" ] [ ERROR = ").append(this.isErrorURL()).append(" ] [ STALLED = ").append(this.isStalled())
			.append(" ] [ Patterns = ").append((this.getUrlPatternsMatched()!=null)?this.getUrlPatternsMatched().toString():"none")
			.append(" ] [ AT TREE TOP = ").append(isStartComponent)
			.append(" ]. ")
			.append(reqStatus)
			.toString()
			+ "GUID :" + this.getGuidString();
	}

	/**
	 * With cg true every node is written; with false only external-call types such as SQL, HTTP,
	 * JMS or Custom_ ones are written.
	 */
	private String getTree(boolean cg) {
		StringBuffer tree = new StringBuffer();
		printNodes(tree, this, this, "0",cg);
		return tree.toString();
	}

	/**
	 * Builds "time#=#displayName#=#type", then optionally "[*#*]nodeNum" plus "#=#"-joined values;
	 * e.g. typeParams "a,b" with only a set to x yields "...[*#*]0.1#=#x#=#-".
	 */
	private StringBuffer getNodeLabelAndURLParam(MethodInfo node, String nodeNum) {
		String nodeDispname = node.getType();
		long nodeDispexectime = node.getExecutionTime();
		StringBuffer nodeBuffer = new StringBuffer();
		nodeBuffer.append(nodeDispexectime);
		nodeBuffer.append(DDCellColSep).append(node.getMethodDisplayName());
		nodeBuffer.append(DDCellColSep).append(nodeDispname);

		String paramNames = CommonUtils.typeParams.get(nodeDispname);

		if (paramNames != null) {
			StringTokenizer st = new StringTokenizer(paramNames, ",");
			nodeBuffer.append(ExtCallSep).append(nodeNum);
			String pName;
			String pVal;
			while (st.hasMoreTokens()) {
				pName = st.nextToken();
				pVal = (String) node.getProperties().get(pName);
				if (pVal == null) {
					pVal = "-";
				}
				nodeBuffer.append(DDCellColSep).append(pVal);
			}
		} else if (nodeDispname.equals("EXCEPTION")) {
			// The text before the first "?^?" marker is written first, then the whole stored
			// string.
			String exStr = (String) node.getProperties().get("EXCEPTION");
			if (exStr != null && exStr.length() > 0) {
				int stIndex = exStr.indexOf("?^?");
				nodeBuffer.append(ExtCallSep).append(nodeNum);
				nodeBuffer.append(DDCellColSep).append(exStr.substring(0, stIndex));
				nodeBuffer.append(DDCellColSep).append(exStr);
			}
		} else if (nodeDispname.startsWith("Custom_")) {
			String customTypeName = CustomPointCutRegistry.getCustomTypeName(nodeDispname);
			if (customTypeName != null && customTypeName.length() > 0) {
				nodeBuffer.append(ExtCallSep).append(nodeNum);
				nodeBuffer.append(DDCellColSep).append(customTypeName);
			}
		}
		return nodeBuffer;
	}
	
	/**
	 * Nodes are sorted by their string path keys in a TreeSet, so ordering is lexicographic:
	 * "0.10" sorts before "0.2".
	 */
	private void printNodes(StringBuffer treeStr, MethodInfo minfo, MethodInfo parentNode, String nodeStr, boolean cg) {
		HashMap nodeMap = prepareOrderMap();
		if (nodeMap == null || nodeMap.isEmpty()) {
			return;
		}
		TreeSet nodeSet = new TreeSet(nodeMap.keySet());
		MethodInfo node = null;
		String nodeNum;
		int setSize = nodeSet.size();
		int count = 1;
		for (Iterator iter = nodeSet.iterator(); iter.hasNext();) {
			nodeNum = (String) iter.next();
			node = (MethodInfo) nodeMap.get(nodeNum);
			String nodeDispname = node.getType();
			if(cg){
				treeStr.append(nodeNum).append(DDCellColSep).append(getNodeLabelAndURLParam(node, nodeNum));
				// A row separator is written after each row except the node that is last in the
				// full sorted set.
				if (count < setSize) {
					treeStr.append(DDCellRowSep);
				}				
			} else {
				if (nodeDispname.equals("SQL") || nodeDispname.equals("HTTP") 
						|| nodeDispname.equals("THREAD_INIT") 
						|| nodeDispname.equals("THREAD_JOIN") 
				    	|| nodeDispname.equals("WEBSERVICE") 
				    	|| nodeDispname.equals("JMS") 
				    	|| nodeDispname.equals("SAP JCO") 
				    	|| nodeDispname.startsWith("Custom_")) {
					treeStr.append(nodeNum).append(DDCellColSep).append(getNodeLabelAndURLParam(node, nodeNum));
					if (count < setSize) {
						treeStr.append(DDCellRowSep);
					}
				}				
			}
			++count;
		}
	}

	/**
	 * Does nothing for non-root nodes; thresholds come from PropsManager using the key-transaction
	 * flag and the first matched URL pattern.
	 */
	public void calculateMinfo(RequestIdentifier reqId, boolean isResponseTimeCheckNeeded) {
		if(!isStartComponent){
			return;
		}
		boolean keyTransaction = false;
		if(reqId != null) {
			keyTransaction = reqId.isKeyTransaction();
		}
		String matchedPattern = null;
		if(urlPatternsMatched != null && urlPatternsMatched.size() > 0) {
			matchedPattern = (String)urlPatternsMatched.get(0);
		}
		double maxSlow = PropsManager.getSlowThresholdFor(keyTransaction,matchedPattern);
		double maxStalled = PropsManager.getStalledThresholdFor(keyTransaction,matchedPattern); 
		properties.put("SlowLimit", maxSlow);
		properties.put("StalledLimit", maxStalled);
		// Raises a zero duration to 1.
		if ( this.getExecutionTime() == 0 ) {
			executionTime = 1;
		}
		if(isResponseTimeCheckNeeded){
		  if(reqId!=null) reqId.cancelTimeout();
		  if(!this.isErrorURL()) {
			 // Example: slow limit 3000 and stalled limit 10000; 5000 ms marks slow, 12000 ms
			 // marks stalled only, because slow is cleared again.
			 if (this.getExecutionTime() > maxSlow) {				
				slowURL = true;
				if (this.getExecutionTime() > maxStalled) {
					isStalled = true;
					slowURL = false;
				}
			 }
		  }
		} else {
			if(!this.isErrorURL()) {
				isStalled = true; 
			}
		}
		
		if(PropsManager.isCallGraphEnabled() && BtmLog.logger.isDebugEnabled()){
			BtmLog.logger.debug(this.getTree(true));
			BtmLog.logger.info("Fast SQL:"+properties.get("Fast_Method_Map")+" "+ this.getRawURL()+" "+this.getGuidString());
		}
	}

	public boolean isSlowURL() {
		return slowURL;
	}
	
	public boolean isErrorURL() {
		return errorURL;
	}
	
	public boolean isSQLPresent() {
		return isSQLPresent;
	}

	/**
	 * Appends the time to the list under "SlowSQLTime", creating the list on first use; failures
	 * such as a missing properties map are logged, not thrown.
	 */
	public void setSQLPresent(boolean isSQLPresent,double sqlExecTime) {
		this.isSQLPresent = isSQLPresent;
		try{
			ArrayList sqlExeTimeList = (ArrayList) properties.get("SlowSQLTime");
			if(sqlExeTimeList == null) {
				sqlExeTimeList = new ArrayList();
			}
			sqlExeTimeList.add(Double.valueOf(sqlExecTime));
			properties.put("SlowSQLTime",sqlExeTimeList);
		} catch(Exception e) {
			BtmLog.logger.error("Exception Occured while updating slow SQL execution time");
		}
	}
	
	public void clearURLTree(){
		try{
			// Any exception, e.g. properties being null, is swallowed.
			HashMap urlTree =(HashMap)properties.remove("CHILD_MAP");
		}catch(Exception e){
		}
	}
	
	/**
	 * Depth-first walk with a stack; a child's key is its parent's key plus "." plus its index in
	 * the children list, e.g. the root's second child is "0.1" and that child's first child is
	 * "0.1.0". A failure part-way is logged and the map built so far is returned.
	 */
	private HashMap prepareOrderMap() {
		HashMap resp = new HashMap();
		try {
			Stack minfoStack = new Stack();
			String currentId = "0";
			MethodInfo minfoModel = this;
			minfoStack.push(minfoModel);
			HashMap idMap = new HashMap();
			idMap.put(minfoModel, "0");
			resp.put("0", minfoModel);
			HashMap childMap = (HashMap) properties.get("CHILD_MAP");
			while (!minfoStack.isEmpty()) {
				MethodInfo parentModel = (MethodInfo) minfoStack.pop();
				currentId  = (String) idMap.get(parentModel);
				ArrayList<Long> childIds = (ArrayList) parentModel.getChildMinfos();
				if (childIds!=null && childIds.size() > 0 ) {
					for (int i=0;i<childIds.size();i++) {
						minfoModel = (MethodInfo) childMap.get(childIds.get(i));
						// skip a node listed as its own child
						if(!minfoModel.equals(parentModel)) {
							minfoStack.push(minfoModel);
							// The index counts skipped self-entries too, so keys can have gaps.
							idMap.put(minfoModel, (currentId + "." + i));
							resp.put(currentId + "." +i, minfoModel);
						}
					}
				}
			}
			idMap = null;
		} catch (Exception ex){
			BtmLog.logger.error(" Error Occured in prepareOrderMap ",ex);
		}
		return resp;
	}

	public long getId() {
		return id;
	}	
	
}
