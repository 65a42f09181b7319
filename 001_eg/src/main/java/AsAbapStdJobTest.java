/*
 * Routes a standard-job test to one of two helper tests, chosen once by the Jco_version parameter.
 * The constructor builds only the chosen helper; computeMeasures runs it, takes its measure table
 * and re-adds each entry under its own key. printOut and the status table getters forward to the
 * same helper. A version that begins with neither 2 nor 3 builds no helper, so those getters
 * return null.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapStdJobTest extends GenericTest
{
	/**
	 * At most one of these two helpers is non-null, picked in the constructor.
	 */
	AsAbapStdJobJco2Test jco2Support = null;
	AsAbapStdJobJco3Test jco3Support = null;
	/**
	 * Replaced by the helper's table after each computeMeasures; it starts empty.
	 */
	private Hashtable measureHashtable = new  Hashtable();
	String jcoVersion = null;

	public AsAbapStdJobTest(String[] args)
	{
		super(args);
		String useJco2Param = getValueForParam("UseJco2");
		{
			jcoVersion = getValueForParam("Jco_version");
//default version is for JCO2 support.
			if((jcoVersion == null) || (jcoVersion.startsWith("2")) )
			{
				//for backward compatibility, or when using version 2.x,
				//must construct derived objects
				jco2Support = new AsAbapStdJobJco2Test(args);
			}
			else if(jcoVersion.startsWith("3"))
			{
				//no jco2 => new derived test objects to be used
				jco3Support = new AsAbapStdJobJco3Test(args);
			}
		}
	}

	public void computeMeasures(Hashtable h)
	{
		String key = null;
		ArrayList a = null;
		if((jcoVersion == null) || (jcoVersion.startsWith("2")) )
		{
			jco2Support.computeMeasures(h);
			measureHashtable = jco2Support.getMeasureHashtable();

		}
		else if(jcoVersion.startsWith("3"))
		{
			jco3Support.computeMeasures(h);
			measureHashtable  = jco3Support.getMeasureHashtable();
		}
		// Each key of the helper's table becomes one measure row here, with its ArrayList of
		// values.
		Enumeration enumeration = measureHashtable.keys();
		while (enumeration != null && enumeration.hasMoreElements())
		{
			 key = (String)enumeration.nextElement();
			 a = (ArrayList)measureHashtable.get(key);
			System.out.println("Info  :" + key + "  Measure ArrayList  :" + a);
			addNewMeasure(key, a);
		}
	}

	public void printOut(String s)
	{
		if((jcoVersion == null) || (jcoVersion.startsWith("2")) )
		{
			jco2Support.printOut(s);

		}
		else if(jcoVersion.startsWith("3"))
		{
			jco3Support.printOut(s);
		}
	}

	public Hashtable getStatusTbl()
	{
		if((jcoVersion == null) || (jcoVersion.startsWith("2")) )
		{
			return jco2Support.statusDDHashtable;

		}
		else if(jcoVersion.startsWith("3"))
		{
			return jco3Support.statusDDHashtable;
		}
		return null;
	}

	public Hashtable getPrevStatusTbl()
	{
		if((jcoVersion == null) || (jcoVersion.startsWith("2")) )
		{
			return jco2Support.prevStatusDDHashtable;

		}
		else if(jcoVersion.startsWith("3"))
		{
			return jco3Support.prevStatusDDHashtable;
		}
		return null;
	}



	/**
	 * Decrypts the value after the first -password argument in place, builds an instance only to
	 * read the version, then hands the same args to that helper's own main.
	 */
	public static void main(String[] args)
	{
		for(int i=0; i < args.length; i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		AsAbapStdJobTest abapStdJobTest = new AsAbapStdJobTest(args);

		if((abapStdJobTest.jcoVersion == null) ||  (abapStdJobTest.jcoVersion.startsWith("2")) )
		{
			AsAbapStdJobJco2Test.main(args);

		}
		else if(abapStdJobTest.jcoVersion.startsWith("3"))
		{
			AsAbapStdJobJco3Test.main(args);
		}

	}
}
