/*
 * Builds the detailed diagnosis for one cluster-wait measurement by reading the per-sid deltas
 * that OraRacSessWaitTest left in DDhash for the key named in info. It adds one line per session
 * and then uploads, and the upload runs even when no lines were built.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacSessWaitTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	/**
	 * The test instance passed in by the caller; its DDhash must come from the latest executeTest
	 * run.
	 */
	private OraRacSessWaitTest obj = null;
	
	public OraRacSessWaitTest_DD(String testName)
	{
		super(testName);
	}

	public void Total_waits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest eObj)
	{
		try
			{
			obj = (OraRacSessWaitTest)eObj;
			 Hashtable DDhash = obj.DDhash;
				
			// The key is read as the part after "+" in info. Any other shape gives a null
			// key, and the lookup then throws. The catch below swallows that, so only the upload
			// runs.
			StringTokenizer st = new StringTokenizer(info,"+");
			String tempKey ;
			if(st.countTokens() ==2)
			{
					st.nextToken();
					tempKey = st.nextToken();
			}
			else 
				tempKey=null;
			 Hashtable tempHash = null;
			 ArrayList temp;
			 
			 if(DDhash!=null && DDhash.size()>0)
			 {
				 tempHash = (Hashtable )DDhash.get(tempKey);
				 if(tempHash!=null && tempHash.size()>0)
				 { 
					 
					Enumeration enumer = tempHash.keys();
				
					int sid;
					double wait_Diff,timeWaited_Diff,Max_Wait_Diff,timeout_Diff;
					while(enumer.hasMoreElements())
					{
						sid = ((Integer)enumer.nextElement()).intValue();
						temp = (ArrayList)tempHash.get(new Integer(sid));
						if(temp !=null)
						{
							// The sid and the other fields are read from the list itself, in the
							// order executeTest stored them.
							sid = ((Integer) temp.get(0)).intValue();	
							String username = ((String)temp.get(1));
							wait_Diff = ((Double) temp.get(2)).doubleValue();
							timeout_Diff = ((Double) temp.get(3)).doubleValue();
							timeWaited_Diff = ((Double) temp.get(4)).doubleValue();
							Max_Wait_Diff = ((Double) temp.get(5)).doubleValue();
							
							// Line format is sid, username, wait delta, timeout delta, time-waited
							// delta and max wait, separated by fieldSep.
							this.addLine(new StringBuffer().append(sid).append(fieldSep).append(username).append(fieldSep).append(wait_Diff).append(fieldSep).append(timeout_Diff).append(fieldSep).append(timeWaited_Diff).append(fieldSep).append(Max_Wait_Diff).toString());
							
						}
					}
				 }

			}
			
			}catch(Exception ex){}
		try
		{
			// Runs after the block above whether or not it failed; a failed upload is printed and
			// logged.
			uploadStatus = this.uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);		

			if(!uploadStatus)
				return;
		}catch(Exception ex9)
		{
			ex9.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
			return;
		
		}

		return;

			}

	}
