/*
 * Builds the detail lines behind one power supply trap count and uploads them. Power_failure_dd
 * finds the callName entry that matches info. It goes through that entry's stored records from
 * last to first, writing each as one line of source address, date, event name and joined fields.
 * The lines are then passed to uploadResults.
 */
import java.util.ArrayList;
import java.util.Date;

public class ESKMPowerSupplyTrap_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	
	public ESKMPowerSupplyTrap_DD(String tempTestName)
	{
		super(tempTestName);
	}
	
	public void Power_failure_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
							String siteName,String info, String msmtHost, String msmtTime, String state, EgTest eglsaObj)
	{
		// eglsaObj must be an ESKMPowerSupplyTrap; any other type throws ClassCastException, which
		// the catch below logs.
		ESKMPowerSupplyTrap esObj2 = (ESKMPowerSupplyTrap) eglsaObj;
		String tmpstr = "";
		Object tmpExp = null;
        String logiName = "";
		String pname = "";
		String tmpNo = "";
		try
		{
		    if(esObj2.al_StoreOutput!=null)
			{
				for ( int z =0 ; z < esObj2.al_StoreOutput.length ; z++)
				 {
					
				  // info is compared without its first character, so it must hold at least
				  // one character or substring throws.
				  if(esObj2.callName[z].equalsIgnoreCase(info.substring(1)) && esObj2.al_StoreOutput[z]!= null && esObj2.al_StoreOutput[z].size() >0)							
					{	
						for (int k= (esObj2.al_StoreOutput[z].size()-1) ; k >= 0 ; k--)
						{
							tmpstr = "";
							ArrayList al_log = (ArrayList)esObj2.al_StoreOutput[z].get(k);	
					
					 		if(al_log!=null && al_log.size()>0)
							{   	
								// A record holds the address at 0, a Date at 1, the event name at
								// 2 and the fields from 3 onward.
								String ipaddr           = (String)al_log.get(0);
								java.util.Date dyDate   = (java.util.Date)al_log.get(1);
								String eventName        = (String) al_log.get(2);
								String ignore           = eventName + "=any" ;
							
								for(int m = 3 ; m < al_log.size() ;m++)
								{
									pname =  (String)al_log.get(m);
									if( (m+1) == al_log.size())
									{
										// The final field drops its last two characters, so
										// "x=1ab" becomes "x=1"; a field shorter than two
										// characters throws.
										int leni = pname.length();
										int sublen = leni - 2;
										pname = pname.substring(0, sublen);
									}
							 		// A field matching "<event>=any" is skipped, and the remaining
							 		// fields are concatenated without a separator.
							 		if(!pname.equalsIgnoreCase(ignore))
							 		{
										tmpstr	= tmpstr + pname;
							 		}
								}
								if( tmpstr == null || tmpstr.length() == 0)
								{
									tmpstr = "-";
								}
				
								addLine(ipaddr 					  + fieldSep + 
										dyDate 			  + fieldSep + 
										eventName 		  + fieldSep + tmpstr);
							}
						}

					}
				}
			}
		    // Runs even when no entry matched, uploading whatever lines were added.
		    uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus)
			{
			}
			else
			{
			}
		}
		catch(Exception e1)
		{
		  e1.printStackTrace();
		  tmpExp = e1.getMessage();
		  System.out.println(tmpExp);
		  logToErrorFile("Error","Exception while uploading");
		}
	}
 }
