/*
 * Stores and loads text values that can be longer than one database column. Each value is split
 * into fixed-size chunks, each chunk is written as its own row with its chunk index, and
 * consecutive rows are joined again when reading. parseValue does the splitting for the three
 * chunked insert methods, which run the caller's parameterized SQL once per chunk through a single
 * PreparedStatement. getConfigData does the joining in the order the query returns rows, so the
 * SQL must return each value's chunks together and in order. The caller owns the connection; these
 * methods close only the statements and result sets they open.
 */
package com.eg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Note: the get methods return null if any argument is null
public class EgConfigDbInfo{

	/**
	 * Expects column 1 to hold a name and column 3 a chunk; a run of adjacent rows with the same
	 * name, compared ignoring case, becomes one list entry. For example, rows (a,x),(A,y),(b,z)
	 * give ["xy","z"].
	 */
	public static List getConfigData(String sql,Connection conn){
		
		// Return if any of the argument is null
		if((sql == null) || (conn == null)) return null;
		
        ResultSet rs = null;
        Statement st = null;
        
        ArrayList resultData = new ArrayList();
        
        try {
            st = conn.createStatement();
            
            rs = st.executeQuery(sql);
            
            String fileName = "";

            // DB col indexes are starting from 1       
            String prevFileName ="";
            StringBuffer buff = new StringBuffer();
            
            while(rs.next())
            {
                fileName = rs.getString(1);
                // Column 2 is read but its value is discarded, so chunk order depends only on the
                // row order of the result set.
                rs.getInt(2);
                String value = rs.getString(3);

                // consecutive rows of the same file are joined into one entry
                if((prevFileName.equals("")) || (prevFileName.equalsIgnoreCase(fileName)))
                {
                    // The first row is treated like a continuation because prevFileName starts out
                    // unset, so it opens the first buffer instead of flushing an empty one.
                    buff.append(value);
                    prevFileName = fileName;
                }
                else
                {
                    // one row finished, add it to the list
                    resultData.add(buff.toString());
                    // start a new row
                    buff = new StringBuffer();
                    buff.append(value);
                    prevFileName = fileName;                    
                }                
            }

            // The last run is never flushed inside the loop, so it is added here; a run whose
            // chunks are all empty produces no entry.
            if(buff.length() != 0)
            {
                resultData.add(buff.toString());
            }                        
        }//end of try 
        catch(Exception exec){
            // Errors are only printed, so the caller gets whatever entries were gathered before
            // the failure, or an empty list, and never null here.
            exec.printStackTrace();            
        } finally{
            try
            {
                 if(rs != null) rs.close();
                 if(st != null) st.close();
            } catch (Exception ex){
            }
        }
        
        return resultData;
	}
       
    /**
     * Cuts value into pieces of at most size characters, taking them from the front. For the
     * 69-character string in main with size 20, rows is ceil(69/20)=4, which gives pieces of 20,
     * 20, 20 and 9. A value no longer than size, including an empty one, comes back as a
     * single-element array.
     */
    private static String[] parseValue(String value,int size)
    {
        if(value == null) return null;
        
        String v = value;
        
        int vLen = v.length();
        
        if((vLen != 0) && (vLen > size))
        {
            int rows = (int)Math.ceil(((double)vLen)/size);
            
            String dataParts[] = new String[rows];
            
            for(int i=0;i<rows; i++)
            {
                // The remainder v shrinks by size on each pass, so this branch stores the short
                // last piece; when the length divides evenly it is reached on the last pass
                // anyway.
                if(v.length() <= size)
                {
                    dataParts[i] = v;// chunk
                    break;
                }
                else
                {
                    String subStr = v.substring(0,size);
                    
                    dataParts[i] = subStr;// chunk
                    
                    v = v.substring(size);
                }   
            }
            
            return dataParts;
        }
        
        String dataParts[] = new String[1];
        dataParts[0] = v;
        
        return dataParts;
    }
    
    /**
     * Expects SQL with two parameters, the chunk index from 0 and the chunk text. A null newValue
     * returns false before anything is written.
     */
    public static boolean insertConfigData(String sql,String newValue,
            int maxEntrySize,Connection conn)
    {
        if((sql == null) || (conn == null)) return false;
        
        PreparedStatement ps = null;
        
        try {
            String[] rows = parseValue(newValue, maxEntrySize);
            
            if(rows == null) return false;
            
            int rowCount = rows.length;
                
            ps = conn.prepareStatement(sql);
                
            for(int i=0; i<rowCount; i++)
            {
                ps.setInt(1,i);
                ps.setString(2,rows[i]);
                    
                try
                {
                    // A failing chunk is printed and skipped while the remaining chunks are still
                    // written, and the method can still return true.
                    ps.executeUpdate();
                } catch (Exception exec){
                    exec.printStackTrace();
                }
            }
        } catch(Exception exec){
            // Failures in parsing or preparing the statement are reported together with the query
            // text and give false.
            String msg ="Exception in insertConfigData ";
            msg+=exec.toString()+" Query "+ sql ;
            System.out.println(msg);
            return false;
        } finally {
            try
            {
                 if(ps != null) ps.close();
            } catch (Exception ex){
            }
        }
        
        return true;
    }
    
    /**
     * Expects SQL with three parameters: the index, the old chunk and the new chunk. Both values
     * are chunked the same way and paired up by index.
     */
    public static boolean insertChangeConfigData(String sql,String oldV,String newV,
            int maxEntrySize,Connection conn)
    {
        if((sql == null) || (conn == null)) return false;
        
        PreparedStatement ps = null;
        
        if(EgDbInfo.doubleByteEnabled){
            if(EgDbInfo.isSqlAdapter)
                sql = EgDbInfo.translateForDoubleByte(sql);
            // In double-byte mode the chunk size is halved, for example 4000 becomes 2000, so a
            // chunk of double-byte characters still fits the column.
            maxEntrySize = maxEntrySize/2;
        }
        
        try {
            String[] oldRows = parseValue(oldV, maxEntrySize);
            
            if(oldRows == null) return false;
            
            String[] newRows = parseValue(newV, maxEntrySize);
            
            if(newRows == null) return false;            
            
            int oLen = oldRows.length,nLen=newRows.length;
            
            // The loop runs to the longer of the two chunk lists, so a change that makes the value
            // shorter or longer still covers every index.
            int rows = (oLen>=nLen)?oLen:nLen;
            
            ps = conn.prepareStatement(sql);
                
            for(int i=0; i<rows; i++)
            {
                ps.setInt(1,i);
                
                // When one side has run out of chunks, this fixed marker string takes the place of
                // the missing chunk.
                if(i > (oLen - 1))
                {
                    ps.setString(2,"##E##");
                }
                else
                {
                    ps.setString(2,oldRows[i]);
                }
                if(i > (nLen - 1))
                {
                    ps.setString(3,"##E##");
                }
                else
                {
                    ps.setString(3,newRows[i]);
                }   
                    
                try
                {
                    ps.executeUpdate();
                } catch (Exception exec){
                    exec.printStackTrace();
                }
            }            
        } catch(Exception exec){
            exec.printStackTrace();
            return false;
        } finally {

            try
            {
                 if(ps != null) ps.close();
            } catch (Exception ex){
            }

        }
        
        return true;
    }    

    /**
     * Behaves like insertConfigData without the double-byte adjustment, and it prints the stack
     * trace instead of a message with the query.
     */
    public static boolean insertServicesSettingData(String sql,String newValue,
            int maxEntrySize,Connection conn){
        if((sql == null) || (conn == null)) return false;

        PreparedStatement ps = null;

        try {
            String[] rows = parseValue(newValue, maxEntrySize);

            if(rows == null) return false;

            int rowCount = rows.length;

            ps = conn.prepareStatement(sql);

            for(int i=0; i<rowCount; i++){
                ps.setInt(1,i);
                ps.setString(2,rows[i]);

                try{
                    ps.executeUpdate();
                } catch (Exception exec){
                    exec.printStackTrace();
                }
            }
        } catch(Exception exec){
            exec.printStackTrace();
            return false;
        } finally {
            try{
                if(ps != null) ps.close();
            } catch (Exception ex){
            }
        }

        return true;
    }

    /**
     * Binds each map key to parameter 1 and its value to parameter 2, one execution per entry. A
     * null map or a key or value that is not a String ends the method with false, and rows
     * executed before that point stay written.
     */
    public static boolean insertDashboardSettingData(String sql, Map data, Connection conn){
        if((sql == null) || (conn == null)) return false;
        PreparedStatement ps = null;
        try{
            ps = conn.prepareStatement(sql);
            Iterator itr = data.keySet().iterator();
            while(itr.hasNext()){
                String subType = (String)itr.next();
                String value = (String)data.get(subType);
                ps.setString(1, subType);
                ps.setString(2, value);
                try{
                    ps.executeUpdate();
                }catch(Exception exec){
                    exec.printStackTrace();
                }
            }
        }catch(Exception exec){
            exec.printStackTrace();
            return false;
        }finally{
            try{
                if(ps != null) ps.close();
            }catch (Exception ex){}
        }
        return true;
    }
    
    /**
     * Prints the chunks from parseValue for a sample string to show how the split comes out.
     */
    public static void main(String[] str)
    {
        String v[] = parseValue("Loop Set oStream = Nothing Set oREStart = Nothing Set oREEND = Nothin",20);
        if(v != null)
        {
            System.out.println(Arrays.asList(v));
        }
        
    }
    
    /**
     * Collects column 1 of every row and skips nulls. On a query error it returns the values read
     * so far.
     */
    public static List getQueryData(String sql,Connection conn)
    {
        if((sql == null) || (conn == null)) return null;
                
        ResultSet rs = null;
        Statement st = null;
        
        ArrayList resultData = new ArrayList();
        
        try {
            st = conn.createStatement();
            
            rs = st.executeQuery(sql);

            // DB col indexes are starting from 1
            
            while(rs.next())
            {
                String value = rs.getString(1);
                if(value != null)
                {
                    resultData.add(value);
                }
            }            
        }//end of try 
        catch(Exception exec){
            exec.printStackTrace();
        }
        finally{
            try
            {
                 if(rs != null) rs.close();
                 if(st != null) st.close();
            } catch (Exception ex){
            }
        }
        
        return resultData;
        
    }        
        
}
