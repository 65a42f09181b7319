/*
 * Builds detail-diagnosis output for a management test. It fetches the result list for a measure
 * from the EgManagementTest, splits each entry on "#~#" and rejoins the fields with fieldSep as
 * one line, then uploads all lines once.
 */
import java.util.ArrayList;

public class EgManagementTest_DD extends EgTest_DD
{
	private boolean uploadStatus = false;
	
	public EgManagementTest_DD(String testName)
	{
		super(testName);
	}
	
	public void Eg_Measurename_dd(String methodName , String measureName , String targetHost , String reportingName , String portNo , String siteName , String info , String msmtHost , String msmtTime , String state , EgTest egTest)
	{
		EgManagementTest en = (EgManagementTest)egTest;		
		ArrayList results = new ArrayList();
		
		if(info != null)
		{
			// Info of one character, or containing "+*" after its first character, means a single
			// instance; otherwise the first character is dropped and the rest names the instance.
			if(info.length() == 1 || info.indexOf("+*") > 0)
				results = en.getDDResults(measureName); //uses for single instance.
			else if(info.length() > 0)
				results=en.getDDResults(measureName, info.substring(1));//uses for multi instance.
		}
		
		// Nothing is added or uploaded when no results were found.
		if(results != null && results.size() != 0)
		{
			int size = results.size();
			String line = null;

			for(int i = 0 ; i < size ; i++)
			{
				line = "";
	
				String tmpStr = (String)results.get(i);	

				ArrayList tmpArray = myTokenizer(tmpStr, "#~#");
	
				if(tmpArray != null && tmpArray.size() > 0)
				{
					String obStr = (String)tmpArray.get(0);	
					line += obStr;

					for(int j = 1; j < tmpArray.size(); j++)
					{
						obStr = (String)tmpArray.get(j);
						line = line + fieldSep + obStr;
					}
				}
				
				if(line.length() > 0)
					addLine(line);
			}
			
			try
			{	
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			}
			catch(Exception e)
			{	
				e.printStackTrace();
			}
		}
	}
	
	public ArrayList myTokenizer(String str, String delimiter) 
	{	
		// Null or empty input gives null; otherwise a delimiter at the end adds an empty last
		// field, for example "a#~#b#~#" gives [a, b, ""].
		if(str == null || str.length() == 0) return null;

		ArrayList list = new ArrayList();
		int pos = 0;
		String token = null;
		int pos1 = str.indexOf(delimiter);
		int dlen = delimiter.length();

		while(pos1 >= 0) 
		{
			token = str.substring(pos, pos1);
			list.add(token);
			pos = pos1 + dlen;
			pos1 = str.indexOf(delimiter, pos);
		}
		
		list.add(str.substring(pos));
		return list;
	}
}
