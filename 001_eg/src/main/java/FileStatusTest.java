import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports per file: exists (100/0), size KB, size change KB, change flag (0/100), and, when more
 * than four measures are configured, an age flag (1 when older than its max age).
 */
public class FileStatusTest extends GenericTest
{
    Hashtable prevHash  = new Hashtable();
    boolean  isDatePattern = false;
    //This is reference time till that file can wait even if not modified
	private long fileMaxAge = 4 * 60 * 60 * 1000 ; //default  4 hours
	ArrayList FilesList = new ArrayList();
	

	//Contains filesList and it's corresponding filemaxAge
	Hashtable filePathWithMaxAgeHash = new Hashtable();


	public FileStatusTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		String s = getValueForParam("fileName");

		if(s != null && s.length() > 0 && !s.equalsIgnoreCase("null") && !s.equalsIgnoreCase("none")) 
		{
			FilesList = new ArrayList();
			
			// Backslashes become "/" so tokens can later be split on ":" without confusing Windows
			// separators.
			s = replace(s.trim(), "\\", "/");
			
			StringTokenizer st = new StringTokenizer(s, ",");

			while (st.hasMoreTokens())
			{
				String tmpStr = st.nextToken();

				if(tmpStr == null || tmpStr.length() == 0)
					continue;

				tmpStr = tmpStr.trim();

				FilesList.add(tmpStr);
		  	}
		}
	
		s = getValueForParam("Date_Pattern");
		if(s != null) 
		{
			if(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") ||s.equalsIgnoreCase("y")) 
			{
				isDatePattern = true;
			}	
		}

		s = getValueForParam("Max_age_in_hours");
		// A blank or "none" value sets -5, which switches off the age check; an unparsable number
		// falls back to 4 hours.
		if(s != null && s.trim().length() > 0 && !s.equalsIgnoreCase("none")) 
		{
			s = s.trim();
			try 
			{
				// Multiplied as long after assignment, so large hour values do not overflow int.
				fileMaxAge = Integer.parseInt(s);
				fileMaxAge = fileMaxAge * 60 * 60 * 1000;	//convert hours to millisecond
			}
			catch(Exception e)
			{
				fileMaxAge = 4 * 60 * 60 * 1000 ;	  // default 4 hours
			}
		}
		else
			fileMaxAge = -5;
	}

    public void computeMeasures(Hashtable h)
    {
    	try
    	{
			ArrayList files = new ArrayList();
			ArrayList names = new ArrayList();

			if (debug) System.out.println("[FileStatusTest] FilesList-->"+FilesList);


			if (meAgentless || FilesList == null || FilesList.size() == 0)
				return;

			String tempStr    = "";	// Contains [alias:]fileName[@maxAgeInHours]
			long tempmaxAge = -5;
			int  nPos   = 0;
			

			int sz = FilesList.size();		// There will be atleast one element
			for(int i=0 ; i < sz; ++i)
			{
				tempmaxAge = -5;
				tempStr = (String) FilesList.get(i);

				if (tempStr == null || tempStr.length() == 0)	continue;

				tempStr = tempStr.trim();

				// A per-file suffix "@hours" overrides the default max age; an unparsable value
				// falls back to the default.
				nPos = tempStr.indexOf("@");
				if (nPos > -1) 
				{
					try 
					{
						String fileage = tempStr.substring(nPos+1);
						tempStr = tempStr.substring(0,nPos).trim();
						
						tempmaxAge = Long.parseLong(fileage);
						tempmaxAge = tempmaxAge * 1000 * 60 *  60;	//convert hours to millisecond
					}
					catch(Exception e)
					{
						tempmaxAge = -5 ;
					}
					
				}
				
				String fPath = null;
				String dName = null;
				
				StringTokenizer strtok = new StringTokenizer(tempStr, ":");
				
				int numberoftokens = strtok.countTokens();
				
				// With more than two colon tokens, the first colon splits alias from path, e.g.
				// "web:C:/a.log" gives alias "web" and path "C:/a.log".
				if (numberoftokens > 2)
				{
					nPos = tempStr.indexOf(":");
					dName = tempStr.substring(0, nPos);
					fPath = tempStr.substring(nPos+1);
				}
				else if (numberoftokens == 2)
				{
					String tempToken = strtok.nextToken();
					// A single-character first token is taken as a drive letter, e.g. "C:/a.log",
					// so there is no alias.
					if (tempToken.length() == 1)   // Windows style path ... no name found
					{
						dName = tempStr;
						fPath = dName;
					}
					else
					{
						nPos = tempStr.indexOf(":");
						dName = tempStr.substring(0, nPos);
						fPath = tempStr.substring(nPos+1);
					}
				}
				else
				{
					dName = tempStr;
					fPath = dName;
				}				
				

				if (!isDatePattern)	
				{
					files.add(fPath);   // file path without the alias
					names.add(dName);   // alias if given, otherwise the file path
				}

				if (isDatePattern) 
				{
					if (debug) System.out.println("[FileStatusTest] filepath-->"+fPath);

					String tmpStr = applyDatePattern(fPath);
					if (tmpStr != null) 
					{
						// When the pattern applies, the alias is dropped and the dated path itself
						// is the display name.
						files.add(tmpStr);   	// We add the changed filename to files list
						names.add(tmpStr);
						fPath = tmpStr;
					}
					else 	// There is some problem with date notation ... So we donot apply pattern
					{
						files.add(fPath);   // file path without the alias
						names.add(dName);   // alias if given, otherwise the file path
					}	
					
				}

				//we put the filePath as Key and tempmaxAge
				//so that we can obtained fileName and thus filemaxAge from that Hash table
					
				if(tempmaxAge > 0)
				{
					// Keyed by the path added to the files list (after any date substitution),
					// which is the path the lookup below uses.
					filePathWithMaxAgeHash.put(fPath,new Long(tempmaxAge));
				}
				else
				{
					filePathWithMaxAgeHash.put(fPath,new Long(fileMaxAge));
				}	
			}		


			ArrayList al = new ArrayList();
			
			double percentage = 0;
			double modifiedSize = 0;
			double oldvalue = 0;
			double lastModified = 0;

			String oldString = "";


	    	double size;
	    	double lastKbUsed = 0;
			

    		if (debug)
    		{
    			System.out.println("[FileStatusTest] files==>"+files);
    			System.out.println("[FileStatusTest] names==>"+names);
    		}
	    	
			if(files == null || files.size() == 0 || names == null || names.size() == 0) 
				return;
			
			sz = files.size();
	    	
	    	for (int i=0; i<sz ; i++) 
	    	{
				String fPath = (String) files.get(i);
				String dName = (String) names.get(i);  
				

				if (dName == null || fPath == null) continue;


				File f = new File(fPath);

		    	ArrayList list = new ArrayList();
		    	
				double minsSinceLastModified = -5;
				lastModified = 0;


				//File does not exist: report it with -5 for all other measures
				if(!f.exists())
				{
					double dnum = 0;
					//Exist = 100(Yes) 0(Not Exist) 
					list.add(new Double(dnum));
					//if file does not exists values are as follows
					//Size In Kb = -5
					//size change in Kb = -5
					//size change in percentage = -5
					list.add(new Double(-5));
					list.add(new Double(-5));
					list.add(new Double(-5));
					
					//max age flag, only when there are more than 4 measures
					if(measureCount > 4)
						list.add(new Double(-5));
					
					if (debug)  
						System.out.println("[FileStatusTest] info-->"+dName+"  arraylist-->"+list);

					addNewMeasure(dName, list);
				}
				else
				{
					double dnum = 100;
					//Exist = 100(Yes) 0(Not Exist) 
					list.add(new Double(dnum));
					
					size = f.length();
					lastKbUsed = size / (1024d);
					
					list.add(new Double(lastKbUsed));
					// Previous sizes are kept per display name between runs.
					oldString = (String)prevHash.get(dName);

					if(oldString != null && oldString.length() > 0)
						oldvalue = Double.parseDouble(oldString);
					else
						oldvalue = -5;
			
					prevHash.put(dName,lastKbUsed + "");

					// The first run has no previous value and reports -5. A shrinking file also
					// reports -5 for both change measures.
					if (oldvalue >= 0)
						modifiedSize =  lastKbUsed - oldvalue ;
					else  // If no previous data is available ... file size change is -5
						modifiedSize =  -5 ;
					
					if(modifiedSize < 0)
					{
						percentage = -5;
						modifiedSize = -5 ;
					}
					else
					{
						if(modifiedSize == 0)
							percentage = 0;
						else
							percentage = 100;
					}
					//We can obtained file maxAge from Hashtable which maps filePath and filemaxAge	
					if(filePathWithMaxAgeHash.containsKey(fPath))
					{
						long tempmaxAge1  = ((Long)filePathWithMaxAgeHash.get(fPath)).longValue();
						if(tempmaxAge1 >= 0)
						{		
							// A modification time in the future gives a negative age and reports
							// -5. With a max age of -5 the check is skipped and -5 is reported.
							lastModified = System.currentTimeMillis()- f.lastModified();
							if(lastModified < 0)
								minsSinceLastModified = -5;
							else	
							{	
								if(lastModified > tempmaxAge1)
									minsSinceLastModified = 1;
								else
									minsSinceLastModified = 0;
							}				
						}
					}
															
					list.add(new Double(modifiedSize));
					list.add(new Double(percentage));
					if(measureCount > 4)
						list.add(new Double(minsSinceLastModified));
	
					if (debug)  
						System.out.println("[FileStatusTest] info-->"+dName+"  arraylist-->"+list);
	
					addNewMeasure(dName, list);
				}
			}
	    }
    	catch(Exception e)
    	{
    		System.out.println("error in FileStatusTest ");
    		e.printStackTrace();
		}
   }

	/**
	 * Replaces the date token in the path with today's date. Returns null when no token is found
	 * and the unchanged file on error.
	 */
	private String applyDatePattern(String file) 
	{	
		String simdtForm = null;
		String resultString = null;
		try 
		{
			if (file == null || file.length() == 0)
				return null;
			
			simdtForm = getDateForm(file);

			if (simdtForm == null || simdtForm.length() == 0) 
			{
				 return null;
			}

			String tempFile     = file;
			String tmpSimdtForm = simdtForm.toUpperCase();

		
			SimpleDateFormat formatter = new SimpleDateFormat (simdtForm);   // Create the Format obj

			String formatterDate =formatter.format(new Date()).toString(); 
			if (formatterDate == null || formatterDate.length() == 0) 
				return null;

			// The path's token is matched uppercase, so it must be written in capitals in the
			// configured path to be replaced.
			resultString=replace(tempFile,tmpSimdtForm,formatterDate);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
				String excptnTxt = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile(this.entity, "Error", excptnTxt);
			return file;	
		}

		return (resultString);
	}

	private String getDateForm(String fpattern) 
	{
		String s = fpattern.toUpperCase();
		
		String  STR_yyyyMMdd = "YYYYMMDD";
		String  STR_yyyyddMM = "YYYYDDMM";
		String  STR_ddMMyyyy = "DDMMYYYY";
		String  STR_ddyyyyMM = "DDYYYYMM";
		String  STR_MM_dd_yyyy = "MMDDYYYY";
		String  STR_mmyyyydd = "MMYYYYDD";		

		String  STR_yyMMdd = "YYMMDD";
		String  STR_yyddMM = "YYDDMM";
		String  STR_ddMMyy = "DDMMYY";
		String  STR_ddyyMM = "DDYYMM";

		String STR_MMddyy_1 = "MMDDYY";
		String STR_mmyydd = "MMYYDD";

		String DEF_DateFormat ="";
		String simdtform =""; 

		try 
		{
			// Longer tokens are tested before shorter ones so "YYYYMMDD" is not taken as "YYMMDD".
			if (s.indexOf(STR_yyyyMMdd) != -1)			//20010521
				DEF_DateFormat = STR_yyyyMMdd;
			else if (s.indexOf(STR_yyyyddMM) != -1)   	//20012105
				DEF_DateFormat = STR_yyyyddMM;		 
			else if	(s.indexOf(STR_ddMMyyyy) != -1)  	// ddmmyyyy
				DEF_DateFormat = STR_ddMMyyyy;
			else if	(s.indexOf(STR_ddyyyyMM) != -1)  	//ddyyyymm
				DEF_DateFormat = STR_ddyyyyMM;
			else if (s.indexOf(STR_MM_dd_yyyy) != -1)	//mmddyyyy
				DEF_DateFormat = STR_MM_dd_yyyy;
			else if (s.indexOf(STR_mmyyyydd) != -1)   	//mmyyyydd
				DEF_DateFormat = STR_mmyyyydd;							
			else if	(s.indexOf(STR_yyMMdd) != -1)  		//yymmdd
				DEF_DateFormat = STR_yyMMdd;
			else if	(s.indexOf(STR_yyddMM) != -1)  		//yyddmm
				DEF_DateFormat = STR_yyddMM;
			else if (s.indexOf(STR_ddMMyy) != -1)		//ddmmyy
				DEF_DateFormat = STR_ddMMyy;
			else if	(s.indexOf(STR_ddyyMM) != -1)  		//ddyymm
				DEF_DateFormat = STR_ddyyMM;
			else if (s.indexOf(STR_MMddyy_1) != -1)		//mmddyy
				DEF_DateFormat = STR_MMddyy_1;			
			else if (s.indexOf(STR_mmyydd) != -1)   	//mmyydd
				DEF_DateFormat = STR_mmyydd;			
			else
			{
				logToErrorFile(entity,"INFO", "FileStatusTest.getDateForm  This Date format not supported by eG Monitor " + s);
				return null;
			}
						

			// This is again converted to y m and d with lower case to use bind it to SimpleDateFormat
			char in[] =  DEF_DateFormat.toCharArray();
			char out[] = new char[in.length];
			char temp = 1;
			int v = 0;


			// Y becomes y and D becomes d; M stays M (month), giving e.g. "yyyyMMdd" for
			// SimpleDateFormat.
			while (v < in.length )
			{
				temp = in[v];
				if (temp == 'Y')
					out[v] = 'y';
				else if (temp == 'D')
					out[v] = 'd';
				else if (temp == 'm')
					out[v] = 'M'; 
				else
					out[v] = temp;

				v++;

			}
							
			simdtform = new String(out);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String excptnTxt = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", excptnTxt);
		}	
		
		if (debug) System.out.println("[FileStatusTest] simdtform ->"+simdtform);
		
		return simdtform;

	}

	private static final String replace(String str, String pattern, String replace) 
  	{
    	StringBuffer result = new StringBuffer(str);
		int max = str.length();

		int patLen = pattern.length();
		int lastIndex = max;

		// replace from the end so earlier indexes stay valid
    	while ((lastIndex = str.lastIndexOf(pattern, lastIndex - 1)) > -1)
      	{
        	result.replace(lastIndex, lastIndex + patLen, replace);
      	}

    	return result.toString();

	}

	public static void main(String args[]) throws Exception 
	{
		FileStatusTest gen = new FileStatusTest(args);
		for (int i=0; i<1; i++)
			gen.computeMeasures(new Hashtable());
	}    
}
