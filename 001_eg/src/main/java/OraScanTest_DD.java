import java.util.ArrayList;

public class OraScanTest_DD
		extends EgTest_DD
{
	boolean uploadStatus = false;

	public OraScanTest_DD(String name)
	{
		super(name);
	}

	/**
	 * Sends the rows gathered by the last OraScanTest run as detail lines; nothing is uploaded
	 * when that list is empty.
	 */
	public void Full_table_scans_dd(String field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8, String field9, String field10, EgTest test)
	{
		ArrayList ddList = ((OraScanTest)test).ddList;
		if ((ddList == null) || (ddList.size() == 0)) {
			return;
		}
		for (int i = 0; i < ddList.size(); i++) {
			addLine((String)ddList.get(i));
		}
		try {
			// The third argument is not passed on
			this.uploadStatus = uploadResults(field1, field2, field4, field5, field6, field7, field8, field9, field10);

			if (this.uploadStatus) return;
		}
		catch (Exception e)
		{
			logToErrorFile("Error: OraScanTest_DD", new StringBuffer().append("Exception while uploading").append(e.toString()).toString());

			e.printStackTrace();
		}
	}
}
