package com.eg;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgDbInfo extends EgConfigInfo {

	public static String targetHostColumn = "TRGT_HOST";
	public static String portNoColumn = "PORT_NO";
	public static String siteNameColumn = "SITE_NAME";
	public static String infoColumn = "INFO";
	public static String measurementEndTimeColumn = "MSMT_TIME_END";
	public static String measurementHostColumn = "MSMT_HOST";
	public static int default_size_defined = 512;
	public static Hashtable htSizeOfTests = null;
	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;
	private static final Hashtable BLOB_MAPPING = new Hashtable();
	EgAPMInfo apm = null;
	
	public int insertToDDDTable(String table ,String[] tableFields,String dddFields,Connection connection, boolean flag,String dateStr, String[] types){
		if(connection == null) {
			return 1; 
		}
		boolean isElapsedTest = apm.isAPMTest(table);
		String[] newTypes = null;
		String newDDDFields = null;
		int blobColumnPosition = -1;
		
		if(isElapsedTest && !types[types.length-1].equals("BLOB")) {
			if(BLOB_MAPPING.containsKey(table)) {
				ArrayList arl = (ArrayList)BLOB_MAPPING.get(table);
				newTypes = (String[])arl.get(0);
				newDDDFields = (String)arl.get(1);
				blobColumnPosition = (Integer)arl.get(2);
			} else {
				int blobColumnIndex = EgDbInfo.getBLOBColumnIndex(types);
				if(blobColumnIndex > -1) {
					newTypes = EgDbInfo.modifyBLOBColumnPosition(types, blobColumnIndex);
					newDDDFields = EgDbInfo.modifiedFields(dddFields, blobColumnIndex);
					ArrayList arl = new ArrayList();
					arl.add(newTypes);
					arl.add(newDDDFields);
					arl.add(new Integer(blobColumnIndex));
					blobColumnPosition = blobColumnIndex;
					BLOB_MAPPING.put(table, arl);
				}
			}
			if(blobColumnPosition > -1) {
				// move the BLOB value to the last position, matching the reordered columns
				int len = tableFields.length;
				int index = blobColumnPosition+10;
				String val = tableFields[index];
				tableFields[index] = tableFields[len-1];
				tableFields[len-1] = val;
			} else {
				newTypes = types;
				newDDDFields = dddFields;
			}
			String elapsed_time = tableFields[4];
			String sql = tableFields[8];
			String page_name = tableFields[10];
			if(elapsed_time.indexOf("Entry_") <= -1) {
				insertToBTMUserExperience(elapsed_time, sql, page_name, table, connection, flag);
			}
		}else {
			newTypes = types;
			newDDDFields = dddFields; 
		}
		
		PreparedStatement tempStmt	=	null ;
		String table_name	=	null ;
		table_name		=	table + "_DDD";
		
		StringBuffer buffer = new StringBuffer();
		
		int len = new StringTokenizer(newDDDFields,",").countTokens();
		buffer.append("INSERT INTO "+table_name);
		if(isSqlAdapter) {		
			buffer.append(" WITH (ROWLOCK) ");
		}
		buffer.append(" ("+newDDDFields+") VALUES (");
		for(int j = 1;j<=len;j++) {
			buffer.append("?");
			if(j!=len) {
				buffer.append(",");
			}
		}			
		buffer.append(")");
	
		try {            
			tempStmt = connection.prepareStatement(translateForDoubleByte(buffer.toString(),true));          
			
			long time = getTimeInMillis(dateStr);    
			Timestamp ts = new Timestamp(time);
			int index=1;
			for(int i=0;i<8;i++) {
				tempStmt.setString(index,tableFields[i]);
				index++;
			}
			
			tempStmt.setTimestamp(index,ts);
			index++;
			
			tempStmt.setInt(index,Integer.parseInt(tableFields[9]));
			index++; 
			
			int i = 10;
			for(int j =0;j<newTypes.length;j++) {
				String type =newTypes[j];
				if(type.equalsIgnoreCase("STRING"))
					tempStmt.setString(index, tableFields[i]);
				else if(type.equalsIgnoreCase("DATE"))
					tempStmt.setTimestamp(index, new Timestamp(Long.parseLong(tableFields[i])));
				else if(type.equalsIgnoreCase("INTEGER"))
					tempStmt.setInt(index, Integer.parseInt(tableFields[i]));
				else if(type.equalsIgnoreCase("DOUBLE"))
					tempStmt.setDouble(index, Double.parseDouble(tableFields[i]));
				else if(type.equalsIgnoreCase("BLOB"))
					tempStmt.setBytes(index,getBLOBData(table_name,tableFields[i]));
				index++;
				i++;
			}
			
			tempStmt.executeUpdate();
			if(flag){
				try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
	        }
			closeStmt(tempStmt);
			return 0 ;
		}catch(Exception ae){
			ae.printStackTrace();
			String msg = ae.toString().toLowerCase();
			if(msg.indexOf("data truncation") >= 0){
				System.out.println(" data truncation error in insertToOtherTable");
				System.out.println(" String[] values :"+Arrays.asList(tableFields));
			}
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") < 0)
					logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+buffer.toString());
			} else {
				if(msg.indexOf("duplicate key") < 0)
					logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+buffer.toString());
			}
			msg = ae.getMessage().toLowerCase();
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") >= 0){
					return 2;
				}else if(msg.indexOf("ora-00001") >= 0){
					return 2;
				}else if(msg.indexOf("unable to extend") >= 0){
					return 4;
				}
			} else {
				if(msg.indexOf("filegroup is full") >= 0){ 
					return 4;
				}else if(msg.indexOf("timed out") >= 0){
					return 4;
				}else if(msg.indexOf("violation of primary key") >= 0){
					return 2;
				}else if(msg.indexOf("insert duplicate key") >= 0){
					return 2;
				}
			}
			return 2 ;
		}
	}	
	
	private static String modifiedFields(String fields, int blobColumnPosition) {
		StringTokenizer st = new StringTokenizer(fields,",");
		int len = st.countTokens();
		String[] strArray = new String[len];
		for(int i=0; i<len; i++)
			strArray[i] = st.nextToken();
		
		int index = blobColumnPosition+10;
		String val = strArray[index];
		strArray[index] = strArray[len-1];
		strArray[len-1] = val;

		StringBuffer dddfields = new StringBuffer();
		for(int i=0; i<strArray.length-1; i++) {
			dddfields.append(strArray[i]).append(",");
		}
		dddfields.append(val);
		return dddfields.toString();
	}
	
	private static String[] modifyBLOBColumnPosition(String[] types, int blobColumnPosition){
		int length = types.length;
		String[] newTypes = new String[length];
		for(int i=0; i<length; i++)
			newTypes[i] = types[i];
		String temp = newTypes[blobColumnPosition];
		newTypes[blobColumnPosition] = newTypes[length-1];
		newTypes[length-1] = temp;
		return newTypes;
	}
	
	private static int getBLOBColumnIndex(String[] types) {
		int blobColumnIndex = -999;
		for(int i=0; i<types.length; i++) {
			if(types[i].equals("BLOB")) {
				blobColumnIndex = i;
				break;
			}
		}
		return blobColumnIndex;
	}

	public int insertToDDDTable(String table ,String[] values,String fields,Connection connection, boolean flag){
		if(connection == null) {
			return 1; 
		}	
		
		Statement  stmt		=	null ;
		String query		=	null ;
		String table_name	=	null ;
		table_name		=	table + "_DDD";
		
		if(table.equalsIgnoreCase("eg_ud_measure") || table.equalsIgnoreCase("eg_ud_ud_measure")) {
			table_name = table ; 
		}
		try{
			stmt	=	connection.createStatement(); 
			query = "INSERT into "+table_name;
			if(isSqlAdapter)
				query += " WITH (ROWLOCK) ";
			query += " ("+fields+")"+" values"+" (";
			for(int j = 0;j<values.length;j++) {
				if(!isDDDDateValue(values[j]))
					query += "'"+escapeLiteral(values[j])+"'";
				else
					query += values[j];
				if(j!=values.length-1)
					query += ",";
				else
					query += ")";
			}		
			query = translateForDoubleByte(query,true);
			stmt.executeUpdate(query);
			if(flag){
				try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
	        }
			closeStmt(stmt);
			return 0 ;
		}catch(Exception ae){      
			String msg = ae.toString().toLowerCase();
			boolean b1 = false;
			if(msg.indexOf("data truncation") >= 0){
				try{
					 query = getQueryAfterTruncate(table_name,values,fields,connection);
					 query = translateForDoubleByte(query,true);
					 stmt.executeUpdate(query);
					 if(flag){
						 try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
					}
					closeStmt(stmt);
					 return 0 ;
				}catch(Exception e){
					b1 = false;
					System.out.println("Exception While Truncation "+table_name);
					e.printStackTrace();
				}
			}
				
			if(b1 == false || msg.indexOf("error converting data type") >= 0){
				query = "INSERT into "+table_name;
				if(isSqlAdapter) 		
					query += " WITH (ROWLOCK) ";
				query += " ("+fields+")"+" values"+" (";
				for(int j = 0;j<values.length;j++) {
					if(!isDateValue(values[j])){
						String tempVal = values[j];
						if(j > 7){
							//use some precision.
							if(tempVal.indexOf(".") >= 0){
								try{
									tempVal = EgDbInfo.round(Double.parseDouble(tempVal),4);
								}catch(Exception e){
									tempVal = values[j];
								}
							}
						}
						query += "'"+escapeLiteral(tempVal)+"'";
						} else{
						query += values[j];
					}
					if(j!=values.length-1)
						query += ",";
					else
						query += ")";
				}
				query = translateForDoubleByte(query,true);
				try{stmt.executeUpdate(query);
				if(flag){
					 try{if (! connection.getAutoCommit()) connection.commit(); }catch(Exception e){}
				}
				closeStmt(stmt);
				return 0 ;
				}catch(Exception e3){
					String message = e3.toString();
					if(message != null)
					{
						if(message.indexOf("SQLException") > 0)
						{
							if(message.indexOf("Invalid state") > 0)
							{
								EgInstallInfo.inValidConnections.put(connection,"1");
							}
						} 
					}
					msg = message.toLowerCase();
					
				}
			}
				try{
					if(flag && !connection.getAutoCommit())
						connection.commit();
				}catch(Exception e){}
			
				closeStmt(stmt);
				if(isOraAdapter){
					if(msg.indexOf("unique constraint") < 0)
						logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+query);
				} else {
					if(msg.indexOf("duplicate key")<0)
						logToErrorFile("INFO","DbInfo:insertToDDDTable",msg+" Query is "+query);
				}
			msg = ae.getMessage().toLowerCase();
			if(isOraAdapter) {
				if(msg.indexOf("unique constraint") >= 0){
					return 2;
				}else if(msg.indexOf("ora-00001") >= 0){
					return 2;
				}else if(msg.indexOf("unable to extend") >= 0){
					return 4;
				}
			} else {
				if(msg.indexOf("filegroup is full") >= 0){ 
					return 4;
				}else if(msg.indexOf("timed out") >= 0){
					return 4;
				}else if(msg.indexOf("violation of primary key") >= 0){
					return 2;
				}else if(msg.indexOf("insert duplicate key") >= 0){
					return 2;
				}
			}
			return 2 ;
		}
	}
	
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	// Turns varchar column types in the query into NVARCHAR, leaving NVARCHAR as it is
	public static String checkForVarChar(String input){
		
		int number=0;
		
		int nextIndex=0;
		
		StringBuffer strBuff = new StringBuffer();
		while( input.indexOf("varchar",nextIndex) != -1 || input.indexOf("VARCHAR",nextIndex) != -1)
		{
			int varCharIndex = input.indexOf("varchar",nextIndex);
			
			int capsIndex = input.indexOf("VARCHAR",nextIndex);
			
			//Both varchar and VARCHAR are present: take the earlier one
			
			if(varCharIndex != -1 && capsIndex!= -1)
			{
				if(varCharIndex > capsIndex)
				{
					number=capsIndex;
				}
				
				else if(capsIndex > varCharIndex)
				{
					number=varCharIndex;
				}
			}
			
			//If only VARCHAR is present
			
			else if (varCharIndex == -1)
			{
				number=capsIndex;
			}
			
			//If only simple varchar is present
			
			else if(capsIndex == -1){
				number=varCharIndex;
			}
			
			if (input.substring(number-1,number).equalsIgnoreCase("N"))
			{
				String str1 = input.substring(nextIndex,number);
				
				String str3 = input.substring(number+7);
				
				if(number != -1 && (number+7) <= input.length())
				{
					strBuff.append(str1+"VARCHAR");
				}
				else
				{
					strBuff.append(str1+"VARCHAR"+str3);
				}
			}
			else
			{
				String str1 = input.substring(nextIndex,number);

				String str3 = input.substring(number+7);
				
				if(number != -1 && (number+7) <= input.length())
				{
					strBuff.append(str1+"NVARCHAR");	
				}
				else
				{
					strBuff.append(str1+"NVARCHAR"+str3);	
				}
			}
			nextIndex=number+7;
		}
		
		strBuff.append(input.substring(nextIndex));
		
		if(strBuff.length()==0)
		{
			return input;
		}
		else
		{
			return strBuff.toString();
		}
	}
	
	public boolean updateConfigTableEndTime(String table,String[] values,Connection connection){
		if(values.length < 6)
			return false;
		String query = "UPDATE " + table + " SET " + EgDbInfo.measurementEndTimeColumn + "="+values[5]+" WHERE "+EgDbInfo.targetHostColumn+"=?"+" and "+
		EgDbInfo.portNoColumn+"=?"+" and "+EgDbInfo.siteNameColumn+"=?"+" and "+
		EgDbInfo.infoColumn+"=?"+" and "+EgDbInfo.measurementHostColumn+"=?"+" and "+EgDbInfo.measurementEndTimeColumn+" IS NULL";
		PreparedStatement localStatement = null;	
		boolean updated = false;
		try{
			connection.setAutoCommit(false);
			localStatement = connection.prepareStatement(query);
			for(int i=0;i<5;i++) {
				localStatement.setString(i+1, values[i]);
			}
			localStatement.executeUpdate();
			updated = true;
		}catch(Exception e){
			e.printStackTrace();
			String message = e.toString();
			if(message != null)
			{
				if(message.indexOf("SQLException") > 0)
				{
					if(message.indexOf("Invalid state") > 0)
					{
						EgInstallInfo.inValidConnections.put(connection,"1");
					}
				} 
			}
			updated = false;
		}finally{
			try{
				connection.commit();
				if(localStatement != null)
				localStatement.close();
				connection.setAutoCommit(true);
			}catch(Exception e){}
		}
		return updated;
	}
	
	public int getConfigFieldSizeDefined(String fieldName) {
		int fieldSize = default_size_defined;
		if((htSizeOfTests == null) || (htSizeOfTests.size() == 0)) {
			return fieldSize;
		}
		Integer size = (Integer) htSizeOfTests.get(fieldName);
		if(size == null) {
			size = default_size_defined; 
		} 
		return size;
	}
	
	public int insertToConfigDbTableFromUpload(String table,String fields,String[] values,Connection connection){
		return insertToConfigDbTableFromUpload(table,fields,values,connection,true);
	}

	public int insertToConfigDbTableFromUpload(String table,String fields,String[] values,Connection connection,boolean isAutoCommit){
		return insertToConfigDbTableFromUpload(table,fields,values,connection,isAutoCommit,"EgDbInfo");
	}
	
}
