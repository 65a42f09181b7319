/*
 * Reports database space through SybDbStats, connecting to dbName, which defaults to master. It
 * builds include and exclude name lists from comma-separated parameters, then takes one of two
 * paths. The stored procedure path reports one keyed measure per entry in dbStat.dbNames. The
 * query path reports one measure per key of the returned table, or six unkeyed -5.0 values when
 * that table is null or empty.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybSpaceTest extends GenericTest {
  private String user	;
  private String passwd;
  private String dbName;
  private String includeDb;
  private String excludeDb;
  private String useProcedure;
  private boolean procedureValue = false;

  public SybSpaceTest(String[] args){
    super(args);
    /** Set the measure Count */
    this.setMeasureCount(6);
    user    = getValueForParam ("user");
    passwd  = getValueForParam ("password");

    dbName       = getValueForParam ("dbName");
    includeDb     = getValueForParam ("include_db");
    excludeDb     = getValueForParam ("exclude_db");
    useProcedure  = getValueForParam ("use_storedprocedure");

    if((dbName == null) || (dbName.equalsIgnoreCase("none"))){
      dbName = "master";
    }

    // The stored procedure path is used when the parameter is absent, "true" or "yes"; any other
    // value selects the query path.
    if((useProcedure == null) || (useProcedure.equalsIgnoreCase("true")) || (useProcedure.equalsIgnoreCase("yes"))){
      procedureValue = true;
    }
  }

  public void computeMeasures(Hashtable table)
  {
    SybDbStats dbStat = new SybDbStats(this.targetHost, this.portNo, dbName, user, passwd);

    ArrayList includeDbList = new ArrayList();
    ArrayList excludeDbList = new ArrayList();
    Hashtable dbStats = null;

    try{


      // "none", "all" or an absent value leaves the include list empty; repeated names are added
      // only once.
      if((includeDb == null) || (includeDb.equalsIgnoreCase("none")) || (includeDb.equalsIgnoreCase("all"))){
      }else{
        StringTokenizer st = new StringTokenizer(includeDb,",");
        while(st.hasMoreTokens()){
          String info =  st.nextToken();
          if(!includeDbList.contains(info)){
            includeDbList.add(info);
          }
        }
      }

      if((excludeDb == null) || (excludeDb.equalsIgnoreCase("none"))){
      }else{
        StringTokenizer st = new StringTokenizer(excludeDb,",");
        while(st.hasMoreTokens()){
          String info1 =  st.nextToken();
          if(!excludeDbList.contains(info1)){
            excludeDbList.add(info1);
          }//if
        }//while
      }//else

      if(procedureValue){
        // execute sp..

        if(dbStat.executeDbSpace(includeDbList, excludeDbList)){
          // Measures are reported only when executeDbSpace returns true.
          for(int i = 0;i<dbStat.dbNames.length;i++){
            ArrayList measList = dbStat.getDbSpaceStats(dbStat.dbNames[i]);
            addNewMeasure(dbStat.dbNames[i], measList);
          }//for
        }
      }else{
        dbStats = dbStat.executeDbSpaceUsingQuery(includeDbList, excludeDbList);
        if((dbStats != null) && (dbStats.size() != 0)){
          Enumeration keysEnum = dbStats.keys();
          while(keysEnum.hasMoreElements()){
            String dbName = (String)keysEnum.nextElement();
            addNewMeasure(dbName,(ArrayList)dbStats.get(dbName));
          }//while
        }else{
          // Six -5.0 values match the measure count set in the constructor.
          ArrayList measList = new ArrayList();
          for(int i = 0;i<6;i++){
            measList.add(new Double(-5.0));
          }//for
          addNewMeasure(measList);
        }//else
      }

      dbStat.close();
      dbStat = null;
    }catch(Exception e){
      // dbStat is closed on the error path as well.
      dbStat.close();
      dbStat = null;
      e.printStackTrace();
    }
  }

  public static void main(String args[]) {
    SybSpaceTest spaceTest = new	SybSpaceTest(args);
    spaceTest.computeMeasures(new Hashtable());
  }
}
