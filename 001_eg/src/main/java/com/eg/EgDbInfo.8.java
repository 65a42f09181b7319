package com.eg;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class EgDbInfo     extends EgConfigInfo {



  public static String dbServType = "";
  public static boolean isSqlAdapter = false;





  public boolean updateDbTable(String table,
                                  String[] updateExpressions,
                                  String[] updateValues,
                                  String[] searchExpressions,
                                  String[] searchValues,
                                  Connection con) {

    if (con == null) return false;
    PreparedStatement stmt = null;

    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET ";

      // TIME columns take a raw expression, all others a bound value
      for (int i = 0; i < updateExpressions.length; i++) {
        if (updateExpressions[i].indexOf("TIME") < 0) {
          query += updateExpressions[i] + "=?";
          params.add(updateValues[i]);
        }
        else  query += updateExpressions[i] + "=" + updateValues[i];


        if (i != (updateExpressions.length - 1)) query += ", ";
      }
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(translateForDoubleByte(query,true));
      bindValues(stmt, params);
      stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);

    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDbTable " + ex.toString());
      return false;
    }
    return true;
  }


  public boolean updateDbTableForTrans(String table,
      String[] updateExpressions,
      String[] updateValues,
      String[] searchExpressions,
      String[] searchValues,
      Connection con) {

      return updateDbTableForTrans(table,updateExpressions,updateValues,
                                   searchExpressions,searchValues,con,true);
  }

  public boolean updateDbTableForTrans(String table,
      String[] updateExpressions,
      String[] updateValues,
      String[] searchExpressions,
      String[] searchValues,
      Connection con,boolean translate) {

    if (con == null) return false;
    PreparedStatement stmt = null;
    int ret = 0;
    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET ";


      for (int i = 0; i < updateExpressions.length; i++) {


          if (! isDateValue(updateValues[i]))
          {
               query += updateExpressions[i] + "=?";
               params.add(updateValues[i]);
          }
          else  query += updateExpressions[i] + "=" + updateValues[i];


          if (i != (updateExpressions.length - 1)) query += ", ";
      }
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(translateForDoubleByte(query,true));
      bindValues(stmt, params);
      ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);

    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDbTableForTrans " + ex.toString());
      return false;
    }
    return (ret == 1);
  }




  public boolean searchAndDeleteFromDbTable(String table,
                                               String[] searchExpressions,
                                               String[] searchValues,
                                               Connection con) {

    if (con == null) return false;
    PreparedStatement stmt = null;

    try {

      ArrayList<String> params = new ArrayList<String>();
      String query = "DELETE from " + table + " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        if(searchValues[i] != null) {
          query += searchExpressions[i] + "=?";
          params.add(searchValues[i]);
          if (i != searchExpressions.length - 1) query += " and ";
        }
      }
      if(query.endsWith(" and ")) query = query.substring(0,query.lastIndexOf(" and "));

      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      stmt.executeUpdate();
      try {
        if(! con.getAutoCommit ())
          con.commit ();
      } catch (Exception ex2) {}
      closeStmt(stmt);
    }
    catch (Exception ex) {
        try {
          if(! con.getAutoCommit ())
              con.commit ();
          } catch (Exception ex2) {}
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in searchAndDeleteFromDbTable " + ex.toString());
      return false;
    }
    return true;
  }

  public boolean isDateValue(String value) {

    if(dbServType.equals("EgOracleAdapter")) {
      return (   ( value.startsWith("to_date")       &&
                   value.indexOf("(") > -1  &&
                   value.indexOf(",") > -1 ));
    } else if(dbServType.equals("EgMsSqlAdapter")) {
       return ((  value.startsWith("convert") ||
                  value.startsWith("cast")) &&
               value.indexOf("(") > -1  &&
               value.indexOf(",") > -1 );
    }
    return false;
  }

  private boolean isDDDDateValue(String value) {
     boolean valAtt = false;
    if(dbServType.equals("EgOracleAdapter")) {
      valAtt = (   ( value.startsWith("to_date") &&
                   value.indexOf("(") > -1  &&
                   (value.indexOf(",") > -1) &&
                   (value.endsWith(")")) &&
                   (value.indexOf("&") < 0)));
    } else if(dbServType.equals("EgMsSqlAdapter")) {
      valAtt = ((  value.startsWith("convert") ||
                   value.startsWith("cast")) &&
                (value.indexOf("(") > -1 ) &&
                (value.indexOf(",") > -1) &&
                (value.endsWith(")")) &&
                (value.indexOf("&") < 0));
    }
    return valAtt;
  }


  public double[] selectDbColumn(String table, String column, String[] searchExpressions, Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList<Double> retArray = new ArrayList<Double>();
    ResultSet rs = null;
    double val;

    try  {

      stmt = con.createStatement();
      String query = "SELECT " + column + " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }

      rs = stmt.executeQuery(query);

      while(rs.next()) {
        val = rs.getDouble(column);
        if(val >= 0) { // negative values are skipped
          retArray.add(new Double(val));
        }
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("Exception in selectDbColumn " + expMsg);
      return null;
    }

    int sz = retArray.size();
    if( sz == 0) return new double[0];
    double[] dRet = new double[sz];
    for(int i = 0; i < sz; i++)
        dRet[i] = ((Double)retArray.get(i)).doubleValue();

    return dRet;
  }



  public String[] selectDistinctsFromDb(String table,
                                        String[] selectExpressions,
                                        String[] searchExpressions,
                                        Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList<String> retArray;
    ResultSet rs = null;
    String query = null;

    try  {
      retArray = new ArrayList<String>();
      stmt = con.createStatement();
      rs = null;
      query = "SELECT " ;


      for(int i = 0; i < selectExpressions.length; i++){
        if(i == 0)
          query += "distinct(" + selectExpressions[i] + ")";
        else
          query += selectExpressions[i] ;

        if(i != selectExpressions.length - 1) query += ",";
      }

      query += " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }
      rs = stmt.executeQuery(query);

      // each row becomes its selected values joined by ';'
      while(rs.next()) {
        String valstr = "";
        for(int i = 0; i < selectExpressions.length; i++) {
           if(i == 0) {
                valstr = rs.getString(selectExpressions[i]);
           }
           else {
                valstr += ";" + rs.getString(selectExpressions[i]);
           }
        }
        retArray.add(valstr);
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println(table + "=Exception in selectDistinctsFromDb "
                   + expMsg  + " Query " + query );
      return null;
    }
    int sz = retArray.size();
    if( sz == 0) return new String[0];

    String[] sRet = new String[sz];

    for(int i = 0; i < sz; i++)
      sRet[i] = (String)retArray.get(i) ;

    return sRet;
  }


  public String getThresholdTableIndices() {
    return threshTableIndices;
  }

  public String getTrendTableIndices() {
    return trendTableIndices;
  }

  public String getTestTableIndices() {
    return testTableIndices;
  }
  public String getConfigTestTableIndices() {
    return configTestTableIndices;
  }

  private void closeStmt(Statement stmt) {
    if(stmt == null) return;
    try {
      stmt.close();
    } catch (Exception ex) {}
  }

  private void closeStmt(PreparedStatement stmt) {
    if(stmt == null) return;
    try {
      stmt.close();
    } catch (Exception ex) {}
  }


  private void closeResultSet(ResultSet rs) {
    if(rs == null) return;
    try {
      rs.close();
    } catch (Exception ex) {}
  }

  private void bindValues(PreparedStatement stmt, ArrayList<String> values) throws SQLException {
    for (int i = 0; i < values.size(); i++)
      stmt.setString(i + 1, values.get(i));
  }

  private String escapeLiteral(String value) {
    return (value == null) ? null : value.replace("'", "''");
  }


  public ArrayList[] selectDbColumns(String table, String[] columns,
                                        String[] searchExpressions,
                                        Connection con) {

    if (con == null) return null;
    Statement stmt = null;
    ArrayList[] retArray = new ArrayList[columns.length];
    ResultSet rs = null;
    double val = 0;

    for(int i = 0; i < retArray.length; i++)
      retArray[i] = new ArrayList();

    try {

      stmt = con.createStatement();
      String query = "SELECT " ;
      for(int i = 0; i < columns.length; i++){
        query += columns[i];
        if(i != columns.length - 1) query += ",";
      }
      query += " FROM " + table + " WHERE ";
      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i];
        if (i != searchExpressions.length - 1) query += " and ";
      }
      rs = stmt.executeQuery(query);

      // negative values are stored as -5.0
      while(rs.next()) {
        for(int j = 0 ; j < columns.length ; j++) {
          val =    rs.getDouble(columns[j]);
          if(val >= 0)
              retArray[j].add(new Double(val));
          else
              retArray[j].add(new Double(-5.0));
         }
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }

    catch (Exception ex) {
      closeResultSet(rs);
      closeStmt(stmt);
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("Exception in selectDbColumns " + ex);
      return null;
    }
    return retArray;
  }



  public static synchronized void logToTmpFile(String message) {
    String tmp = new EgDateInfo().egetDate(false);
    new EgConfigInfo("manager");
    PrintWriter tmpFile = null;

    // roll the debug file over once it reaches 500000 bytes
    File fh = new File(egDebugFile);
    if (fh.length() >= 500000)
      EgInstallInfo.fileRename(egDebugFile, egDebugFile + ".1");

    try {
      tmpFile = new PrintWriter(new FileWriter(egDebugFile, true));
    }
    catch (Exception e) {
      System.err.println("Cannot open log file = /tmp/eg_debug");
      return;
    }

    tmpFile.println(new String(tmp + " " + message));
    tmpFile.close();
  } // End of logToTmpFile

  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  Connection con) {
    return updateDateInTable(table, fieldname, value, searchExpressions, searchValues, con, true);
  }
  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  Connection con,boolean translate) {
    String query = null;
    PreparedStatement stmt = null;
    if (con == null) return -1;

    try {
      ArrayList<String> params = new ArrayList<String>();
      query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET " + fieldname + "=" + value;
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      int ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);
      return ret;


    }
    catch (Exception ex) {
        try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDateInTable " + ex.toString() + " Query is " + query);
      return -1;
    }
  }

  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  String extracond,
                                  Connection con) {
    return updateDateInTable(table,fieldname,value,searchExpressions,searchValues,extracond,con,true);
  }

  public int updateDateInTable(String table, String fieldname,
                                  String value,
                                  String[] searchExpressions, String[] searchValues,
                                  String extracond,
                                  Connection con,boolean translate) {
    PreparedStatement stmt = null;
    if (con == null) return -1;

    try {
      ArrayList<String> params = new ArrayList<String>();
      String query = "UPDATE " + table;
      if (isSqlAdapter) query += " WITH (ROWLOCK)";
      query += " SET " + fieldname + "=" + value;
      query += " WHERE ";

      for (int i = 0; i < searchExpressions.length; i++) {
        query += searchExpressions[i] + "=?";
        params.add(searchValues[i]);
        if (i != searchExpressions.length - 1) query += " and ";
      }

      if(extracond != null) {
        if(searchExpressions.length > 0)
          query += " and " + extracond;
        else
          query += " " + extracond;
      }

      con.setAutoCommit(false);
      stmt = con.prepareStatement(query);
      bindValues(stmt, params);
      int ret = stmt.executeUpdate();
      con.commit();
      closeStmt(stmt);
      con.setAutoCommit(true);
      return ret;
    }
    catch (Exception ex) {
       try {
          con.commit();
        } catch (Exception ex2) {}
      closeStmt(stmt);
      try {
        con.setAutoCommit(true);
      } catch(Exception ex1) { }
      String expMsg = ex.toString();
      if(expMsg != null && expMsg.indexOf("SQLException") > 0 && expMsg.indexOf("Invalid state") > 0)
        EgInstallInfo.inValidConnections.put(con,"1");
      System.out.println("SQLException in updateDateInTable " + expMsg);
      return -1;
    }
  }

  public void deleteTransFromAllTables(String siteName,
                                      String info, Connection con) {
    if(info == null || info.length() <= 1) return;

    String tbl = null;
    String whereClause = " WHERE site_name='" + escapeLiteral(siteName) + "' AND " +
                          "info='" + escapeLiteral(info) + "'";

    tbl = getReportTable();
    deleteFromDbTable(tbl,whereClause,con);


    tbl = getMetaTestTable();
    deleteFromDbTable(tbl,whereClause,con);

    tbl = getErrorTable();
    deleteFromDbTable(tbl,whereClause,con);

    // the transaction name follows the '+' in info
    tbl = "EGTRANSACTION";
    int idx = info.indexOf("+");
    if(idx < 0) return;
    String transname = info.substring(idx + 1);
    whereClause = " WHERE trans_name='" + escapeLiteral(transname) + "' AND " +
                          "site_name='" + escapeLiteral(siteName) + "'";



    deleteFromDbTable(tbl,whereClause,con);

    deleteTransFromAlarmTable(siteName,info,con);

  }


}
