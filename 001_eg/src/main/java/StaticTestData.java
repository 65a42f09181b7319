import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

public class StaticTestData
{
    private boolean debug = false;
    private String entity;
    private String reportingName;
    
    private String staticDataFileDirectory = EgInstallInfo.getInstallDir()+"/lib/StaticData/";

    public StaticTestData(String entity, String reportingName, boolean debug)
    {
	this.entity = entity;
	this.reportingName = reportingName;
	this.debug = debug;
    }


    /**
     * Each line has the form "name=v1|v2|...", and each vi is either a number or
     * "min,max[,precision]", which draws a random value rounded to that precision, default 2.
     * Values that do not parse become 0.0. A later line with the same name replaces the earlier
     * list.
     */
    public Hashtable getMeasureData()
    {
	// This data structure keeps all the info read from the data files, as info name -> list of measures.
	Hashtable HT = new Hashtable();

	String staticDataFilePath = this.getStaticDataFilePath();

	if(debug) System.out.println(" staticDataFilePath for "+reportingName+" <==> "+entity+" is "+staticDataFilePath);

	if(staticDataFilePath != null && staticDataFilePath.length() > 0)
	{
	    try
	    {
		BufferedReader br  = new BufferedReader( new InputStreamReader( new FileInputStream( staticDataFilePath ), "UTF-8" ) ) ;
		
		String Line = null;
		
		while( (Line = br.readLine()) != null )
		{
		  


		    if(debug) System.out.println("Line is "+Line);

		    String infoName = "NO-INFO";	
		    String measureValue = "";

		    if(Line != null)
		    {
			//if it is the format line:
			if(Line.startsWith("Format="))
			    continue;
			
			// StringTokenizer drops empty tokens, so "=5" counts as one token and "a==5" as two.
			StringTokenizer stk = new StringTokenizer(Line, "=");
			
			// The case for the value is a range or a enum.
			if( stk.countTokens() == 2 )
			{
			    ArrayList al = new ArrayList();
			    infoName = stk.nextToken();
			    measureValue = stk.nextToken();

			    if(debug) System.out.println("Info : "+infoName);
			    if(debug) System.out.println("MeasureValue 1 : "+measureValue);


			    // In this case, there is only one measure value. Obtain that.
			    // There could be many comma or pipe seperated values.
			    if(measureValue != null && measureValue.length() > 0)
			    {
				StringTokenizer stk1 = new StringTokenizer(measureValue, "|");
				
				while( stk1.hasMoreTokens() )
				{
				    String measure = stk1.nextToken();
				    
				    if(measure != null && measure.length() > 0)
				    {
					double finalMeasure = 0.0;
					// The case where the measure is an range. 
					if(measure.indexOf(",") > -1)
					{
					    StringTokenizer stk2 = new StringTokenizer(measure, ",");
					    // A range needs both min and max: "5," has one token, and nextToken
					    // throws, which ends reading the file.
					    String min = stk2.nextToken();
					    String max = stk2.nextToken();
					    String precision = "2";

					    if(stk2.hasMoreTokens())
					    {
						precision = stk2.nextToken();
					    } //if

					    double minVal = stringToDouble(min);
					    double maxVal = stringToDouble(max);
					    // A precision that does not parse becomes 0, so the value is rounded to a
					    // whole number.
					    int numberPrecision = stringToInt(precision);

					    finalMeasure = this.round(randomInRange(minVal, maxVal), numberPrecision);

					    if(debug) System.out.println("finalMeasure 1 : "+finalMeasure);
					}
					
					// The case where the measure is a value
					else
					{
					    finalMeasure = stringToDouble(measure);

					    if(debug) System.out.println("finalMeasure 2 : "+finalMeasure);
					}

					al.add(new Double(finalMeasure));
				    }//if measure
				}//while stk1 tokens
			    }//if measureValue specified.

			    if(debug) System.out.println("MeasureList 1 : "+al);

			    HT.put(infoName, al);
			}

			else //countTokens != 2
			{
			    ArrayList al = new ArrayList();
			    infoName = "NO-INFO";
			    // An empty line has no tokens, and nextToken throws here, which ends reading the
			    // file. For "a=b=c" the measure taken is just "a".
			    measureValue = stk.nextToken();
			    
			    if(debug) System.out.println("MeasureValue 2 : "+measureValue);

			    // In this case, there is only one measure value. Obtain that.
			    // There could be many comma or pipe seperated values.
			    if(measureValue != null && measureValue.length() > 0)
			    {
				StringTokenizer stk1 = new StringTokenizer(measureValue, "|");
				
				while( stk1.hasMoreTokens() )
				{
				    String measure = stk1.nextToken();
				    
				    if(measure != null && measure.length() > 0)
				    {
					double finalMeasure = 0.0;
					// The case where the measure is an range. 
					if(measure.indexOf(",") > -1)
					{
					    StringTokenizer stk2 = new StringTokenizer(measure, ",");
					    String min = stk2.nextToken();
					    String max = stk2.nextToken();
					    String precision = "2";

					    if(stk2.hasMoreTokens())
					    {
						precision = stk2.nextToken();
					    } //if

					    double minVal = stringToDouble(min);
					    double maxVal = stringToDouble(max);
					    int numberPrecision = stringToInt(precision);

					    finalMeasure = this.round(randomInRange(minVal, maxVal), numberPrecision);

					    System.out.println("finalMeasure 3 : "+finalMeasure);
					}
					
					// The case where the measure is a value
					else
					{
					    finalMeasure = stringToDouble(measure);

					    System.out.println("finalMeasure 4 : "+finalMeasure);
					}

					al.add(new Double(finalMeasure));
				    }//if measure
				}//while stk1 tokens
			    }//if measureValue specified.

			    System.out.println("MeasureList 2 : "+al);

			    // All such lines share the "NO-INFO" key, so the last one wins.
			    HT.put(infoName, al);
			    
			}
			
			System.out.println("HT is : "+HT);
		    }

		} //while
		
		br.close();
	    }//try
	    catch( UnsupportedEncodingException  ex)
	    {
		System.err.println( ex.getMessage() ) ;
	    }
	    catch(IOException ex)
	    {
		System.err.println( ex.getMessage() ) ;
	    }
	    catch(Exception ex)
	    {
		System.err.println( ex.getMessage() ) ;
	    }
	} //if

	return HT;
    }

    public static double round(double val, int precision) 
    {
	long p = 0;
	if(precision < 0) throw new IllegalArgumentException();
	p = (long)Math.pow(10,precision);
	val = val * p;
	double tmp = Math.round(val);
	return tmp/p;
    }


    // Utility methods.
    //=================
    public String getStaticDataFilePath()
    {
	String StaticDataFilePath = "";

	if(entity != null && reportingName != null)
	{
	    // Unlike StaticDDData, the file is named by entity alone, e.g. ".../R/E.txt".
	    StaticDataFilePath = staticDataFileDirectory + reportingName + "/" + entity + ".txt";
	}
	else
	{
	    System.err.println("Entity or Reporting Name is NULL");
	}

	return StaticDataFilePath;
    }//GetDataFilePath


    //=======================================================================================================

    public double stringToDouble(String number)
    {
	double ret = 0.0;

	try
	{
	    
	    ret = Double.parseDouble(number);

	}
	catch(Exception ex)
	{
	    ret = 0.0;
	}

	return ret;
    }
	
    public int stringToInt(String number)
    {
	int ret = 0;

	try
	{
	    
	    ret = Integer.parseInt(number);
	}
	catch(Exception ex)
	{
	    ret = 0;
	}

	return ret;
    }

    public double randomInRange(double f, double g) 
    {
	Random rand = new Random();

	double result = rand.nextDouble() * (g-f) + f;
	
	return result;

    }//randomInRange
    
}//StaticTestData
