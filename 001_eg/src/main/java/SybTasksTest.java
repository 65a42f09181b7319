/*
 * Registers a test named TasksTest with two measures; each computeMeasures call passes a non-null
 * list from getTasksStats to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SybTasksTest extends EgSybaseTest {

    private static final String testName = "TasksTest";
    private static final int measureCount = 2;

    public SybTasksTest(String[] args) {
        super(args, testName);
        setMeasureCount(measureCount);
    }
    
	public void computeMeasures(Hashtable params){
		ArrayList result = getTasksStats();
		if (result != null)
			addNewMeasure(result);
	}
   
  
}
