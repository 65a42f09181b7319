/*
 * Refreshes the helper and walks its virtual-disk lines, which are written as "key : value". The
 * lines are grouped into blocks that each start at a FAMILYNAME line. For each block, four status
 * codes (operational state, read cache, write cache, mirror cache) are reported as measures, and
 * allocated and requested capacity are stored in ddMeasures for HpEvaVDiskStsTest_DD. freeTest
 * replaces that table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class reports the status of virtual disks on HpEvaSan storage arrays
 */

public class HpEvaVDiskStsTest extends GenericTest
{
	EgHpEvaSanHelper hpCntlr = null ;
	/**
	 * Maps a family name to a list holding allocated capacity then requested capacity, with values
	 * -5.0 when not found. HpEvaVDiskStsTest_DD reads it.
	 */
	public Hashtable ddMeasures = new Hashtable() ;
	
	/**
	 * Creates a new instance of HpEvaVDiskStsTest
	 */
	public HpEvaVDiskStsTest (String[] args)
	{
		super (args) ;
		hpCntlr = new EgHpEvaSanHelper(args) ;
		setMeasureCount(4);
	}
	
	/** method that does the actual measurement and calculate actual measures
	* @param params The parameters that will be used by the test
	*/
	public void computeMeasures(Hashtable params)
	{
		hpCntlr.setData() ;
		ArrayList vdiskLinesAll = hpCntlr.getVDiskData() ;
		// Null or empty helper data logs an error and reports nothing.
		if((vdiskLinesAll == null) || (vdiskLinesAll.size() < 1))
		{
			logToErrorFile("Error", "HpEvaVDiskStsTest.computeMeasures", "Controller Status data not available");
			return;
		}

		String familyName = "" ;
		double allocated_cap = -5.0;
		double total_cap = -5.0;
		double write_cache= -5.0;
		double vdisk_operat_state = -5.0;
		double mirror_cache=-5.0;
		double read_cache=-5.0;
		boolean familyNameExists = false ;
		// Values build up across lines. Each FAMILYNAME line first flushes the block held so far,
		// then resets every value to -5.0. The last block is flushed after the loop.
		for (int i=0; i < vdiskLinesAll.size(); i++)
		{
			String line = (String)vdiskLinesAll.get(i);
			if ((line==null) || (line.trim().length()==0))
				continue;
			// Keys are matched in upper case, but the family name is taken from the original line,
			// so its case is kept.
			String tempLine = line.toUpperCase().trim();
			if (tempLine.startsWith("FAMILYNAME"))
			{
				if ((familyName != null) && (familyName.trim().length()>0))
				{
					ArrayList measures = new ArrayList() ;
					ArrayList measures1 = new ArrayList() ;
					measures.add(new Double(vdisk_operat_state));
					measures.add(new Double(read_cache));
					measures.add(new Double(write_cache));
					measures.add(new Double(mirror_cache));
					measures1.add(new Double(allocated_cap));
					measures1.add(new Double(total_cap));
					if (hpCntlr.debug)
						System.out.println("[HpEvaVDiskStsTest] ==> "+familyName+" ==> "+measures);
					addNewMeasure(familyName,measures);
					ddMeasures.put(familyName,measures1);
					familyName = "" ;
					allocated_cap = -5.0;
					total_cap = -5.0;
					write_cache= -5.0;
					vdisk_operat_state = -5.0;
					mirror_cache=-5.0;
					read_cache=-5.0;
					familyNameExists = false ;
				}
				familyName = getRHS(line);
				familyNameExists = true ;
			}
			else
			{
				// The trailing space means a key that merely begins with these letters and carries
				// on without a space does not match.
				if(familyNameExists && (tempLine.startsWith("OPERATIONALSTATE ")))
				{
					String temp = this.getRHS(tempLine);
					// For example, "GOOD", "ATTENTION" or "NORMAL" give 1, "FAILED" or "BAD" give
					// 0, and any other text gives 2. A value stays -5.0 if no such line appears in
					// the block.
					if (temp.equals ("GOOD") || temp.equals ("ATTENTION") || temp.equals ("NORMAL"))
						vdisk_operat_state  = 1;
					else if (temp.equals ("FAILED") || temp.equals ("BAD"))
						vdisk_operat_state  = 0;
					else
						vdisk_operat_state  = 2;
		}
			else if (familyNameExists && (tempLine.startsWith("ALLOCATEDCAPACITYBLOCKS")))
			{
				try
				{
				// Block counts are divided by 1,000,000, so 20000000 becomes 20.0. Text that does
				// not parse gives -5.0.
				allocated_cap = Double.parseDouble(this.getRHS(line))/1000000;
				}
				catch(Exception e){
					allocated_cap= -5.0;
				}
		}
			else if (familyNameExists && (tempLine.startsWith("REQUESTEDCAPACITYBLOCKS")))
			{
				try
				{
				total_cap  = Double.parseDouble(this.getRHS(line))/1000000;
			}
				catch(Exception e)
			{
					total_cap= -5.0;
			}
		}
			else if (familyNameExists && (tempLine.startsWith("WRITECACHE ")))
			{
				String temp = this.getRHS(tempLine);
				if (temp.equals ("WRITEBACK") || temp.equals ("WRITETHROUGH"))
					write_cache = 1;
				else if (temp.equals ("FAILED") || temp.equals ("DISABLED"))
					write_cache = 0;
				else
					write_cache = 2;
		}
			else if (familyNameExists && (tempLine.startsWith("MIRRORCACHE ")))
			{
				String temp = this.getRHS(tempLine);
				if (temp.equals ("MIRRORED"))
					mirror_cache =1;
				else if (temp.equals ("NOTMIRRORED"))
					mirror_cache = 0;
				else
				mirror_cache = 2;
		}
			else if (familyNameExists && (tempLine.startsWith("READCACHE ")))
			{
				String temp = this.getRHS(tempLine);
				if (temp.equals ("ENABLE"))
					read_cache  = 1;
				else if (temp.equals ("DISABLE"))
					read_cache  = 0;
				else
					read_cache  = 2;
				}
		}
	 }
		if ((familyName != null) && (familyName.trim().length()>0))
			{
		ArrayList measures = new ArrayList() ;
		ArrayList measures1 = new ArrayList() ;
		measures.add(new Double(vdisk_operat_state));
		measures.add(new Double(read_cache));
		measures.add(new Double(write_cache));
		measures.add(new Double(mirror_cache));
		measures1.add(new Double(allocated_cap));
		measures1.add(new Double(total_cap));
				if (hpCntlr.debug)
		System.out.println("[HpEvaVDiskStsTest] ==> "+familyName+" ==> "+measures);
					addNewMeasure(familyName,measures);
		ddMeasures.put(familyName,measures1);
			}
	}

	/** Frees the detailed-diagnosis measures kept by the test.
	 */
	public void freeTest()
	{
		ddMeasures = new Hashtable() ;
	}


	/**
	 * Returns the trimmed second ":"-separated token: "FAMILYNAME : vd1" gives "vd1", and "a : b :
	 * c" gives "b". A line without text after a colon gives "".
	 */
	private String getRHS(String line)
	{
		try
		{
			String temp = "" ;
			StringTokenizer st = new StringTokenizer(line,":");
			st.nextToken();
			temp = st.nextToken().trim();
			return temp ;
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static void main(String args[])
	{
		Hashtable params = new Hashtable() ;
			HpEvaVDiskStsTest obj = new HpEvaVDiskStsTest(args) ;
		obj.computeMeasures(params) ;
	}
}
