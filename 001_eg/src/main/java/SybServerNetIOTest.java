/*
 * Reports network traffic rates from the cumulative packet and byte counters in monNetworkIO. Each
 * computeMeasures call needs a non-empty server character set first, then reads the current
 * counters and compares them with the ones saved in prevList by the previous poll. Each difference
 * is divided by timeSinceLastTest, with bytes first converted to kilobytes. The first successful
 * poll only records a baseline; in passive mode it reports defValue for all five measures, and so
 * does any failed poll.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class SybServerNetIOTest extends GenericTest {
  private String user  ;
  private String passwd;
  private String debugParam = "false";
  private boolean isDebug = false;
  private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
  private static final int i_measureCount = 5;
  private ArrayList prevList = new ArrayList();
  /**
   * Placeholder reported on the first poll and on errors; passive mode changes it to -5.
   */
  private double defValue = -1.0;
  private String query = "";
  private boolean isFirstTime = true;
  private String defaultCharSet = "";

  public SybServerNetIOTest(String args[]){
    super(args);
    /** Set the measure Count */
    this.setMeasureCount(i_measureCount);
    user              = getValueForParam ("user");
    passwd            = getValueForParam ("password");
    debugParam = getValueForParam ("isdebug");
    try{
      // The Boolean constructor gives true only for "true" in any case; any other value, null
      // included, gives false.
      isDebug = (new Boolean(debugParam)).booleanValue();
    }catch(Exception e){
      e.printStackTrace();
      isDebug = false;
    }//catch
    if(isPassive)
      defValue = -5;
    // Column order matches the five measures: total packets, packets sent, packets received, bytes
    // sent, bytes received.
    query = " select ( PacketsSent + PacketsReceived ) tot_packets , "+
            " PacketsSent tot_packet_sent, PacketsReceived tot_packet_received, "+
            " BytesSent tot_bytes_sent, BytesReceived tot_bytes_received from monNetworkIO ";
  }//Constructor

  public void computeMeasures(Hashtable table) {
    // Here isFirstTime gates the character set lookup; until it returns a non-empty name, every
    // call returns without measuring.
    if(isFirstTime) {
      String szDbCharSet = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);
      if( (szDbCharSet != null) && (szDbCharSet.length() > 0)){
        defaultCharSet = szDbCharSet;
        isFirstTime = false;
      }else{
        isFirstTime = true;
        return;
      } //else
    } //outer if

    SybConnection conn = null;
    conn = getConnection(this.targetHost,this.portNo,this.user,this.passwd);
    SybStatement stmt = null;
    ResultSet rs   = null;
    // These lines print on every poll, whatever isDebug says.
    System.out.println("[SybServerNetIOTest]Query : "+query);
    System.out.println("isDebug is "+this.isDebug);

    if(conn == null) return;
    try {
      stmt  = (SybStatement)conn.createStatement();
    }catch(Exception e){
      e.printStackTrace();
      if(conn != null)closeConn(conn);
      return;
    }

    try{
      ArrayList measureList = new ArrayList();
      double total      = 0.0;
      double totPackSnt = 0.0;
      double totPackRcv = 0.0;
      double totBytesSnt= 0.0;
      double totBytesRcv= 0.0;

      rs  = stmt.executeQuery(query);
      while(rs.next()) {
        // The list is rebuilt for each row, so if the query returns several rows only the last
        // row's counters are kept.
        measureList = new ArrayList();

        double totPacket      = rs.getDouble(1);
        double totPacketSent  = rs.getDouble(2);
        double totPacketRcv   = rs.getDouble(3);
        double totBytesSent   = rs.getDouble(4);
        totBytesRcv    = rs.getDouble(5);

        measureList.add(new Double(totPacket));
        measureList.add(new Double(totPacketSent));
        measureList.add(new Double(totPacketRcv));
        measureList.add(new Double(totBytesSent));
        measureList.add(new Double(totBytesRcv));
      }//while


      // With a baseline saved but no rows returned, measureList is empty and get(0) throws, so the
      // catch block handles that poll.
      if((prevList != null) && (prevList.size() > 0)){
        double curTotPacks = ((Double)measureList.get(0)).doubleValue();
        double prevTotPacks= ((Double)prevList.get(0)).doubleValue();

        double curTotPacksSnt = ((Double)measureList.get(1)).doubleValue();
        double prevTotPacksSnt= ((Double)prevList.get(1)).doubleValue();

        double curTotPacksRcv = ((Double)measureList.get(2)).doubleValue();
        double prevTotPacksRcv= ((Double)prevList.get(2)).doubleValue();

        double curTotBytesSnt = ((Double)measureList.get(3)).doubleValue();
        double prevTotBytesSnt= ((Double)prevList.get(3)).doubleValue();

        double curTotBytesRcv = ((Double)measureList.get(4)).doubleValue();
        double prevTotBytesRcv= ((Double)prevList.get(4)).doubleValue();

        double tot = 0.0;
        double totSnt = 0.0;
        double totRcv = 0.0;
        double totBSnt = 0.0;
        double totBRcv = 0.0;

        // a counter lower than before means it was reset, so the current value is the delta
        if(curTotPacks >= prevTotPacks)
          tot = curTotPacks -prevTotPacks ;
        else
          tot = curTotPacks;

        // Example: with 1000 packets sent before, 1600 now and timeSinceLastTest 60, the delta is
        // 600 and the rate is 10.
        if(curTotPacksSnt >= prevTotPacksSnt)
          totSnt = curTotPacksSnt -prevTotPacksSnt ;
        else
          totSnt = curTotPacksSnt;

        if(curTotPacksRcv >= prevTotPacksRcv)
          totRcv = curTotPacksRcv -prevTotPacksRcv ;
        else
          totRcv = curTotPacksRcv;

        if(curTotBytesSnt >= prevTotBytesSnt)
          totBSnt = curTotBytesSnt -prevTotBytesSnt ;
        else
          totBSnt = curTotBytesSnt;

        if(curTotBytesRcv >= prevTotBytesRcv)
          totBRcv = curTotBytesRcv -prevTotBytesRcv ;
        else
          totBRcv= curTotBytesRcv;

        ArrayList finalMeasure = new ArrayList();
        // -1.0 is reported for any rate not computed, such as when timeSinceLastTest is negative.
        double tot1 = -1.0;
        double totSnt1 = -1.0;
        double totRcv1 = -1.0;
        double totBSnt1 = -1.0;
        double totBRcv1 = -1.0;

        if(timeSinceLastTest < 0) tot = -1;

        if(!((timeSinceLastTest < 0)||(tot < 0)))
          tot1 = tot/timeSinceLastTest;

        if(timeSinceLastTest < 0) totSnt = -1;

        if(!((timeSinceLastTest < 0)||(totSnt < 0)))
          totSnt1 = totSnt/timeSinceLastTest;

        if(timeSinceLastTest < 0) totRcv = -1;

        if(!((timeSinceLastTest < 0)||(totRcv < 0)))
          totRcv1 = totRcv/timeSinceLastTest;

        if(timeSinceLastTest < 0) totBSnt = -1;

        // Bytes become kilobytes before the division: a delta of 614400 bytes over 60 gives 600 /
        // 60, which is 10.
        if(!((timeSinceLastTest < 0)||(totBSnt < 0)))
          totBSnt1 = (totBSnt/1024)/timeSinceLastTest;

        if(timeSinceLastTest < 0) totBRcv = -1;

        if(!((timeSinceLastTest < 0)||(totBRcv < 0)))
          totBRcv1 = (totBRcv/1024)/timeSinceLastTest;

        finalMeasure.add(new Double(tot1));
        finalMeasure.add(new Double(totSnt1));
        finalMeasure.add(new Double(totRcv1));
        finalMeasure.add(new Double(totBSnt1));
        finalMeasure.add(new Double(totBRcv1));

        if(isDebug){
          System.out.println("["+this.getClass().getName()+"]-Final MeasureList : "+finalMeasure);
        }
        // Reported without a key, as a single entry.
        addNewMeasure(finalMeasure);
      }else{
        // Outside passive mode the first poll reports nothing and only saves the baseline.
        if(this.isPassive){
          ArrayList finalMeasure = new ArrayList();
          finalMeasure.add(new Double(this.defValue));
          finalMeasure.add(new Double(this.defValue));
          finalMeasure.add(new Double(this.defValue));
          finalMeasure.add(new Double(this.defValue));
          finalMeasure.add(new Double(this.defValue));

          System.out.println("[SybServerNetIOTest]-First time measure:"+finalMeasure);

          addNewMeasure(finalMeasure);
        }
      }
      // The current counters become the baseline for the next poll. This line is skipped when an
      // exception occurs, so the old baseline stays.
      prevList = (ArrayList)measureList.clone();
    }catch(Exception e){
      logToErrorFile("Error :", "SybServerNetIOTest execute query ", e.toString());
      e.printStackTrace();
      // In passive mode a failed poll still reports five defValue entries.
      if(this.isPassive){
        ArrayList faotyMeas= new ArrayList();
        faotyMeas.add(new Double(this.defValue));
        faotyMeas.add(new Double(this.defValue));
        faotyMeas.add(new Double(this.defValue));
        faotyMeas.add(new Double(this.defValue));
        faotyMeas.add(new Double(this.defValue));
        addNewMeasure(faotyMeas);
      }//if passive flag
    }finally{
      // Runs after success and failure alike, so the result set, statement and connection are
      // closed on each poll.
      if(rs!=null) closeRs(rs);
      if(stmt!=null) closeStmt(stmt);
      if(conn!=null) closeConn(conn);
      rs = null;
      stmt = null;
      conn = null;
    }//finally
  }//method

  /**
   * Opens a TDS connection using the character set found earlier, with auto-commit turned off. On
   * failure it logs the exception and returns null, which ends the poll.
   */
  private SybConnection getConnection(String host, String port,
                                      String user, String password){
    SybConnection conn = null;
    try {
      Class.forName (driver);
      String url = "";
      url = "jdbc:sybase:Tds:"+ host + ":" + port;
      Properties props = new Properties();
      props.put("user", user);
      props.put("password", password);
      props.put("charset", defaultCharSet);
      props.put("IS_CLOSED_TEST","INTERNAL");
      props.put("REPEAT_READ","false");
      conn = (SybConnection)DriverManager.getConnection(url, props);
      conn.setAutoCommit(false);
      return conn;
    }
    catch (Exception e) {
      logToErrorFile("Error :", "Exception while Connection ", e.toString());
      e.printStackTrace();
      return null;
    }
  }

  private void closeRs(ResultSet rs){
    try {
      if(rs!=null){ rs.close(); rs = null; }
    } catch(Exception e){
    }
  }
  private void closeStmt(SybStatement stmt){
    try {
      if(stmt!=null){ stmt.close(); stmt = null; }
    } catch(Exception e){
      e.printStackTrace();
    }catch(Throwable t){
      t.printStackTrace();
    }
  }
  private void closeConn(SybConnection conn){
    try {
      if(conn!=null){ conn.close(); conn = null; }
    } catch(Exception e){
      e.printStackTrace();
    }catch(Throwable t){
      t.printStackTrace();
    }
  }

  /** Testing*/
  public static void main(String args[]) {
    SybServerNetIOTest noc = new SybServerNetIOTest(args);
    noc.computeMeasures(new Hashtable());
  }
}
