/*
 * Turns query output rows into numbers for the log tests. executeLogQuery runs the log statistics
 * query through getOutput, getMeasureValue looks a column up in one result row, and getValue
 * parses it. -5 stands for a value that is missing or not a number.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbLogBaseTest extends DbBaseTest
{

	  public DbLogBaseTest(String[] args)
		{
			super(args);
		}

  protected ArrayList executeLogQuery()
	{

		String query = "select usablesize, usedsize, transactioncount, writetransactioncount, queuecount, queuesize from logstatistics";
		return getOutput(query);
	}

protected double getMeasureValue(Hashtable hOutput, String keyword)
	{
		String measureString = null;
		double measureVal = -5;

		if (hOutput != null && hOutput.containsKey(keyword))
       {
			measureString = (String)hOutput.get((Object)keyword);
		  	measureVal = getValue(measureString);
       }

 		return measureVal;
	}
	
protected double getValue(String strVal)
{
		if(strVal == null)
			return -5;
 		double val = -5;
		try{
			val = Double.parseDouble(strVal);
 		}catch(NumberFormatException e){
			return -5;
		}
		return val;
	}



}
