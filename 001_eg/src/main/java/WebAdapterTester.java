/*
 * Helpers for a tester that manages several WebAdapterTest instances: recognising dotted IPv4
 * addresses, keeping one test per shared-memory id, and checking a host and port against a test's
 * Listen entries. checkForUniqueTests and isMultiPortServer read fields that
 * WebAdapterTest.openWebAdapterFile fills in.
 */
import java.util.StringTokenizer;

public abstract class WebAdapterTester extends EgTester
{
	public WebAdapterTester(ThreadGroup parent,  String domainName, String software, EgMainAgent mainAgent)
	{
	    super(parent, domainName, software, mainAgent);  
	}
    
	public boolean isIpAddress(String host)
	{
	    int ip_int;
	    
	    StringTokenizer ipToken = new StringTokenizer(host,".");
	    if (ipToken.countTokens() != 4)
			return false;
	      
	    int ipTokenCnt = ipToken.countTokens();
	    for (int i=0; i < ipTokenCnt; i++)
	    {
		try
		{
		    ip_int = Integer.parseInt(ipToken.nextToken());
		    if ((ip_int > 255) || (ip_int < 0))
			return false;
		}
	    	catch(Exception e)
	     	{
			return false;
	     	}
	    }
	    return true;
    	}
	
	public void checkForUniqueTests(EgTest[] tests)
	{
		// Fewer than two tests cannot clash.
		if (tests.length <= 1) return;
		for(int ii=0; ii<tests.length; ii++)
			if ((tests[ii] == null) || (!tests[ii].isValid) || (((WebAdapterTest)tests[ii]).shmId == -1))
				continue;
			else
			{
				for(int jj=ii+1; jj<tests.length; jj++)
				{
					if ((tests[jj] == null) || (!tests[ii].isValid) || (((WebAdapterTest)tests[jj]).shmId == -1))
						continue;
					// Each element is cast to WebAdapterTest; when two share a shmId the later one
					// is stopped and marked invalid, so the earliest in the array is kept. For
					// shmIds 7, 9, 7 only the third is stopped.
					if (((WebAdapterTest)tests[ii]).shmId == ((WebAdapterTest)tests[jj]).shmId)
					{
						tests[jj].stopTest();
						tests[jj].isValid = false;
					}
				}
			}
	}
	
	public boolean isMultiPortServer(String hostName, String port,  WebAdapterTest tester)
	{  
	 			if ((tester.srvrAddress == null) || (tester.srvrAddress.length == 0))
					return false;
				// A * in the stored host or the stored port acts as a wildcard, so hostName app1
				// with port 80 matches an entry *:80.
				for( int ii=0;  ii < tester.srvrAddress.length; ii++)
				{
					if ((compareHost(hostName, tester.srvrAddress[ii])) && (comparePort(port, tester.srvrPorts[ii])))
						return true;
				}
				return false;
	}
	
	private boolean compareHost(String test_name, String web_name)
	{
		// web_name is null for Listen entries without ":"; having no port either, they match
		// nothing.
		if ((web_name != null) && web_name.equals("*"))
			return true;
        else if (test_name.equals(web_name))
			return true;
		else
			return false;
	}
	private boolean comparePort(String test_port, String web_port)
	{
		if (web_port.equals("*"))
			return true;
        else if (test_port.equals(web_port))
			return true;
		else
			return false;
	}
}
