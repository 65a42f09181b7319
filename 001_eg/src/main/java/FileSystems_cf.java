/*
 * Collects configuration for each mounted file system by joining bdf output with /etc/fstab on the
 * mount point. computeMeasures does work only when meAgentless is false, and an empty result from
 * either command sets configError and stops. Each mount becomes one measure, keyed by mount point,
 * holding the file system, type, size, a '-' placeholder and the options.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FileSystems_cf extends GenericTest
{    
    private int measureCount=6;
    public FileSystems_cf(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable hashtable)
    {
    	if (!meAgentless)
    	{
    		try 
    		{
    			EgUtilities rptUa = EgUtilities.createInstance();
    			StringBuffer s = null;
    			// Each kept line is "filesystem size used avail percent mount"; lines not splitting into exactly
    			// six fields are skipped below.
    			ArrayList cmdOutput = rptUa.getCommandOutputLines("/usr/bin/bdf | grep -v 'Filesystem' | tr -s ' '");
	    		if ((cmdOutput == null)|| (cmdOutput.size() == 0))
	    		{
	    			configError = true;
	    			return;
	    		}

    			// Fields kept are mount point, type and options, separated by single spaces.
    			ArrayList fstabOutput = rptUa.getCommandOutputLines("cat /etc/fstab | grep -v 'min'| tr -s ' ' | cut -d ' ' -f2,3,4");
	    	
	    		if ((fstabOutput == null)|| (fstabOutput.size() == 0))
	    		{
        			configError = true;
	    			return;
	    		}
		    	Hashtable hash = new Hashtable();
		    	
		    	int sz = cmdOutput.size();
		    	for (int i=0; i<sz; i++)
	    		{
	    			String record = (String) cmdOutput.get(i);
		    		StringTokenizer flds = new StringTokenizer(record, " ");
		    		int count = flds.countTokens();
		    		if (count == 6)
		    		{
		    			// Slots are 0 file system, 1 total size, 2 type and 3 options; slot 4 is
		    			// never filled. Type and options stay null when no fstab line names this
		    			// mount.
		    			String[] arg = new String[5];
	    				arg[0] = flds.nextToken();  	// file system
	    				arg[1] = flds.nextToken();  	// total size
	    				flds.nextToken();  	// used
	    				flds.nextToken();  	// avail
	    				flds.nextToken();  	// percent
	    				hash.put(flds.nextToken(), arg);	// keyed by mount point
		    		}
		    	}

		    	sz = fstabOutput.size();
		    	for (int i=0; i<sz; i++)
	    		{
	    			String record = (String) fstabOutput.get(i);
		    		StringTokenizer flds = new StringTokenizer(record, " ");
					// The first kept fstab field is the mount point, followed by type and options;
					// a line with fewer fields throws, and the outer catch then ends the whole
					// run.
					String fname = flds.nextToken();
					
					String[] arg = (String[]) hash.get(fname);
					if (arg != null)
					{
	    				arg[2] = flds.nextToken();
	    				arg[3] = flds.nextToken();
					}
				}

				// Measures are added in Hashtable key order, which need not match the bdf order.
				Enumeration hashKeys = hash.keys();
				while(hashKeys.hasMoreElements())
				{
					String hashKey = (String)hashKeys.nextElement();
				
			    	String[] arg= (String[])hash.get(hashKey);
					
					ArrayList list = new ArrayList();
					// Add file system first
					
    				list.add(arg[0]);

					list.add(arg[2]);

	    			try 
    				{
	    				// The bdf size is divided by 1024 and rounded to two places, so 2097152
	    				// becomes 2048; text that is not a number is kept unchanged.
	    				double d = Double.parseDouble(arg[1])/(1024);
	    				String rounded = EgConfigUtil.round(d, 2);
	    				arg[1] = rounded;
	    			}
	    			catch (Exception ex) 
    				{
	    				arg[1] = arg[1];
	    			}


					list.add(arg[1]);
					// The fourth column has no source here, so a fixed '-' fills it.
					list.add("-");
					list.add(arg[3]);
					
					addNewMeasure(hashKey, list);
				
				}
			}
    		catch(Exception e) {e.printStackTrace();}

    	} // end of if
	}
    public static void main(String[] args)
    {
    	FileSystems_cf df = new FileSystems_cf(args);
    	Hashtable h = new Hashtable();
    	df.computeMeasures(h);
    }	    
}
