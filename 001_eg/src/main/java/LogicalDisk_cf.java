/*
 * Collects disk configuration for each mount point on the local host and reports one measure row
 * per mount point. bdf supplies the device, the size in kilobytes and the mount point, which are
 * held in a table keyed by mount point. A second pass over /etc/fstab fills in a third field, but
 * only for mount points already in that table. The table is then walked to convert each size to
 * gigabytes and add a row per mount point. Empty bdf output or any exception sets configError.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reports logical disk configuration (file system, size and mount options)
 * gathered from bdf and /etc/fstab.
 */
public class LogicalDisk_cf extends GenericTest {
	
	/**
	 * Kilobytes per gigabyte (1024*1024 = 1048576); bdf reports sizes in kilobytes, so dividing by
	 * this gives gigabytes.
	 */
	public static double kbtogb=(1024*1024);
	
	public LogicalDisk_cf(String []args){
		super(args);
		setMeasureCount(7);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		// Nothing is collected in agentless mode, because the commands below run only on the local
		// host.
		if (meAgentless)
			return;
		try {
			String name = null;
			String lastCheck = "-";
			String mountPoint = "-";
			String fileSystem = "-";
			String blkSize = "-";
            Hashtable hDiskInfo = new Hashtable();
            
		EgUtilities util= EgUtilities.createInstance();
      
          
		// The header line is dropped and runs of spaces become '#', so fields 1, 2 and 6 become
		// three '#'-separated tokens; lines that do not split into exactly three tokens are
		// skipped below.
		ArrayList mntpointlist=util.getCommandOutputLines("/usr/bin/bdf | grep -v 'Filesystem' | tr -s ' ' '#' | cut -d '#' -f1,2,6");
		if (mntpointlist == null || mntpointlist.size() == 0) {
          configError = true;
		  return;
        }
		int sizeMntPnt = mntpointlist.size();
		for (int i = 0;  i < sizeMntPnt; i++) {
		  String data = (String)mntpointlist.get(i);
		
                   StringTokenizer tk1 = new StringTokenizer(data,"#");
                   if (tk1.countTokens() == 3) {
                        String[] disk = new String[3];
                        disk[0]=tk1.nextToken();
			disk[1] = tk1.nextToken();			
                        // keyed by mount point; disk[2] is filled from /etc/fstab
                        String key = tk1.nextToken();
						
			hDiskInfo.put(key,disk);
                    }
                }
				
		// Lines containing 'min' are dropped, and fields 2 and 3 of the rest give a mount point
		// and the value stored in disk[2]. A mount point that bdf did not list is ignored. A mount
		// point with no fstab line keeps disk[2] as null, and that null is added to its row as is.
		ArrayList result=util.getCommandOutputLines("cat /etc/fstab | grep -v 'min'| tr -s ' ' '#' | cut -d '#' -f2,3");
       
        if (result != null && result.size() > 0) {
		int sizeResult = result.size();
            for (int ii = 0; ii < sizeResult; ii++) {
            String data = (String)result.get(ii);
            StringTokenizer tk2 = new StringTokenizer(data,"#");
            // Blank fstab lines and lines with fewer than two fields are skipped.
            if (tk2.countTokens() < 2)
                continue;
            String mount = tk2.nextToken();
            String[] vInfo = (String[]) hDiskInfo.get(mount);
			if(vInfo != null)
           		vInfo[2] = tk2.nextToken();
            }
        }
        
        Enumeration eDiskInfo =hDiskInfo.keys();
		        while(eDiskInfo.hasMoreElements()) {
		            mountPoint= (String)eDiskInfo.nextElement();
		            String []diskinfo = (String[])hDiskInfo.get(mountPoint);
		            ArrayList al = new ArrayList();
					// Row order is last check, the fstab field, size, '-', the bdf device, '-'.
					al.add(lastCheck);
					al.add(diskinfo[2]);		            
		            try {
		               // For example, 20971520 KB / 1048576 = 20 GB before rounding to two places;
		               // a non-numeric size becomes '-'.
		               double sizeInGb=(Double.parseDouble(diskinfo[1])/kbtogb);
		               diskinfo[1]=""+EgConfigUtil.round(sizeInGb,2)+" GB";
                    } catch(Exception e) {
                           diskinfo[1]="-";
                    }
					al.add(diskinfo[1]);
					al.add("-");
		            al.add(diskinfo[0]);		            
		            al.add("-");
		            addNewMeasure(mountPoint,al);
	        } // End of While	
		} catch(Exception e) {
		    e.printStackTrace();
		    configError = true;
		}

	} // End of computeMeasures


	public static void main(String as[]) throws Exception
	{

		LogicalDisk_cf ld= new LogicalDisk_cf(as);
		Hashtable h = new Hashtable();
		ld.computeMeasures(h);
	}

}
