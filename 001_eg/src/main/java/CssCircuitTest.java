/*
 * Polls one SNMP table and reports two numbers per circuit, taken as they stand from columns 4 and
 * 6 with no comparison to earlier polls. Rows are matched across columns by the index after the
 * column prefix, and the quoted name in column 2 becomes the measure name. The raw values of
 * columns 4 and 5 are also saved, joined with #, in DDHash for CssCircuitTest_DD, which keeps its
 * entries until freeTest replaces it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 This test monitors the current state of CSS circuits.
*/

//-------------------------------------------------------------------------


class CssCircuitTest extends EgSnmpGenericTest {

 //************************************************
 // Instance variables
 //************************************************

 public Hashtable DDHash = new Hashtable();
 private static String oid=".1.3.6.1.4.1.9.9.368.1.29.2.1";
 /**
  * Two values per measure, matching the [column 4, column 6] lists passed to addNewMeasure.
  */
 private static  int measureCount=2;

 public void freeTest(){
  DDHash = new Hashtable();
 }

 //************************************************
 /**
  * constructor
  * @param info the input parameters
  */
 //************************************************
 public CssCircuitTest(String[] args) {
  super(args);
  setMeasureCount(measureCount);
 }

 /**
  * Parses rhs at pos; an unparsable value is printed and returned as -1.
  */
 private double getValue(int pos){
  double val=-1;
  try{
   String strVal=rhs[pos];
   val=Double.parseDouble(strVal);
  }catch(Exception ex){
   ex.printStackTrace();
  }
  return val;
 }

 //************************************************
 /**
  * Run the test
  */
 //************************************************
 public void computeMeasures(Hashtable params) {
  if(!runSnmpCmdForOid(oid))
   return;
  if (lhs==null || lhs.length==0) return;
  double v1=0.0;
  double v2=0.0;
  double v3=0.0;
  Hashtable htLhs2=new Hashtable();

  Hashtable htRhs4=new Hashtable();
  Hashtable htRhs6=new Hashtable();
  Hashtable htLhs4=new Hashtable();
  Hashtable htLhs5=new Hashtable();

  // Each lhs entry has the form column.rowIndex, and dropping the first two characters leaves the
  // row index used as the key in every table.
  for (int i=0;i<lhs.length;i++){
   if(lhs[i].startsWith("2.")) {
    // strip the surrounding quotes from the circuit name
    String val=rhs[i].trim();
    // Example: a value of "wan1" written with its quotes becomes wan1, which is then used as the
    // measure name.
    htLhs2.put(lhs[i].substring(2),val.substring(1,val.length()-1));
   }
   else if(lhs[i].startsWith("4.")) {
                      v1=getValue(i);
                      htRhs4.put(lhs[i].substring(2),new Double(v1));
                      // Column 4 is kept twice: parsed as a number for the measure, and as raw
                      // text for the detail string.
                      htLhs4.put(lhs[i].substring(2),rhs[i]);
   }
   else if(lhs[i].startsWith("5.")) {
                      htLhs5.put(lhs[i].substring(2),rhs[i]);
   } else if(lhs[i].startsWith("6.")) {
                      v3=getValue(i);
                      htRhs6.put(lhs[i].substring(2),new Double(v3));
   }
  }

  ArrayList alValues=new ArrayList();
  String key="";
  String measure="";
  Enumeration enums=htLhs2.keys();
  while(enums.hasMoreElements()){
   key=(String)enums.nextElement();
   measure=(String)htLhs2.get(key);
   alValues=new ArrayList();
   // A row with no column 4 or column 6 entry puts null in that place of the list.
   alValues.add(htRhs4.get(key));
   alValues.add(htRhs6.get(key));
   String measure4=(String)htLhs4.get(key);
   String measure5=(String)htLhs5.get(key);
   String str2Put=measure4+"#"+measure5;
   // DDHash is keyed by circuit name, so when two rows share a name the one read later replaces
   // the other.
   DDHash.put(measure,new String(str2Put));
   addNewMeasure(measure,alValues);
  }
 }

 public static void main(String arg[]){
  new CssCircuitTest(arg).computeMeasures(new Hashtable());
 }
}
