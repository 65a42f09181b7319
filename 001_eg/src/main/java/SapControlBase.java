/*
 * Base for tests that query a SAPControl SOAP service on the target host and turn its replies into
 * measures. The constructor reads the port, OS credentials and SSL parameters, builds `wsdlUrl`
 * and sets the static `SSLFlag`. Requests then go through `getSoapRequest`, the static
 * `invokeOperation` and `parseXML`/`getFaultMessage`. The two parse methods hand this instance to
 * SAX handler classes and read results back from the shared fields `rtnList`, `faultcode` and
 * `faultstring`. Helpers count CPUs, convert durations and timestamps, keep top-N lists and round
 * values.
 */
import com.eg.EgDbInfo;
import com.eg.webservice.util.EgSOAPUtil;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

import compat.misc.BASE64Encoder;

public class SapControlBase extends GenericTest
{
	/**
	 * Runs the shell commands used by the HP-UX and Unix CPU counts.
	 */
	EgUtilities egutil = EgUtilities.createInstance();

	/**
	 * Each `parseXML` call replaces both lists. `gList` receives a copy of the caller's list and
	 * `rtnList` starts empty; `rtnList` is what `parseXML` returns.
	 */
	ArrayList gList = new ArrayList();
	ArrayList rtnList = new ArrayList();
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Used only to timestamp `printOut` lines.
	 */
	public final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Filled by the constructor through `findNumProcessors`, which never returns less than 1.
	 */
	int numberOfProcessors = 1;
	/**
	 * Read by `getFaultMessage` after its parse and blanked when that parse throws.
	 */
	String faultcode = "", faultstring = "";
	/**
	 * Sentinel returned by `getSecsFromCPUDuration` when parsing fails or the total is not
	 * positive.
	 */
	protected static final Double NaDbl = new Double(-5);
	protected final String eGTimeFormat = "MM/dd/yyyy HH:mm:ss";
	private final String eGDateOnlyFormat = "MM/dd/yyyy";
	private final String eGTimeOnlyFormat = "HH:mm ss";
	public String errMsg = "";
	public String os_user = "";
	public String os_pass = "";
	public String wsdlUrl = "";
	public String sapport = "";
	/**
	 * Starts empty, so the constructor always loads it from the agent's first DD separator.
	 * `sync0` is the lock for that load.
	 */
	public String fieldSep = new String("");
	public String sync0 = new String("x");
	public String blnSsl = "false";
	public String delimiter = "^";
	/**
	 * Static, so all instances share it. The static `invokeOperation` reads it, which means the
	 * most recently constructed instance decides whether calls use SSL setup.
	 */
	public static boolean SSLFlag = false;

	// Parse return code for DD
	public static final int PARSE_ERROR = -1;
	public static final int BLANK_OUTPUT = 0;
	public static final int PARSED_DATA = 1;

	// BaseClass with constructor
	public SapControlBase(String[] args)
	{
		// Must run first: `meAgentless`, `targetHost` and `getValueForParam` come from the parent
		// test.
		super(args);
		numberOfProcessors = findNumProcessors(meAgentless, targetHost);

		if (fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				if (fieldSep.length() == 0)
				{
					EgTesterInfo i1 = new EgTesterInfo("agent");
					fieldSep = i1.getDDSeparator1();
				}
			}
		}

		this.sapport = this.getValueForParam("wsdl_port");

		this.os_user = this.getValueForParam("os_username");
		this.os_pass = this.getValueForParam("os_password");

		this.blnSsl = this.getValueForParam("ssl");

		String prot = "";

		// A missing or blank value becomes "NULL". That falls into the final else, so it means
		// plain http, as does any value other than exactly "true" (for example "TRUE").
		if (blnSsl == null || blnSsl.trim().length() == 0)
		{
			blnSsl = "NULL";
		}
		if (blnSsl.equals("false"))
		{
			prot = "http://";

			this.SSLFlag = false;
		}
		else if (blnSsl.equals("true"))
		{
			prot = "https://";

			this.SSLFlag = true;
		}
		else
		{

			prot = "http://";
			this.SSLFlag = false;
		}

		// An instance without `wsdl_port` falls back to `central_wsdl_port` before the URL is
		// built.
		if (sapport == null)
		{
			// Getting central wsdl for central instance managers
			this.sapport = this.getValueForParam("central_wsdl_port");

			if (sapport != null)
			{
				this.printOut("wsdl port was null, so trying central_wsdl_port : " + this.sapport);
			}
			else
			{
				this.printOut("Error : No wsdl ports found. Both wsdl_port and central_wsdl_port params are null");
			}
		}
		this.wsdlUrl = prot + this.targetHost + ":" + this.sapport + "/?wsdl";

		// `blnSsl` was already made non-blank and `wsdlUrl` always holds the protocol, so in
		// practice only a blank or null port blocks the `setMeasureCount` call.
		if (this.sapport != null && this.sapport.trim().length() != 0)
		{

			if (this.blnSsl != null && this.blnSsl.trim().length() != 0)
			{

				if (this.wsdlUrl != null && this.wsdlUrl.trim().length() != 0)
				{
					setMeasureCount(this.measureCount);
				}
				else
				{
					this.printOut("ERROR : Cannot establish a connection due to WSDL URL = " + this.wsdlUrl);

				}

			}
			else
			{

				this.printOut("ERROR : Cannot establish a connection due to SSL = " + this.blnSsl);
			}
		}
		else
		{
			this.printOut("ERROR : Cannot establish a connection due to SAP PORT = " + this.sapport);
		}

	}

	/**
	 * this method will decrypt the password
	 */

	public void decryptPassword()
	{

		// Replaces `os_pass` in place, so it is meant to run once after construction; a second
		// call would decrypt the already decrypted text.
		this.os_pass = EgCrypt.decrypt(this.os_pass);
	}

	/**
	   *  this method will return SOAP request
	   *@param operation takes the strings
	   */

	public String getSoapRequest(String operation)
	{

		// Wraps the operation name as an empty element in the `urn:SAPControl` namespace, e.g.
		// "OpName" becomes `<OpName xmlns="urn:SAPControl" />` inside a SOAP 1.1 body. The name is
		// inserted without escaping. A null or blank name returns an "ERROR in getSoapRequest"
		// string rather than null, so callers must check for that text.
		String SoapReq = "";
		if (operation != null && operation.trim().length() != 0)
		{
			SoapReq = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
					+ "<soap:Body>" + "<" + operation + " xmlns=\"urn:SAPControl\" />" + "</soap:Body>" + "</soap:Envelope>";
			return SoapReq;

		}
		else
		{

			return "ERROR in getSoapRequest: the operator is null/not valid";
		}

	}

	/**
	 * this method will parse the XML
	 */

	public ArrayList parseXML(ArrayList inputList, String xml, String element)
	{
		// The XML is reformatted before parsing. The caller's list is cloned into `gList`, so the
		// handler never sees the original. External general and parameter entities are switched
		// off on the parser. If parsing throws, the trace is printed and whatever `rtnList` holds
		// at that point is returned.
		String xmlStr = EgSOAPUtil.formatXML(xml);
		gList = new ArrayList();
		gList = (ArrayList) inputList.clone();
		rtnList = new ArrayList();

		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			SapControlBaseClosure handler = new SapControlBaseClosure(this, element);

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlStr));
			saxParser.parse(is, handler);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return rtnList;
	}

	/**
	    * this method will invoke the Operation
	    * @param requestBody the request Body
	    * @param url the url
	    * @param user the user
	    * @param pass the password of the user
	    * @param soapAction soapaction
	    */

	public static String invokeOperation(String requestBody, String soapAction, String url, String user, String pass)
	{
		// Posts `requestBody` to `url` with SAAJ and returns the reply envelope as text. On
		// failure it returns "ERROR in Invoke Operation > " plus the exception message. The SSL
		// branch registers the JSSE provider and sets the https protocol handler property before
		// the call. Afterwards it restores only the properties that already existed.
		String s = null;
		String eMsg = "";
		Hashtable systemProps = new Hashtable();
		boolean isPkgs = false;
		boolean isSSLSF = false;
		String sysPropPkgsBackup = null;
		String sysPropSSLSBackup = null;
		try
		{
			SOAPConnectionFactory sf = SOAPConnectionFactory.newInstance();
			SOAPConnection con = sf.createConnection();
			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage msg = mf.createMessage();
			SOAPPart sp = msg.getSOAPPart();
			MimeHeaders mh = msg.getMimeHeaders();
			msg.getSOAPPart().getEnvelope();

			if (SSLFlag)
			{
				try
				{
					java.security.Provider sunJCESecurity =
							new Provider();
					// `addProvider` returns -1 when a provider of that name is already installed,
					// so repeated calls are harmless.
					int n = Security.addProvider(sunJCESecurity);
					if (n == -1)
					{
						System.out.println("DEBUG : SapcontrolBase :: invokeOperation = Provider was not added because it is already installed.");
					}
					else
					{
						System.out.println("DEBUG : Provider Added sucessfully. provider preference position is " + n);
					}
				}
				catch (SecurityException securityEx)
				{
					System.out.println("DEBUG : Security Exception occured in invoke Operation. " + securityEx);
					System.err.println("DEBUG : Security Exception occured in invoke Operation. " + securityEx);
					// Once `s` holds this text, a later failure of the SOAP call returns this
					// provider error instead of `eMsg`, because the final null check no longer
					// applies.
					s = securityEx.toString();
					securityEx.printStackTrace();
				}
				catch (Exception sse)
				{

					System.out.println("DEBUG : Security Exception occured in invoke Operation. " + sse);
					System.err.println("DEBUG : Security Exception occured in invoke Operation. " + sse);
					s = sse.toString();
					sse.printStackTrace();

				}

				// The existing values are saved here so they can be written back after the call.
				systemProps = System.getProperties();
				if (systemProps != null)
				{
					isPkgs = systemProps.containsKey("java.protocol.handler.pkgs");
					isSSLSF = systemProps.containsKey("org.apache.axis.components.net.SecureSocketFactory");
					if (isPkgs)
					{
						sysPropPkgsBackup = System.getProperty("java.protocol.handler.pkgs");
					}
					if (isSSLSF)
					{
						sysPropSSLSBackup = System.getProperty("org.apache.axis.components.net.SecureSocketFactory");
					}
				}
				else
				{
					System.out.println("DEBUG : No System properties found. Regsitering the System properties");
					System.err.println("DEBUG : No System properties found. Regsitering the System properties");
				}
				// so enable HTTPs protocol properties for handling request / response.
				if (isPkgs == false)
				{
					// Set only when absent. The restore step below handles only pre-existing
					// values, so this setting stays in place for the rest of the JVM.
					System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
				}

			}
			// ssl region ends

			if (soapAction != null && soapAction.length() > 0)
			{
				mh.addHeader("SOAPAction", soapAction);
			}

			// Basic auth is added only when both user and password are non-empty and neither
			// equals "none" in any case. The header is "Basic " plus Base64 of "user:pass".
			if (user != null && user.length() > 0 && pass != null && pass.length() > 0 && !user.equalsIgnoreCase("none")
					&& !pass.equalsIgnoreCase("none"))
			{
				String userPass = user + ":" + pass;
				BASE64Encoder encoder = new BASE64Encoder();
				String encodedData = encoder.encode(userPass.getBytes());
				String auth = "Basic " + encodedData;
				mh.addHeader("Authorization", auth);
			}

			// `getBytes` uses the platform default charset.
			byte[] buf = requestBody.getBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			StreamSource source = new StreamSource(bais);
			sp.setContent(source);

			msg.saveChanges();

			URL endPoint = new URL(url);

			ByteArrayOutputStream reqStr = new ByteArrayOutputStream();

			msg.writeTo(reqStr);

			// Blocking call; the reply is read back below through a transformer, which serialises
			// the SOAP part to a string.
			SOAPMessage message = con.call(msg, endPoint);

			SOAPPart sp2 = message.getSOAPPart();

			Source source2 = sp2.getContent();

			Transformer transformer2 = TransformerFactory.newInstance().newTransformer();

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			transformer2.transform(source2, result);
			s = sw.toString();

			con.close();
		}
		catch (Exception e)
		{
			eMsg = "ERROR in Invoke Operation > " + e.getMessage();
			e.printStackTrace();
		}

		// `s` is still null only when an exception occurred before any result was stored.
		if (s == null)
		{
			s = eMsg;
		}

		// restore the system properties found before the call
		if (isPkgs)
		{
			if (sysPropPkgsBackup != null)
			{

				System.setProperty("java.protocol.handler.pkgs", sysPropPkgsBackup);
			}
		}
		if (isSSLSF)
		{
			if (sysPropSSLSBackup != null)
			{
				System.setProperty("org.apache.axis.components.net.SecureSocketFactory", sysPropSSLSBackup);
			}
		}
		return s;

	}

	/**
	 * Based on the `os.name` of the JVM running this code, not the monitored host. A name
	 * containing "win" goes to the Windows counter lookup, one containing "hpux" goes to `ioscan`,
	 * and anything else reads `/proc/cpuinfo`. Exceptions and results below 1 yield 1.
	 */
	public int findNumProcessors(boolean meAgentless, String targetHost)
	{
		int noOfCPU = 1;
		try
		{

			String os = System.getProperty("os.name");
			if (os.trim().toLowerCase().indexOf("win") != -1)
			{
				noOfCPU = getNumProcessorsInWindows(os, meAgentless, targetHost);
			}

			else if (os.trim().toLowerCase().indexOf("hpux") != -1)
			{

				noOfCPU = getNumProcessorsInHPUX();

			}
			else
			{
				noOfCPU = getNumProcessorsInUnix();
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (noOfCPU < 1)
		{
			return 1;
		}

		return noOfCPU;

	}

	/**
	 * Names containing 2008, 2012, 2016, win7, win8 or win10 query the "Processor Information"
	 * counter object; other Windows names query "Processor". Agentless mode discovers PDH
	 * instances on `targetHost`, otherwise local instances. Every instance whose name lacks
	 * "total" counts as one CPU, so ["0","1","_Total"] gives 2. Any exception, including a null
	 * `osName`, or a count of 0 yields 1.
	 */
	private int getNumProcessorsInWindows(String osName, boolean meAgentless, String targetHost)
	{
		int numCpu = 0;
		try
		{

			if (osName != null)
			{
				osName = osName.trim().toLowerCase();
			}

			String[] osArr = null;
			if (osName.indexOf("2008") > -1 || osName.indexOf("2012") > -1 || osName.indexOf("2016") > -1 || osName.indexOf("win7") > -1 ||
					osName.indexOf("win8") > -1 || osName.indexOf("win10") > -1)
			{
				String objectWindowsLocaleIndepName = "Processor Information";

				if (meAgentless)
				{
					osArr = EgJNIUtil.discoverPdhInstances(objectWindowsLocaleIndepName, targetHost);
				}
				else
				{
					osArr = EgJNIUtil.discoverInstances(objectWindowsLocaleIndepName, false);
				}

				if (osArr != null && osArr.length > 0)
				{
					for (int i = 0; i < osArr.length; i++)
					{
						String iName = "";
						iName = osArr[i];
						if (iName != null && iName.trim().toLowerCase().indexOf("total") == -1)
						{
							numCpu++;
						}

					}
				}
			}
			else if (osName.indexOf("win") != -1)
			{
				String objectWindowsLocaleIndepName = "Processor";

				if (meAgentless)
				{
					osArr = EgJNIUtil.discoverPdhInstances(objectWindowsLocaleIndepName, targetHost);
				}
				else
				{
					osArr = EgJNIUtil.discoverInstances(objectWindowsLocaleIndepName, false);
				}

				if (osArr != null && osArr.length > 0)
				{
					for (int i = 0; i < osArr.length; i++)
					{
						String iName = "";
						iName = osArr[i];
						if (iName != null && iName.trim().toLowerCase().indexOf("total") == -1)
						{
							numCpu++;
						}

					}
				}
			}

		}

		catch (Exception ex)
		{
			return 1;
		}

		if (numCpu < 1)
		{
			return 1;
		}

		return numCpu;

	}

	private int getNumProcessorsInHPUX()
	{

		try
		{
			// Element 0 of the result is taken as the list of output lines, and fewer than two
			// elements is treated as no output. Each line starting with "processor" counts as one
			// CPU; 0 matches yields 1.
			ArrayList cmdOut = egutil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");

			if (cmdOut == null || cmdOut.size() < 2)
				return 1;

			ArrayList data = (ArrayList) cmdOut.get(0);

			if (data == null || data.size() == 0)
				return 1;

			int count = 0;
			for (int i = 0; i < data.size(); i++)
			{
				String line = (String) data.get(i);

				if (line.toLowerCase().startsWith("processor"))
				{
					count++;
				}
			}

			if (count == 0)
				return 1;

			return count;

		}

		catch (Exception ex)
		{

			return 1;
		}

	}

	public int getNumProcessorsInUnix()
	{
		try
		{
			// The pipeline prints a single count. Each non-null line is parsed, so the last one
			// wins: output "4" gives 4. A non-numeric line throws and yields 1, as does 0.
			ArrayList cmdOut = egutil.getExecOutputLines("cat /proc/cpuinfo | grep processor | wc -l");

			if (cmdOut == null || cmdOut.size() < 2)
				return 1;

			ArrayList data = (ArrayList) cmdOut.get(0);

			if (data == null || data.size() == 0)
				return 1;

			int count = 0;
			for (int i = 0; i < data.size(); i++)
			{
				String line = (String) data.get(i);

				if (line != null)
				{
					count = Integer.parseInt(line.trim());
				}
			}

			if (count == 0)
			{
				return 1;
			}
			else
			{
				return count;
			}

		}

		catch (Exception ex)
		{
			System.out.println("Exception raised inside findNumofProcessors (unix)");
			return 1;
		}

	}

	/**
	 * For "h:m:s", hours are folded into minutes before delegating, so "01:02:03" becomes "62:3",
	 * giving 62*60+3 = 3723. "m:s" is passed through as-is. Input without a colon returns 0, as do
	 * a negative hour and any exception. An all-zero "0:0:0" becomes "0:0", which
	 * `getSecsFromCPUDuration` turns into -5.
	 */
	public double convertTimetoSecs(String timeElapsed)
	{

		double asecond = 0;
		try
		{
			if (timeElapsed.indexOf(":") >= 0)
			{

				StringTokenizer ts = new StringTokenizer(timeElapsed, ":");
				long minutes = 0;
				long seconds = 0;
				long hr = 0;
				if (ts.countTokens() == 3)
				{
					hr = Integer.parseInt(ts.nextToken());
					minutes = Integer.parseInt(ts.nextToken());
					seconds = Integer.parseInt(ts.nextToken());

					if (hr == 0)
					{
						asecond = this.getSecsFromCPUDuration(minutes + ":" + seconds);
					}
					else if (hr > 0)
					{
						long hrsToMins = minutes + (hr * 60);
						asecond = this.getSecsFromCPUDuration(hrsToMins + ":" + seconds);
					}

				}
				// After the three-token branch all tokens are consumed and `countTokens` is 0, so
				// only one branch can run.
				if (ts.countTokens() == 2)
				{
					minutes = Integer.parseInt(ts.nextToken());
					seconds = Integer.parseInt(ts.nextToken());
					asecond = this.getSecsFromCPUDuration(minutes + ":" + seconds);
				}

			}

		}
		catch (Exception e)
		{
			System.err.println("Error : convertTimetoMins" + this.entity + " : " + e.toString());
			asecond = 0D;
		}
		return asecond;
	}

	/**
	 * Converts "m:s" to m*60+s, e.g. "2:30" gives 150. Exactly "0:00" or "0" returns 0. A missing
	 * colon, a colon in first position, a non-numeric part, or any total of 0 or less ends as -5
	 * (`NaDbl`).
	 */
	public double getSecsFromCPUDuration(String cpuDuration)
	{
		int pos = 0;
		long secs = 0;

		if (cpuDuration.equalsIgnoreCase("0:00"))
		{
			return 0L;
		}
		else if (cpuDuration.equalsIgnoreCase("0"))
		{
			return 0L;
		}

		pos = -1;
		pos = cpuDuration.indexOf(":");
		if (pos > 0)
		{
			String pre = cpuDuration.substring(0, pos);
			try
			{
				long pre_secs = Long.parseLong(pre);
				pre_secs *= 60;
				secs = pre_secs;

				String post = cpuDuration.substring(pos + 1);
				long post_secs = 0;
				try
				{
					post_secs = Long.parseLong(post);
				}
				catch (NumberFormatException nfex)
				{
					printOut("Error while parsing cpu duration " + cpuDuration
							+ " : " + nfex.toString());
					// `secs` becomes -1 and then `post_secs`, still 0, is added, so the result
					// stays -1 and maps to -5.
					secs = -1;

				}

				secs += post_secs;

			}
			catch (NumberFormatException nfex)
			{
				printOut("Error while parsing cpu duration " + cpuDuration
						+ " : " + nfex.toString());
				secs = -1;

			}

		}
		else
		{
			printOut("Error : No colon found while parsing cpu duration "
					+ cpuDuration);
			secs = -1;
		}

		double ret = 0D;
		if (secs > 0)
			ret = (double) secs;
		else
			ret = NaDbl.doubleValue();
		return ret;

	}

	/**
	 * Returns "faultcode : faultstring". A parse failure blanks both, giving " : ". The fields are
	 * not cleared before a successful parse, so earlier values remain unless the handler
	 * overwrites them.
	 */
	public String getFaultMessage(String responseXmlStr)
	{
		String respxml = EgSOAPUtil.formatXML(responseXmlStr);
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			SapControlBaseClosure2 handler = new SapControlBaseClosure2(this);
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(respxml));
			saxParser.parse(is, handler);
		}
		catch (Exception e)
		{
			faultcode = "";
			faultstring = "";
		}
		return faultcode + " : " + faultstring;
	}

	protected void addToSortedList(ArrayList alistTop, int tokenpos, ArrayList tempdat)
	{
		// Defaults the list to its top 3 entries.
		addToSortedList(alistTop, tokenpos, tempdat, 3);
	}

	/**
	 * Keeps `alistTop` sorted in descending order of the Double at `tokenpos`. The new row takes
	 * the place of the first smaller entry, and the displaced row is reinserted recursively. With
	 * a cap of 3 and values [9,5,2], inserting 7 gives [9,7,5] and drops 2. Equal values do not
	 * displace, so ties keep arrival order. A cap of 0 or less means unbounded. Errors such as a
	 * non-Double value are printed and leave the list as far as it got.
	 */
	protected void addToSortedList(ArrayList alistTop, int tokenpos, ArrayList tempdat, int alistTopSize)
	{
		try
		{
			Double val = (Double) tempdat.get(tokenpos);
			Double topval;
			ArrayList alistMove = null;
			boolean done = false;
			for (int i = 0; i < alistTop.size(); i++)
			{
				alistMove = (ArrayList) alistTop.get(i);
				topval = (Double) alistMove.get(tokenpos);
				if (val.doubleValue() > topval.doubleValue())
				{
					alistTop.set(i, tempdat);
					// The displaced entry is reinserted with the same cap, alistTopSize.
					addToSortedList(alistTop, tokenpos, alistMove, alistTopSize);
					done = true;
					break;
				}
			}
			if (!done)
			{
				if (alistTopSize > 0)
				{
					if (alistTop.size() < alistTopSize)
					{
						alistTop.add(tempdat);
					}
				}
				else
				{
					alistTop.add(tempdat);
				}
			}
			if (alistTopSize > 0)
			{
				if (alistTop.size() > alistTopSize)
				{
					alistTop.remove(alistTopSize);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("addToSortedList :" + e);
		}
	}

	public void printOut(String msg, String type)
	{
		// Always prints an "Error" prefix with the given type, unlike the one-argument overload.
		System.out.println(" >> Error : " + type + ": [ " + mySDF.format(new Date()) + " ] : >> " + msg);
	}

	/**
	 * Splits one DD line into a label, two Doubles, then string details with "-" turned into "Not
	 * Available". With separator "#", "cpu#1.5#2#-" gives ["cpu",1.5,2.0,"Not Available"]. Every
	 * character of `fieldSep` acts as a delimiter and empty fields are skipped. Fewer than three
	 * tokens or a non-numeric value throws to the caller.
	 */
	public ArrayList ddLineToArrayList(String ddLine, String fieldSep)
	{

		ArrayList retList = new ArrayList();

		StringTokenizer st = new StringTokenizer(ddLine, fieldSep);
		retList.add(st.nextToken());
		double value = Double.parseDouble(st.nextToken());
		retList.add((Object) new Double(value));
		double value1 = Double.parseDouble(st.nextToken());
		retList.add((Object) new Double(value1));
		while (st.hasMoreTokens())
		{
			String detail = st.nextToken();
			if (detail.equals("-"))
			{
				detail = "Not Available";
			}
			retList.add(detail);
		}

		return retList;
	}

	/*
	 * "NULL" check
	 */

	public int eGFrequency(ArrayList list, String val)
	{
		// Counts null elements when `val` is null; otherwise counts elements whose `toString`
		// equals `val`. With non-null `val`, a null element throws `NullPointerException`.
		int count = 0;
		if (val == null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i) == null)
				{
					count++;
				}
			}
		}
		else
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).toString().equals(val))
				{
					count++;
				}
			}
		}
		return count;
	}

	public void printOut(String msg)
	{
		System.out.println(" >> " + reportingName + " : " + entity + ": [ " + mySDF.format(new Date()) + " ] : >> "+ msg);
	}

	/**
	 * "h:m:s" gives h*3600+m*60+s, so "1:02:03" gives 3723. The third field (`millseconds`) is
	 * added as whole seconds. "m:s" gives m*60+s. Any other token count returns 0, as does a parse
	 * error.
	 */
	public double getSecondsFromElapsedTime(String timeElapsed)
	{

		double asecond = 0;

		long hours = 0;
		long minutes = 0;
		long millseconds = 0;
		try
		{
			StringTokenizer ts = new StringTokenizer(timeElapsed, ":");
			if (ts.countTokens() == 3)
			{
				hours = Long.parseLong(ts.nextToken());
				minutes = Long.parseLong(ts.nextToken());
				millseconds = Long.parseLong(ts.nextToken());

				asecond = (hours * 60 * 60) + (minutes * 60) + millseconds;

			}
			if (ts.countTokens() == 2)
			{
				minutes = Long.parseLong(ts.nextToken());
				millseconds = Long.parseLong(ts.nextToken());

				asecond = (minutes * 60) + millseconds;

			}

		}
		catch (Exception e)
		{
			this.printOut("ERROR : " + this.entity + ": getSecondsFromElapsedTime = " + e.toString());
			asecond = 0D;
		}

		return asecond;
	}

	// converts time stamps to the eG format MM/dd/yyyy HH:mm:ss
	protected String convertTimeStampForEG(String ts, String DATE_FORMAT)
	{
		// Parses `ts` with `DATE_FORMAT` and re-emits it as `eGTimeFormat`. Input shorter than two
		// characters after trimming returns "". A parse failure returns `ts` unchanged. `ts` must
		// be non-null because it is trimmed before the try.
		String rspToEGDB_TS = "";
		if (ts.trim().length() < 2)
		{
			printOut("Warning : Could not convert timestamp '" + ts + "'");
			return rspToEGDB_TS;
		}

		SimpleDateFormat sdf_response = new SimpleDateFormat(DATE_FORMAT);
		SimpleDateFormat sdf_eGFormat = new SimpleDateFormat(eGTimeFormat);

		try
		{
			rspToEGDB_TS = sdf_eGFormat.format(sdf_response.parse(ts));
		}
		catch (Exception ex)
		{
			printOut(entity + " " + reportingName + "    Error "
					+ " in convertTimeStampForEG()  :" + ex.toString());

			rspToEGDB_TS = ts;
		}

		return rspToEGDB_TS;
	}

	// converts date format to eg
	protected String convertDateOnlyFormatEG(String ts, String DATE_FORMAT)
	{
		// Blank input returns "" and "_" returns "-". Unlike the timestamp variant, a parse
		// failure returns "" rather than the input.
		String rspToEGDB_TS = "";
		if (ts.trim().length() < 1)
		{
			printOut("Warning : Could not convert date '" + ts + "'");
			return rspToEGDB_TS;
		}
		if (ts.trim().equals("_"))
		{
			printOut("Warning : Got empty date for DD '" + ts + "'");
			return "-";
		}

		SimpleDateFormat sdf_response = new SimpleDateFormat(DATE_FORMAT);
		SimpleDateFormat sdf_eGFormat = new SimpleDateFormat(eGDateOnlyFormat);
		try
		{
			rspToEGDB_TS = sdf_eGFormat.format(sdf_response.parse(ts));
		}
		catch (Exception ex)
		{
			printOut(entity + " " + reportingName + "    Error "
					+ " in convertDateOnlyFormatEG()  :" + ex.toString());
		}
		return rspToEGDB_TS;
	}

	// time format conversion
	protected String convertTimeOnlyFormatEG(String ts, String DATE_FORMAT)
	{
		// Formats with the full `eGTimeFormat` and then drops the first 11 characters (the
		// "MM/dd/yyyy" width plus the space), leaving "HH:mm:ss". The length check is on untrimmed
		// input; a parse failure returns "".
		SimpleDateFormat sdf_response = new SimpleDateFormat(DATE_FORMAT);
		SimpleDateFormat sdf_eGFormat = new SimpleDateFormat(eGTimeFormat);
		String rspToEGDB_TS = "";

		if (ts.length() < 2)
			return rspToEGDB_TS;
		if (ts.trim().equals("_"))
		{
			printOut("Warning : Got empty time for DD '" + ts + "'");
			return "-";
		}

		try
		{
			rspToEGDB_TS = sdf_eGFormat.format(sdf_response.parse(ts));
			rspToEGDB_TS = rspToEGDB_TS.substring(eGDateOnlyFormat.length() + 1);
			rspToEGDB_TS = rspToEGDB_TS.trim();
		}
		catch (Exception ex)
		{
			printOut(entity + " " + reportingName + "    Error "
					+ " in convertTimeOnlyFormatEG()  :" + ex.toString());
		}
		return rspToEGDB_TS;
	}

	protected long timeStampToMillsecond(String ts, String dateformat)
	{
		return timeStampToMillsecond(ts, new SimpleDateFormat(dateformat));
	}

	/**
	 * Returns epoch milliseconds, or 0 when parsing fails.
	 */
	protected long timeStampToMillsecond(String ts, SimpleDateFormat sdf)
	{
		long ms = 0;
		try
		{
			java.util.Date d1;
			d1 = sdf.parse(ts);
			ms = d1.getTime();
		}
		catch (Exception ex)
		{
			printOut(entity + " " + reportingName + "    Error "
					+ " in timeStampToMillsecond()  :" + ex.getMessage().toString());
		}
		return ms;
	}

	/**
	 * Replaces every occurrence left to right and resumes after the inserted text, so a
	 * replacement containing the pattern is not rescanned. For example, ("a.b.c", ".", "::") gives
	 * "a::b::c". The pattern is expected to be non-empty, since an empty one matches at every
	 * index.
	 */
	public String replace( String str, String pattern, String replace ) {
	    int s = 0;


	    do {
	      s = str.indexOf( pattern, s );

	      if (s != -1) {
	        str = str.substring (0, s)+""+replace + str.substring( s + pattern.length() );
	        s = s + replace.length();
	      }
	    } while (s != -1);


	    return str;
	  }
	
	/**
	 * Returns -1 for a null or empty element list or a null response. It returns 0 as soon as
	 * `exactResponse` occurs anywhere in the response, and 1 only when every element's string
	 * occurs in it. The first missing element is logged and gives -1.
	 */
	public int checkForExactSoapResponse(ArrayList elemList, String soapResponse,String exactResponse)
	{
		boolean isresponseFound = false;
		if (elemList == null)
		{
			printOut("ERROR : " + this.entity + " elemList in checkForExactSoapResponse is null" + elemList);
			return -1;
		}
		else if (elemList != null && elemList.size() == 0)
		{
			printOut("ERROR : " + this.entity + " elemList in checkForExactSoapResponse is null" + elemList);
			return -1;
		}

		if (soapResponse == null)
		{
			printOut("ERROR : " + this.entity + " soapResonse in checkForExactSoapResponse is null");
			return -1;
		}
		
		if(exactResponse!=null)
		{
			if(soapResponse.indexOf(exactResponse) > -1)
			{
				return 0;
			}
		}
		

		try
		{

			for (int i = 0; i < elemList.size(); i++)
			{

				if (soapResponse.indexOf(elemList.get(i).toString()) < 0)
				{

					printOut("XML parse error in checkForExactSoapResponse() : Could not find element " + elemList.get(i).toString() + " in soap response");
					isresponseFound = false;
					break;

				}
				else
				{

					isresponseFound = true;
				}

			}
		}
		catch (Exception ex)
		{

			printOut("ERROR : " + this.entity + "Exception in checkForExactSoapResponse = " + ex);
			return -1;
		}

		if (isresponseFound)
			return 1;
		else
			return -1;
	}

	// round double
	protected double roundDouble(double num)
	{
		// Two decimal places by default.
		return roundDouble(num, 2);
	}

	// round double
	protected double roundDouble(double num, int digit)
	{
		// With `digit` ≤ 0 this rounds half away from zero to an int, so 2.5 gives 3 and -2.5
		// gives -3. Otherwise it builds the text by hand: the sign is stripped, half a unit of the
		// last digit is added, and the integer part is split off. The fraction is then scaled as
		// (1+frac)*10^digit so that leading zeros survive the int cast. For 3.14159 with 2 digits:
		// 3.14659, integer 3, then int(114.659)=114, giving "3.14". The result of
		// `EgDbInfo.formatValue` replaces the text when it is non-blank.
		double d = 0.0;
		String resultStr = "";
		if (digit <= 0)
		{
			resultStr = resultStr + (int) (num + (num > 0 ? 0.5 : -0.5));
		}
		else
		{

			String minusSign = "";

			if (num < 0)
			{
				minusSign = minusSign + "-";
				num = -num;
			}

			// Adding 0.5·10^-digit before truncating turns truncation into round-half-up; for 2
			// digits that is 0.005.
			num += 0.5 * Math.pow(10, -digit);

			if (num >= 1)
			{
				int i = (int) num;
				resultStr = minusSign + i;
				num = num - i;
			}
			else
			{
				resultStr = minusSign + "0";
			}

			if (num > 0)
			{
				String str_num = "" + (int) ((1 + num) * Math.pow(10, digit));
				resultStr = resultStr + "." + str_num.substring(1);
			}

			String testResult = EgDbInfo.formatValue(resultStr);

			if (testResult == null || testResult.trim().length() == 0)
			{
				resultStr = resultStr;
			}
			else
			{
				resultStr = testResult;
			}
		}

		// Parsing the text back yields the double; a NaN result is mapped to 0.
		Double dTemp = new Double(resultStr);

		if (dTemp.isNaN())
		{
			d = (double) 0;
		}
		else
		{
			d = dTemp.doubleValue();

		}

		return d;
	}

}
