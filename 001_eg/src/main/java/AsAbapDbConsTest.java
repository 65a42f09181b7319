/*
 * Turns the pipe-delimited rows fetched for "Database" into per-description measures. getOutput
 * groups each row's second field and value under its first field. computeMeasures handles only
 * three descriptions, passing each group to getMeasureArrayList, which reads four counts through
 * getFromHash. main decrypts the argument after -password before construction, then calls setData
 * and computeMeasures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Computes the ABAP database consistency measures from the "Database" data
 * of the SAP system.
 */

public class AsAbapDbConsTest extends EgSapGenericTest {
  private static final ArrayList descArrayList = new ArrayList();

  static{
	descArrayList.add("Objects missing in the database");
	descArrayList.add("Inconsistent objects");
	descArrayList.add("Other checks");
  }

  double def = -1;
  public AsAbapDbConsTest (String args[]) {
    super(args);
    // Four matches the primary index, secondary index, table and view values that
    // getMeasureArrayList adds for each description.
    setMeasureCount(4);
    isDynamicInfoTest = true;
  }
  public void computeMeasures(Hashtable params) {
    setData();
	Hashtable mainHash = getOutput(getData("Database"));
	if( mainHash != null ){
		Enumeration descEnum = mainHash.keys();
		// Hashtable enumeration order is unspecified, so descriptions may be reported in any
		// order.
		for(int m=0 ; descEnum.hasMoreElements(); m++){
			boolean flag = false;
			String tempDesc = (String)descEnum.nextElement();	// Getting the descriptions
			Hashtable tempHash = (Hashtable)mainHash.get( tempDesc );
			ArrayList measureArrayList = new ArrayList();

			if( tempDesc.equalsIgnoreCase("Objects missing in the database") ){
				measureArrayList=getMeasureArrayList(tempDesc,tempHash);
				flag=true;
			}
			else if( tempDesc.equalsIgnoreCase("Inconsistent objects") ){
				measureArrayList=getMeasureArrayList(tempDesc,tempHash);
				flag=true;

			}
			else if( tempDesc.equalsIgnoreCase("Other checks") ){
				measureArrayList=getMeasureArrayList(tempDesc,tempHash);
				flag=true;
			}
			// Descriptions other than the three above are skipped and produce no measure.
			if ( flag == true ){
				printOut( "DEBUG :  Key   :" + tempDesc + ",  ArrayList  :" + measureArrayList );
				addNewMeasure(tempDesc,measureArrayList);
			}
		}
	}
  }
  private ArrayList getMeasureArrayList(String tempDesc,Hashtable tempHash){
	if(tempHash == null || tempHash.size() == 0)
		return null;
	tempHash.keys();
	ArrayList measureArrayList=new ArrayList();
	// Any count that is absent or not numeric arrives as -5 from getFromHash, so a group with only
	// "Tables" yields [-5, -5, n, -5].
	double PI=getFromHash(tempHash,"Primary indexes");
	double SI=getFromHash(tempHash,"Secondary indexes");
	double Table=getFromHash(tempHash,"Tables");
	double Views=getFromHash(tempHash,"Views");

	measureArrayList.add( new Double( PI ) );
	measureArrayList.add( new Double( SI ) );
	measureArrayList.add( new Double( Table ) );
	measureArrayList.add( new Double( Views ) );

	return measureArrayList;
  }
  private double getFromHash(Hashtable tempHash, String hashKey){
	// -5 marks a missing table, missing key or unparsable text; for example "12" gives 12.0 and
	// "n/a" gives -5.
	double rVal = -5;

	if(tempHash == null)
		return rVal;

	String temp = (String)tempHash.get(hashKey);
	if(temp == null)
		return rVal;

	try{
		rVal = Double.parseDouble(temp);
	}catch(Exception e){
		rVal = -5;
	}
	return rVal;
  }
  private Hashtable getOutput(ArrayList tempArrayList){
	Hashtable tempHash = new Hashtable();
	if(tempArrayList != null){
		for(int j=0 ; j<tempArrayList.size() ; j++){
			String temp = (String)tempArrayList.get(j);
			if(temp!=null){
				// For example, "Inconsistent objects|Tables|3" becomes {"Inconsistent objects" →
				// {"Tables" → "3"}}.
				StringTokenizer tempST = new StringTokenizer(temp,"|");
				// A single malformed row discards all rows parsed so far. StringTokenizer skips
				// empty fields, so "a||3" counts as two tokens and fails this check.
				if(tempST.countTokens()!= 3){	// It means that there is a problem in parsing
					return null;
				}
				String OT = tempST.nextToken();
				if( OT == null )
					continue;
				String OC = tempST.nextToken();
				if( OC == null )
					continue;
				String OC_Num = tempST.nextToken();
				if( OC_Num == null )
					OC_Num = "-5";

				Hashtable OT_Hash = (Hashtable)tempHash.get( OT );
				if( OT_Hash == null ){
					OT_Hash = new Hashtable();
				}
				// If the same description and check appear again, the later value replaces the
				// earlier one.
				OT_Hash.put( OC,OC_Num );
				tempHash.put(OT,OT_Hash);
			}
		}
	}else{
		printOut( "DEBUG :  ArrayList is null" );
		return null;
	}
	return tempHash;
  }
  public static void main(String args[]) {
	for(int a=0 ; a<args.length ; a++){
		if(args[a].equalsIgnoreCase("-password")){
			args[a+1] = EgCrypt.decrypt(args[a+1]);
			break;
		}
	}
    AsAbapDbConsTest sapSysCoreMemoryTest = new AsAbapDbConsTest(args);
    sapSysCoreMemoryTest.setData();
    sapSysCoreMemoryTest.computeMeasures(new Hashtable());
  }
}
