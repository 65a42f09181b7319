import java.util.ArrayList;

/**
 * Turns the SGA component list of an OraSgaTest into detailed diagnosis lines.
 */
public class OraSgaTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	public OraSgaTest_DD(String filename)
	{
		super(filename);
		System.out.println("oraSgaDDtest enter");
	}

	public void Sga_curr_usage_dd(String col1,String col2,String col3,
								  String col4,String col5,String col6,
								  String col7,String col8, String col9,
								  String col10,EgTest testObj)
	{
		try
		{
			// The test object must be an OraSgaTest, or the cast fails and only a message is
			// printed.
			ArrayList sgaUsageList = ((OraSgaTest)testObj).sgaUsageList;

			// Nothing is uploaded when no components were collected.
			if(sgaUsageList == null || sgaUsageList.size() < 1)
				return;

			for (int i = 0; i < sgaUsageList.size();i++)
				addLine((String)sgaUsageList.get(i));

			// col3 is not passed to the upload.
			uploadStatus = uploadResults(col1,col2,col4,col5,col6,col7,col8,col9,col10);

			return;
		}
		catch(Exception e)
		{
			System.out.println("Exception in OraSgaTest_DD:" +  e.toString());
			e.printStackTrace();
			return;
		}
	}
}
