/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinException;
import com.sap.conn.jco.rt.StandinRecord;

public class JCoTable extends JCoRecord
{
	JCoTable(StandinRecord rec)
	{
		super(rec);
	}

	public int getNumRows()
	{
		return rec.getNumRows();
	}

	public int getRow()
	{
		return rec.getRow();
	}

	public void setRow(int row)
	{
		rec.setRow(row);
	}

	public boolean nextRow()
	{
		return rec.nextRow();
	}

	public boolean firstRow()
	{
		return rec.firstRow();
	}

	public void appendRow()
	{
		rec.appendRow();
	}

	public void deleteRow()
	{
		try {
			rec.deleteRow();
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public boolean isEmpty()
	{
		return rec.isEmpty();
	}

	public void clear()
	{
		rec.clear();
	}
}
