/*
 * Reads data-area usage from datastatistics and reports seven values in megabytes or percent.
 * computeMeasures runs one query through getOutput. parseOutput turns the single row into total,
 * used, used percentage, used on and off volumes, permanent and temporary sizes. Any result it
 * cannot use becomes seven -5.0 values.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbDataAreaStatsTest extends DbBaseTest {

    /**
     * Lookups use exact key matches, so these must equal the column names as the driver reports
     * them.
     */
    String totalMemory="USABLESIZE", usedMemory="USEDSIZE", usedMemoryVolume="USEDSIZEONVOLUMES",
	usedMemNotVolume="USEDSIZENOTONVOLUMES", permMemory="USEDPERMANENTSIZE", tempMemory="USEDTEMPORARYSIZE";

    public DbDataAreaStatsTest(String[] args)

    {
	
	super(args);

	setMeasureCount(7);
    }

    public void computeMeasures(Hashtable params)

    {
	String query="select usablesize, usedsize, usedsizeonvolumes, usedsizenotonvolumes, usedpermanentsize, usedtemporarysize from datastatistics";

	ArrayList res = getOutput(query);

	ArrayList allVals = parseOutput(res);

	if(allVals == null)

	    {

		allVals = new ArrayList();

		for(int i=0; i< 7; i++)

		    allVals.add(new Double(-5.0));
	    }

	addNewMeasure(allVals);
    }

    public static void main(String []args)

    {

	DbDataAreaStatsTest memTest = new DbDataAreaStatsTest(args);

	memTest.computeMeasures(new Hashtable());
    }

    private ArrayList parseOutput( ArrayList res)

    {

	double totMem=-5.0,uMem=-5.0,useMem=-5.0,uNotMem=-5.0,
	    pMem=-5.0, tMem=-5.0, perVal=-5.0;


	ArrayList retVal = new ArrayList();


	// Exactly one row is accepted; zero or several rows give null, and so the -5.0 fallback.
	if(res == null || res.size() >1 || res.size()<=0) return null;

	Hashtable finalHash = (Hashtable)res.get(0);

	if(finalHash == null || finalHash.size() <=0) return null;

	perVal = -5.0;


	// total size, used size and the used percentage of the data area
	totMem = getMeasureValue(finalHash, totalMemory);

	retVal.add(new Double(totMem));

	double DBMem = getMeasureValue(finalHash, usedMemory);

	retVal.add(new Double(DBMem));

	// Both inputs are already divided by 1024, which cancels out: 2048000 and 512000 become 2000
	// and 500, giving 25.0.
	if(totMem > 0.0 && DBMem >= 0)

	    perVal = (DBMem/totMem)*100;

	retVal.add(new Double(perVal));

	uMem  = getMeasureValue(finalHash, usedMemoryVolume);

	retVal.add(new Double(uMem));


	uNotMem = getMeasureValue(finalHash, usedMemNotVolume);

	retVal.add(new Double(uNotMem));

	pMem = getMeasureValue(finalHash, permMemory);

	retVal.add(new Double(pMem));


	tMem = getMeasureValue(finalHash, tempMemory);

	retVal.add(new Double(tMem));

	return retVal;

    }


    private double getMeasureValue(Hashtable measureHash, String measureName)

    {

	String tmpName = null;

	double measureVal = -5.0;

	if(measureHash.containsKey(measureName))

	    {

		measureVal = getValue((String)measureHash.get(measureName));

		// Only positive values are divided, so 0 stays 0 and -5.0 still means missing.
		if(measureVal > 0.0)
    		    measureVal = (measureVal)/1024; // convert KB to MB

	    }

	return measureVal;
    }



    private double getValue(String val)

    {

	double retVal = -5.0;
	
	if(val == null) 

	    {
		return retVal;
	    }

	try 

	    {

		// Non-numeric text, such as the "NA" that getOutput stores for SQL NULL, leaves -5.0.
		retVal = Double.parseDouble(val);
	    }

	catch(NumberFormatException nfe)

	    {
		// not a number: keep the invalid value
	    }

	return retVal;
    }

}
