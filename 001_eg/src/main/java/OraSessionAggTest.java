/**
 * Aggregate test under the name OraSessionTest, storing its measures for drilldown and leaving
 * measureList null.
 */
public class OraSessionAggTest extends EgAggregateTest{

	
	public static void main(String args[]){
		
		
	}
	
	public OraSessionAggTest(String[] args){
		super(args);
		testName= "OraSessionTest"; 
		//needed for drilldown !
		needToStoreMeasuresForDD = true;
		measureList = null;						   	 
	}

}
