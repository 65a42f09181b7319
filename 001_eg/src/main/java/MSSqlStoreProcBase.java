/*
 * Calls one configured SQL Server stored procedure over the jTDS driver with one string argument
 * and turns the first column of its first row into a numeric status measure. The constructor reads
 * the connection and procedure parameters. computeMeasures picks a connection method by whether
 * the instance parameter is null, runs the call, closes the result set, statement and connection,
 * maps the letters G, B, A and R to 1 to 4, and reports -5 for anything else. The second column of
 * that row is kept in dd_Msg. Each connection is made through newConnection, which registers the
 * driver, connects and deregisters it again.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 *
 * this test fetches the DB storeProcedure results 
 * 
 * 
*/
//Base class for Microsoft SQLSERVER 
public class MSSqlStoreProcBase extends GenericTest {
    private String driver = "net.sourceforge.jtds.jdbc.Driver";
    //jdbc:jtds:sqlserver://hostX:port/dbname";
    private String firstUrl = "jdbc:jtds:sqlserver://";
    private String user ="";
    private String password ="";
    private String db ="";    
    /**
     * A null value takes the host:port connection path in computeMeasures.
     */
    private String instance =null;  //default sql server
    private String domain ="none";
    private String ssl="false";

    private boolean isNTLMv2 = false;
    /**
     * Set only when the procedure returns a row, so it keeps the previous call's text otherwise.
     */
    public String dd_Msg ="";

    private String storedProcName = "";
    private String paramName = "";

    public MSSqlStoreProcBase(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        db = getValueForParam("dbname");
        user = getValueForParam("user");
        password =getValueForParam("password");
        instance = getValueForParam("instance");        
        domain = getValueForParam("domain");     
        ssl = getValueForParam("ssl");
        storedProcName = getValueForParam("storedprocedure");
        paramName = getValueForParam("paramvalue");
        String isNtlmv2str = getValueForParam("isntlmv2");
        fixedTestPeriod = true;
        // A null domain becomes "none", which selects plain user and password properties. A
        // password of "NULL" or "none" in any case is sent as empty.
        if( domain == null)domain = "none";
        if(password ==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))password = "";
        // Only "true" or "yes", trimmed and in any case, turn NTLMv2 on.
        if(isNtlmv2str != null && ( (isNtlmv2str.trim()).equalsIgnoreCase("true") || (isNtlmv2str.trim()).equalsIgnoreCase("yes") ) )isNTLMv2=true;
        else isNTLMv2 = false;

    }
    public void computeMeasures(Hashtable params) {

      // With no procedure name or argument, the call is logged and returns without adding a
      // measure for this cycle.
      if(storedProcName ==null || storedProcName.length() ==0 || paramName ==null || paramName.length() ==0 ){
             logToErrorFile(entity," storedProcName =" + storedProcName+" or  paramName =" + paramName +" is null"," Host IP Address is "+targetHost);
             return ;
        }
        
       Connection con =null;
       // A non-null instance goes through the variant that may add INSTANCE to the URL.
       if(instance == null) con = getConnection();
       else con = getConnection(instance);
      if(con == null){
         logToErrorFile(entity," MsSql db Connection  is null  "," Host IP Address is  "+targetHost);
         return ;
      }
     // default value when store proc failed
     String result ="";
     // JDBC call escape with one placeholder, so a procedure named proc becomes {call proc(?)} and
     // paramName is bound to it.
     String callsp1 = "{call "+ storedProcName+"(?)}";
     CallableStatement cs1 = null;
     ResultSet rs = null;
     try{      
      cs1 = con.prepareCall(callsp1);
      cs1.setString(1, paramName);
      rs = cs1.executeQuery();
            // Only the first row is read. With no row, result stays empty and the measure becomes
            // -5.
            if(rs !=null && rs.next()){
             result = rs.getString(1);
             dd_Msg = rs.getString(2);
            }
       // Resources are closed on both the success and the exception path, and the helpers swallow
       // close errors.
       closeRs(rs);
       closeStmt(cs1);
       close(con);
      } catch(Exception ex){
        logToErrorFile(entity," Failed while executing store procedure "," Host IP Address is  "+targetHost);
        ex.printStackTrace();
        closeRs(rs);
        closeStmt(cs1);
        close(con);

      }

      double res=-5.0;
      if(result != null && result.length() > 0){

       // Letters match in any case. A null, empty or other value leaves -5.0.
       if(result.equalsIgnoreCase("G")) res =1.0;
       else if(result.equalsIgnoreCase("B")) res =2.0;
       else if(result.equalsIgnoreCase("A")) res =3.0;
       else if(result.equalsIgnoreCase("R")) res =4.0;
   }
       
       ArrayList al = new ArrayList();

        al.add(new Double(res));

      // Reached after a failed call too, so the measure is then reported as -5.0.
      addNewMeasure(al);

   } 



 private void closeStmt(CallableStatement cs)  {
        try {
              // Close the Statement
               if ( cs != null)
              cs.close();
        } catch  (Exception ee){}

    }

private void closeRs(ResultSet rs)  {
    try {    
    if ( rs != null)
    rs.close();
    } catch (Exception e){}
                
    }

     /**
	 * Close the given connection.
	 * @param con JDBC connection to close
	 */
	public void close(Connection con) {
		
			if (con == null) {
				return;
			}
		
		try {
			con.close();
		} catch (Exception ee ) {
		}
	}


  //get the connection to sqlserver
   private Connection getConnection(String instance){
    java.sql.Connection con =null;
           
      try{
      Class.forName(driver);
      Properties props = new Properties();
     // A domain other than "none" adds domain and useNTLMv2, the jTDS properties used for Windows
     // authentication.
     if(domain == null || domain.equalsIgnoreCase("none")){
      props.put("user",user);
      props.put("password",password);
     }else{
      props.put("user",user);
      props.put("password",password);
      props.put("domain", domain); 
      props.put("useNTLMv2", isNTLMv2+"");
     }
             String url ="";   
           if(instance == null || instance.length() ==0 || instance.equalsIgnoreCase("default") || instance.equalsIgnoreCase("none"))
            url  = firstUrl + targetHost+":"+portNo+"/"+ db;
           else url  = firstUrl + targetHost+"/"+ db+";INSTANCE="+instance;
           
           // Only an ssl value of "true" appends ssl=request.
           if(ssl !=null && "true".equalsIgnoreCase(ssl) ){
             url += ";ssl=request"; 
           }
   String urlToUse = new String(url);
   System.out.println( entity  + " SQL DB URL  " +   urlToUse + "\tuser ="+user);
     con = newConnection(urlToUse, props);

      // A null connection is logged here as well as in newConnection when that one fails with an
      // exception.
      if(con == null)logToErrorFile(entity," MsSql db Connection  is null  "," Host IP Address is  "+targetHost);
      else return con; 
      } catch(Exception exc){
          System.err.println( entity   +" Failed to establish a MsSql db connection with " +  targetHost);
          exc.printStackTrace();
      }
   return null;
   }

   /**
    * Always builds the host:port URL and ignores any instance.
    */
   private  Connection getConnection(){
    java.sql.Connection con =null;
      try{
      Class.forName(driver);
      Properties props = new Properties();
      if(domain == null || domain.equalsIgnoreCase("none")){
            props.put("user",user);
            props.put("password",password);
        }else{
             props.put("user",user);
             props.put("password",password);
             props.put("domain", domain);
             props.put("useNTLMv2", isNTLMv2+"");
        }
       String url  = firstUrl + targetHost+":"+portNo+"/"+ db;
       if(ssl !=null && "true".equalsIgnoreCase(ssl) ){
             url += ";ssl=request"; 
       }
       String urlToUse = new String(url);
       System.out.println( entity  + " SQL DB URL  " +   urlToUse + "\tuser ="+user);
       String msg = " MsSql db Connection  is null  ";
       con = newConnection(urlToUse, props);
      
       if(con == null) 
                {
                      logToErrorFile(entity, msg, " Host IP Address is  "+targetHost);
                         return null;
              }
       else return con; 
      } catch(Exception exc){
          System.err.println( entity   +" Failed to establish a MsSql db connection with " +  targetHost);
          exc.printStackTrace();
     }
   return null;
   }


    /**
     * Connects through the driver instance directly rather than through DriverManager lookup.
     * Driver.connect returns null for a URL the driver does not accept. The finally block
     * deregisters the driver again after each attempt.
     */
    private Connection newConnection( String urlToUse, Properties props) throws SQLException {
            Connection con = null;
            Driver dbDriver = null;
            try{
            dbDriver = (Driver) Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            DriverManager.registerDriver(dbDriver); 
            con = dbDriver.connect(urlToUse , props);            
            }catch(Exception e){
                e.printStackTrace();
                System.out.println("Error  while getting connection for   "  + entity+"    Test..."+e.getMessage());                
                logToErrorFile(entity," MsSql db Connection  is null  "," Host IP Address is  "+targetHost);
                return (Connection) null;
            } finally { try { DriverManager.deregisterDriver(dbDriver); } catch (SQLException e) {} }
            return con;
        }
  
  public static void main(String[] args){
    MSSqlStoreProcBase dbTest = new MSSqlStoreProcBase(args);
    dbTest.computeMeasures(new Hashtable());
       }
 }
