/*
 * Chooses a JCo 2 or JCo 3 helper from the "Jco_version" parameter and forwards measure
 * computation, drill-down table lookups, cleanup and main to it. A null version, or one starting
 * with "2", selects the JCo 2 helper; one starting with "3" selects the JCo 3 helper. Every method
 * repeats that same test, so it always reaches the helper the constructor built. computeMeasures
 * asks the helper to compute, then copies the helper's measure table and registers each entry
 * through addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapEnqStTest extends GenericTest {

  AsAbapEnqStJco2Test jco2Support = null;
  AsAbapEnqStJco3Test jco3Support = null;
  /**
   * Maps a measure name to its ArrayList of values; it stays empty, so nothing is registered, when
   * neither version branch matches.
   */
  private Hashtable measureHashtable = new Hashtable();
  String jcoVersion = null;

  public AsAbapEnqStTest (String []args) 
  {
    super (args);

    jcoVersion = getValueForParam ("Jco_version");

    // For a version such as "2.1", or no parameter at all, the JCo 2 helper is built; for "3.0"
    // the JCo 3 helper is built.
    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      jco2Support = new AsAbapEnqStJco2Test (args);
    }
    else if (jcoVersion.startsWith ("3"))
    {
      jco3Support = new AsAbapEnqStJco3Test (args);
    }
  }

  public void computeMeasures (Hashtable h)
  {

    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      jco2Support.computeMeasures (h);
      // The helper's table is read only after its computeMeasures has run, so it holds this run's
      // values.
      measureHashtable = jco2Support.getMeasureHashtable ();
    }
    else if (jcoVersion.startsWith ("3"))
    {
      jco3Support.computeMeasures (h);
      measureHashtable = jco3Support.getMeasureHashtable ();
    }

    // Each key is a measure name and its value is the list passed to addNewMeasure; the entries
    // are also printed for tracing.
    Enumeration tempEnum = measureHashtable.keys ();
    while ((tempEnum != null) && tempEnum.hasMoreElements ())
    {
      String measureName = (String)tempEnum.nextElement ();
      ArrayList measure = (ArrayList)measureHashtable.get (measureName);
      System.out.println ("Info  :"+measureName+"  Measure ArrayList  :"+measure);
      addNewMeasure (measureName,measure);
    }
  }

  public Hashtable getMinsToHourTable ()
  {
    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      return jco2Support.asAbapEnqStMinsToHourDDHashtable;
    }
    else if (jcoVersion.startsWith ("3"))
    {
      return jco3Support.asAbapEnqStMinsToHourDDHashtable;
    }
    return null;
  }

  public Hashtable getHoursToDayTable ()
  {
    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      return jco2Support.asAbapEnqStHourToDayDDHashtable;
    }
    else if (jcoVersion.startsWith ("3"))
    {
      return jco3Support.asAbapEnqStHourToDayDDHashtable;
    }
    return null;
  }

  public Hashtable getMoreThanDayTable ()
  {
    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      return jco2Support.asAbapEnqStMoreThanDayDDHashtable;
    }
    else if (jcoVersion.startsWith ("3"))
    {
      return jco3Support.asAbapEnqStMoreThanDayDDHashtable;
    }
    // An empty table is returned here where the other two getters return null; the drill-down
    // handler treats both cases as "no data".
    return new Hashtable ();
  }

  public void freeTest ()
  {
    if ((jcoVersion == null) || jcoVersion.startsWith ("2"))
    {
      jco2Support.freeTest ();
    }
    else if (jcoVersion.startsWith ("3"))
    {
      jco3Support.freeTest ();
    }
  }

  public static void main (String args[])
  {
    // The value after the first "-password" is replaced with its EgCrypt.decrypt result before any
    // helper sees the arguments.
    for (int i = 0 ; i < args.length ; i ++)
    {
      if (args[i].equalsIgnoreCase ("-password"))
      {
        args[i+1] = EgCrypt.decrypt (args[i+1]);
        break;
      }
    }

    AsAbapEnqStTest tempTest = new AsAbapEnqStTest (args);
    // main then hands the same, already decrypted, arguments to the selected helper's main.
    if ((tempTest.jcoVersion == null) || tempTest.jcoVersion.startsWith ("2"))
    {
      tempTest.jco2Support.main (args);
    }
    else if (tempTest.jcoVersion.startsWith ("3"))
    {
      tempTest.jco3Support.main (args);
    }
  }
}
