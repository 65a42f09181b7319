package com.eg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class EgDbInfo extends EgConfigInfo
{
  public static boolean isSqlAdapter = false;

  public static int recordsToDelete = 3;

  public void deleteFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    String query = null;
    String[] siteArr;
    String[] infoArr;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String site5 = getReportTable();
    String site6 = getMetaTestTable();

    String[] tableArr = { site5, site6 };

    if ((compName.indexOf(":") == -1) || (compName.equals(testInfo2)))
    {
      siteArr = new String[1];

      siteArr[0] = (" WHERE comp_name='" + testInfo2 + "'");
    }
    else
    {
      siteArr = new String[2];

      siteArr[0] = (" WHERE comp_name='" + compName + "'");

      siteArr[1] = (" WHERE comp_name='" + testInfo2 + "'");
    }

    ArrayList alarmQueries = new ArrayList();

    for (i = 0; i < tableArr.length; i++)
    {
      String tbl = tableArr[i];

      for (int j = 0; j < siteArr.length; j++)
      {
        String siteStr = siteArr[j];
        if (isSqlAdapter) siteStr = "with (rowlock) " + siteArr[j];
        for (int k = 0; k < infoArr.length; k++) {
          query = "DELETE FROM " + tbl + " " + siteStr + " AND info='" + infoFieldSeparator + infoArr[k] + "' AND test_name='" + testName + "'";

          alarmQueries.add(query);
        }
      }
    }

    String tAN = getMeasureLastTable();
    if (hostName2.equals("NULL"))
    {
      siteArr = new String[1];

      siteArr[0] = (" WHERE trgt_host='" + hostName + "' AND " + "port_no='" + hostName2 + "'");
    }
    else
    {
      siteArr = new String[2];

      siteArr[0] = (" WHERE trgt_host='" + hostName + "' AND port_no='" + hostName2 + "'");

      siteArr[1] = (" WHERE trgt_host='" + hostName + "' AND port_no='NULL'");
    }

    for (i = 0; i < siteArr.length; i++) {
      String siteStr = siteArr[i];
      if (isSqlAdapter) siteStr = "with (rowlock) " + siteArr[i];
      for (int j = 0; j < infoArr.length; j++) {
        query = "DELETE FROM " + tAN + " " + siteStr;
        if ((testName.startsWith("Ora")) && (testInfo != null)) {
          query = query + " AND info='" + testInfo + infoFieldSeparator + infoArr[j] + "'  AND test_name='" + testName + "'";
        }
        else
        {
          query = query + " AND info='" + infoFieldSeparator + infoArr[j] + "'  AND test_name='" + testName + "'";
        }

        alarmQueries.add(query);
      }
    }

    deleteFromDbTable(alarmQueries, conn);
  }

  public void deleteEjbGroupsFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    String[] infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String query = null;
    String siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "')";

    String infoStr = " AND (info='";
    for (i = 0; i < infoArr.length; i++) {
      if (i != infoArr.length - 1)
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
      else {
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "')";
      }
    }
    String testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    String site5 = getReportTable();
    deleteFromDbTable(site5, query, conn);

    String site6 = getMetaTestTable();
    siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "') ";

    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site6, query, conn);

    String site7 = getErrorTable();
    siteStr = " WHERE trgt_host='" + hostName + "' AND " + "(port_no='" + hostName2 + "'" + " OR " + "port_no='" + "NULL')";

    if ((testName.startsWith("Ora")) && (testInfo != null)) {
      infoStr = " AND (info='";
      for (i = 0; i < infoArr.length; i++) {
        if (i != infoArr.length - 1)
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
        else {
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "')";
        }
      }
    }
    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;

    deleteFromDbTable(site7, query, conn);

    deleteFromDbTable(testName, siteStr + infoStr, conn);

    deleteFromAlarmTable(compName, testInfo2, testName, tokenizeAsArrayList(info), conn);
  }

  private void deleteFromAlarmTable(String compName, String testInfo, String testName, ArrayList info, Connection conn)
  {
    if ((info == null) || (info.size() == 0)) {
      return;
    }
    String site = getAlarmTable();
    String query = "SELECT problem_desc from " + site + " WHERE comp_name=" + "'" + compName + "'" + " OR " + "comp_name=" + "'" + testInfo + "'";

    ArrayList result = selectFromDb(query, conn);

    if ((result == null) || (result.size() == 0)) {
      return;
    }
    String query2 = null;
    String site0 = null; String site3 = null;
    for (int ic = 0; ic < result.size(); ic++) {
      boolean red1 = false;
      int red2 = 0;
      // one flag per entry of the description: true means the entry is removed
      ArrayList reds = new ArrayList();
      String site4 = "";
      site3 = (String)result.get(ic);
      if (site3.indexOf(testName) < 0) continue;
      ArrayList sites = tokenizeAsArrayList(site3);

      if ((sites == null) || (sites.size() == 0)) continue;
      for (int id = 0; id < sites.size(); id++) {
        site0 = (String)sites.get(id);
        if (site0.indexOf(testName) < 0) {
          reds.add(Boolean.FALSE);
          continue;
        }
        String site6 = getInfoFromProbDesc(site0);
        if ((site6 == null) || (site6.length() == 0)) {
          reds.add(Boolean.FALSE);
          continue;
        }
        if (info.indexOf(site6) >= 0) {
          Boolean site7 = new Boolean(true);
          reds.add(site7); red1 = true;
          red2++;
        }
        else {
          Boolean site7 = new Boolean(false);
          reds.add(site7);
        }
      }
      if (!red1) {
        continue;
      }
      if (red2 == sites.size())
      {
        String red = "WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo + "')" + " AND " + "problem_desc='" + site3 + "'";

        deleteFromDbTable(site, red, conn); continue;
      }

      // keep the remaining entries
      for (int i = 0; i < reds.size(); i++) {
        Boolean red3 = (Boolean)reds.get(i);
        if (red3.booleanValue()) {
          continue;
        }
        site4 = site4 + (String)sites.get(i) + ",";
      }
      site4 = site4.substring(0, site4.length() - 1);

      query2 = "UPDATE " + site + " SET " + "problem_desc='" + site4 + "'" + " WHERE " + "(comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo + "') " + "AND PROBLEM_DESC = '" + site3 + "'";

      updateAlarmTable(query2, conn);
    }
  }

  private void deleteTransFromAlarmTable(String compName, String testName, Connection conn)
  {
    String query = null;
    String query2 = null;
    String site0 = null;
    String site2 = null;
    String site4 = null;

    String site = getAlarmTable();
    query = "SELECT problem_desc from " + site;

    ArrayList alarms = selectFromDb(query, conn);

    if ((alarms == null) || (alarms.size() == 0))
      return;
    for (int ic = 0; ic < alarms.size(); ic++) {
      boolean red1 = false;
      int red2 = 0;
      // one flag per entry of the description: true means the entry is removed
      ArrayList reds = new ArrayList();

      String red = "";
      site0 = (String)alarms.get(ic);
      if (site0.indexOf(testName) < 0)
        continue;
      ArrayList sites = tokenizeAsArrayList(site0);

      if ((sites == null) || (sites.size() == 0))
        continue;
      for (int id = 0; id < sites.size(); id++) {
        site4 = (String)sites.get(id);
        if (site4.indexOf(testName) < 0) {
          reds.add(Boolean.FALSE);
          continue;
        }
        String site3 = getInfoFromProbDesc(site4);
        if ((site3 == null) || (site3.length() == 0)) {
          reds.add(Boolean.FALSE);
          continue;
        }
        if (testName.equals(site3)) {
          Boolean site5 = new Boolean(true);
          reds.add(site5); red1 = true;
          red2++;
        }
        else {
          Boolean site5 = new Boolean(false);
          reds.add(site5);
        }

      }

      if (!red1) {
        continue;
      }
      if (red2 == sites.size())
      {
        site2 = "WHERE problem_desc='" + site0 + "'";

        deleteFromDbTable(site, site2, conn); continue;
      }

      // keep the remaining entries
      for (int i = 0; i < reds.size(); i++) {
        Boolean site5 = (Boolean)reds.get(i);
        if (site5.booleanValue()) {
          continue;
        }
        red = red + (String)sites.get(i) + ",";
      }
      red = red.substring(0, red.length() - 1);

      query2 = "UPDATE " + site + " SET " + "problem_desc='" + red + "'" + " WHERE " + "problem_desc='" + site0 + "'";

      updateAlarmTable(query2, conn);
    }
  }

  private void updateAlarmTable(String query, Connection conn)
  {
    Statement stmt = null;
    try {
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      stmt.executeUpdate(query);
      conn.commit();
      closeStmt(stmt);
      conn.setAutoCommit(true);
    }
    catch (Exception e) {
      try {
        conn.commit();
      }
      catch (Exception ex)
      {
      }
      closeStmt(stmt);
      try {
        conn.setAutoCommit(true);
      }
      catch (Exception ex)
      {
      }

      String errMsg = e.toString();
      if ((errMsg != null) && (errMsg.indexOf("SQLException") > 0) && (errMsg.indexOf("Invalid state") > 0)) {
        EgInstallInfo.inValidConnections.put(conn, "1");
      }
      System.out.println("Exception in updateAlarmTable " + errMsg);
    }
  }

  private ArrayList selectFromDb(String query, Connection conn)
  {
    Statement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      result = new ArrayList();
      while (rs.next()) {
        result.add(rs.getString(1));
      }
      closeResultSet(rs);
      closeStmt(stmt);
    }
    catch (Exception e)
    {
      closeResultSet(rs);
      closeStmt(stmt);
      String errMsg = e.toString();
      if ((errMsg != null) && (errMsg.indexOf("SQLException") > 0) && (errMsg.indexOf("Invalid state") > 0)) {
        EgInstallInfo.inValidConnections.put(conn, "1");
      }
      System.out.println("Exception in selectFromDb " + errMsg);
    }

    return result;
  }

  // returns the second token without its first character, or null
  private String getInfoFromProbDesc(String probDesc)
  {
    StringTokenizer st = new StringTokenizer(probDesc, siteAndInfoSeparator);

    if (st.countTokens() < 2) {
      return null;
    }
    st.nextToken();

    String token = st.nextToken();
    if (token.length() < 2) {
      return null;
    }
    return token.substring(1);
  }

  public ArrayList tokenizeAsArrayList(String info) {
    StringTokenizer st = new StringTokenizer(info, problemDescSeparator);

    int size = st.countTokens();
    if (size == 0) {
      return null;
    }
    ArrayList infoArr = new ArrayList();

    for (int i = 0; i < size; i++) {
      infoArr.add(st.nextToken());
    }
    return infoArr;
  }

  public String[] tokenizeInfo(String info)
  {
    StringTokenizer st = new StringTokenizer(info, ",");

    int size = st.countTokens();
    if (size == 0) {
      return null;
    }
    String[] infoArr = new String[size];

    for (int i = 0; i < size; i++) {
      infoArr[i] = st.nextToken();
    }

    return infoArr;
  }

  public void deleteTestGroupsFromAllTables(String compName, String testName, String info, Connection conn)
  {
    String testInfo2 = null;
    String testInfo = null;
    String site = null;
    String hostName2 = null;
    String hostName = null;
    if ((info == null) || (info.length() == 0))
    {
      return;
    }
    String[] infoArr = tokenizeInfo(info);

    if ((infoArr == null) || (infoArr.length == 0))
      return;
    int hlc = compName.indexOf(":");
    if (hlc < 0)
    {
      testInfo2 = compName + ":" + "NULL";
    }
    else
    {
      testInfo2 = compName.substring(0, hlc) + ":" + "NULL";
    }

    // compName is host[:port[:testInfo]]
    int i = compName.indexOf(":");
    if (i >= 0)
    {
      hostName = compName.substring(0, i);
      site = compName.substring(i + 1);
      int site0 = site.indexOf(":");
      if (site0 < 0)
      {
        hostName2 = site;
      }
      else
      {
        hostName2 = site.substring(0, site0);
        testInfo = site.substring(site0 + 1);
      }
    }
    else
    {
      hostName = compName;
      hostName2 = "NULL";
    }

    String query = null;
    EgDateInfo dateUtil = null;

    String siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "')";

    String infoStr = " AND (info='";
    for (i = 0; i < infoArr.length; i++) {
      if (i != infoArr.length - 1)
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
      else {
        infoStr = infoStr + infoFieldSeparator + infoArr[i] + "')";
      }
    }
    String testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    String site6 = getReportTable();
    deleteFromDbTable(site6, query, conn);

    String site7 = getMetaTestTable();
    siteStr = " WHERE (comp_name='" + compName + "'" + " OR " + "comp_name='" + testInfo2 + "') ";

    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site7, query, conn);

    String site8 = getErrorTable();
    siteStr = " WHERE trgt_host='" + hostName + "' AND " + "(port_no='" + hostName2 + "'" + " OR " + "port_no='" + "NULL')";

    if ((testName.startsWith("Ora")) && (testInfo != null)) {
      infoStr = " AND (info='";
      for (i = 0; i < infoArr.length; i++) {
        if (i != infoArr.length - 1)
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "'" + " OR " + "info='";
        else {
          infoStr = infoStr + testInfo + infoFieldSeparator + infoArr[i] + "')";
        }
      }
    }
    testNameStr = " AND test_name='" + testName + "'";

    query = siteStr + infoStr + testNameStr;
    deleteFromDbTable(site8, query, conn);

    if (recordsToDelete > 0) {
      dateUtil = new EgDateInfo();
      String site9 = dateUtil.egetDate(false);
      long site10 = dateUtil.egetUTCDate(false);
      String site11 = dbDate(site9);
      long site12 = site10 - recordsToDelete * msecPerDay;

      // delete one hour at a time, going back recordsToDelete days
      while (site10 != site12)
      {
        long site13 = site10 - msecPerHour;
        String site14 = dbDate(dateUtil.egetDate(site13));

        String infoStr2 = " And SITE_NAME>' '" + infoStr + " AND MSMT_HOST> ' '" + " AND MSMT_TIME" + " between " + site14 + " and " + site11;

        site10 = site13;
        site11 = dbDate(dateUtil.egetDate(site10));
        deleteFromDbTable(testName, siteStr + infoStr2, conn);
      }

    }
    else
    {
      deleteFromDbTable(testName, siteStr + infoStr, conn);
    }

    deleteFromAlarmTable(compName, testInfo2, testName, tokenizeAsArrayList(info), conn);
  }
}
