package com.eg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EgDbInfo extends EgConfigInfo {
	public static int measurementFieldStartIndex=6;
	
	public static long uploadInsertCount = 0;
	public static long uploadUpdateCount = 0;
	public static long uploadDataInsertCount = 0;
	public static long uploadDataUpdateCount = 0;
	public static String targetHostColumn = "TRGT_HOST";
	public static String portNoColumn = "PORT_NO";
	public static String siteNameColumn = "SITE_NAME";
	public static String infoColumn = "INFO";
	public static String measurementStartTimeColumn = "MSMT_TIME_START";
	public static String measurementEndTimeColumn = "MSMT_TIME_END";
	public static String measurementHostColumn = "MSMT_HOST";
	public static String measurementNumber = "MSMT_NO";
	public static int field_size_config_change_master = 1024;	
	private static EgTesterInfo testerInfo = null;
	public static boolean isSqlAdapter = false;
	private static List desktopAgentTests = null;			
	
	public int insertToConfigDbTableFromUpload(String tableName, String cols,
			String[] rowData, Connection con, boolean commit,
			String configCheck){
		int fieldSize = getConfigFieldSizeDefined(tableName);
		boolean isDesktopAgent = false;
		if(desktopAgentTests != null && desktopAgentTests.contains(tableName)){
			isDesktopAgent = true;
		}
		String dataChangeMasterDbName = "";
		if(isDesktopAgent)
			dataChangeMasterDbName = "UD_CONFIG_CHANGE_MASTER";
		else
			dataChangeMasterDbName = "CONFIG_CHANGE_MASTER";
    	int rtn = 0;
			int rdLen = rowData.length;
			String initPart = "";
			if(rdLen > measurementFieldStartIndex){
				initPart = "SELECT MSMT_NO,SEQ_NO,MSMT_VALUE FROM "+tableName;
			
			if(isSqlAdapter)
	        	   initPart = initPart + " WITH(NOLOCK)";
			
			String whereClause = initPart+" WHERE "+
			targetHostColumn+"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+"='"+rowData[2]+"' and "+
			infoColumn+"='"+rowData[3]+"' and "+measurementHostColumn+"='"+
			rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL ORDER BY MSMT_NO,SEQ_NO";			
			List configData = EgConfigDbInfo.getConfigData(whereClause,con);			
			int originalListSize = 0;
			if(configData != null)
				originalListSize = configData.size();
						
			int length = rdLen - measurementFieldStartIndex;
			
			String insPart = "INSERT INTO "+tableName;
			if(isSqlAdapter)
	        	   insPart = insPart + " WITH(ROWLOCK) ";
			
			insPart = insPart+" ("+cols+") values "+"('"+
			rowData[0]+"','"+rowData[1]+"','"+rowData[2]+"','"+rowData[3]+"','"+
			rowData[4]+"',"+rowData[5]+",NULL";
			
			String configDataItem = "";			
			String insSql = "";
			String delSql = "";
			Statement st = null;
			String caseSensitiveConfigCompare = null;
			boolean caseSensitiveValue=false;
			boolean deleteFailed = false;
			caseSensitiveConfigCompare = testerInfo.getValueFor("AGENT_SETTINGS","CaseSensitiveConfigCompare");			
			try{
				if(originalListSize == 0 || length == originalListSize){
					if(originalListSize != 0){
						for(int i=measurementFieldStartIndex;i<rdLen;i++){
							configDataItem = (String)configData.get(i-measurementFieldStartIndex);
							caseSensitiveValue = true;
							if(caseSensitiveConfigCompare != null && (caseSensitiveConfigCompare.equalsIgnoreCase("no") || caseSensitiveConfigCompare.equalsIgnoreCase("false")))
								caseSensitiveValue = false;
							if(!caseSensitiveValue){
								if(rowData[i].equalsIgnoreCase(configDataItem))
									continue;
							}else{
								if(rowData[i].equals(configDataItem))
									continue;
							}
								delSql = "UPDATE "+
								tableName+" SET "+
								measurementEndTimeColumn+"="+rowData[5]+" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								infoColumn+"='"+rowData[3]+"' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL and "+
								measurementNumber+"="+(i-measurementFieldStartIndex);
							deleteFailed = false;
							int ins=0;
							try{
								con.setAutoCommit(false);
								st = con.createStatement();
								
								if(configCheck.equalsIgnoreCase("upload"))
									uploadUpdateCount += 1;
								else if(configCheck.equalsIgnoreCase("UploadData"))
									uploadDataUpdateCount += 1;
								ins = st.executeUpdate(delSql);
								con.commit();
								st.close();
								con.setAutoCommit(true);
								st = null;
							}catch(Exception e){
								try{
									con.commit();
								}catch(Exception e1){}
								try{
									if(st != null){
										try{st.close();st = null;}catch(Exception e2){}
									}
									con.setAutoCommit(true);
								}catch(Exception e1){}
								String customMsg = e.toString();
								if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
									EgInstallInfo.inValidConnections.put(con,"InvalidCons");
								e.printStackTrace();
								deleteFailed = true;
							}
							if(!deleteFailed && ins > 0){
								StringBuffer buf = new StringBuffer();
								buf.append("INSERT INTO ");
								buf.append(dataChangeMasterDbName);
								
								if(isSqlAdapter)
									buf.append(" WITH(ROWLOCK) ");
								buf.append(" VALUES(");
								buf.append("'"+rowData[0]+"',");
								buf.append("'"+rowData[1]+"',");
								buf.append("'"+rowData[2]+"',");
								buf.append("'"+rowData[3]+"',");
								buf.append("'"+rowData[4]+"',");
								buf.append("'"+tableName+"',");
								buf.append(rowData[5]+",");
								buf.append((i-measurementFieldStartIndex)+",");
								buf.append("?,");
								buf.append("?,");
								buf.append("?");
								buf.append(")");
								if(configCheck.equalsIgnoreCase("upload"))
									uploadInsertCount += 1;
								else if(configCheck.equalsIgnoreCase("UploadData"))
									uploadDataInsertCount += 1;
								EgConfigDbInfo.insertChangeConfigData(buf.toString(),(String)configDataItem,(String)rowData[i],field_size_config_change_master,con);
							}
							insSql =
							insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertConfigData(insSql,((String)rowData[i]),fieldSize,con);
							insSql = "";
						}																	
					}else{
						for(int i=measurementFieldStartIndex;i<rdLen;i++){
							StringBuffer buf = new StringBuffer();
							
							String strQry1 = "";
							if(rowData[3].startsWith("+")==false){
								strQry1 =
								"SELECT min("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)
									strQry1 = strQry1 + " WITH(NOLOCK) ";
								strQry1 = strQry1 +
								" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								infoColumn+" like '"+rowData[3].substring(0,rowData[3].indexOf("+"))+"+%' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL";
							}else{
								strQry1 =
								"SELECT min("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)
									strQry1 = strQry1 + " WITH(NOLOCK) ";
								strQry1 = strQry1 +
								" WHERE "+
								targetHostColumn+"='"+rowData[0]+"' and "+
								portNoColumn+"='"+rowData[1]+"' and "+
								siteNameColumn+"='"+rowData[2]+"' and "+
								measurementHostColumn+"='"+rowData[4]+"' and "+
								measurementEndTimeColumn+" IS NULL";
							}
							
							String strQry = "";
							boolean deleteStatus = false;
							boolean isSameInfo = true;
							// "~M~" info: no open entry for its prefix, or the latest one started at this upload time, marks the value as new info
							if(rowData[3].indexOf("~M~") != -1){
								deleteStatus = true;
								String strInfo = rowData[3].substring(0,rowData[3].lastIndexOf("~M~"));
								strQry = "SELECT max("+measurementStartTimeColumn+") FROM "+tableName;
								if(isSqlAdapter)strQry = strQry + " WITH(NOLOCK)";
								strQry = strQry + " WHERE "+targetHostColumn+"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+
								"='"+rowData[2]+"' and "+infoColumn+" like '"+strInfo+"%' and "+measurementHostColumn+"='"+rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL";

								List listTimes = EgConfigDbInfo.getQueryData(strQry,con);
								if(listTimes != null){
									if(listTimes.size() == 0){
										isSameInfo = false;
									}else{
										String strMaxTime = (String)listTimes.get(0);
										if(strMaxTime != null && strMaxTime.indexOf(".0")==-1)
											strMaxTime = strMaxTime+".0";
										
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
										Date dateVal = dateFormat.parse(strMaxTime);
										dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
										strMaxTime = dateFormat.format(dateVal);
										if(rowData[5].indexOf(strMaxTime) != -1){																
											isSameInfo = false;
										}
									}
								}
							}
							
							List list = EgConfigDbInfo.getQueryData(strQry1,con);
							if(list != null && list.size() != 0){
								String strMinTime = (String)list.get(0);		
								
								if(strMinTime != null && strMinTime.indexOf(".0")==-1)
									strMinTime = strMinTime+".0";

								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
								Date dateVal = dateFormat.parse(strMinTime);
								dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
								strMinTime = dateFormat.format(dateVal);
								if(rowData[5].indexOf(strMinTime) == -1){																
									
									buf.append("INSERT INTO ");
									buf.append(dataChangeMasterDbName);											
									if(isSqlAdapter)
										buf.append(" WITH(ROWLOCK) ");
									buf.append(" VALUES(");
									buf.append("'"+rowData[0]+"',");
									buf.append("'"+rowData[1]+"',");
									buf.append("'"+rowData[2]+"',");
									buf.append("'"+rowData[3]+"',");
									buf.append("'"+rowData[4]+"',");
									buf.append("'"+tableName+"',");
									buf.append(rowData[5]+",");
									buf.append((i-measurementFieldStartIndex)+",");
									buf.append("?,");
									buf.append("?,");
									buf.append("?");
									buf.append(")");											
									if(deleteStatus){
										if(isSameInfo){
											if(configCheck.equalsIgnoreCase("upload"))
												uploadInsertCount += 1;
											else if(configCheck.equalsIgnoreCase("UploadData"))
												uploadDataInsertCount += 1;
											EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW##",rowData[i],field_size_config_change_master,con);
										}else{
											if(configCheck.equalsIgnoreCase("upload"))
												uploadInsertCount += 1;
											else if(configCheck.equalsIgnoreCase("UploadData"))
												uploadDataInsertCount += 1;
											EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW-INFO##",rowData[i],field_size_config_change_master,con);
										}
									}else{
										if(configCheck.equalsIgnoreCase("upload"))
											uploadInsertCount += 1;
										else if(configCheck.equalsIgnoreCase("UploadData"))
											uploadDataInsertCount += 1;
										EgConfigDbInfo.insertChangeConfigData(buf.toString(),"##NEW##",rowData[i],field_size_config_change_master,con);
									}											
								}
							}
							insSql =
							insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertConfigData(insSql,((String)rowData[i]),fieldSize,con);							
							insSql = "";
						}
					}
				}else if(length > originalListSize){
					int uptil = 0;
					for(int i=measurementFieldStartIndex;i<rdLen;i++){						
						uptil = i;
						int configDataIndex = i-measurementFieldStartIndex;
						if(configDataIndex >= originalListSize)
							break;
							configDataItem = (String)configData.get(configDataIndex);
							if(caseSensitiveConfigCompare != null && (caseSensitiveConfigCompare.equalsIgnoreCase("no") ||
								caseSensitiveConfigCompare.equalsIgnoreCase("false")))
								caseSensitiveValue = false;
							else
								caseSensitiveValue = true;
						if(!caseSensitiveValue){
							if(rowData[i].equalsIgnoreCase(configDataItem))
								continue;
						}else{
							if(rowData[i].equals(configDataItem))
								continue;
						}
							delSql = "UPDATE "+tableName+" SET "+measurementEndTimeColumn+"="+rowData[5]+" WHERE "+targetHostColumn+
							"='"+rowData[0]+"' and "+portNoColumn+"='"+rowData[1]+"' and "+siteNameColumn+"='"+rowData[2]+"' and "+infoColumn+
							"='"+rowData[3]+"' and "+measurementHostColumn+"='"+rowData[4]+"' and "+measurementEndTimeColumn+" IS NULL and "+
							measurementNumber+"="+configDataIndex;
						deleteFailed = false;						
						int ins=0;
						try{
							con.setAutoCommit(false);
							st = con.createStatement();
							if(configCheck.equalsIgnoreCase("upload"))
								uploadUpdateCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataUpdateCount += 1;
							ins = st.executeUpdate(delSql);
							con.commit();
							st.close();
							con.setAutoCommit(true);
							st = null;
						}catch(Exception e){
							try{
								con.commit();
							}catch(Exception e1){}
							try{
								if(st != null){
									try{st.close();st = null;}catch(Exception e2){}
								}
								con.setAutoCommit(true);
							}catch(Exception e1){}
							e.printStackTrace();							
							deleteFailed = true;
							String customMsg = e.toString();
							if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
								EgInstallInfo.inValidConnections.put(con,"1");
						}						
						insSql = insSql+insPart+","+configDataIndex+",?,?)";	
						if(configCheck.equalsIgnoreCase("upload"))
							uploadInsertCount += 1;
						else if(configCheck.equalsIgnoreCase("UploadData"))
							uploadDataInsertCount += 1;
						EgConfigDbInfo.insertConfigData(insSql,rowData[i],fieldSize,con);
						insSql = "";						
						if((!configDataItem.equals("##Y##") || rowData[i].equals("##N##")) &&
						!rowData[i].equals("##R##") && !deleteFailed && ins > 0){
							StringBuffer buf = new StringBuffer();
							buf.append("INSERT INTO ");
							buf.append(dataChangeMasterDbName);							
							if(isSqlAdapter)
								buf.append(" WITH(ROWLOCK) ");
							buf.append(" VALUES(");
							buf.append("'"+rowData[0]+"',");
							buf.append("'"+rowData[1]+"',");
							buf.append("'"+rowData[2]+"',");
							buf.append("'"+rowData[3]+"',");
							buf.append("'"+rowData[4]+"',");
							buf.append("'"+tableName+"',");
							buf.append(rowData[5]+",");
							buf.append(configDataIndex+",");
							buf.append("?,");
							buf.append("?,");
							buf.append("?");
							buf.append(")");
							if(configCheck.equalsIgnoreCase("upload"))
								uploadInsertCount += 1;
							else if(configCheck.equalsIgnoreCase("UploadData"))
								uploadDataInsertCount += 1;
							EgConfigDbInfo.insertChangeConfigData(buf.toString(),(String)configDataItem,(String)rowData[i],field_size_config_change_master,con);
						}
					}
					for(int i=uptil;i<rdLen;i++){						
						insSql =
						insSql+insPart+","+(i-measurementFieldStartIndex)+",?,?)";	
						if(configCheck.equalsIgnoreCase("upload"))
							uploadInsertCount += 1;
						else if(configCheck.equalsIgnoreCase("UploadData"))
							uploadDataInsertCount += 1;
						EgConfigDbInfo.insertConfigData(insSql,((String)rowData[i]),fieldSize,con);					
						insSql = "";						
					}
				}
				try{			            	
	               	if(commit){
	               		if(!con.getAutoCommit())
	               			con.commit();
	               	}
	           	}catch(Exception e1){}
			}catch(Exception e){
				e.printStackTrace();
				rtn = 2;
			}
		}else{			
			rtn = 2;
		}
		return rtn;
	}	
	
	public boolean updateDbTable(String tableName, String colName, String value, String[] colNames, String[] colValues, Connection con){
		if(con == null)
			return false;
		PreparedStatement pst = null;
		boolean status = true;
		try{
			String sql = "UPDATE "+tableName;
			if(isSqlAdapter)
				   sql = sql+" WITH (ROWLOCK)";
			sql = sql + " SET "+colName+"=? WHERE ";
			for(int i=0;i<colNames.length;i++){
				sql = sql+colNames[i]+"=? ";
				if(i != colNames.length-1)
					sql = sql+" and ";
			}
			con.setAutoCommit(false);
			pst = con.prepareStatement(translateForDoubleByte(sql,true));
			pst.setString(1,value);
			for(int i=0;i<colValues.length;i++){
				pst.setString(i+2,colValues[i]);
			}
			pst.executeUpdate();
			con.commit();
			pst.close();
			con.setAutoCommit(true);
		}catch(Exception e){
			try{
				con.commit();
			}catch(Exception excp){}
			status = false;			
			closeStmt(pst);
			try{con.setAutoCommit(true);}catch(Exception excp){}
			String customMsg = e.toString();
			if(customMsg != null && customMsg.indexOf("SQLException") > 0 && customMsg.indexOf("Invalid state") > 0)
				EgInstallInfo.inValidConnections.put(con,"1");
			System.out.println("Exception in updateDbTable "+customMsg);
		}
		return status;
	}
		
}
