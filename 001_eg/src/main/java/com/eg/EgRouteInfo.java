/*
 * Holds the ROUTES section of an entity's route file, whose path comes from EgConfigInfo, and
 * answers whether one named component depends on another through it. The file's time and size are
 * recorded at construction; checkForUpdate compares them with current values and, on any change,
 * reloads the file and empties the answer cache. isRouteDependent caches each answer in
 * routeDepMap under a key built from source, optional lhs and destination, and those answers stay
 * until checkForUpdate sees a change. Routes added with addRoute reach disk only through save.
 */
package com.eg;

import java.io.File;
import java.util.Hashtable;

public class EgRouteInfo	{
  public static void main(String args[])	{
    
  }

  IniFile  routeFilePtr;

  private String routeFileName;
  private File   routeFile;
  /**
   * Together with lastSize, the baseline that checkForUpdate compares against.
   */
  private long   lastModifiedTime;
  private long   lastSize;
  private String sectionName  = "ROUTES";
  /**
   * Maps "srcName[:lhs]|dstName" to a Boolean answer.
   */
  private Hashtable routeDepMap = new Hashtable();
  private String entity;

  public EgRouteInfo ( String entity )	{
    this.entity = entity;
    EgConfigInfo configInfo	 = new EgConfigInfo(entity);

    routeFileName = configInfo.getRouteFile(entity);
    configInfo = null;
    routeFile = new File(routeFileName);
    lastModifiedTime = lastModified();
    lastSize = lastSize();
    routeFilePtr = new IniFile(routeFileName);
    routeDepMap = new Hashtable();
  }
  
  /**
   * Uses the given IniFile instead of reading the file, but still records time and size from disk.
   */
  public EgRouteInfo ( String entity, IniFile info )	{
      this.entity = entity;
      routeFilePtr = info;
      EgConfigInfo configInfo  = new EgConfigInfo(entity);

      routeFileName = configInfo.getRouteFile(entity);
      configInfo = null;
      routeFile = new File(routeFileName);
      lastModifiedTime = lastModified();
      lastSize = lastSize();
      routeDepMap = new Hashtable();
    }

  
  public EgRouteInfo ( String entity, boolean extent )	{
    this.entity = entity;
    EgConfigInfo configInfo  = new EgConfigInfo(entity);

    routeFileName = configInfo.getRouteFile(entity);
    configInfo = null;
    routeFile = new File(routeFileName);
    lastModifiedTime = lastModified();
    lastSize = lastSize();
    routeFilePtr = new IniFile(routeFileName, extent);
    routeDepMap = new Hashtable();
  }

  public void release()  {
	  routeFilePtr = null;
  }

  /**
   * For "agent" the file is checked directly on disk; every other entity goes through IniFile's
   * static helpers.
   */
  public long lastModified()  {
    if (entity.equalsIgnoreCase("agent"))
      return (routeFile.lastModified());
    else
      return (IniFile.getLastModified(routeFileName));
  }
  
  public long lastSize()  {
    if (entity.equalsIgnoreCase("agent"))
      return (routeFile.length());
    else
      return (IniFile.getLastSize(routeFileName));
  }

  /**
   * A change in either time or size counts; it returns true only when a reload happened.
   */
  public synchronized boolean checkForUpdate() {
	long check = lastModified();
    long  lsize = lastSize();
    
	if ( check!=lastModifiedTime || lsize != lastSize) {
		lastModifiedTime = check;
		lastSize = lsize;
		routeFilePtr	= new IniFile(routeFileName);
        routeDepMap = new Hashtable();
        return (true);
	}

	return(false);
  }

  public void addRoute(String var, String value)	{
    routeFilePtr.setValue(sectionName,var,value);
  }

  /**
   * Only the text before the first colon of src and dst is used as the name; a missing colon or
   * equal names give false.
   */
  public boolean isRouteDependent ( String src, String lhs, String dst )   {
    int colon = src.indexOf(":");
    if (colon < 0)  return (false);
    String srcName = src.substring(0,colon);
    String dstName;

    colon = dst.indexOf(":");
    if (colon < 0)  return (false);
    dstName = dst.substring(0,colon);
    if (srcName.equals(dstName)) return (false);
    
    // The dependence expected if either
    // 1. srcName has dstName in the ROUTES section
    // 2. srcName has srcName:dstName in the ROUTES section
    String withSeparator = "";
    // With lhs the exact key "srcName:lhs" is read; without it, the first variable starting with
    // "srcName:" is used.
    if (lhs != null)  withSeparator = srcName + ":" + lhs;
    else  withSeparator = srcName;
    String val = null;
    String key = withSeparator + "|" + dstName;
    Boolean depends = (Boolean)(routeDepMap.get(key));
    if (depends != null) return (depends.booleanValue());
    
    if (lhs != null)  val = routeFilePtr.getValue(sectionName,withSeparator);
    else  {
      String  vars[] = routeFilePtr.getVariables(sectionName);
      if (vars != null)  {
        int len=vars.length;
        for ( int i=0; i<len; i++ ) { 
          if (vars[i].startsWith(withSeparator + ":")) {
            val = routeFilePtr.getValue(sectionName,vars[i]);
            break;
          }
        }
      }
    }
    // A missing or empty route value is cached as no dependence.
    if (val == null || val.equals("")) {
      routeDepMap.put(key, new Boolean(false));
      return (false);
    }
    if (val.indexOf(dstName) < 0) {
      routeDepMap.put(key, new Boolean(false));
      return (false);
    } else {
      String test1 = dstName+":";
      String test2 = dstName+"|";
      // dstName must appear as a whole element bounded by ':' or '|'. For example dst "db", value
      // "web:db|app" contains ":db|" and gives true, while "dbx:web" matches none of the tests and
      // gives false.
      if (!val.startsWith(test1) && !val.startsWith(test2) &&
          val.indexOf(":"+test1) < 0 && val.indexOf(":"+test2) < 0 &&
          !val.endsWith(":"+dstName) && !val.endsWith("|"+dstName) &&
          val.indexOf("|"+test1) < 0 && val.indexOf("|"+test2) < 0 &&
          !val.equals(dstName)) {
        routeDepMap.put(key, new Boolean(false));
        return (false);
      }
    }
    routeDepMap.put(key, new Boolean(true));
    return (true);
  }
  
  public void save()  {
    routeFilePtr.saveFile();
  }
}
