/*
 * Collects per-tablespace storage figures from an Oracle cluster database and reports twelve
 * measures for each tablespace. The constructor reads connection settings from named parameters
 * supplied through the base class. It turns missing, NULL, none or empty values into empty
 * strings, and it turns off service-name connection when no usable service name is given.
 * computeMeasures runs one aggregate query over segments and data files, converts each row into a
 * list of numbers and hands it to addNewMeasure under the tablespace name. main builds the test
 * from the command line and runs a single pass.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacTabSpcTest extends GenericTest 
{
    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    /**
     * True asks getOraClstrConn to use serviceName; it becomes false when no usable service name
     * is configured.
     */
    private boolean service = true;
    private String  serviceName = "";
    /**
     * Rebuilt for each result row and holds the twelve values in query column order.
     */
    ArrayList measureList = null;

    public OraRacTabSpcTest(String[] args)
    {
        super(args);
        
    
        // Must match the twelve numbers added per row in computeMeasures.
        setMeasureCount(12);
        isDynamicInfoTest = true;
        
        // orasid is tried first with sid as fallback; username falls back to user.
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        
        if (userName == null) {
        	 userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        
        serviceName = getValueForParam("servicename");

        String debugOption = getValueForParam("debug");
        
        // Debug is off when the parameter is absent and on for true or yes in any case; any other
        // value leaves the inherited setting unchanged.
        if(debugOption == null){
        	debug = false;
        }
        if (debugOption != null && (debugOption.equalsIgnoreCase("true") || debugOption.equalsIgnoreCase("yes")))
        {
        	debug = true;
        }
        
        if(oraSid == null)
        {
        	oraSid = getValueForParam("sid");
        }
        // NULL and none in any case, and empty values, are all treated as not set.
        if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0)
        {
            userName = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
        {
            oraSid = "";
        }

        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0)
        {
            userPasswd = "";
        }
        // Only the flag changes here; serviceName keeps its raw value.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
        {
        	service = false;
        }
     
    }
    
   /**
    * Runs one query and adds one measure per tablespace row; a connection or query failure is
    * printed and ends the pass, keeping the rows already added.
    */
   public void computeMeasures(Hashtable params) 
    {

        StringBuffer  buf = new StringBuffer();
        // For each tablespace with data files, the outer query sums the sizes of each segment type
        // and compares the maximum file size with the space used by segments; the rollup adds one
        // grand total row over all tablespaces.
        buf.append("select decode(msz.tablespace_name, '', 'TOTAL', msz.tablespace_name) tablespace_name,");
        buf.append("sum(TABLEs) tablesize_GB,");
        buf.append("sum(INDEXs) IndexSize_GB,");
        buf.append("sum(TABLE_PART) tabpart_GB,");
        buf.append("sum(INDEX_PART) indexpartition_GB,");
        buf.append("sum(LOBSEG) lobsegment_GB,");
        buf.append("sum(LOBIND) lobindex_GB,");
        buf.append("sum(LOB_PART) lobpartition_GB,");
        buf.append("sum(ETC) etc_GB,");
        buf.append("sum(msz.sizem_GB) max_size_GB,");
        buf.append("sum(SUM_GB) used_Size_GB,");
        buf.append("sum(msz.sizem_GB - usz.sum_GB) free_Size_GB,");
        // Free percentage is free divided by maximum times 100, rounded to two places, and 0 when
        // the maximum is 0; a maximum of 100 with 40 used gives 60 free and 60 percent.
        buf.append("decode(sum(msz.sizem_GB),0,0,round(sum(msz.sizem_GB - usz.sum_GB) / sum(msz.sizem_GB) * 100,2)) Free_Size_PCT ");
        buf.append(" from (select tablespace_name,");
        buf.append("sum(decode(segment_type, 'TABLE', size_GB,0)) TABLEs,");
        buf.append("sum(decode(segment_type, 'INDEX', size_GB,0)) INDEXs,");
        buf.append("sum(decode(segment_type, 'TABLE PARTITION', size_GB,0)) TABLE_PART,");
        buf.append("sum(decode(segment_type, 'INDEX PARTITION', size_GB,0)) INDEX_PART,");
        buf.append("sum(decode(segment_type, 'LOBSEGMENT', size_GB,0)) LOBSEG,");
        buf.append("sum(decode(segment_type, 'LOBINDEX', size_GB,0)) LOBIND,");
        buf.append("sum(decode(segment_type, 'LOB PARTITION', size_GB,0)) LOB_PART,");
        // Only segment types not named in the other columns contribute their size here.
        buf.append("sum(decode(segment_type, 'TABLE', '', 'INDEX', '', 'TABLE PARTITION', '', 'INDEX PARTITION', '', 'LOBSEGMENT', '', 'LOBINDEX', '', 'LOB PARTITION', '', size_GB)) ETC,");
        // The innermost query totals segment bytes per tablespace and type, divides by 1024 three
        // times to get GB and rounds to one decimal, so small segments count as 0.
        buf.append("sum(size_GB) SUM_GB from (select tablespace_name,segment_type,round(sum(bytes)/1024/1024/1024, 1) size_GB");
        // Tablespaces whose names start with PSAPUNDO are left out of both the segment totals and
        // the file totals.
        buf.append(" from dba_segments where tablespace_name not like 'PSAPUNDO%' group by tablespace_name, segment_type)");
        buf.append(" group by tablespace_name) usz,");
        // The maximum size comes from the data files' maxbytes and the allocated size from their
        // bytes.
        buf.append("(select tablespace_name,round(sum(bytes)/1024/1024/1024, 1) size_GB,round(sum(maxbytes)/1024/1024/1024, 1) sizem_GB");
        buf.append(" from dba_data_files where  tablespace_name not like 'PSAPUNDO%' group by tablespace_name) msz where  ");
        // (+) makes the segment side optional, so a tablespace with data files but no segments
        // still appears, with null sizes.
        buf.append("usz.tablespace_name(+) = msz.tablespace_name group by rollup(msz.tablespace_name) order by msz.tablespace_name");
            
        String sqlQuery = buf.toString();
        
        Connection  dbConn = null;
        Statement 	stmt = null;
        ResultSet 	rs = null;

        if (debug) {
        	System.out.println("OraRacTabSpcTest.............." + sqlQuery);
        }

        try {
            // Connects through the cluster helper, which gets the service name along with the
            // service flag.
            dbConn = ConnectionManager.getOraClstrConn(entity, targetHost,
                    portNo, oraSid, service,serviceName, userName, userPasswd, debug);
            
            if(dbConn == null) 
            {
            	System.out.println("Connection is null ");
            	return;
            }
            
            stmt = dbConn.createStatement();
            rs = stmt.executeQuery(sqlQuery);

            while (rs.next())
            {
                measureList = new ArrayList();

                // Only the name is trimmed here; each numeric string is trimmed when it is
                // converted.
                String tabSpcName = (rs.getString(1)).trim();
                String tabsize = rs.getString(2);
                String indSize = rs.getString(3);
                String tabPart = rs.getString(4);
                String indPart = rs.getString(5);
                String lobSeg = rs.getString(6);
                String loBind = rs.getString(7);
                String lobPart = rs.getString(8);
                String etc = rs.getString(9);
                String max = rs.getString(10);
                String use = rs.getString(11);
                String free_GB = rs.getString(12);
                String free_pct = rs.getString(13);

                // Null columns, as for a tablespace without segments, become -5 so the Double
                // conversions below succeed.
                if (tabsize == null || tabsize.equalsIgnoreCase("null")) tabsize = "-5";
                if (indSize == null || indSize.equalsIgnoreCase("null")) indSize = "-5";
                if (tabPart == null || tabPart.equalsIgnoreCase("null")) tabPart = "-5";
                if (indPart == null || indPart.equalsIgnoreCase("null")) indPart = "-5";
                if (lobSeg == null || lobSeg.equalsIgnoreCase("null")) lobSeg = "-5";
                if (loBind == null || loBind.equalsIgnoreCase("null")) loBind = "-5";
                if (lobPart == null || lobPart.equalsIgnoreCase("null")) lobPart = "-5";
                if (etc == null || etc.equalsIgnoreCase("null")) etc = "-5";
                
                if (max == null || max.equalsIgnoreCase("null")) max = "-5";
                if (use == null || use.equalsIgnoreCase("null")) use = "-5";
                if (free_GB == null || free_GB.equalsIgnoreCase("null")) free_GB = "-5";
                if (free_pct == null || free_pct.equalsIgnoreCase("null")) free_pct = "-5";

                // A max that is zero, negative or unparseable leaves max1 at or below zero, and
                // the row is skipped; a null max, already replaced by -5, is always skipped.
                double max1 = 0.0;
                try 
                {
                	max1 = Double.parseDouble(max);
                } catch (Exception e) { }
                
		        // skip tablespaces without a usable max size
		        if (max1 <= 0)
		        {
		        	continue;
		        }
                
                
                // Follows query columns 2 to 13 in order; a non-numeric value throws, is caught
                // below and ends the pass.
                measureList.add(new Double(tabsize.trim()));
                measureList.add(new Double(indSize.trim()));
                measureList.add(new Double(tabPart.trim()));
                measureList.add(new Double(indPart.trim()));
                measureList.add(new Double(lobSeg.trim()));
                measureList.add(new Double(loBind.trim()));
                measureList.add(new Double(lobPart.trim()));
                measureList.add(new Double(etc.trim()));
                measureList.add(new Double(max.trim()));
                measureList.add(new Double(use.trim()));
                measureList.add(new Double(free_GB.trim()));
                measureList.add(new Double(free_pct.trim()));
            
                if(debug){

                    System.out.println("[OraRacTabSpcTest]:====>tabSpcName:==" + tabSpcName);
                    System.out.println("[OraRacTabSpcTest]:====>tabsize:==" + tabsize);
                    System.out.println("[OraRacTabSpcTest]:====>indSize:==" + indSize);
                    System.out.println("[OraRacTabSpcTest]:====>tabPart:==" + tabPart);
                    System.out.println("[OraRacTabSpcTest]:====>indPart:==" + indPart);
                    System.out.println("[OraRacTabSpcTest]:====>lobSeg:==" + lobSeg);
                    System.out.println("[OraRacTabSpcTest]:====>loBind:==" + loBind);
                    System.out.println("[OraRacTabSpcTest]:====>lobPart:==" + lobPart);
                    System.out.println("[OraRacTabSpcTest]:====>etc:==" + etc);
                    System.out.println("[OraRacTabSpcTest]:====>max:==" + max);
                    System.out.println("[OraRacTabSpcTest]:====>use:==" + use);
                    System.out.println("[OraRacTabSpcTest]:====>free_GB:==" + free_GB);
                    System.out.println("[OraRacTabSpcTest]:====>free_pct:==" + free_pct);

                    System.out.println("[OraRacTabSpcTest]:====>measureList:==" + measureList);
                }


                // The tablespace name, or the label of the total row, becomes the measure key.
                addNewMeasure(tabSpcName,measureList);

            }

            // Closed here and again in finally; JDBC treats closing an already closed object as a
            // no-op.
            if (rs != null)
            {
                rs.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
            if (dbConn != null)
            {
                dbConn.close();
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (dbConn != null)
                {
                    dbConn.close();
                }
            }
            catch (SQLException e)
            {
                // Printed when one of the close calls in this block throws.
                System.out.println("Could not connect to the database(2): "+e.getMessage());
            }
        }

    }

   /**
    * Runs one pass with an empty parameter table.
    */
   public static void main(String[] args)
   {
	   OraRacTabSpcTest t = new OraRacTabSpcTest(args);
	   t.computeMeasures(new Hashtable());
   }

}
