/*
 * Formats the trap rows held by a DeltaUpsTmpFailTest into detailed-diagnosis lines and uploads
 * them. Num_messages_dd finds the al_StoreOutput slot whose callName equals info minus its first
 * character and adds one fieldSep-separated line per non-empty row through addLine. It then calls
 * uploadResults once; any exception is logged and skips the upload.
 */
import java.util.ArrayList;
import java.util.Date;

public class DeltaUpsTmpFailTest_DD extends EgTest_DD 
{
   	boolean uploadStatus = false;
	public DeltaUpsTmpFailTest_DD(String testName)
	{
		super ( testName );
	}

	public void Num_messages_dd( String methodName, 
								String measureName,
								String targetHost,
								String reportingName,
								String portNo,
								String siteName,
								String info,
								String msmtHost,
								String msmtTime,
								String state,
								EgTest zze 
							)
	{
		DeltaUpsTmpFailTest  obj = (DeltaUpsTmpFailTest)zze;
		String       rvLogLine = "";
		ArrayList    upsTmpFailTestInfo = null;
		String       multiRowString = "";
		String       description = "";
		try 
		{
			if( obj.al_StoreOutput != null)
			{
				for(int i = 0;i < obj.al_StoreOutput.length;i++)
				{
					if( obj.callName[i].equalsIgnoreCase(info.substring(1)) )
					{
						if(obj.al_StoreOutput[i] != null && obj.al_StoreOutput[i].size() >0)
						{
							// Rows are walked from the end, so lines appear in reverse stored
							// order.
							for(int j = obj.al_StoreOutput[i].size() - 1;j >= 0;j--)
							{
								multiRowString = "";
								upsTmpFailTestInfo = (ArrayList)obj.al_StoreOutput[i].get(j);
								if(upsTmpFailTestInfo != null && upsTmpFailTestInfo.size() > 0)
								{
									Date uLogDate = (Date)upsTmpFailTestInfo.get(1);
									String vCity = (String)upsTmpFailTestInfo.get(0);
									String vState = (String)upsTmpFailTestInfo.get(2);
									String vZip = vState+"=any";
									for(int i1 = 3;i1<upsTmpFailTestInfo.size();i1++)
									{
										String vDisc = (String)upsTmpFailTestInfo.get(i1);
										if(i1+1== upsTmpFailTestInfo.size())
										{
											// Only the final item loses its last two characters;
											// an item shorter than two characters throws and ends
											// the whole call in the catch.
											vDisc = vDisc.substring(0, vDisc.length()-2);
										}

										// Items equal to "<item 2>=any", ignoring case, are
										// skipped; kept items are joined with no separator.
										if( (vDisc.equalsIgnoreCase(vZip)== false))
										{
											multiRowString = multiRowString + vDisc;
										}

									}
									if(multiRowString == null || multiRowString.length()==0)
									{
										multiRowString = "-";
									}
									// Example: ["r", d, "s", "p=9xy"] gives r, d.toString(), s and
									// "p=9" joined by fieldSep.
									rvLogLine = vCity + fieldSep
										+ uLogDate + fieldSep
										+ vState + fieldSep
										+ multiRowString;
									addLine(rvLogLine);
								}
							}//end of: for(int j = obj.al_StoreOutput[i].size() - 1;j >= 0;j--)
								
						}
					}
				}//end of: for(int i = 0;i < obj.al_StoreOutput.length;i++)
			}//end of: if(obj.al_StoreOutput != null)

			// Called even when no row matched, so the upload also runs with no added lines.
			uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info,
										msmtHost, msmtTime, state);
			if(uploadStatus == true)
			{
			}	      
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			this.logToErrorFile("Error", "Exception while uploading");
		}
	}
}
