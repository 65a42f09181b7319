/*
 * Sets up a one-measure dynamic-info test on top of RunPrtdiag; its computeMeasures adds no
 * measures.
 */
import java.util.Hashtable;

public class PowerSupplyTest extends RunPrtdiag{

    public PowerSupplyTest(String args[]) {
        super(args);
        setMeasureCount(1);
        isDynamicInfoTest=true;
    }

    public void computeMeasures(Hashtable params){
        
    }
}
