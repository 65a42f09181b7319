/*
 * Collects, for each service name listed in /etc/services, the first path that whereis reports for
 * it, and records one measure per service. computeMeasures runs a shell pipeline and parses each
 * output line of the form "name: path path ...". It does nothing when meAgentless is set, and it
 * sets configError when the pipeline gives no lines or anything throws.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ServicesInfo_cf extends GenericTest 
{
	EgUtilities egu;

	public ServicesInfo_cf(String[] args)
	{
		super(args);
		setMeasureCount(7);
		setConfigInfoTestFlag(true);
		egu =  EgUtilities.createInstance();
    }

    public void computeMeasures(Hashtable params) 
    {
        if (!meAgentless) 
		{
			try 
			{
				String line = null;
				String portName = "-";
				String programcode = "-";
				String protocol = "-";
				String maxCon = "-";
				String echo = "-";
				// The pipeline drops '#' comments, keeps each line's first field and passes those
				// names to whereis.
				ArrayList lines_list = EgUtilities.createInstance().getCommandOutputLines("cat /etc/services | sed 's/#.*//' | awk '{print $1}' | grep [^#] | xargs whereis");
				String portDetailsLine = null;
				StringTokenizer st_line = null;
				if (lines_list == null || lines_list.size() == 0)
				{
					configError = true;
				}
				else
				 {
					int lines_size = lines_list.size();
					for (int line_count = 0; line_count < lines_size; line_count ++)
					{
						String servicepath = "-";
						line = (String)lines_list.get(line_count);
						line = line.trim();
						if(line == null || line.length() == 0)
						{
							continue;
						}
								st_line = new StringTokenizer(line,":");
								int count = st_line.countTokens();
								portName = st_line.nextToken().trim();
								
								// a line without details yields no path
								portDetailsLine = "";
								line = "";
								if(count > 1)
								{
									portDetailsLine = st_line.nextToken().trim();
									line = portDetailsLine;
								}
								
								int index = portDetailsLine.indexOf(":");
								if(index > 0)
								{
									portDetailsLine = portDetailsLine.substring(index+1);
								}
								
								portDetailsLine = portDetailsLine.trim();

								if(portDetailsLine.length() == 0)
								 	servicepath = "-";
								else
									servicepath = portDetailsLine.trim();
								// The first space-separated token after the colon wins. Example:
								// "ftp: /usr/bin/ftp /usr/share/man/man1/ftp.1.gz" gives
								// "/usr/bin/ftp". A first token of "/usr/share/man/man1/ftp.1.gz"
								// splits into five '/' parts with "man" third, so it becomes "-".
								StringTokenizer st1 = new StringTokenizer(line," ");
								if(st1.countTokens() > 0)
								 	servicepath = st1.nextToken();
								st1 = new StringTokenizer(servicepath,"/");
								if(st1.countTokens() > 3)
								{
									st1.nextToken();
									st1.nextToken();
									String temp = st1.nextToken();
									if(temp.equals("man"))
										servicepath = "-";
								}
							
							// Only the name and the path vary; the other four fields are always
							// "-".
							ArrayList al = new ArrayList();
							al.add(portName);
							al.add(servicepath);
							al.add(programcode);
							al.add(protocol);
							al.add(maxCon);
							al.add(echo);
							addNewMeasure(portName,al);
						} // for ends
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				configError = true;
			}
		}
    }

	public static void main(String userInput[])
    	throws Exception
	{
		// Runs one collection with the command-line arguments and an empty parameter table.
		ServicesInfo_cf mddTest = new ServicesInfo_cf(userInput);
		Hashtable md = new Hashtable();
		mddTest.computeMeasures(md);
	}
}
