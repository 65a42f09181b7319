import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.eg.EgCrypt;

public class BkgroundServiceTest extends EgSapGenericTest {

  public static final Double NaDbl = new Double (-5);
  /**
   * Four entries, matching setMeasureCount(4) and the four values built below.
   */
  public static final ArrayList dummyMeasList = new ArrayList ();

  static {
     dummyMeasList.add (NaDbl);
     dummyMeasList.add (NaDbl);
     dummyMeasList.add (NaDbl);
     dummyMeasList.add (NaDbl);
  }

  // Constructor
  public BkgroundServiceTest (String[] args) {
    super(args) ;

    // add number of meaures, which is same as number of measure lists.
    setMeasureCount(4);
  }


    /**
     * This method is the starting point for the measures.
     */
    public void computeMeasures ( Hashtable params) {
        debugComputeMeasures (params, true) ;
    }

    public void debugComputeMeasures (Hashtable params, boolean addP) {
        // fetch the data
        setData();

        Hashtable hash = getOutput("BackgroundService");
        ArrayList al = new ArrayList();

        if (hash == null || hash.size() == 0) {
             printOut("Adding dummy measure : ");
             if (addP) {
                  addNewMeasure(dummyMeasList);
             }
             return;
       }


       // Absent keys become -5, so the reported list always holds four values in this order.
       Double swql=getValue("SystemWideQueueLength",hash);
       Double swac=getValue("SystemWideClassABPWP",hash);
       Double swfb=getValue("SystemWideFreeBPWP",hash);
       Double swtb=getValue("SystemWideTotalBPWP",hash);
       al.add(swql);
       al.add(swac);
       al.add(swfb);
       al.add(swtb);

       printOut("Adding measure : " + al);
       if (addP) {
            addNewMeasure(al);
      }

       return ;
	}

    private Double getValue (String key, Hashtable h) {
       Double val = (Double) h.get (key);
       if ( val == null) {
           return new Double ( -5) ;
       }
       return val ;
    }

  /**
    * This method queries the data arraylist.
    * It returns a hashtable mapping each key of the given type to its
    * numeric value (the first value seen for a key is kept).
    * @param type type of entry.
    * @return  Hashtable, or null if there is no data
    */
   private Hashtable getOutput (String type) {
       // Reads the same "Background Processing" block as BkgroundProcessTest but keeps only rows
       // of type BackgroundService.
       ArrayList allList = getData (("Background Processing")) ;
       Hashtable hash = new Hashtable () ;

       if (allList == null) {
           System.out.println("ArrayList is null");
           return null;
       }

       for (int cntr = 0; cntr < allList.size() ; cntr++ ) {
           String s = (String) allList.get(cntr);
           if (s != null) {

               StringTokenizer st = new StringTokenizer (s,"|") ;
               if (st.countTokens() != 3) continue ;

               String typ = st.nextToken() ;
               if (typ == null) continue;
               if (typ.equalsIgnoreCase(type) == false) continue ;

               // now make a new entry...
               String   k = st.nextToken();
               String   vStr = st.nextToken() ;

               if (k == null) continue ;
               boolean found = false ;

               // The first value for a key wins; later duplicates are ignored.
               if (hash.containsKey(k)) {
                   found = true ;
               }

               Double vd = null ;
               if (!(found)) {
                   try {
                       vd = new Double (Double.parseDouble(vStr));
                   } catch (Exception ex) {
                       // Unparseable values are stored as -5.
                       vd = new Double(-5);
                   }
                   hash.put(k , vd) ;
               }
           }
       }

       return hash ;
   }

   public static void main (String []argv) {
            for (int  i = 0; i < argv.length ; i++) {
                if (argv[i].equalsIgnoreCase("-password")!=false){
                  // Throws ArrayIndexOutOfBoundsException if -password has no value after it.
                  String pass= argv[i+1];
                  String passwordOrig=EgCrypt.decrypt(pass);
                  argv[i+1] =passwordOrig;
                  break;
                } 
           }
          
	   BkgroundServiceTest t0 = new BkgroundServiceTest (argv);

	   t0.debugComputeMeasures (new Hashtable(),false) ;
   }
}
