/*
 * Reports the size in kilobytes of each configured file as one measure per file, using -1 for a
 * file that does not exist.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FileSizeTest extends GenericTest
{
    private static final int measureCount=1;
	private ArrayList files = null;
	private ArrayList names = null;

    public FileSizeTest(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);
    }

    public void computeMeasures(Hashtable hashtable)
    {
    	// The 'files' parameter is parsed once and cached; when it is absent nothing is cached, so
    	// it is read again on the next call.
    	if (files == null)
    	{
			String sbuf = getValueForParam("files");
	    	if (sbuf == null) return;
    		StringTokenizer tok = new StringTokenizer(sbuf, ",");
	    	files = new ArrayList();
    		names = new ArrayList();
    		int count = tok.countTokens();
    		for (int i=0; i<count; i++)
    		{
    			String str = tok.nextToken();
				// An entry is either 'name:path', split at the first colon, or a bare path that
				// also serves as its own name.
				int idx = str.indexOf(":");
				if (idx < 0)
				{
	    			files.add(str);
	    			names.add(str);
	    		}
	    		else
	    		{
					String name = str.substring(0, idx);
	    			String file = str.substring(idx+1);
	    			files.add(file);
	    			names.add(name);
	    		}
	    	}
    	}
    	for (int i=0; i<files.size(); i++)
    	{
    		String fileName = (String) files.get(i);
    		File f = new File(fileName);
    		ArrayList list = new ArrayList();
    		if (!f.exists())
    		{
	    		list.add(new Double(-1));
    			addNewMeasure((String) names.get(i), list);
    		}
    		else
    		{
    			// Divides the byte count by 1024; for example, 3072 bytes gives 3.0.
    			double size = f.length() / (1024d);
	    		list.add(new Double(size));
    			addNewMeasure((String) names.get(i), list);
    		}
    	}
    }

}
