/*
 * Collects today's messages from one or more IBM i message queues and reports two measures: a
 * count of listed messages and a count of messages that need a reply. Message_queue_path holds
 * comma-separated paths. For each non-blank path, computeMeasures fetches up to messageLimit
 * messages when Show_all_messages is set, and it also enumerates the messages that need a reply.
 * Each message is formatted as a "~!~"-joined record, and the records go into ddHash under
 * TOTAL_MESSAGE and NEED_REPLY_MESSAGE. The date helpers format message dates and the current date
 * the same way, so the two can be compared as strings.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.QueuedMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class AS400MessageTest extends  GenericTest
{
	
	private String userID = null;                       //user id for login
	private String password = null;                                 //password for login
	private String system = null;
	private String msgPath = null;                          //message queue(s) path for connect
	private boolean isShowTotal = false;
	private int messageLimit = 10;
	public Hashtable ddHash = new Hashtable();

	ArrayList totalMsgList = null;
	ArrayList needReplyMsgList = null;

	public AS400MessageTest(String[] params)
	{
		super(params);
		isNewDynamicInfoTest=true;
		needAgentlessDD=true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID"); 
		password = getValueForParam("Password");
		msgPath = getValueForParam("Message_queue_path");
		// A null or blank path becomes "", and computeMeasures then returns right after
		// connecting, without any measure.
		if(msgPath == null || msgPath.trim().length() == 0)
			msgPath = "";
		

		String showTotal = getValueForParam("Show_all_messages");
		if(showTotal != null && showTotal.trim().length() > 0)
		{
			// Only "yes" or "true", in any case, turns this on; the value is not trimmed, so "
			// yes" leaves it off.
			if(showTotal.equalsIgnoreCase("yes") || showTotal.equalsIgnoreCase("true"))				
			{
				isShowTotal = true;
			}
			else 
			{
				isShowTotal = false;
			}
		}
		else
		{
			isShowTotal = false;
		}
		
		String msgLimit = getValueForParam("Message_limit");
		if(msgLimit != null && msgLimit.trim().length() > 0)
		{
			// Parsed without a guard, so a non-numeric Message_limit throws NumberFormatException
			// from the constructor; a missing one keeps 10.
			messageLimit = Integer.parseInt(msgLimit);
		}
		setMeasureCount(measureCount);
	}

	public static void main(String[] args) 
	{
		Hashtable ht = new Hashtable();
		AS400MessageTest incTest = new AS400MessageTest(args);
		incTest.computeMeasures(ht);
	}

	public void freeTest()
	{
		totalMsgList = new ArrayList();
		needReplyMsgList = new ArrayList();
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable context)
	{
		totalMsgList = new ArrayList();
		needReplyMsgList = new ArrayList();
		AS400  msgQObj     = null;
		// -5 stays as the measure value when no count is computed; totalCount keeps it unless all
		// messages are shown and at least one of them is dated today.
		int totalCount = -5;
		int needReplyCount = -5;
		int count = 0;
		try 
		{
			msgQObj = AS400Helper.getAS400Instance(system,userID, password,this);
			if(msgQObj == null || msgPath == null || msgPath.trim().length() == 0)	{
				return;
			}

			// Example: "A, B,,C" splits into A, B, an empty entry and C, and the loop below skips
			// the empty one.
			ArrayList pathList = myTokenizer(msgPath,",");
			if(debug)
				System.out.println("[AS400MessageTest]pathList-->"+pathList);
			
			if(pathList == null || pathList.size() == 0)	{
				return;
			}

			// only messages dated today are reported
			String curDate = getCurrentDate(); 
			int size = pathList.size();
			for(int i=0;i<size;i++)
			{
				String path = (String)pathList.get(i);
				if(path == null || path.trim().length() == 0)
					continue;

				if(isShowTotal)//show Total message
				{
					MessageQueue messGetFileObject = new MessageQueue(msgQObj);			
					messGetFileObject.setPath(path);
					messGetFileObject.setListDirection(false);
					// Fetches at most messageLimit messages from offset 0 and closes the queue
					// before walking the array. The date filter runs after the fetch, so the count
					// can fall below the limit even when the queue holds more messages.
					QueuedMessage[] list_Messages = messGetFileObject.getMessages(0,messageLimit);
					messGetFileObject.close();
					if(list_Messages != null && list_Messages.length > 0)
					{
						for(QueuedMessage message : list_Messages)
						{
							Calendar cal = message.getDate();
							String dateValue = getFormattedDate(cal);
							if(!curDate.equals(dateValue))
							{
								System.out.println("["+entity+"] there is no messages for current data in Total measure !");
								continue;
							}
							
							String messID = message.getID();						
							int sev = message.getSeverity();
							String type = getMessageType(message.getType());
							String msgText = message.getText();
							String defaultReply = message.getDefaultReply();
							String msgHelp = message.getHelp();
							// Help longer than 4000 characters is cut to its first 3999; for
							// example, 5000 characters become 3999, while exactly 4000 are kept
							// whole.
							if(msgHelp != null && msgHelp.length() > 4000)
								msgHelp = msgHelp.substring(0,3999);

							String dateStr = getFormattedDateAndTime(cal);
							//id severity type text datetime defaultreply help 
							String dataStr = messID+"~!~"+sev+"~!~"+type+"~!~"+msgText+"~!~"+dateStr+"~!~"+defaultReply+"~!~"+msgHelp;
							// The record's fields come in a fixed order, and a null field appears
							// as the text "null" through string concatenation.
							totalMsgList.add(dataStr);
						}//end for loop
					}
				}//end showTotal
				
				MessageQueue messGetFileObject = new MessageQueue(msgQObj);			
				messGetFileObject.setPath(path);			
				messGetFileObject.setListDirection(false);				
				
				//Need reply
				messGetFileObject.setSelectMessagesNeedReply(true);
				//only Needreply Messages
				messGetFileObject.setSelectMessagesNoNeedReply(false);
				// These flags limit the listing to messages that need a reply, including sender
				// copies that need a reply.
				messGetFileObject.setSelectSendersCopyMessagesNeedReply(true);
				messGetFileObject.close();

				// Every message that needs a reply is enumerated, with no messageLimit cap;
				// messages not dated today are skipped below.
				Enumeration enum2 = messGetFileObject.getMessages();
				while (enum2.hasMoreElements())
				{

					String messID = "";
					int sev = -1;
					String type = "";
					String msgText = "";
					String defaultReply = "";
					String msgHelp = "";
					
					QueuedMessage message = (QueuedMessage)enum2.nextElement();
					if (message == null) continue;

					Calendar cal = message.getDate();
					String dateValue = getFormattedDate(cal);
					if(!curDate.equals(dateValue))
					{
						System.out.println("["+entity+"] there is no messages for current data");
						continue; 
					}
					messID = message.getID();						
					sev = message.getSeverity();
					type = getMessageType(message.getType());
					msgText = message.getText();

					defaultReply = message.getDefaultReply();

					// truncate long help text
					msgHelp = message.getHelp();
					if(msgHelp != null && msgHelp.length() > 4000)
						msgHelp = msgHelp.substring(0,3999);
				
					String dateStr = getFormattedDateAndTime(cal);
					//id severity type text datetime defaultreply help 
					String dataStr = messID+"~!~"+sev+"~!~"+type+"~!~"+msgText+"~!~"+dateStr+"~!~"+defaultReply+"~!~"+msgHelp;
					needReplyMsgList.add(dataStr);
				}

			}//end path loop

			// TOTAL_MESSAGE is stored only when showing all messages and at least one of today's
			// messages was found.
			if(isShowTotal && totalMsgList != null && totalMsgList.size() > 0)
			{
				totalCount = totalMsgList.size();
				ddHash.put("TOTAL_MESSAGE",totalMsgList);
			}

			if(needReplyMsgList != null)
			{
				// needReplyMsgList is created at the top of this method, so this count is the list
				// size, which is 0 when nothing matched, not -5.
				needReplyCount = needReplyMsgList.size();
				ddHash.put("NEED_REPLY_MESSAGE",needReplyMsgList);
			}

			// Measure order: total count first, then the count needing a reply.
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(totalCount));
			measureList.add(new Double(needReplyCount));
			if(debug)
			{
				System.out.println("[AS400MessageTest]measureList-->"+measureList);
				System.out.println("[AS400MessageTest]ddHash-->"+ddHash);
			}
			
			addNewMeasure(measureList);
			msgQObj.disconnectService(2);
		}
		catch(Exception e)
		{
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,errMsg);
			if(msgQObj != null)
				msgQObj.disconnectService(2);
		}
	}

	/**
	 * The pattern must match getCurrentDate's, because the two strings are compared for equality.
	 * When formatting fails, for example on a null calendar, the catch returns "".
	 */
	private String getFormattedDate(Calendar cal)
	{
		String value = "";
		try
		{

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
			value = dateFormat.format(cal.getTime());
			value = value.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	private String getFormattedDateAndTime(Calendar cal)
	{
		String value = "";
		try
		{

			// "HH" gives a 24-hour clock, so 13:05 and 01:05 print differently.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
			value = dateFormat.format(cal.getTime());
			value = value.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Splits on every occurrence of delim and trims each piece; null or empty text gives an empty
	 * list. Example: "A,B," with "," gives A, B and a final empty string.
	 */
	public ArrayList myTokenizer(String text, String delim)
	{
		if (text==null || text.length()==0)
			return new ArrayList();
		
		ArrayList strList = new ArrayList();
		
		char [] data = null;
		int idx = 0;
		try 
		{
			idx = text.indexOf( delim );
			int startIdx = 0;
			
			while (idx>=0) 
			{
				strList.add ( text.substring( startIdx, idx ).trim() );
				// Advancing by delim.length() makes delimiters longer than one character work.
				startIdx = idx + delim.length();
				idx = text.indexOf( delim, startIdx );
			}

			strList.add ( text.substring( startIdx ).trim() );
		}
		catch (Exception e) 
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			System.err.println( "[" + entity + "] error message ->" + emsg );
		}
		return strList;
	}
	
	/**
	 * Formats the current time with the same dd/MM/yy pattern as getFormattedDate, so a message
	 * from today yields an equal string.
	 */
	private String getCurrentDate()
	{
		String value = "";
		try
		{

			Date d = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
			value = dateFormat.format(d);
			value = value.trim();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Maps a QueuedMessage type constant to the label used in each record; a type not listed
	 * returns an empty string.
	 */
	private String getMessageType(int type)
	{
		String value = "";
		try
		{
			switch (type)
			{
				case QueuedMessage.COMPLETION:
				{
					value="Completion";
					break;
				}
				case QueuedMessage.DIAGNOSTIC:
				{
					value="Diagnostic";
					break;
				}
		  
		  
				case QueuedMessage.INFORMATIONAL:
				{
					value="Informational";
					break;
				}		  
				
				case QueuedMessage.INQUIRY:
				{
					 value="Inquiry";
					break;
				}
		  
				case QueuedMessage.SENDERS_COPY:
				{
					value="SendersCopy";
					break;
				}
		  
				case QueuedMessage.REQUEST:
				{
					value="Request";
					break;
				}
		  
				case QueuedMessage.REQUEST_WITH_PROMPTING:
				{
					value="Request With Prompting";
					  break;
				}
		  
				case QueuedMessage.NOTIFY:
				{
					value="Notify";
					break;
				}		  
				
				case QueuedMessage.ESCAPE:
				{
					value="Escape";
					break;
				}
		  
				case QueuedMessage.REPLY_NOT_VALIDITY_CHECKED:
				{
					value="REPLY_NOT_VALIDITY_CHECKED";
					break;
				}
		  
				case QueuedMessage.REPLY_VALIDITY_CHECKED:
				{
					value="REPLY_VALIDITY_CHECKED";
					break;
				}
		  
		  		case QueuedMessage.REPLY_MESSAGE_DEFAULT_USED:
				{
					value="REPLY_MESSAGE_DEFAULT_USED";
					break;
				}
		  
				case QueuedMessage.REPLY_SYSTEM_DEFAULT_USED:
				{
					value="REPLY_SYSTEM_DEFAULT_USED";
					break;
				}
		  
				case QueuedMessage.REPLY_FROM_SYSTEM_REPLY_LIST:
				{
					value="REPLY_FROM_SYSTEM_REPLY_LIST";
					break;
				}
		  
				default:
				{
					//nothing
				}
			}
		}
		catch(Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			System.err.println( "[" + entity + "] error message ->" + emsg );
		}
		return value;
	}

} // end AS400MessageTest
