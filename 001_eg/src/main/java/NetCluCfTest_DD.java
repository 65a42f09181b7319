/*
 * Turns the detail rows of a NetCluCfTest run into one table line and then uploads the measures.
 * Partner_state_dd reads the test's ddList, joins its entries with fieldSep, records the line with
 * addLine, and then calls uploadResults whether or not a line was added.
 */
import java.util.ArrayList;

public class NetCluCfTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
    private NetCluCfTest obj = null;

	public NetCluCfTest_DD(String name) 
	{
		super(name);

	}


    public void Partner_state_dd(String methodName,
								String measureName,
								String targetHost,
								String reportingName,
								String portNo,
								String siteName,
								String info,
								String msmtHost,
								String msmtTime,
								String state,
								EgTest Obj) {
		
		try 
		{
			// A failed cast or a non-String entry lands in the first catch, so no line is added,
			// but the upload below still runs.
			this.obj = (NetCluCfTest) Obj;
			ArrayList table_dd = obj.ddList;


			if (table_dd!=null && table_dd.size()>0) {
		       	StringBuffer sb = new StringBuffer();
				for (int i=0;i<table_dd.size();i++) {
					String temp = (String) table_dd.get(i);
					// Empty entries become "-", so entries a, empty, c give a, -, c; the trailing
					// fieldSep is then cut off.
					if (temp.length() <= 0) temp = "-";
					// Appending attributes for table row
					sb.append(temp + fieldSep);
				}	
				String table = sb.toString();
				// Add row to internal data table
				String tableFinal = table.substring(0,table.lastIndexOf(fieldSep));
				addLine(tableFinal);
			}

		}
		catch (Exception e) {
			System.out.println("[NetCluCfTest_DD] index Exception:"+e.toString());
			e.printStackTrace();
		}

     
		try 
		{
			// Upload the collected rows
            uploadStatus = uploadResults(methodName,
										measureName,
										reportingName,
										portNo,
										siteName,
										info,
										msmtHost,
										msmtTime,
										state);

			if(uploadStatus)
			{
			}
			else
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
