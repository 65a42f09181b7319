/*
 * Delegates user-logon measures to one of two helpers chosen by the Jco_version parameter. A
 * missing value or one starting with "2" selects AsAbapUsrLgnJco2Test, one starting with "3"
 * selects AsAbapUsrLgnJco3Test, and any other value creates neither. Every method repeats the same
 * version check, so each call reaches the helper the constructor built. computeMeasures copies the
 * helper's measure table into addNewMeasure, and the getters expose the helper's data for the
 * user-logon _dd class.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapUsrLgnTest extends GenericTest{

    /**
     * At most one of the two helpers is created; the other stays null.
     */
    AsAbapUsrLgnJco2Test jco2Support= null;
    AsAbapUsrLgnJco3Test jco3Support= null;
    private Hashtable measureHashtable = new Hashtable();
    /**
     * Read once in the constructor; the helper choice is repeated from it in every method instead
     * of being stored.
     */
    String jcoVersion = null;

    public AsAbapUsrLgnTest(String[] args) {
        super(args);
        jcoVersion=getValueForParam("Jco_version");

        // Example: "3.0" picks the version 3 helper, while "" or "4" matches neither branch and
        // leaves both helpers null.
        if (jcoVersion==null || jcoVersion.startsWith("2")) {
            jco2Support = new AsAbapUsrLgnJco2Test(args);
        }
        else if (jcoVersion.startsWith("3")) {
            jco3Support = new AsAbapUsrLgnJco3Test(args);
        }
    }

 public void computeMeasures(java.util.Hashtable info){

     ArrayList tmpArray = null;

     if (jcoVersion==null || jcoVersion.startsWith("2")) {
         jco2Support.computeMeasures(info);
         // The helper's table replaces this object's table; with an unknown version the table
         // stays the initial empty one, so no measures are added.
         measureHashtable = jco2Support.getMeasureHashtable();
     }
     else if (jcoVersion.startsWith("3")) {
         System.out.println("Compute measure Calling 3 support ");

         jco3Support.computeMeasures(info);
         measureHashtable = jco3Support.getMeasureHashtable();
     }

     // One measure is added per key, with the key's ArrayList as its values; Hashtable enumeration
     // gives no fixed key order.
     Enumeration ht_keys = measureHashtable.keys();
     while(ht_keys != null && ht_keys.hasMoreElements()){
         String strKey = (String) ht_keys.nextElement();
         tmpArray = (ArrayList) measureHashtable.get(strKey);
         System.out.println("Info  :"+ strKey + "  Measure ArrayList  :"+ tmpArray);
         addNewMeasure(strKey,tmpArray);
     }


}

 public Hashtable getLogoutDDTable() {

     if (jcoVersion==null || jcoVersion.startsWith("2")) {
         // Returns the helper's field itself, which is what the logouts_dd method reads.
         return jco2Support.ht_DDLogouts;
     }
     else if (jcoVersion.startsWith("3")) {
         return jco3Support.ht_DDLogouts;
     }

     // Null for an unknown version; both _dd readers return early on null.
     return null;
 }

 public ArrayList getLoggedInUsersDD() {

     if (jcoVersion==null || jcoVersion.startsWith("2")) {
         return jco2Support.loggedInDDList;
     }
     else if (jcoVersion.startsWith("3")) {
         return jco3Support.loggedInDDList;
     }

     return null;
 }

 public void freeTest() {

     if (jcoVersion==null || jcoVersion.startsWith("2")) {
         jco2Support.freeTest();
     }
     else if (jcoVersion.startsWith("3")) {
         jco3Support.freeTest();
     }
 }

 public String getTypeKeyForDescriptor(String dispName) {
     if (jcoVersion==null || jcoVersion.startsWith("2")) {
         return jco2Support.getTypeKeyForDescriptor(dispName);

     }
     else if (jcoVersion.startsWith("3")) {
         return jco3Support.getTypeKeyForDescriptor(dispName);
     }
     return null;
 }


    public static void main(String[] args) {

        for (int i=0;i<args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                args[i+1]=EgCrypt.decrypt(args[i+1]);
                break;
            }
        }

        AsAbapUsrLgnTest usrLgnTest= new AsAbapUsrLgnTest(args);

        // After the constructor picks the version, the matching helper's own main runs with the
        // same arguments, with the password already replaced.
        if (usrLgnTest.jcoVersion == null || usrLgnTest.jcoVersion.startsWith("2")) {
           AsAbapUsrLgnJco2Test.main(args);
        }
        else if (usrLgnTest.jcoVersion.startsWith("3")) {
           AsAbapUsrLgnJco3Test.main(args);
        }
    }
}
