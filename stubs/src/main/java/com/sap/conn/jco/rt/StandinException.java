/*
 * Part of the stand-in for SAP JCo (com.sap.conn.jco and com.sap.mw.jco): an error of the
 * stand-in SAP system with the JCo error group and key; each JCo front turns it into its own
 * exception class (JCoException / JCO.Exception).
 */
package com.sap.conn.jco.rt;

public class StandinException extends RuntimeException
{
	// JCo error groups
	public static final int COMMUNICATION = 102;
	public static final int LOGON_FAILURE = 103;
	public static final int SYSTEM_FAILURE = 104;
	public static final int FUNCTION_NOT_FOUND = 122;
	public static final int ABAP_EXCEPTION = 126;
	public static final int ILLEGAL_ARGUMENT = 127;
	public static final int CONVERSION = 128;
	public static final int FIELD_NOT_FOUND = 135;
	public static final int DESTINATION_DATA_INVALID = 152;

	private final int group;
	private final String key;

	public StandinException(int group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	public int getGroup()
	{
		return group;
	}

	public String getKey()
	{
		return key;
	}
}
