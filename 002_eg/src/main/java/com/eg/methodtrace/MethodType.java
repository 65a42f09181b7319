package com.eg.methodtrace;

/**
 * The kinds of traced calls; RequestIdentifier maps each trace type name to one of them.
 */
public enum MethodType {
	/**
	 * Enum names are exact and case-sensitive; renaming a constant changes the names that map to
	 * it.
	 */
	UNKNOWN, SQL, JDBC, POJO, JMS, HTTP, WEBSERVICE, RMI, EMAIL, LDAP, EJB, EJB_HIDE, CUSTOM, HTTPCONN,
	HTTPERRORSTREAM, SAP, JSP, SPRINGDISPATCHER, SPRINGRENDER, STRUTS, FILTER, THREAD, THREADJOIN,
	THREAD_SLEEP, THREAD_INIT, HTTPSERVLET, JSF, JSFRENDER, RUNTIME, WAITFOR, ERROR
}
