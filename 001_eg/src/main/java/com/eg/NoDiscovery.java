package com.eg;

/**
 * Discovery class for server types that are not discovered on a host: whatever the arguments,
 * the result holds only the format line, so nothing is reported as found.
 */
public class NoDiscovery
{
	public String[] startTest(String strInputValues)
	{
		String output[] = new String[1];
		// strInputValues is not read. The single element is the format line, with no entry after
		// it.
		output[0] = "Format:name=serverType,hostIp,hostName,portNo";
		return output;
	}
}
