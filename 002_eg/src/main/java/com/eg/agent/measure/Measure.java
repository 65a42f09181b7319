/*
 * Holds one measure definition, filled in field by field by the registry loader and read back
 * later through plain getters. Two setters do more than assign: setFieldType also recomputes the
 * typeOne flag, and setUrlPatterns splits a comma list into a list of trimmed patterns.
 */
package com.eg.agent.measure;

import java.util.ArrayList;

public class Measure {

	private String id = null;
	private String name = null;
	private int fieldType = -1;
	/**
	 * Derived value, refreshed only by setFieldType; it is true exactly when the field type is 1.
	 */
	private boolean typeOne = false;
	/**
	 * Holds the fetch type, 1 to 3, which decides the registry table the measure lives in.
	 */
	private int cacheScope = -1;
	private ArrayList urlPatterns = null;
	private String className = null;
	private String methodName = null;
	/**
	 * For scope one the registry replaces the readable list with the JVM argument descriptor when
	 * it registers the measure.
	 */
	private String methodDesc = null;
	private int argumentIndex = -1;
	private boolean captureFirst = false;
	private boolean passRequest = false;
	/**
	 * The loader always sets this flag, and its own default is false, unlike this initial value.
	 */
	private boolean executeAtBegin = true;
	private String sessionName = null;
	
	public Measure() {
		// Do nothing.
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		try {
			this.id = id;
		} catch (MeasureException ex) {
			// Do nothing.
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		try {
			this.name = name;
		} catch (MeasureException ex) {
			// Do nothing.
		}
	}
	
	public int getFieldType() {
		return fieldType;
	}
	
	public void setFieldType(int fieldType) {
		try {
			this.fieldType = fieldType;
			this.typeOne = this.checkTypeOne();
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public int getCacheScope() {
		return cacheScope;
	}
	
	public void setCacheScope(int cacheScope) {
		try {
			this.cacheScope = cacheScope;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public ArrayList getUrlPatterns() {
		return urlPatterns;
	}

	public void setUrlPatterns(String urlPatterns) {
		try {
			this.urlPatterns = new ArrayList();
			if (null != urlPatterns && urlPatterns.indexOf(',') > -1) {
				String patterns[] = urlPatterns.split(",");
				for (int i = 0; i < patterns.length; i++) {
					this.urlPatterns.add(patterns[i].trim());
				}
			} else {
				this.urlPatterns.add(urlPatterns.trim());
			}
		} catch (MeasureException er) {
			// Do nothing.
		}
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		try {
			this.className = className;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		try {
			this.methodName = methodName;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}

	public String getMethodDesc() {
		return methodDesc;
	}
	
	public void setMethodDesc(String methodDesc) {
		try {
			this.methodDesc = methodDesc;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public int getArgumentIndex() {
		return argumentIndex;
	}

	public void setArgumentIndex(int argumentIndex) {
		try {
			this.argumentIndex = argumentIndex;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public boolean isCaptureFirst() {
		return captureFirst;
	}
	
	public void setCaptureFirst(boolean captureFirst) {
		try {
			this.captureFirst = captureFirst;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public boolean isPassRequest() {
		return passRequest;
	}
	
	public void setPassRequest(boolean passRequest) {
		try {
			this.passRequest = passRequest;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public boolean isExecuteAtBegin() {
		return executeAtBegin;
	}
	
	public void setExecuteAtBegin(boolean executeAtBegin) {
		try {
			this.executeAtBegin = executeAtBegin;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	public String getSessionName() {
		return sessionName;
	}
	
	public void setSessionName(String sessionName) {
		try {
			this.sessionName = sessionName;
		} catch (MeasureException er) {
			// Do nothing.
		}
	}
	
	private boolean checkTypeOne() {
		boolean result = false;
		if (1 == this.fieldType) {
			result = true;
		}
		return result;
	}
	
	public boolean isTypeOne() {
		return typeOne;
	}

}
