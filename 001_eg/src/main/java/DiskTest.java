import java.io.BufferedReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reports one row per local disk from "df -k -l". Each row has five fields in the order of the
 * index constants below.
 */
public class DiskTest extends EgTest {

	private static int diskPctUsageIndex = 0;
	private static int diskReadRateIndex = 1;
	private static int diskWriteRateIndex = 2;
	private static int kiloBytesReadRateIndex = 3;
	private static int kiloBytesWriteRateIndex = 4;

	public static void main (String [] args){
		(new DiskTest(args)).executeTest();
	}

	public DiskTest(String[] args){
		super(args);

		// The second argument names the host being reported; without it the measurement host is
		// used.
		if (args.length >= 2){
			targetHost = new String(args[1]);
		} else
			targetHost = new String(measurementHost);

		numOutputFields = 5;

	}
	
	public boolean executeTest(){

		String diskLine = null;
		initTest();

		// Get the disks names. The df output looks like:
		// Filesystem    1024-blocks     Used Available Capacity Mounted on

		// /dev/vx/dsk/rootdg/rootvol
		//                   98279    72105  16114       82%   / 

		// /proc                  0        0      0        1%   /proc 

		// The -l option restricts the listing to local file systems.

		String dfCommand = new String ("df -k -l");
		
		Vector disksInfo = new Vector();

		String disk = null;
		
		// 1st step. Get the information on which disks are mounted on the system.
		BufferedReader output[] = executeProgram(dfCommand);

		// Check for failure
		if (output == null || output[1] == null){
			if (process != null){
				destroy(process);
			}
			
			try{
				closeReader(output[1]);
				closeReader(output[2]);
			} catch (Exception e){}

			updateAllResultSets();
			errorMsg = new String("DiskTest could not be executed");
			return false;
		}

		try{  
		
			int count = 0;
			long total = 0;
			long used = 0;
			long available =0;

			// Output of df command is parsed to compute disk utilization

			while ((diskLine = output[1].readLine()) != null){

				// only the first token of three lines out of every four is kept
				if (count > 2){
					count = 0;
					continue;
				}

				StringTokenizer ll = new StringTokenizer(diskLine);
				
				// Put the next token in the Vector
				disksInfo.addElement(ll.nextToken().trim());

				count++;			
			}
			
			int iDisk = 0;
			
			total = 0;
			used = 0;
			available = 0;
			
			// The list holds triples. Element i is the disk name, i+1 is parsed as used and i+2 as
			// available; an incomplete last triple throws and takes the exception path.
			int sz = disksInfo.size ();

			// ignore /dev/fd and /cdrom
			for (int i =0; i < sz; i=i+3){

				disk = (String) disksInfo.elementAt (i);
				
				if (disk.indexOf("cdrom") < 0 && disk.indexOf("/dev/fd") < 0)
				{
					used = Long.parseLong ((String) disksInfo.elementAt (i+1));
					available = Long.parseLong ((String)disksInfo.elementAt (i+2));
					// A zero total would divide by zero, so such disks get no row at all.
					if (used + available == 0)
						continue;
					// Worked example: used 72105 and available 16114 give 16114*100/88219, about
					// 18.27.
					double utilPct = (double) available*100 / (available + used );
					// The read and write rate fields are always reported as 0.
					double fr = 0;
					double fw = 0;
					double fbr = 0;
					double bw = 0;

					addValueToResultSet((siteName+siteAndInfoSeparator+infoFieldSeparator+disk),
										diskPctUsageIndex, utilPct);
					addValueToResultSet((siteName+siteAndInfoSeparator+infoFieldSeparator+disk),
										diskReadRateIndex, fr);
					addValueToResultSet((siteName+siteAndInfoSeparator+infoFieldSeparator+disk),
										diskWriteRateIndex, fw);
					addValueToResultSet((siteName+siteAndInfoSeparator+infoFieldSeparator+disk),
										kiloBytesReadRateIndex, fbr);
					addValueToResultSet((siteName+siteAndInfoSeparator+infoFieldSeparator+disk),
										kiloBytesWriteRateIndex, bw);

					iDisk++;	
				}
			}

			disksInfo = null;
			
			updateAllResultSets();
			closeReader(output[1]);
			closeReader(output[2]);
			
			if (process != null)
				destroy(process);
			
		} catch (Exception e){
			updateAllResultSets();
			closeReader(output[1]);
			closeReader(output[2]);
			if (process != null)
				destroy(process);
			errorMsg = new String("DiskTest exception during execution");
			return false;
		}

	    return true;
   }
}
