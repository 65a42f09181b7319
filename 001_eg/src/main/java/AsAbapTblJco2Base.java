/*
 * Reads rows from an ABAP table with the RFC_READ_TABLE function over the JCo 2 API, fetching up
 * to ROWSPERCALL rows per call and cutting each returned WA line into field values. getTblData
 * splits the field list, stores the table name and where clauses in fields, clears the offset and
 * length maps, and then starts queryTable at row 0. queryTable fills FIELDS and OPTIONS and
 * executes the call. It builds the maps from the first response, appends one list of trimmed
 * strings per row, and then calls itself with the offset moved past the rows it has read. Because
 * the whole read keeps its state in instance fields, one instance serves one read at a time.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapTblJco2Base extends AsAbapJco2Base
{
	/**
	 * Maps each field name to the start position of that field within a WA line. getTblData sets
	 * it to null so that every read rebuilds it for its own field list.
	 */
	Hashtable fldOffsetTbl = null;
	/**
	 * Maps each field name to its width in characters, and is filled together with fldOffsetTbl.
	 */
	Hashtable fldLengthTbl = null;

	String tblName = null;
	ArrayList fldNamesList;
	ArrayList whereList;

	/**
	 * Static, so the value set by any constructor applies to every instance of this class.
	 */
	public static int ROWSPERCALL = 1000;
	protected static final com.eg.EgTesterInfo egt = new com.eg.EgTesterInfo("agent");

	// Class constructor
	// args is arguments given on the command line, which tells us what agent this is
	public AsAbapTblJco2Base(String[] args)
	{
		super(args);

		// When the SapJcoRowsPerCall setting is absent, ROWSPERCALL keeps its current value.
		String rowsPerCall = egt.getValueFor("AGENT_SETTINGS", "SapJcoRowsPerCall");
		
		if (rowsPerCall != null)
		{
			try
			{
				ROWSPERCALL = Integer.parseInt(rowsPerCall);
			}
			catch (NumberFormatException nfe)
			{
				printOut("Error parsing tests ini parameter SapJcoRowsPerCall : " + rowsPerCall + " : " + nfe.toString());
				logToErrorFile("ERROR", entity + ":" + reportingName, "Error parsing tests ini parameter SapJcoRowsPerCall : " + rowsPerCall + " : " + nfe.toString());
				ROWSPERCALL = 1000;
			}
			
			printOut("Got JCO Rows per call " + ROWSPERCALL);
			
			// A setting of -1 is stored as 0, and that 0 is sent as ROWCOUNT on every call; other
			// values pass through unchanged.
			if (ROWSPERCALL == -1)
				ROWSPERCALL = 0;
		}
	}
	
	protected ArrayList getTblData(String tblName, String fldNames, ArrayList whereList)
	{
		ArrayList tblData = new ArrayList();
		
		printOut("Getting table data for table " + tblName + " with fields " + fldNames + " where " + whereList);

		this.tblName = tblName;
		
		// Example: "TRSTATUS, TRKORR" splits into "TRSTATUS" and " TRKORR", and trimming gives
		// [TRSTATUS, TRKORR]; an empty string gives an empty list.
		StringTokenizer st = new StringTokenizer(fldNames, ",");
		String fldName = null;

		fldNamesList = new ArrayList();
		
		while (st.hasMoreTokens())
		{
			fldName = st.nextToken();
			fldName = fldName.trim();
			fldNamesList.add(fldName);
		}
	
		printOut("Parsed fields list : " + fldNamesList.toString());
		
		// A null argument leaves in place any list stored by an earlier call on this instance.
		if (whereList != null)
			this.whereList = whereList;

		// Clearing both maps makes queryTable rebuild them from this read's first response,
		// because the offsets depend on which fields are requested.
		fldOffsetTbl = null;
		fldLengthTbl = null;
		
		queryTable(0, tblData);

		return(tblData);
	}

	/**
	 * Reads one page into tblData, then recurses for the next page. It returns early, keeping the
	 * rows already gathered, when the function or connection is null, the call throws, the field
	 * layout cannot be read, or a page comes back empty.
	 */
	private void queryTable(int rowOffset, ArrayList tblData)
	{
		printOut("Querying table " + tblName + " with rowOffset " + rowOffset);
		
		JCO.Function func = createFunction("RFC_READ_TABLE");
		
		if (func == null)
			return;

		func.getImportParameterList().setValue(tblName, "QUERY_TABLE");
		func.getImportParameterList().setValue(rowOffset, "ROWSKIPS");
		func.getImportParameterList().setValue(ROWSPERCALL, "ROWCOUNT");
		
		JCO.Table fields = func.getTableParameterList().getTable("FIELDS");
		int numFlds = fldNamesList.size();

		for (int i = 0; i < numFlds; i++)
		{
			fields.appendRow();
			fields.setValue((String)fldNamesList.get(i), "FIELDNAME");
		}

		if (whereList != null)
		{
			JCO.Table options = func.getTableParameterList().getTable("OPTIONS");
	
			for (int i = 0; i < whereList.size(); i++)
			{
				options.appendRow();
				options.setValue((String)whereList.get(i), "TEXT");
			}
		}

		JCO.Client conn = getConnection();
		
		if (conn == null)
			return;

		try
		{
			// The finally block releases the client whether the call succeeds or throws.
			executeFunction(func, conn, false);
		}
		catch (Exception ex)
		{
			printOut("Error : Exception while executing RFC_READ_TABLE for table " + tblName + " for rowOffset " + rowOffset + " : " + ex.toString());
			logToErrorFile("ERROR", entity, "Error : Exception while executing RFC_READ_TABLE for table " + tblName + 
							" for rowOffset " + rowOffset + " : " + ex.toString());
			return;
		}
		finally
		{
			releaseClient(conn);
		}

		// Get the fields table which describes the data fields so that it can be parsed properly.  
		// Get the field offset and length info.
		if (fldOffsetTbl == null || fldLengthTbl == null)
		{
			// Only the first page of a read builds the maps; later pages reuse them for the same
			// field list.
			if (! populateFldTables(func))
			{
				return;
			}
		}
		
		String fldName;
		Integer offset;
		Integer length;
		String value;
		String trimmedValue;
		int waLen;
		int startPos; 
		int endPos;
		
		// Now get the data
		JCO.Table data = func.getTableParameterList().getTable("DATA");

		if (data.getNumRows() == 0)
		{
			printOut("Done reading the table");
			return;
		}
		
		for (int i = 0; i < data.getNumRows(); i++)
		{
			ArrayList rowList = new ArrayList();
			
			// getString reads the row under the table's cursor, and nextRow at the end of the loop
			// moves the cursor; i only counts the rows.
			String wa = data.getString("WA");
			waLen = wa.length();

			for (int j = 0; j < fldNamesList.size(); j++)
			{
				fldName = (String)fldNamesList.get(j);
				
				offset = (Integer)fldOffsetTbl.get(fldName);
				length = (Integer)fldLengthTbl.get(fldName);

				// Example: with offset 4, length 20 and a WA of length 10, endPos 24 is clipped to
				// 10, and the value is characters 4 to 9, trimmed. An offset of 10 on that WA
				// gives "" instead of a substring error.
				if (offset.intValue() > waLen - 1)
					value = "";
				else
				{
					startPos = offset.intValue();
					endPos = startPos + length.intValue();
					
					if (endPos > waLen)
						endPos = waLen;

					trimmedValue = wa.substring(startPos, endPos);
					value = trimmedValue.trim();
				}
				
				rowList.add(value);
			}
			
			tblData.add(rowList);
			
			data.nextRow();
		}
	
		printOut("Read " + data.getNumRows() + " rows");
		
		// Recursive: read in more rows
		queryTable(rowOffset + data.getNumRows(), tblData);
	}

	/**
	 * Prints the field names, then each row numbered from 1, with the values separated by tabs and
	 * printOut("") after each line.
	 */
	void printData(ArrayList fldList, ArrayList tblData)
	{
		String value = null;
		
		printOut("");
		printOut("Printing output : ");

		// Print headers
		for (int i = 0; i < fldList.size(); i++)
		{
			value = (String)fldList.get(i);
			System.out.print(value + "\t");
		}

		printOut("");
		
		// Print data
		Hashtable row = null;
		
		for (int i = 0; i < tblData.size(); i++)
		{
			ArrayList rowList = (ArrayList)tblData.get(i);
			System.out.print((i + 1) + ".) ");
			
			for (int j = 0; j < rowList.size(); j++)
			{
				value = (String)rowList.get(j);
				System.out.print(value + "\t");
			}
			
			printOut("");
		}
	}
	
	/**
	 * Builds both maps from the FIELDS table as the executed call returned it, with one row per
	 * requested field carrying OFFSET and LENGTH. It returns false on the first value that
	 * getIntFromTable reports as -5, and queryTable then ends the read.
	 */
	private boolean populateFldTables(JCO.Function func)
	{
		printOut("Trying to get field offset and length information");
		
		// Get the fields table which describes the data fields so
		// that it can be parsed properly.
		JCO.Table fields = func.getTableParameterList().getTable("FIELDS");

		String fldName = null;
		int offset;
		int length;

		// Get the field offset info.
		fldOffsetTbl = new Hashtable();
		fldLengthTbl = new Hashtable();
		
		for (int i = 0; i < fields.getNumRows(); i++)
		{
			fldName = fields.getString("FIELDNAME");

			offset = getIntFromTable(fields, "OFFSET");
			if (offset == -5)
			{
				printOut("Error : Could not get offset from table for field " + fldName);
				logToErrorFile("ERROR", entity, " : Could not get offset from table for field " + fldName);
				return(false);
			}
			fldOffsetTbl.put(fldName, new Integer(offset));

			length = getIntFromTable(fields, "LENGTH");
			if (length == -5)
			{
				printOut("Error : Could not get length from table for field " + fldName);
				logToErrorFile("ERROR", entity, " : Could not get length from table for field " + fldName);
				return(false);
			}
			fldLengthTbl.put(fldName, new Integer(length));
	
			fields.nextRow();
		}

		printOut("Field offset table is : ");
		printOut(fldOffsetTbl.toString());
		printOut("Field length table is : ");
		printOut(fldLengthTbl.toString());
		
		return(true);
	}
	
	/**
	 * Decrypts the password argument as the base class's main does, reads E070 and prints the
	 * collected row lists.
	 */
	public static void main(String args[])
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

		AsAbapTblJco2Base tbase = new AsAbapTblJco2Base(args);

		String tblName = "E070";		
		String fldName = "TRSTATUS, TRKORR";

		ArrayList whereList = new ArrayList();

		whereList.add("TRFUNCTION = 'F'");
		
		ArrayList fullList = tbase.getTblData(tblName, fldName, whereList);

		tbase.printOut(fullList.toString());
	}
}
