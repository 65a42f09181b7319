/*
 * Builds detailed-diagnosis lines from the trap rows a DeltaUpsPwrFailTest has stored and uploads
 * them. Num_messages_dd takes the al_StoreOutput slot whose callName equals info without its first
 * character. It turns each row into one fieldSep-separated line through addLine, then calls
 * uploadResults once.
 */
import java.util.ArrayList;
import java.util.Date;

public class DeltaUpsPwrFailTest_DD extends EgTest_DD
{
        boolean uploadStatus = false;

        public DeltaUpsPwrFailTest_DD(String testName)
        {
                super(testName);
        }

        public void Num_messages_dd(String methodName, String measureName, String targetHost,
                        String reportingName, String portNo, String siteName,
                        String info, String msmtHost, String msmtTime,
                        String state, EgTest zze)
        {
                String resourceName = "";
                String dispName = null;
                String discription = "";
                String multiDiscription = "";
                // Any other EgTest type throws ClassCastException, caught below, so nothing is
                // added or uploaded.
                DeltaUpsPwrFailTest obj = (DeltaUpsPwrFailTest) zze;
                ArrayList vDiscTrapInfo = null;

				
                try
                {
                        if(obj.al_StoreOutput != null)
                        {
							for(int i = 0;i < obj.al_StoreOutput.length;i++)
							{
								// info.substring(1) drops one leading character of info; an empty
								// info throws and skips the upload.
								if(obj.callName[i].equalsIgnoreCase(info.substring(1)))
								{
									if(obj.al_StoreOutput[i] != null && obj.al_StoreOutput[i].size() > 0)
									{
										// Rows are read from last to first, so lines come out in
										// reverse stored order.
										for(int j = obj.al_StoreOutput[i].size() -1 ;j >= 0;j--)
										{
											multiDiscription = "";
											vDiscTrapInfo = (ArrayList)obj.al_StoreOutput[i].get(j);
											if(vDiscTrapInfo == null || vDiscTrapInfo.size() <= 0)
											{
												//continue on to next row
												continue;
											}
											// Row layout: a String at 0, a Date at 1, a String at
											// 2 and fragment Strings from 3 on.
											Date vTimeStamp = (Date)vDiscTrapInfo.get(1);
											String vResource = (String)vDiscTrapInfo.get(0);

											String vDesc = (String)vDiscTrapInfo.get(2);
											String vZip = vDesc+"=any";
											for(int i1 = 3; i1<vDiscTrapInfo.size(); i1++)
											{
												String vDisc = (String)vDiscTrapInfo.get(i1);
												//the last item has two trailing characters cut off
												if(i1+1== vDiscTrapInfo.size())
												{
													vDisc = vDisc.substring(0, vDisc.length()-2);
							
												}
							
												// Fragments equal, ignoring case, to "<item 2>=any"
												// are dropped; the rest are joined with no
												// separator, e.g. "a=1" and "b=2" give "a=1b=2".
												if( (vDisc.equalsIgnoreCase(vZip)== false))
												{
							
													multiDiscription =  multiDiscription + vDisc;
												}
											}//end of : for(int i1 = 3; i1<vDiscTrapInfo.size(); i1++)
											// The dash keeps the last field non-empty when every
											// fragment was dropped or the row had only three
											// items.
											if((multiDiscription == null) || (multiDiscription.length() ==0))
											{
												multiDiscription = "-";
											}
											resourceName = vResource + fieldSep
																         + vTimeStamp + fieldSep
																		 + vDesc + fieldSep
																		 + multiDiscription;
											addLine(resourceName);
										}//end of: for(int j = obj.al_StoreOutput[i].size() -1 ;j >= 0;j--)
									
									}
								}//end of: if(obj.callName[i].equalsIgnoreCase(measure.substring(1)))
							}//end of: for(int i = 0;i < obj.al_StoreOutput.length;i++)		
                                               
                        }//end of: if(obj.al_StoreOutput != null)

						// Runs once after all rows, even when no slot matched; targetHost is not
						// forwarded.
						uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						                                                                                       msmtHost, msmtTime, state);
                        if(uploadStatus == true)
						{
						}					   
								 
                }
                catch(Exception e)
				{
		    		// Covers any exception above, including a last fragment shorter than two
		    		// characters, which aborts the remaining rows and the upload.
		    		e.printStackTrace();
		    		System.out.println(e.getMessage());
		    		this.logToErrorFile("Error", "Exception while uploading");
                }
        }
}
