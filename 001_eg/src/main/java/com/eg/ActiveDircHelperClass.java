/*
 * Discovers domain controllers and Exchange server roles over LDAP through JNDI. The constructor
 * builds a shared env table for an LDAP URL with simple authentication. executeDiscovery reads the
 * root DSE, turns rootDomainNamingContext into a DNS domain, looks up its domain controller SRV
 * records and collects their resolved addresses in machineVector. discoverExchageInfo reads bind
 * credentials from an ini file, binds as user@domain and splits the msExchCurrentServerRoles
 * bitmask into separate role values. executeDiscovery sets env to null when it finishes, so
 * discoverExchageInfo has to run before it on the same instance.
 */
package com.eg;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ActiveDircHelperClass 
{

	private String targetHost;
	private int portNo;
	private Hashtable env =  new Hashtable();
	private Object obj;
	private String rootDomainNCStr;
	
	/**
	 * Accumulates resolved addresses across calls to executeDiscovery and is returned directly, so
	 * callers get this same Vector.
	 */
	public  Vector machineVector = new Vector();
	int port;
	HelperThread ph;
	int timeOut;
	
	
	public static void main(String args[])
	{
	
		ActiveDircHelperClass adc = new ActiveDircHelperClass("192.168.10.85",389,2000);
		Vector v  = adc.executeDiscovery();
		System.out.println("Vector v :"+v);
	}


	public ActiveDircHelperClass(String targetHost,int portNo,int timeOut)
	{
		this.targetHost = targetHost;
		this.portNo = portNo;
		this.targetHost = this.targetHost.trim();
		if(this.targetHost.indexOf("::") > 0){
			this.targetHost = new StringBuffer().append("[").append(this.targetHost).append("]").toString();
		}

		this.timeOut = timeOut;
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		
		// URL
		env.put(Context.PROVIDER_URL, new StringBuffer().append("ldap://").append(this.targetHost).append(":").append(this.portNo).toString());
		
		//using simple authentication
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.REFERRAL, "follow");

	}

	

	public Vector executeDiscovery()
	{
		try
		{

			DirContext ctx  = new InitialDirContext(this.env);
			javax.naming.directory.Attributes attributes = ctx.getAttributes("");
			
			try{
				// If the root DSE lacks rootDomainNamingContext, get returns null and toString
				// throws, which is mapped to a null string so that the search is skipped.
				rootDomainNCStr =  attributes.get("rootDomainNamingContext").toString();
			}
			catch (NullPointerException e) 
			{
				rootDomainNCStr = null;
			}
			if((rootDomainNCStr != null) && (rootDomainNCStr.length() != 0)){
				StringTokenizer st = new StringTokenizer(rootDomainNCStr,",");
				StringBuffer  domain = new StringBuffer();
				while(st.hasMoreTokens())
				{
					String tok1 = st.nextToken();
					if(tok1.indexOf("=") > 0)
					{
						// Keeps the value of each RDN, so DC=corp,DC=example,DC=com becomes
						// corp.example.com after the trailing dot is dropped below.
						domain.append(tok1.substring(tok1.indexOf("=")+1));
						domain.append(".");
					}

				} // end of while(st.hasMoreTokens())


				// If no token contained "=", the buffer is empty and substring throws; the outer
				// catch then returns machineVector unchanged.
				String domainStr = domain.substring(0,domain.length()-1);

				NamingEnumeration namingEnum = null;
				try
				{
				// Uses the existing context with a dns:/ name to fetch the SRV records that list
				// the domain's domain controllers; any failure leaves namingEnum null.
				Attributes attribs = ctx.getAttributes("dns:/_ldap._tcp.dc._msdcs."+domainStr, new String[]{"SRV"});
				namingEnum = attribs.get("SRV").getAll();
				}catch(Exception nullException){}
				if(namingEnum != null){
					while (namingEnum.hasMoreElements())
					{
						String serverDetailStr = (String)namingEnum.nextElement();
						String hostNameforIP = "";
						try
						{
							StringTokenizer stz1  = new StringTokenizer(serverDetailStr);
							ArrayList al = new ArrayList();
							while(stz1.hasMoreTokens()){
								al.add(stz1.nextToken());
							}
							if(al.size() < 1){
							 continue;
							}
							// check the size to avoid an index out of bounds exception
		        			if(al.size() >= 2){
								String portStr =(String)al.get(al.size() - 2);
							} 
							// An SRV value such as "0 100 389 dc1.corp.example.com." has the
							// target host as its last token; the trailing root dot is stripped
							// next.
							hostNameforIP =(String)al.get(al.size() - 1);
							
							String portStr = "389";
								
							if(hostNameforIP.endsWith(".")){
								hostNameforIP= hostNameforIP.substring(0, hostNameforIP.length()-1);
							}

							String iPAddr = InetAddress.getByName(hostNameforIP).toString();
							
							// InetAddress.toString gives "host/address", so the text after the
							// slash is the IP; duplicates are not added twice.
							int index = iPAddr.indexOf("/");
							if(index > 0){ // toString() gives host/address
								String ipAddr = iPAddr.substring(index+1);
								if(!machineVector.contains(ipAddr)){
									machineVector.add(ipAddr);
								}// end of if(machineVector.contains(ipAddr))
							}
						}
						catch (Exception e)
						{
						}
					} // end of while (namingEnum.hasMoreElements())
				} // end of  if(namingEnum != null)
			}
		}
		catch (Exception e) 
		{
			System.out.println("[Debug] - Exception Occured in the executeDiscovery method "+e.getMessage());
				
			// Clearing env here means later calls that build a context from it, or put credentials
			// into it, no longer have these LDAP settings.
			env = null;
			return machineVector;
		} 
		env = null;
		return machineVector; 
	}// end of executeDiscovery()

	
	public int[] discoverExchageInfo(boolean isManager)
	{
		int[] exchangeRolesList = new int[5];

		IniFile iFile = null;
		if(isManager)
			iFile = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/manager/config/eg_tests.ini").toString());			
		else
			iFile = new IniFile(new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/config/eg_agentTests.ini").toString());			

		// Credentials come as comma-separated user:password pairs; the password is everything
		// after the first colon, so it may itself contain colons.
		String activeDirAuthCredential = iFile.getValue("DISCOVERY_CREDENTIAL","ActiveDirectory_server");
		iFile = null;
		
		int roleValue = 0;
		String domainName = getDomainName();

		if(domainName == null || domainName.length() <= 0)
			return exchangeRolesList;

		if(activeDirAuthCredential == null || activeDirAuthCredential.length() <= 0)
			return exchangeRolesList;


		StringTokenizer stz = new StringTokenizer(activeDirAuthCredential,",");

		while(stz.hasMoreTokens())
		{

			String credential = stz.nextToken();			
			if(credential == null)
			continue;

			// Entries with no colon, or with an empty user name before it, are skipped.
			if(credential.indexOf(":") <= 0)
			continue;

			String userName = credential.substring(0,credential.indexOf(":"));
			String pwd = credential.substring(credential.indexOf(":")+1);

			try
			{
				roleValue =getExchangeRoleValue(domainName,userName,pwd);
				
				// The first credential that yields a positive role value decides the result; if
				// none does, five zeros are returned.
				if(roleValue > 0)
				{
				  return getRoleList(roleValue);
				}
			}
			catch (Exception e) {
			}
		}

		return exchangeRolesList;

	}


	private String getDomainName()
	{
		String domainName = null;
		DirContext ctx = null;
		try
		{
			ctx  = new InitialDirContext(this.env);
			javax.naming.directory.Attributes attributes = ctx.getAttributes("");
			// Uses the same RDN-to-dotted conversion as executeDiscovery; any failure leaves
			// domainName null, which discoverExchageInfo treats as no domain.
			String rootDomainNCStr =  attributes.get("rootDomainNamingContext").toString();
			StringTokenizer st = new StringTokenizer(rootDomainNCStr,",");
			StringBuffer  domain = new StringBuffer();
			while(st.hasMoreTokens())
			{
				String tok1 = st.nextToken();
				if(tok1.indexOf("=") > 0)
				{
					domain.append(tok1.substring(tok1.indexOf("=")+1));
					domain.append(".");
				}

			} // end of while(st.hasMoreTokens())
			domainName = domain.substring(0,domain.length()-1);

		}
		catch (Exception e) 
		{
			System.out.println("domain :"+domainName);
		}
		return domainName;
	}


	private int getExchangeRoleValue(String domainName,String userName,String pwd)
	{

		DirContext dc0 = null;

		int roleValue = 0;

		try
		{
		String dcName = new StringBuffer().append(userName).append("@").append(domainName).toString();
		env.put(javax.naming.Context.SECURITY_PRINCIPAL,dcName);
		env.put(javax.naming.Context.SECURITY_CREDENTIALS,pwd);
		dc0 = new InitialDirContext(env);

			javax.naming.directory.Attributes config = dc0.getAttributes("");
			String cnc = config.get("configurationNamingContext").get().toString();
			String fltr = "(objectClass=msExchExchangeServer)";
			
			javax.naming.directory.Attributes attribs = dc0.getAttributes(cnc);

			SearchControls sc = new SearchControls();
			sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// A subtree search under the configuration naming context finds every Exchange server
			// object.
			NamingEnumeration e = dc0.search(cnc, fltr, sc);
			Attributes attrs;
			javax.naming.directory.Attribute attrib;
			Object val;
			while (e.hasMoreElements()) 
			{
				attrs = ((SearchResult) e.next()).getAttributes();
				attrib = attrs.get("msExchCurrentServerRoles");
				val = attrib.get();
			    
				// Each match overwrites roleValue, so the last server returned wins; an exception
				// keeps whatever value was set before it.
				roleValue = Integer.parseInt(val.toString());
			}

		}
		catch (Exception e) 
		{
		}
		return roleValue;
	} // end of getExchangeRoleValue method


	// splits the role value into the single role values it is made of
	private int[] getRoleList(int roleValue)
	{
		// Subtracts role values from largest to smallest: 54 gives 54-64 < 0 so 0, then 32 leaves
		// 22, 16 leaves 6, 4 leaves 2, and 2 leaves 0, ending with {0,32,16,4,2}.
		int[] roleValList = {64,32,16,4,2};
		int[] roleList = new int[5];
		int tempValue = roleValue;
		int index = 0; 
		
		while(true)
		{
			// Stops once the remainder is below 2 or all five slots are used, so a remaining 1 is
			// ignored.
			if((tempValue < 2)||(index > 4))
			  break;
			
			int result =  tempValue-roleValList[index];
		

			if(result < 0)
			{				
			  roleList[index] = 0;
			  index++;
			}
			else if(result == 0)
			{
			  roleList[index] = roleValList[index]; 
			  break;
			}
			else
			{
			   roleList[index] = roleValList[index];
               		   tempValue = result;
			   index++;
			} 
			
		}
		return roleList;
		
	}
}
