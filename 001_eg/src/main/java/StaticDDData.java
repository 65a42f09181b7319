/*
 * Loads a key=value text file chosen by entity, reporting name and measure name into a Hashtable
 * that maps each key to an ArrayList of its values, in file order. getStaticDataFilePath builds
 * the path and getMeasureData reads it. The other helpers parse numbers, round, split
 * tab-separated lines and draw random values.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

public class StaticDDData
{
    private boolean debug = false;
    private String entity;
    private String reportingName;
    private String measureName;
    
    /**
     * Set once per instance from the install directory, so every path built below sits under
     * <install>/lib/StaticData/.
     */
    private String staticDataFileDirectory = EgInstallInfo.getInstallDir()+"/lib/StaticData/";

    public StaticDDData(String entity, String reportingName, String measureName, boolean debug)
    {
	this.entity = entity;
	this.reportingName = reportingName;
	this.measureName = measureName;
	this.debug = debug;
    }


    public Hashtable getMeasureData()
    {
	// This data structure keeps all the info read from the data files, as key -> list of values.
	Hashtable HT = new Hashtable();

	String staticDataFilePath = this.getStaticDataFilePath();

	if(debug) System.out.println(" staticDataFilePath for "+reportingName+" <==> "+entity+" is "+staticDataFilePath);

	// An empty path means the entity or reporting name was null; then nothing is read and an empty
	// table is returned.
	if(staticDataFilePath != null && staticDataFilePath.length() > 0)
	{
	    try
	    {
		BufferedReader br  = new BufferedReader( new InputStreamReader( new FileInputStream( staticDataFilePath ), "UTF-8" ) ) ;
		
		String Line = null;
		
		while( (Line = br.readLine()) != null )
		{
		    if(debug) System.out.println("Line is "+Line);
	
		    // Each line is split at its first '=', so a value may itself contain '='. A line with
		    // no '=' throws, and the generic catch below logs it, leaving the keys already read.
		    String key = Line.substring(0, Line.indexOf("="));
		    String value = Line.substring(Line.indexOf("=")+1);
		    
		    ArrayList al = (ArrayList)HT.get(key);

		    // Repeated keys accumulate: "a=1" followed by "a=2" yields a -> [1, 2].
		    if(al == null)
		    {
			al = new ArrayList();
			al.add(value);

			HT.put(key, al);
		    }
		    else
		    {
			al.add(value);

			HT.put(key, al);
		    }
		} //while
		
		if(debug) System.out.println("====**======**====**====> DD HT is "+HT);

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
	// p is 10^precision; e.g. round(3.14159, 2) scales to 314.159, rounds to 314 and divides back
	// to 3.14.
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
	    // E.g. reportingName "R", entity "E" and measureName "M" give <dir>R/E_M.txt.
	    StaticDataFilePath = staticDataFileDirectory + reportingName + "/" + entity + "_" + measureName + ".txt";
	}
	else
	{
	    System.err.println("Entity or Reporting Name is NULL");
	}

	return StaticDataFilePath;
    }//GetDataFilePath

    // Returns the second and fourth tab-separated fields of the line.
    public static ArrayList parseLine(String Line)
    {
	ArrayList al = new ArrayList();

	int idx = -1;

	int i;
	while( ( ++idx ) < 4 && ((i = Line.indexOf((int)'\t'))!= -1) )	
	{
	    if(idx == 1 || idx == 3) 
	    {
		al.add(Line.substring(0, i));
	    }
	    
	    Line = Line.substring(i+1);
	}

	// The leftover text is kept only when the loop stopped for lack of a tab at field 1 or 3,
	// counting from 0; e.g. "a\tb" gives [b], and "a\tb\tc" also gives [b].
	if(idx == 1 || idx == 3)
    	{
	    al.add(Line);
	}
	
	return al;
    }//parseLine


    //=======================================================================================================

    public double stringToDouble(String number)
    {
	// Null or unparsable input yields 0.0 instead of an exception.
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

	// Uniform in [f, g) when f < g; a new Random is created on each call.
	double result = rand.nextDouble() * (g-f) + f;
	
	return result;

    }//randomInRange
    
}//StaticDDData
