/*
 * Gets DRR figures from HitachiUSPHelper and reports each table entry as one measure named by its
 * key. setData is called on the helper before the table is read. A null table or a
 * NullPointerException from the getter is logged and stops the run. Each value becomes a Double,
 * and -5 stands in for one that does not parse, e.g. "n/a".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspDrrProcTest extends GenericTest
{
	HitachiUSPHelper usphelp  = null;

    public UspDrrProcTest(String[] args)
    {   
    	super(args);
    	usphelp = new HitachiUSPHelper(args);
        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable params)
    {

    	usphelp.setData(); 

    	Hashtable uspDrrProcData = null;

    	try{
    		uspDrrProcData = usphelp.getUspDrrProcData();
    		if (uspDrrProcData == null) {
    			logToErrorFile("Error", "UspDrrProc.computeMeasures", "USP DRR Information not available");
    			return ;
    		}
    	}catch(NullPointerException ne){
    		logToErrorFile("Error", "UspDrrProc.computeMeasures", ne.toString());
    		return ;
    	}

		String prevKey = "";

		String key = null ;
		String value = null ;

		// Entries are visited in Hashtable enumeration order, which is unspecified.
		for (Enumeration e = uspDrrProcData.keys() ; e.hasMoreElements() ;) {
			ArrayList values = new ArrayList();
			key  = (String)e.nextElement();
			try{
				value = (String) uspDrrProcData.get(key); 
				values.add(new Double(value));
			} 
			catch (Exception exe){
				values.add(new Double("-5"));
			}
			// Each key and its values are printed to standard output as well as recorded by
			// addNewMeasure.
			System.out.println("["+this.getClass().getName()+"]=USP Processor DRR FINAL=> "+ key +"=="+">"+values);
			addNewMeasure(key, values);
		}
    }

    /*=========================================================================
    * main
    =========================================================================*/
    public static void main(String[] args){
    	UspDrrProcTest p = new UspDrrProcTest(args);
    	Hashtable sprops = new Hashtable();
    	p.computeMeasures(sprops);
    }
}
