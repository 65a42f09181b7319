import java.util.ArrayList;
import java.util.Date;

public class CompFailureTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;	
	
	public CompFailureTest_DD(String args)
	{
		super(args);
		
	}

	/**
	* Lists the stored messages of the given call name from the CompFailureTest and uploads them.<br>
	*
	* @param methodName  is the measure key.
	* @param measureName   holds the detailed-diagnosis measure names.
	* @param targetHost  is not used.
	* @param reportingName  is the reporting name.
	* @param portNo  is the port number.
	* @param siteName  is the site name.
	* @param info  is the info (descriptor).
	* @param msmtHost is the measurement host.
	* @param msmtTime  is the measurement time.
	* @param state  is the state.
	* @param et_test is the EgTest class instance which has data from the main test.
	*/
	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et_test)
	{
		CompFailureTest jt  = (CompFailureTest)et_test;
		
		String line = "";
		ArrayList output = null; 
		String msgString = "";
		String catString = "";
		Object obj = null;
		String category = "";
		String tempCat  = "";
		
		try
		{
			if(jt.al_StoreOutput != null)
			{
				for(int i=0; i<jt.al_StoreOutput.length; i++)
				{
					// The first character of info is dropped before it is compared with the
					// stored names, ignoring case.
					if ( jt.callName[i].equalsIgnoreCase(info.substring(1)) && jt.al_StoreOutput[i] != null)
					{
						if(jt.al_StoreOutput[i].size() > 0)
						{
							// Messages are listed from the newest stored entry back to the oldest.
							for(int j= jt.al_StoreOutput[i].size()-1; j >= 0; j--)
							{
								catString = "";
							
								output = (ArrayList) jt.al_StoreOutput[i].get(j);
							
								if(output != null)
								{
									if(output.size() <= 0)
										continue;
								
									// Each stored entry holds the line at 0, a Date at 1, the
									// category at 2, and key strings from 3 onward.
									line = (String)output.get(0);
									Date envDate = (Date)output.get(1);
									obj = output.get(2);      // 2 -- third element of the ArrayList -- because 0-th element contains the msg type ..and 1-th element contains timestamp
								
									tempCat = (String)obj;
									category = tempCat;
									// A key equal to "<category>=any", ignoring case, is left out
									// of the joined key text.
									tempCat += "=any";
								
									for(int k=3; k<output.size(); k++)
									{
										obj = output.get(k);
										String str = (String)obj;
										if (k+1 == output.size())			// the last key loses its two trailing characters
											str = str.substring(0, str.length()-2);

										if(!str.equalsIgnoreCase(tempCat))
											catString += str;				
									}
									// An entry with no remaining keys shows "-" so that the field
									// is never empty.
									if (catString == null || catString.length() == 0)
										catString = "-";
									addLine(line +fieldSep+ envDate +fieldSep+ category +fieldSep+ catString);
								}
							}
						}
					}
				}
			}
		
			// Results are uploaded even when no lines were added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
 			{
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}		
	}

}
