/*
 * Lists NFS mounts by running mount -v through grep with EgUtilities, and reports one three-value
 * measure per output line, keyed by the line's third whitespace-separated field. Lines with fewer
 * than 13 fields are ignored.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NFSMountDetails_cf extends GenericTest {

    public NFSMountDetails_cf (String[] argStr) {
        super(argStr);
        // Three values per measure, matching the three entries added to vec below.
        setMeasureCount(3);
        setConfigInfoTestFlag(true);
    }

    public void computeMeasures(Hashtable params) {

        ArrayList vec = null;
        String str = "/usr/sbin/mount -v | grep nfs";
        double nfsMntValue = 0.0;

        EgUtilities egutil =  EgUtilities.createInstance();

        ArrayList listNfsmnts = egutil.getCommandOutputLines(str);

        int size = listNfsmnts.size();

        for (int i=0 ; i<size; i++) {
            String str1 = (String)listNfsmnts.get(i);
            vec = new ArrayList();

            StringTokenizer nfsStr = new StringTokenizer(str1);

            // Fields 1 and 6 are stored as they are, and fields 8, 9, 11, 12 and 13 are joined
            // with single spaces into the third value; fields 2, 4, 5, 7 and 10 are skipped.
            if(nfsStr.countTokens()>=13) {

                vec.add(nfsStr.nextToken());
                nfsStr.nextToken();
                String s = nfsStr.nextToken();
                nfsStr.nextToken();
                nfsStr.nextToken();
                vec.add(nfsStr.nextToken());
                nfsStr.nextToken();
                String s1 = nfsStr.nextToken();
                String st2 = s1 + " " + nfsStr.nextToken();
                nfsStr.nextToken();
                String st3 = st2 + " " + nfsStr.nextToken();
                String st4 = st3 + " " + nfsStr.nextToken();

                String st5 = st4 + " " + nfsStr.nextToken();

                vec.add(st5);

                addNewMeasure(s,vec);
          }
       }
    }
    public static void main(String arg[]) throws Exception{
        NFSMountDetails_cf nfsmount = new NFSMountDetails_cf (arg);
        nfsmount.computeMeasures(new Hashtable());
    }
}
