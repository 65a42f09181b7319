/*
 * Turns a command-line style argument array into SNMP connection settings, then fetches one OID
 * subtree through snmpgetsubtree and splits each "name=value" line it returns into the parallel
 * public arrays lhs and rhs. The constructor must run first, because runSnmpCmdForOid builds its
 * argument array from the fields set there. It also uses the inherited targetHost, toEnd and
 * reportingName, and writes startTime, errorMsg, mibName, lhs and rhs. If the subtree comes back
 * empty, the parent OID is walked instead and only lines naming the requested OID are kept. When
 * nothing is found, the command is rebuilt as text, with passwords re-encrypted, to form errorMsg.
 */
import com.eg.snmpgetsubtree;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class EgSnmpTest extends EgTest
{
	public String community="public";
	public String username = "none";
	public String authPass = "none";
	public String authType = "none";
 	public String snmpVersion = "v1";
	public String encryptType = "none"; 
    public String encryptPass = "none";
    public boolean isEncryptionEnabled = false;
	public String str_Context = "";
    public String snmpWalkCmd = "snmpgetsubtree";	
    private EgUtilities util=null;	
    /**
     * lhs and rhs are parallel: lhs[i] is the OID suffix below mibName and rhs[i] its value.
     * runSnmpCmdForOid nulls and rebuilds both on every call.
     */
    public String[] lhs=null;  // variable name
    public String[] rhs =null; // variable value
	public String snmpPortNo="161";
	public String transportLayer = "udp";
	public String mibName = null;
	/**
	 * Passed both to util.setTimeout and to every snmpgetsubtree instance.
	 */
	public int timeOut = 10;
	
	public EgSnmpTest(String[] Args)
	{
		super(Args);
		timeOut=10;
		util = EgUtilities.createInstance();
		String str_data_over_tcp = "";
		boolean isTimeoutSet=false;
		
		if(Args.length < 2 || !Args[0].equalsIgnoreCase("-host"))
		{
			System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
		}

		targetHost = new String(Args[1]);
		if(Args.length > 2)
		{
			// This first pass looks only for -snmpversion, so the later pass knows whether v3
			// options apply no matter where -snmpversion sits in the array.
			for(int index = 2; index < Args.length; index++)
			{
				if(Args[index].equalsIgnoreCase("-snmpversion"))
				{
					index++;
					if(index >= Args.length)
					{
						System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
						return;
					}
					snmpVersion = new String(Args[index]);
				}
			}
		}
		if(Args.length > 2)
		{
			for(int index = 2; index < Args.length; index++)
			{
				if(Args[index].equalsIgnoreCase("-port"))
				{
					index++;
					if(index >= Args.length)
					{
						System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
						return;
					}
					portNo = new String(Args[index]);
				}
				else if(Args[index].equalsIgnoreCase("-snmpPort"))
				{
					index++;
					if(index >= Args.length)
					{
						System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
						return;
					}
					snmpPortNo = new String(Args[index]);
				}
				else if(Args[index].equalsIgnoreCase("-snmpCommunity"))
				{
					index++;
					if(index >= Args.length)
					{
						System.err.println("Usage: EgSnmpTest -host <targetHost> -port <Port> -snmpPort <snmpPort> -snmpCommunity <community>");
						return;
					}
					community = new String(Args[index]);
				}
				else if(Args[index].equalsIgnoreCase("-timeout"))
				{
					index++;
					if(index < Args.length)
					{
						timeOut = Integer.parseInt(Args[index]);
						isTimeoutSet=true;
					}
				}
				else if(snmpVersion.equalsIgnoreCase("v3"))
				{
					if(Args[index].equalsIgnoreCase("-username"))
					{
						index++;
						if(index >= Args.length)
						{
							System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
							return;
						}
						username = new String(Args[index]);
					}
					else if(Args[index].equalsIgnoreCase("-authpass"))
					{
						index++;
						if(index >= Args.length)
						{
							System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
							return;
						}
						// The password arrives in encrypted form and is stored decrypted, ready to
						// pass to snmpgetsubtree.
						authPass = EgCrypt.decrypt(new String(Args[index]));						
					}
					else if(Args[index].equalsIgnoreCase("-authtype"))
					{
						index++;
						if(index >= Args.length)
						{
							System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
							return;
						}
						authType = new String(Args[index]);
					}               
					else if(Args[index].equalsIgnoreCase("-encryptflag"))
					{
						index++;
						if(index >= Args.length)
						{
							System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
							return;
						}
						isEncryptionEnabled =  (Boolean.valueOf(Args[index])).booleanValue();						
					}
					else if(Args[index].equalsIgnoreCase("-context"))
					{
						index++;
						if(index >= Args.length)
						{
							System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
							return;
						}
						str_Context = new String(Args[index]);
						if (str_Context == null || str_Context.length() == 0 
							|| str_Context.equalsIgnoreCase("none"))
						{
							str_Context = "";
						}						
					}
					// Because isEncryptionEnabled becomes true only when -encryptflag is parsed,
					// the three options below are recognised only if they appear after
					// "-encryptflag true". TCP transport can therefore only be chosen in v3 with
					// encryption enabled.
					if(isEncryptionEnabled)
					{
						if(Args[index].equalsIgnoreCase("-encrypttype"))
						{
							index++;
							if(index >= Args.length)
							{
								System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
								return;
							}
							encryptType = new String(Args[index]);
						}     
						else if(Args[index].equalsIgnoreCase("-encryptpassword"))
						{
							index++;
							if(index >= Args.length)
							{
								System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
								return;
							}
							encryptPass = EgCrypt.decrypt(new String(Args[index]));						
						}
						else if(Args[index].equalsIgnoreCase("-data_over_tcp"))
						{
							index++;
							if(index >= Args.length)
							{
								System.err.println("Usage:\njava com/eg/snmpgetsubtree -o -w 2 -v 3 -u <username> -a <md5> -A <authpass> -x <encrypttype> -X <encryptpass> targethost -n <str_Context> oid transporLayer");
								return;
							}
							str_data_over_tcp = new String(Args[index]);
						}
					}
				}
			}
		}	
		
		// An explicit -timeout wins. Otherwise the SNMPTIMEOUT system property is used, and a
		// value that fails to parse falls back to 10, e.g. SNMPTIMEOUT=abc gives 10.
		if(isTimeoutSet==false)
		{
			String timeout = System.getProperty("SNMPTIMEOUT");
			if(timeout != null)
			{
				int timeout_val = 10;
				try
				{
					timeout_val = Integer.parseInt(timeout);
				}
				catch(Exception e)
				{
					
				}
				timeOut = timeout_val;
			}
		}
		
		// Only "true" or "yes", ignoring case and surrounding spaces, selects tcp; every other
		// value, including the empty default, gives udp.
		if(str_data_over_tcp != null && (str_data_over_tcp.trim().equalsIgnoreCase("true") || str_data_over_tcp.trim().equalsIgnoreCase("yes")))
		{
			this.transportLayer = "tcp";
		}
		else
		{
			this.transportLayer = "udp";
		}		
		util.setTimeout(timeOut);
	}
	
	public boolean runSnmpCmdForOid(String oid)
	{
		if (toEnd || oid == null)
			return false;
		
		startTime = System.currentTimeMillis();
		String subTreePath = oid;
		// A scalar instance suffix is dropped so the walk covers the object, e.g.
		// "1.3.6.1.2.1.1.3.0" becomes "1.3.6.1.2.1.1.3".
		if(subTreePath.endsWith(".0"))
		{
			subTreePath = subTreePath.substring(0,subTreePath.lastIndexOf(".0"));
		}
		
		snmpgetsubtree snmpsbut = null;
		String[] snmpArgs = null;
		
		//args for v1 && v2 MIB fecth 
		if((snmpVersion.equalsIgnoreCase("v1")) || (snmpVersion.equalsIgnoreCase("v2")))
		{
			String[] arg={"-p",""+snmpPortNo,"-c",community, "-o", "-v",   snmpVersion.equalsIgnoreCase("v1") ? "1" : "2",targetHost,subTreePath, transportLayer};
			snmpArgs = arg;
		}
		else
		{
			if(isEncryptionEnabled == false)
			{
				String[] arg={"-o", "-w", "2", "-v", "3", "-p",""+snmpPortNo,"-u", username, "-a", authType, "-A", authPass, targetHost, subTreePath, "-n", str_Context, transportLayer};
				snmpArgs = arg;
			}
			else
			{
				String[] arg={"-o", "-w", "2", "-v", "3", "-p",""+snmpPortNo, "-u", username, "-a", authType, "-A", authPass, "-x", encryptType, "-X", encryptPass, targetHost, subTreePath, "-n", str_Context, transportLayer};
				snmpArgs = arg;
			}
		}

		snmpsbut = new snmpgetsubtree(snmpArgs, timeOut);	
		ArrayList subTree = snmpsbut.getSubTree();
		
		//MIB fetch for subtree
		//if subtree returned 0 MIB's check whether snmpwalk is returning MIB with its immediate parent
		
		String tempPrefix = "";
		String prefix = "";
		
		// Fallback: walk the immediate parent, e.g. "1.3.6.1.2.1.1.3" becomes "1.3.6.1.2.1.1". The
		// path must contain a dot for the substring to succeed.
		if(subTree.size() == 0)
		{
			String oldSNMPpath = subTreePath;
			oldSNMPpath = oldSNMPpath.substring(0,oldSNMPpath.lastIndexOf("."));
			String immParentPath = oldSNMPpath;
			
			if((snmpVersion.equalsIgnoreCase("v1")) || (snmpVersion.equalsIgnoreCase("v2")))
			{
				snmpArgs[8] = immParentPath;
			}
			else
			{
				if(isEncryptionEnabled == false)
				{
					snmpArgs[14] = immParentPath;
				}
				else
				{
					snmpArgs[18] = immParentPath;
				}
			}
			
			snmpsbut = new snmpgetsubtree(snmpArgs, timeOut);
			ArrayList immParentTree = snmpsbut.getSubTree();
			String parentToken = "";
			
			//does snmpwalk for immediate parent has child
			if (immParentTree != null && immParentTree.size() > 0)
			{
				int tlen = immParentTree.size();
				
				for (int childIndex = 0 ; childIndex < tlen; childIndex++)
				{
					// Each parent line is split on '='. The whole line is added to subTree if any
					// piece equals the requested path, ignoring case.
					String childString = (String)immParentTree.get(childIndex);
					StringTokenizer st2 = new StringTokenizer(childString,"=");
					while (st2.hasMoreTokens()) 
					{						
						if(st2.nextToken().equalsIgnoreCase(subTreePath))
						{
							subTree.add(childString);
						}
					}
				}
			}
		}
		
		lhs = null;
		rhs = null;
		
		ArrayList lhs1 = new ArrayList();
		ArrayList rhs1 = new ArrayList();
		
		// mibName keeps the walked path and becomes part of errorMsg on failure.
		mibName = subTreePath;
		
		if (subTree != null && subTree.size() > 0)
		{
			int totalOIDs = subTree.size();
			for (int index=0; index < totalOIDs; index++)
			{
				String oidVal = ((String)subTree.get(index)).trim();
				// Lines outside the requested path are skipped. The OID prefix is then removed and
				// the separating dot dropped, e.g. "1.3.6.1.2.1.2.2.1.2.1=eth0" under mibName
				// "1.3.6.1.2.1.2.2.1.2" yields lhs "1" and rhs "eth0".
				if (oidVal.startsWith(mibName))
				{
					int eq_index = oidVal.indexOf('=');
					if (eq_index >= 0)
					{
						String lhsValue = oidVal.substring(0,eq_index);
						String rhsValue = oidVal.substring(eq_index+1);
						
						lhsValue = replace(lhsValue, mibName, "");
						if (lhsValue.length() > 0)
							lhsValue = new String(lhsValue.substring(1));
						
						// quoted values may continue over the following lines
						if (rhsValue.startsWith("\""))
						{
							// A last-quote position of 0 means only the opening quote is present.
							// Following lines are then appended with a space and consumed by
							// advancing index, e.g. "\"line one" then "line two\"" becomes "line
							// one line two".
							int end_quot = rhsValue.lastIndexOf("\"");
							if (end_quot <= 0)
							{
								while (end_quot <= 0) 
								{ 
									index++; 						
									if (index < totalOIDs)
									{
										String temp = (String)subTree.get(index);
										if (null == temp)
											break;
										rhsValue += " " + temp;
										end_quot = rhsValue.lastIndexOf("\"");
									}
									else
										break;
								}
							}
							// If no closing quote is ever found, only the opening quote is
							// stripped.
							if (end_quot > 0)
								rhsValue = new String(rhsValue.substring(1,end_quot));
							else
								rhsValue = new String(rhsValue.substring(1));
						}
						rhs1.add(rhsValue);
						lhs1.add(lhsValue);
					}
				}
			}
			
			Object[] oa1 = rhs1.toArray();
			rhs = new String[oa1.length];
			for (int index = 0; index < oa1.length; index++)
				rhs[index] = oa1[index].toString();
			
			Object[] oa2 = lhs1.toArray();
			lhs = new String[oa2.length];
			for (int index = 0; index < oa2.length; index++)
				lhs[index] = oa2[index].toString();
			
			
			// A non-empty subtree with no line under mibName returns false with errorMsg left
			// unchanged.
			if (lhs.length > 0 )
			{
				return true;
			}
			return false;
		}
		
		// build the command line for the error message, with passwords encrypted
		StringBuffer snmpwalkCmd = new StringBuffer("java com/eg/snmpgetsubtree");
		// Reached only when both the direct walk and the parent fallback found nothing. The v3
		// entries are rewritten in place for display: an empty context at index 16 or 20 shows as
		// "", an empty password shows as a quoted space, and a non-empty auth password (index 12)
		// or encryption password (index 16 with encryption) is re-encrypted.
		for(int index = 0; index < snmpArgs.length; index++)
		{
			snmpwalkCmd.append(" ");
			if(snmpVersion.equalsIgnoreCase("v3"))
			{
				if	(str_Context!=null && str_Context.trim().length() ==0)
				{
					if(isEncryptionEnabled == false && index == 16)
					{
						snmpArgs[index] = "\"\"";
					}
					else if(isEncryptionEnabled && index == 20)
					{
						snmpArgs[index] = "\"\"";
					}
				}
				if (authPass != null && authPass.trim().length() == 0 )
				{
					if (index == 12)
						snmpArgs[index] = "\" \"";
				}
				if (authPass != null && authPass.trim().length() > 0)
				{
					if (index == 12)
						snmpArgs[index] = EgCrypt.encrypt(snmpArgs[index]);
				}
				if (isEncryptionEnabled)
				{
					if (encryptPass != null && encryptPass.trim().length() == 0 )
					{
						if (index == 16)
							snmpArgs[index] = "\" \"";
					}
					if (encryptPass != null && encryptPass.trim().length() > 0)
					{
						if (index== 16)
							snmpArgs[index] = EgCrypt.encrypt(snmpArgs[index]);
					}
				}
			}
			snmpwalkCmd.append(snmpArgs[index]);
		}
		errorMsg = new String("Failed to run " + snmpwalkCmd + " for " + reportingName + " with community " + community + " and MIB=" + mibName);
		System.out.println("From EgSnmpTest :" + errorMsg);
		return false;
	}
	
	/* Replaces all occurrences of oldstr with newstr in line */
	public  String replace(String line, String oldstr, String newstr)
	{
		int i=0;
	do
	{
			i = line.indexOf(oldstr);
			if ( i != -1 )
			{
				String firstPart = line.substring(0, i);
				String lastPart = line.substring( i + oldstr.length());
				line= firstPart + newstr + lastPart;
			}
		}
		while (i != -1);
		return line;
	}

}
