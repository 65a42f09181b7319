/*
 * Forwards qRFC monitoring to one of two delegates chosen from the Jco_version parameter. A null
 * value or one starting with "2" uses the Jco2 test, one starting with "3" uses the Jco3 test, and
 * any other value builds neither. computeMeasures runs the chosen delegate, copies its measure
 * table and publishes each entry under its key. The table getters hand out that delegate's detail
 * tables. main decrypts the password argument, then passes all arguments to the delegate class's
 * own main.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This is wrapper class for AsAbapQrfcJco2Test and AsAbapQrfcJco3Test
 *
 */
public class AsAbapQrfcTest extends GenericTest {
    AsAbapQrfcJco2Test jco2Support = null;
    AsAbapQrfcJco3Test jco3Support = null;
    /**
     * Holds the last delegate's table; for a version that is neither 2 nor 3 it stays empty, so no
     * measures are published.
     */
    private Hashtable measureHashtable=new Hashtable();
    
    String jcoVersion=null;
    public AsAbapQrfcTest(String args[]) {
        super(args);
        jcoVersion=getValueForParam("Jco_version");
        
        
        // Examples: "3.0" builds jco3Support; "2.1" or a missing parameter builds jco2Support; "4"
        // builds neither, leaving both fields null.
        if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
                jco3Support= new AsAbapQrfcJco3Test(args);
            }
        }else {
            jco2Support= new AsAbapQrfcJco2Test(args);
        }
        
    }

    public void computeMeasures(Hashtable params) {
        Enumeration infoEnum = null;
        String info= null;
        ArrayList measureArray=null;
         
        // Must repeat the constructor's version test exactly, so it only ever calls the delegate
        // that was built.
        if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
                System.out.println("Compute measure Calling 3 support ");
                jco3Support.computeMeasures(params);
                measureHashtable=jco3Support.getMeasureHashtable();
            }
        }else{
                jco2Support.computeMeasures(params);
                measureHashtable=jco2Support.getMeasureHashtable();
                
            }
        
        
        // Key order from a Hashtable is unspecified, so measures are published in no fixed order.
        infoEnum = measureHashtable.keys();
        while((infoEnum!=null)&&infoEnum.hasMoreElements()){
            info=(String)infoEnum.nextElement();
            measureArray =(ArrayList)measureHashtable.get(info);
            System.out.println("Info  :"+info+"  Measure ArrayList  :" +measureArray);
            addNewMeasure(info, measureArray);
        }
        
    }
    
    
     /**
      * Like every table getter below, this repeats the constructor's version test: it returns the
      * Jco3 table for "3…", the Jco2 table for null or "2…", and null otherwise.
      */
     public Hashtable getSysFailTable()
     {
        if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
                 return jco3Support.asAbapQrfcSysFailHashtable;
            }else{   return null; }
            
        }else{
               return jco2Support.asAbapQrfcSysFailHashtable ;   
        }
   }

     public Hashtable getSysLoadTable()
     {
          if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
                  return jco3Support.asAbapQrfcSysLoadlHashtable;
            }else{   return null; } }
          else{
                    return jco2Support.asAbapQrfcSysLoadlHashtable ;   
          }
         
     }
     public Hashtable getCPICErrTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
              return jco3Support.asAbapQrfcCpicErrlHashtable ;
            }else{   return null; } 
         }else{
                  return jco2Support.asAbapQrfcCpicErrlHashtable ;   
         }
      
     }
     public Hashtable getWaitingTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
              return jco3Support.asAbapQrfcWaitingHashtable;
            }else{   return null; } 
         }else{
                  return jco2Support.asAbapQrfcWaitingHashtable;   
         }
        
     }
     public Hashtable getNoSendsTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
               return jco3Support.asAbapQrfcNoSendsHashtable;
            }else{   return null; } 
         }else{
                   return jco2Support.asAbapQrfcNoSendsHashtable;   
         }
         
      }
     public Hashtable getLongReadyTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
               return jco3Support.asAbapQrfcLongReadyHashtable;
            }else{   return null; } 
         }else{
                  return jco2Support.asAbapQrfcLongReadyHashtable ;   
         }
         
     }
      public Hashtable getLongRunningTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
                return jco3Support.asAbapQrfcLongRunningHashtable ;
            }else{   return null; } 
         }else{
                   return jco2Support.asAbapQrfcLongRunningHashtable ;   
         }
         
     }
     
      public Hashtable getLongDurationTable()
     {
         if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
               return jco3Support.asAbapQrfcLongDurationHashtable;
            }else{   return null; } 
         }else{
                     return jco2Support.asAbapQrfcLongDurationHashtable;   
         }  
     }
     
     /**
      * For a version that is neither 2 nor 3 this does nothing.
      */
     public void freeTest() {
         
        if(jcoVersion!=null && !jcoVersion.startsWith("2")){
            if(jcoVersion.startsWith("3")){
               jco3Support.freeTest();
            }
        }else{
               jco2Support.freeTest();
        }
        
     }



    public static void main(String args[]) {
        
        // Only the first "-password" flag is handled; the argument after it is replaced in place
        // by its decrypted form, so the delegate's main receives the plain value.
        for (int i=0; i<args.length; i++) {
           if (args[i].equalsIgnoreCase("-password")) {
               args[i+1] = EgCrypt.decrypt(args[i+1]);
               break;
           }
        }
        
        // Built first so Jco_version is read, then the delegate class's static main runs with the
        // same decrypted arguments.
        AsAbapQrfcTest context = new AsAbapQrfcTest(args);
        
         if(context.jcoVersion!=null && !context.jcoVersion.startsWith("2")){
            if(context.jcoVersion.startsWith("3")){
                 AsAbapQrfcJco3Test jco3Support=context.jco3Support;
                AsAbapQrfcJco3Test.main(args);
            }
        }else{
            AsAbapQrfcJco2Test jco2Support=context.jco2Support;
            AsAbapQrfcJco2Test.main(args);
        }

    }

}
