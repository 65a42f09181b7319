/*
 * Gets channel-processor figures from HitachiUSPHelper and reports each table entry as one measure
 * named by its key. computeMeasures calls setData on the helper before it asks for the table. It
 * logs and stops when the table is null or the getter throws NullPointerException, and it converts
 * every value to a Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspChanProcTest extends GenericTest
{

	/**
	 * Built in the constructor from the same arguments, so it exists before the first
	 * computeMeasures call.
	 */
	HitachiUSPHelper usphelp  = null;


    /*=========================================================================
    constructor
    ========================================================================*/
    public UspChanProcTest(String[] args)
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

    	Hashtable uspChanProcData = null;

    	try{
    		uspChanProcData = usphelp.getUspChanProcData();
    		if (uspChanProcData == null) {
    			logToErrorFile("Error", "UspChanProc.computeMeasures", "USP Channel Processor Information not available");
    			return ;
    		}
    	}catch(NullPointerException ne){
    		logToErrorFile("Error", "UspChanProc.computeMeasures", ne.toString());
    		return ;
    	}

		//========================================================================================
		// Index into hash and set occurence value for all measure
		//========================================================================================
		String prevKey = "";

		String key = "" ;
		String value = null ;

		// A value that does not parse, e.g. "n/a", is reported as -5 and the loop continues;
		// "12.5" becomes 12.5. Entries come in Hashtable key order, which is unspecified.
		for (Enumeration e = uspChanProcData.keys() ; e.hasMoreElements() ;) {
			ArrayList values = new ArrayList();
			try{
				key  = (String)e.nextElement();
				value = (String) uspChanProcData.get(key); 
				values.add(new Double(value));
			} 
			catch (Exception exe){
				values.add(new Double("-5"));
			}
			// Each key and its value list also go to standard output before addNewMeasure records
			// them.
			System.out.println("["+this.getClass().getName()+"]=USP Channel Processor FINAL=> "+ key +"=="+">"+values);
			addNewMeasure(key, values);
		}
    }

    /*=========================================================================
    * main
    =========================================================================*/
    public static void main(String[] args){
    	// Runs one collection with an empty parameter table, which computeMeasures ignores.
    	UspChanProcTest p = new UspChanProcTest(args);
    	Hashtable sprops = new Hashtable();
    	p.computeMeasures(sprops);
    }
}
