/*
 * Counts application-firewall events found in newly added log lines, one count per event category,
 * and reports all 21 counts as a single measure row each time it runs. The constructor reads the
 * log path and the search settings. computeMeasures hands these to collectValues, then fetches the
 * new lines with getNewUpdatedLines. Each line is sorted into category lists by the codes it
 * contains, and lineParser turns it into a record first. The list sizes are then reported in a
 * fixed order through addNewMeasure. The lists are fields shared by computeMeasures and freeTest,
 * and both methods replace them with empty lists.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSAPPFWTest extends NSLogBase {
	public String logFilePath = "";
	/**
	 * Each category list holds the "~!~"-joined records built by lineParser for one run, and only
	 * its size is reported; lines that lineParser cannot parse are left out, so they are not
	 * counted.
	 */
	public ArrayList Buffer_overflow = new ArrayList();
	public ArrayList Field_consistency = new ArrayList();
	public ArrayList Start_URL = new ArrayList();
	public ArrayList Deny_URL = new ArrayList();
	public ArrayList XML_SQL_injection = new ArrayList();
	public ArrayList XML_Cross_site_script = new ArrayList();
	public ArrayList SQL_injection = new ArrayList();
	public ArrayList Cookie = new ArrayList();
	public ArrayList CSRF_Form_tag = new ArrayList();
	public ArrayList Field_format = new ArrayList();
	public ArrayList Credit_card = new ArrayList();
	public ArrayList XML_format = new ArrayList();
	public ArrayList Cross_site_script = new ArrayList();
	public ArrayList Referer_header = new ArrayList();
	public ArrayList Safe_object = new ArrayList();
	public ArrayList XML_DDOS = new ArrayList();
	public ArrayList XML_WSI = new ArrayList();
	public ArrayList XML_Attachment = new ArrayList();
	public ArrayList SOAP_Faults = new ArrayList();
	public ArrayList Policy_hit = new ArrayList();
	public ArrayList XML_Generic = new ArrayList();
	/**
	 * searchString and searchIdx are passed unchanged to collectValues; searchIdx stays 0 when
	 * search_string_index is not an integer, because the parse error below is ignored.
	 */
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;

    public NSAPPFWTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        needAgentlessDD = true;
        fixedTestPeriod = true;
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();
			try
				{
					searchIdx = Integer.parseInt(searchStringIdx);
				}
			catch(Exception ex)
			{
			}
		logFilePath = getValueForParam("log_File_Path");

        // A null path is logged as an error, but the object is still built with a null
        // logFilePath, which then reaches collectValues.
        if (logFilePath != null) {
			logFilePath = logFilePath.trim();
        }
		else {
            logToErrorFile(entity, "Error", "please enter the log file path");
        }
    }

    public void computeMeasures(Hashtable testParams)
    {
		// The lists are replaced at the start of every run, so each reported count covers only the
		// lines returned for this call and not earlier runs.
		Buffer_overflow = new ArrayList();
		Field_consistency = new ArrayList();
		Start_URL = new ArrayList();
		Deny_URL = new ArrayList();
		XML_SQL_injection = new ArrayList();
		XML_Cross_site_script = new ArrayList();
		SQL_injection = new ArrayList();
		Cookie = new ArrayList();
		CSRF_Form_tag = new ArrayList();
		Field_format = new ArrayList();
		Credit_card = new ArrayList();
		XML_format = new ArrayList();
		Cross_site_script = new ArrayList();
		Referer_header = new ArrayList();
		Safe_object = new ArrayList();
		XML_DDOS = new ArrayList();
		XML_WSI = new ArrayList();
		XML_Attachment = new ArrayList();
		SOAP_Faults = new ArrayList();
		Policy_hit = new ArrayList();
		XML_Generic = new ArrayList();
		ArrayList newUpdatedLines;
		try
        {
            // When collectValues reports failure, the method returns before addNewMeasure, so
            // nothing is reported for this run.
            if (!collectValues(logFilePath,searchString,searchIdx))
				{
					return;
				}
            newUpdatedLines = getNewUpdatedLines(reportingName);
            String line = "";
            if(newUpdatedLines != null && newUpdatedLines.size() != 0)
            {
                for(int i=0;i < newUpdatedLines.size();i++)
				{
					// set when the line matched a specific XML category, so it is not counted as generic XML
					boolean isCaught = false;
					line = (String)newUpdatedLines.get(i);
					if(line == null || line.trim().length() == 0)
					continue;
					//APPFW_BUFFEROVERFLOW
					if(line.indexOf("APPFW_BUFFEROVERFLOW") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Buffer_overflow.add(myline);
						}
					}
					if(line.indexOf("APPFW_FIELDCONSISTENCY") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Field_consistency.add(myline);
						}
					}
					if(line.indexOf("APPFW_STARTURL") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Start_URL.add(myline);
						}
					}
					if(line.indexOf("APPFW_DENYURL") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Deny_URL.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_SQL") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_SQL_injection.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_XSS") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_Cross_site_script.add(myline);
						}
					}
					if(line.indexOf("APPFW_SQL") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						SQL_injection.add(myline);
						}
					}
					if(line.indexOf("APPFW_COOKIE") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Cookie.add(myline);
						}
					}
					if(line.indexOf("APPFW_CSRF_TAG") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						CSRF_Form_tag.add(myline);
						}
					}
					if(line.indexOf("APPFW_FIELDFORMAT") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Field_format.add(myline);
						}
					}
					if(line.indexOf("APPFW_CCARD_MATCH_IN_SIGNATURES") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Credit_card.add(myline);
						}
					}
					// APPFW_XML_VALIDATION_LOAD_ERR does not contain APPFW_XML_VALIDATION_ERR as a
					// substring, so both codes must be tested.
					if(line.indexOf("APPFW_XML_VALIDATION_ERR") >= 0 || line.indexOf("APPFW_XML_VALIDATION_LOAD_ERR") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_format.add(myline);
						}
					}
					if(line.indexOf("APPFW_XSS") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Cross_site_script.add(myline);
						}
					}
					if(line.indexOf("APPFW_REFERER_HEADER") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Referer_header.add(myline);
						}
					}
					if(line.indexOf("APPFW_SAFEOBJECT") >= 0)
					{
						String myline = lineParser(line);
						if(myline != null)
						{
						Safe_object.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_DDOS_ERR") >= 0 || line.indexOf("APPFW_XML_DOS_ERR") >= 0 || line.indexOf("APPFW_XML_ERR_DDOS") >= 0 || line.indexOf("APPFW_XML_ERR_DOS") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_DDOS.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_WSI_ERR") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_WSI.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_ATTACHMENT") >= 0 || line.indexOf("APPFW_XML_ERR_NO_ATTACHMENT") >= 0)
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_Attachment.add(myline);
						}
					}
					if(line.indexOf("APPFW_XML_ERR_SOAP_FAULT") >= 0 || line.indexOf("APPFW_XML_ERR_NO_DIME") >= 0 || line.indexOf("APPFW_XML_VALIDATION_ERR_SOAP") >= 0 || line.indexOf("APPFW_XML_WSI_ERR_BODY_ENV") >= 0 || line.indexOf("APPFW_XML_VALIDATION_ERR_ADDHEADERS") >= 0 || line.indexOf("APPFW_XML_VALIDATION_ERR_INVALID_COMBINATION") >= 0  )
					{
						isCaught = true;
						String myline = lineParser(line);
						if(myline != null)
						{
						SOAP_Faults.add(myline);
						}
					}
					// A line with APPFW_POLICY_HIT is never counted as generic XML, even when it
					// also contains APPFW_XML. Any other APPFW_XML line goes to XML_Generic only
					// if none of the XML-specific checks above set isCaught; for example, an
					// APPFW_XML code not listed above is counted here.
					if(line.indexOf("APPFW_POLICY_HIT") >= 0 )
					{
						
						String myline = lineParser(line);
						if(myline != null)
						{
						Policy_hit.add(myline);
						}
					}
					else if(line.indexOf("APPFW_XML") >= 0 && isCaught == false)
					{
						
						String myline = lineParser(line);
						if(myline != null)
						{
						XML_Generic.add(myline);
						}
					}
							}
            }
		else
            {
				System.out.println("[NSAPPFWTest] No new lines in the NetScaler log file");
            }

            // Compute and report measures
				int bufferOverflow = computeSize(Buffer_overflow);
				int fieldConsistency = computeSize(Field_consistency);
				int startUrl = computeSize(Start_URL);
				int denyUrl = computeSize(Deny_URL);
				int xmlSqlInjection = computeSize(XML_SQL_injection);
				int xmlCrossSiteScript = computeSize(XML_Cross_site_script);
				int sqlInjection = computeSize(SQL_injection);
				int cookie = computeSize(Cookie);
				int csrfFormTag = computeSize(CSRF_Form_tag);
				int fieldFormat = computeSize(Field_format);
				int creditCard = computeSize(Credit_card);
				int xmlFormat = computeSize(XML_format);
				int crossSiteScript = computeSize(Cross_site_script);
				int refererHeader = computeSize(Referer_header);
				int safeObject = computeSize(Safe_object);
				int xmlDDOS = computeSize(XML_DDOS);
				int xmlWSI = computeSize(XML_WSI);
				int xmlAttachment = computeSize(XML_Attachment);
				int soapFaults = computeSize(SOAP_Faults);
				int policyHit = computeSize(Policy_hit);
				int xmlGeneric = computeSize(XML_Generic);
            // The position of each count in this list is set only by the order of these add calls.
            // Reordering, inserting or removing one shifts every later value to a different slot
            // in the reported row.
            ArrayList measureValues = new ArrayList();
					measureValues.add(new Double(bufferOverflow));
					measureValues.add(new Double(fieldConsistency));
					measureValues.add(new Double(startUrl));
					measureValues.add(new Double(denyUrl));
					measureValues.add(new Double(xmlSqlInjection));
					measureValues.add(new Double(xmlCrossSiteScript));
					measureValues.add(new Double(sqlInjection));
					measureValues.add(new Double(cookie));
					measureValues.add(new Double(csrfFormTag));
					measureValues.add(new Double(fieldFormat));
					measureValues.add(new Double(creditCard));
					measureValues.add(new Double(xmlFormat));
					measureValues.add(new Double(crossSiteScript));
					measureValues.add(new Double(refererHeader));
					measureValues.add(new Double(safeObject));
					measureValues.add(new Double(xmlDDOS));
					measureValues.add(new Double(xmlWSI));
					measureValues.add(new Double(xmlAttachment));
					measureValues.add(new Double(soapFaults));
					measureValues.add(new Double(policyHit));
					measureValues.add(new Double(xmlGeneric));
					addNewMeasure(measureValues);
			}
        catch(Exception e)
        {
        }
    }
 /**
  * Empties every category list; computeMeasures does the same at its start.
  */
 public void freeTest()
	{
			Buffer_overflow = new ArrayList();
		Field_consistency = new ArrayList();
		Start_URL = new ArrayList();
		Deny_URL = new ArrayList();
		XML_SQL_injection = new ArrayList();
		XML_Cross_site_script = new ArrayList();
		SQL_injection = new ArrayList();
		Cookie = new ArrayList();
		CSRF_Form_tag = new ArrayList();
		Field_format = new ArrayList();
		Credit_card = new ArrayList();
		XML_format = new ArrayList();
		Cross_site_script = new ArrayList();
		Referer_header = new ArrayList();
		Safe_object = new ArrayList();
		XML_DDOS = new ArrayList();
		XML_WSI = new ArrayList();
		XML_Attachment = new ArrayList();
		SOAP_Faults = new ArrayList();
		Policy_hit = new ArrayList();
		XML_Generic = new ArrayList();
	}

         // Builds a "~!~"-separated record from a log line; returns null if the line is not in the expected format
         private String lineParser(String line)
        {
            try
            {
            	// The fields of the record come from fixed markers in the line. The text before
            	// the first "APPFW" is split at its spaces, and the values after src=, request=,
            	// msg= and act= are cut out. Each of these values ends one character before the
            	// next marker, which drops the separator.
            	int startidx = line.indexOf("APPFW");
            	
            	
            	String policy = line.substring(0, startidx);
            	// Worked trace: for the prefix "a b c ACT ", dropping the trailing space gives
            	// policy "a b c ACT". Dropping the last token gives date "a b c", and dropping one
            	// more gives time "a b". actionString is "ACT", the last token of policy. If the
            	// prefix holds no space, lastIndexOf returns -1, substring throws, and the method
            	// returns null.
            	policy = policy.substring(0, policy.lastIndexOf(" "));
            	String date = policy.substring(0, policy.lastIndexOf(" "));
            	String time = date.substring(0, date.lastIndexOf(" "));
            	String actionString = policy.substring(policy.lastIndexOf(" ")).trim();
            	// If spt=, msg= or cn1= is absent, the end index becomes -2, substring throws and
            	// the method returns null. If src= or request= is absent but its end marker is
            	// present, the start becomes 3 or 7, and text from near the start of the line is
            	// taken instead.
            	String srcStr = line.substring(line.indexOf("src=") + 4, line.indexOf("spt=") - 1);
            	String requestStr = line.substring( line.indexOf( "request="	) + 8, line.indexOf( "msg="	) - 1 );
            	String mesgStr = line.substring( line.indexOf( "msg="	) + 4, line.indexOf( "cn1="	) - 1 );
            	String actionStr = line.substring( line.indexOf( "act=" ) + 4 );
                // The record order is: time, prefix action token, message, source, request, and
                // the act= value. For example, "a b~!~ACT~!~bad~!~h1~!~/x~!~blocked".
                return time+"~!~"+actionString+"~!~" +mesgStr+"~!~"+srcStr+"~!~" +requestStr+ "~!~" +actionStr;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        /**
         * Returns 0 for a null or empty list, otherwise the list's size.
         */
        private int computeSize(ArrayList arrayList)
		{
        int value;
        if ( arrayList != null && arrayList.size() > 0 )
		{
            value = arrayList.size();
        }
        else
		{
            value = 0;
		}
		return value;
        }

	

}
