/*
 * Polls one SNMP table through runSnmpCmdForOid and reports, for each session named in column 1,
 * how much columns 6 and 7 grew since the last poll, plus the current column 8 value.
 * computeMeasures splits the returned suffix/value pairs by column and keys them by row index. It
 * then stores per-name text in DDHash for CssAppSesTest_DD and per-name numbers in currentTable.
 * Deltas need two polls: previousTable holds the last poll's numbers, so the first poll adds no
 * measures. freeTest clears DDHash and currentTable but keeps previousTable, so deltas continue
 * across it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 This test monitors the current state of application sessions established with CSS.
*/

//-------------------------------------------------------------------------


class CssAppSesTest extends EgSnmpGenericTest {

 //************************************************
 // Instance variables
 //************************************************

 public Hashtable DDHash = new Hashtable();
 /**
  * Maps a session name to its [column 6, column 7, column 8] list from the previous poll; it is
  * replaced by a copy of currentTable at the end of each full run.
  */
 private Hashtable previousTable=new Hashtable();
 private Hashtable currentTable=new Hashtable();
 private static String oid=".1.3.6.1.4.1.9.9.368.1.32.2.1";
 /**
  * Three values per measure, matching the three-entry lists passed to addNewMeasure.
  */
 private static  int measureCount=3;

 public void freeTest(){
  DDHash = new Hashtable();
  currentTable=new Hashtable();
 }

 //************************************************
 /**
  * constructor
  * @param args the input parameters
  */
 //************************************************
 public CssAppSesTest(String args[]) {
  super(args);
  setMeasureCount(measureCount);
 }

 /**
  * Parses rhs at pos; an unparsable value is printed and returned as -1, which the delta check
  * later treats as invalid.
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

  // An empty reply leaves previousTable untouched, so the next good poll is compared with the last
  // good one.
  if (lhs==null || lhs.length==0) return;
  currentTable=new Hashtable();
  double val6=0.0;
  double val7=0.0;
  double val8=0.0;

  Hashtable htLhs1=new Hashtable();
  Hashtable htRhs6=new Hashtable();
  Hashtable htRhs7=new Hashtable();
  Hashtable htRhs8=new Hashtable();
  Hashtable htLhs2=new Hashtable();
  Hashtable htLhs3=new Hashtable();
  Hashtable htLhs9=new Hashtable();

  // Each lhs entry has the form column.rowIndex. The first two characters are dropped so every
  // per-column table is keyed by the row index; for example "6.4" goes into htRhs6 under "4".
  for (int i=0;i<lhs.length;i++){
   if(lhs[i].startsWith("1.")) htLhs1.put(lhs[i].substring(2),rhs[i].trim());
   else if(lhs[i].startsWith("2.")) htLhs2.put(lhs[i].substring(2),rhs[i]);
   else if(lhs[i].startsWith("3.")) htLhs3.put(lhs[i].substring(2),rhs[i]);
   else if(lhs[i].startsWith("6.")) {
                      val6=getValue(i);
                      htRhs6.put(lhs[i].substring(2),new Double(val6));
   }
   else if(lhs[i].startsWith("7.")) {
                      val7=getValue(i);
                      htRhs7.put(lhs[i].substring(2),new Double(val7));
   }
   else if(lhs[i].startsWith("8.")) {
                      val8=getValue(i);
                      htRhs8.put(lhs[i].substring(2),new Double(val8));
   }
   else if(lhs[i].startsWith("9.")) {
                      htLhs9.put(lhs[i].substring(2),rhs[i]);
   }
  }
  ArrayList alValues=new ArrayList();
  String key="";
  String measure="";
  Enumeration enums=htLhs1.keys();
  while(enums.hasMoreElements()){
   key=(String)enums.nextElement();
   measure=(String)htLhs1.get(key);
   String measure2=(String)htLhs2.get(key);
   String measure3=(String)htLhs3.get(key);
   String measure9=(String)htLhs9.get(key);
   String str2Put=measure2+"#"+measure3+"#"+measure9;
   // DDHash text is columns 2, 3 and 9 joined with #, and a missing column appears as the text
   // null. Entries are never removed here, so names from earlier polls stay until freeTest.
   DDHash.put(measure,new String(str2Put));
   alValues=new ArrayList();
   alValues.add(htRhs6.get(key));
   alValues.add(htRhs7.get(key));
   alValues.add(htRhs8.get(key));
   currentTable.put(measure,alValues);
  }
  double finalValue6=0.0;
  double finalValue7=0.0;
  double finalValue8=0.0;
  double val1;
  double val2;
  enums=currentTable.keys();
  while(enums.hasMoreElements()){
   key=(String)enums.nextElement();
   ArrayList currValues=(ArrayList)currentTable.get(key);
   ArrayList prevValues=(ArrayList)previousTable.get(key);
   if(prevValues==null)continue;
   ArrayList finalValues=new ArrayList();
   finalValue6=0.0;
   finalValue7=0.0;
   finalValue8=0.0;
   if(prevValues!=null) {
    val1=((Double)currValues.get(0)).doubleValue();
    val2=((Double)prevValues.get(0)).doubleValue();
    val7=((Double)currValues.get(1)).doubleValue();
    val8=((Double)prevValues.get(1)).doubleValue();
    finalValue8=((Double)currValues.get(2)).doubleValue();
    // Columns 6 and 7 are treated as counters: the reported value is current minus previous only
    // when both are non-negative and the count did not fall, otherwise 0. For example, 100 then
    // 130 gives 30, while 130 then 90 gives 0. Column 8 is reported as it stands.
    if(val1>=0.0 && val2>=0.0 && val1 >= val2) finalValue6=val1-val2;
    if(val7>=0.0 && val8>=0.0 && val7 >= val8) finalValue7=val7-val8;
   }
   finalValues.add(new Double(finalValue6));
   finalValues.add(new Double(finalValue7));
   finalValues.add(new Double(finalValue8));
   addNewMeasure(key,finalValues);
  }
  // Saved for the next poll to compare against; currentTable is given a new map at the start of
  // the next run, so this copy is not altered by it.
  previousTable=(Hashtable)currentTable.clone();
 }

 public static void main(String arg[]){
  new CssAppSesTest(arg).computeMeasures(new Hashtable());
 }
}
