/*
 * Gets disk-processor figures from HitachiUSPHelper and reports every table entry as one measure
 * named by its key. computeMeasures calls setData on the helper before it reads the table. A null
 * table or a NullPointerException from the getter is logged and ends the run. Each value is
 * converted to a Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspDiskProcTest extends GenericTest
{

	/**
	 * Created in the constructor from the same arguments, so it is ready before computeMeasures
	 * runs.
	 */
	HitachiUSPHelper usphelp  = null;


    /*=========================================================================
    constructor
    ========================================================================*/
    public UspDiskProcTest(String[] args)
    {   
    	super(args);
    	usphelp = new HitachiUSPHelper(args);
        setMeasureCount(1);
    }

    /*=========================================================================
    Compute  all associated measure
    ========================================================================*/
    public void computeMeasures(Hashtable params)
    {

    	usphelp.setData(); 

    	Hashtable uspDiskProcData = null;

    	try{
    		uspDiskProcData = usphelp.getUspDiskProcData();
    		if (uspDiskProcData == null) {
    			logToErrorFile("Error", "UspDiskProc.computeMeasures", "USP Disk Processor Information not available");
    			return ;
    		}
    	}catch(NullPointerException ne){
    		logToErrorFile("Error", "UspDiskProc.computeMeasures", ne.toString());
    		return ;
    	}

		//========================================================================================
		// Index into hash and set occurence value for all measure
		//========================================================================================
		String prevKey = "";

		String key = null ;
		String value = null ;

		// Key order follows Hashtable enumeration, which is unspecified.
		for (Enumeration e = uspDiskProcData.keys() ; e.hasMoreElements() ;) {
			ArrayList values = new ArrayList();
			// Read outside the try, so the key used below always belongs to the current entry,
			// even when its value fails to parse.
			key  = (String)e.nextElement();
			try{
				value = (String) uspDiskProcData.get(key); 
				values.add(new Double(value));
			} 
			catch (Exception exe){
				// Non-numeric values such as "busy" become -5 and the loop carries on; "40"
				// becomes 40.0.
				values.add(new Double("-5"));
			}
			// Every key and value list is printed to standard output as well as passed to
			// addNewMeasure.
			System.out.println("["+this.getClass().getName()+"]=USP Disk Processor FINAL=> "+ key +"=="+">"+values);
			addNewMeasure(key, values);
		}
    }

    /*=========================================================================
    * main
    =========================================================================*/
    public static void main(String[] args){
    	// Runs one collection with an empty parameter table, which computeMeasures does not read.
    	UspDiskProcTest p = new UspDiskProcTest(args);
    	Hashtable sprops = new Hashtable();
    	p.computeMeasures(sprops);
    }
}
