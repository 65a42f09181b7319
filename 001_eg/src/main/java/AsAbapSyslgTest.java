/*
 * Picks one of two helper test objects from the Jco_version parameter and forwards measure
 * computation, detail-table lookups and cleanup to it. A missing version or one starting with "2"
 * selects the Jco2 helper, and one starting with "3" selects the Jco3 helper. Any other value
 * creates neither, so the table getters return null and freeTest does nothing. computeMeasures
 * turns each key of the chosen helper's measure table into one measure row.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
**
** AsAbapSyslgTest extends GenericTest
**
**
*/

public class AsAbapSyslgTest extends GenericTest {
	/**
	 * Only one of the two helpers is created, as jcoVersion decides; the other stays null, so
	 * every method below must test the version the same way the constructor does.
	 */
	AsAbapSyslgJco2Test jco2Support =null;
	AsAbapSyslgJco3Test jco3Support=null;
	private Hashtable measureHashtable= new Hashtable();
	String jcoVersion = null;

  public AsAbapSyslgTest(String[] args) {
	    super(args);
	    jcoVersion = getValueForParam("Jco_version");

		// A null version falls back to the Jco2 helper, for example when no Jco_version parameter
		// is given at all; "3.0" goes to Jco3.
		if(jcoVersion == null || jcoVersion.startsWith("2"))
		{
			jco2Support = new AsAbapSyslgJco2Test(args);
		}
		else if(jcoVersion.startsWith("3"))
		{
			jco3Support = new AsAbapSyslgJco3Test(args);
		}
	}

  public void computeMeasures(Hashtable params) {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		jco2Support.computeMeasures(params);
		measureHashtable = jco2Support.getMeasureHashtable();
	}
	else if(jcoVersion.startsWith("3"))
	{
		jco3Support.computeMeasures(params);
		measureHashtable = jco3Support.getMeasureHashtable();

	}

	// Each key becomes one measure whose values are the ArrayList stored under it, so a helper
	// must store ArrayList values for the cast to hold.
	Enumeration e = measureHashtable.keys();
	while (e != null && e.hasMoreElements()) {
	String key =(String) e.nextElement();

	addNewMeasure(key, (ArrayList) measureHashtable.get(key));
	}

  }

public Hashtable getSyslogWarningTable() {

	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogWarningDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogWarningDDHashtable;
	}
	else
		return null;
}



public Hashtable getSyslogTransactionsTable() {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogTransactionsDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogTransactionsDDHashtable;
	}
	else
		return null;
}
public Hashtable getSyslogDumpsTable() {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogDumpsDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogDumpsDDHashtable;
	}
	else
		return null;
}
public Hashtable getSyslogASProblemTable() {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogASProblemDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogASProblemDDHashtable;
	}
	else
		return null;
}
public Hashtable getSyslogMemoryProblemTable() {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogMemoryProblemDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogMemoryProblemDDHashtable;
	}
	else
		return null;
}

public Hashtable getSyslogErrorsTable() {
	if (jcoVersion==null||jcoVersion.startsWith("2"))
	{
		return jco2Support.asAbapSyslogErrorsDDHashtable;
	}
	else if(jcoVersion.startsWith("3"))
	{
		return jco3Support.asAbapSyslogErrorsDDHashtable;
	}
	else
		return null;
}
public void freeTest()
{
	if(jcoVersion==null||jcoVersion.startsWith("2"))
	{
		jco2Support.freeTest();
	}

	if(jcoVersion!=null&&jcoVersion.startsWith("3"))
	{
		jco3Support.freeTest();
	}
}

	public static void main(String[] args) {
		//decrypt the password argument before running the test

		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				// Replaces the value after -password in place, so the constructor and the helper's
				// main both receive the decrypted value.
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

	  AsAbapSyslgTest obj = new AsAbapSyslgTest(args);
	   // The helper's main runs the test; obj only supplies the version parsed from args.
	   if (obj.jcoVersion==null ||obj.jcoVersion.startsWith("2"))
	   {
		   AsAbapSyslgJco2Test.main(args);
	   }
	   else if(obj.jcoVersion.startsWith("3"))
	   {
		   AsAbapSyslgJco3Test.main(args);
	   }
  }
}
