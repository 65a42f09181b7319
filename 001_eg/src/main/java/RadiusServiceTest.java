/*
 * Authenticates a configured user against a RADIUS server and reports two measures: login status
 * (100 for an accept, 0 otherwise) and the authenticate call's duration in seconds. The
 * constructor reads the shared secret, accounting port, credentials, method and timeout from test
 * parameters, and computeMeasures resets state, runs the attempt and passes both values to
 * addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import net.sourceforge.jradiusclient.RadiusClient;
import net.sourceforge.jradiusclient.RadiusPacket;
import net.sourceforge.jradiusclient.packets.ChapAccessRequest;
import net.sourceforge.jradiusclient.packets.PapAccessRequest;
import net.sourceforge.jradiusclient.util.ChapUtil;

public class RadiusServiceTest extends GenericTest
{

	private String authType = null;
	private String userName = null;
	private String passWord = null;
	private String timeOut = null;

	private double responseTime = 0;
	private int loginStatus = 0;
	/**
	 * Timeout in milliseconds; the timeOut parameter is given in seconds, so "10" becomes 10000,
	 * and a non-numeric value falls back to 15000.
	 */
	private int i_timeOut = 15000;

	private String sharedSecret;
	private int port;
	private int acctPort;

	/**
     * constructor
     *
     */
	public RadiusServiceTest(String[] args)
	{
		super(args);
        setMeasureCount(2);
        sharedSecret = getValueForParam("SharedSecret");
        // Integer.parseInt throws on a missing or non-numeric AcctPort, so construction fails.
        acctPort = Integer.parseInt(getValueForParam("AcctPort"));
        userName = getValueForParam("UserName");
        passWord = getValueForParam("PassWord");
        authType =  getValueForParam("AuthType");
        timeOut = getValueForParam("timeOut");

        if(timeOut != null && timeOut.trim().length() > 0){
        	try{
            	i_timeOut = Integer.parseInt(timeOut);
            	i_timeOut = i_timeOut *1000;
            }catch (Exception e) {
            	i_timeOut = 15000;
            }
        }
		
		port = Integer.parseInt(portNo);
	}

	/**
     * radius service test method.
     *
     **/
	private void isAuthticate()
	{
		RadiusPacket accessRequest = null;
		RadiusPacket accessResponse = null;
		RadiusClient rc =null;

		System.out.println("To getRadiusClient ..."+targetHost+" "+port +" "+acctPort);
		
		try
		{
			rc = new RadiusClient(targetHost,port,acctPort,sharedSecret, i_timeOut);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			accessRequest = null;
			System.out.println(e.getMessage());
			// Leaves loginStatus and responseTime at the zeros set by computeMeasures.
			return;
		}
		
		System.out.println("After getRadiusClient ..."); 

		new ChapUtil();
		System.out.println("After getChapUtil ..."); 

		try
		{
			accessRequest = null;
			
			System.out.println("auth type is " + authType);
			// "chap" in any case selects CHAP; any other value, including empty, selects PAP,
			// while a null authType throws and is handled by the catch below.
			if (authType.equalsIgnoreCase("chap"))
			{
				accessRequest = new ChapAccessRequest(userName, passWord);
			}
			else
			{
				accessRequest = new PapAccessRequest(userName, passWord);
			}

			System.out.println("after access request "+ accessRequest);

			// Only the authenticate call is timed, not client setup.
			long startTime = System.currentTimeMillis();
			accessResponse = rc.authenticate(accessRequest);
			long endTime = System.currentTimeMillis();

			System.out.println("Radius Packet type is :" +accessResponse.getPacketType() ); 

			switch(accessResponse.getPacketType()) 
			{
				case 2: // Access Accepted
				{
					// Only an accept (packet type 2) counts as success; a reject, a challenge or
					// any other type reports 0.
					loginStatus = 100;
					break;
				}
				case 3: // Access Rejected
				{
					loginStatus = 0;
					break;
				}
				case 11: // Access Challenged
				{
					loginStatus = 0;
					break;
				}
				default:
				{
					loginStatus = 0;
					break;
				}
			}
			
			responseTime = endTime - startTime;
		}
		catch (Exception e)
		{
			e.printStackTrace();				
			loginStatus = 0;
			// Marks a failed attempt; it is reported as -0.005 seconds after the division in
			// computeMeasures.
			responseTime = -5;
			return;
		}
	}

	/**
     * calculate measures method.
     *
     **/
	public void computeMeasures(Hashtable params)
	{
		double doubleLoginStatus;
		double doublResponseTime;

		// Reset before every run so a failed attempt cannot report values from the previous one.
		loginStatus = 0;
		responseTime = 0.0;

		isAuthticate();

		ArrayList arraylist = new ArrayList();

		doubleLoginStatus = loginStatus;
		// Order matters: status first, response time second, matching the two measures set in the
		// constructor.
		arraylist.add(new Double(doubleLoginStatus));

		// Converts milliseconds to seconds, so 250 ms is reported as 0.25.
		doublResponseTime = responseTime / 1000.0;
		arraylist.add(new Double(doublResponseTime));

		addNewMeasure(arraylist);
	}

	public static void main(String args[])
	{
		RadiusServiceTest obj = new RadiusServiceTest(args);
		Hashtable attrTypeHashtableObj = new Hashtable();

		obj.computeMeasures(attrTypeHashtableObj);
	}
}
