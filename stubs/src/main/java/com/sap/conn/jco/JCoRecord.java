/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinException;
import com.sap.conn.jco.rt.StandinRecord;

public abstract class JCoRecord
{
	final StandinRecord rec;

	JCoRecord(StandinRecord rec)
	{
		this.rec = rec;
	}

	public JCoMetaData getMetaData()
	{
		return new JCoMetaData(rec.getName());
	}

	public String getString(String name)
	{
		try {
			return rec.getString(name);
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public int getInt(String name)
	{
		try {
			return rec.getInt(name);
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public long getLong(String name)
	{
		try {
			return rec.getLong(name);
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public double getDouble(String name)
	{
		try {
			return rec.getDouble(name);
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public Object getValue(String name)
	{
		try {
			Object v = rec.get(name);
			if (v instanceof StandinRecord)
				return ((StandinRecord) v).isTable() ? new JCoTable((StandinRecord) v) : new JCoStructure((StandinRecord) v);
			return v;
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public void setValue(String name, Object value)
	{
		// Any name is stored here; JCo throws a JCoRuntimeException for a field the record's
		// metadata lacks.
		rec.set(name, value);
	}

	public JCoStructure getStructure(String name)
	{
		try {
			return new JCoStructure(rec.getRecord(name, false));
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public JCoTable getTable(String name)
	{
		try {
			return new JCoTable(rec.getRecord(name, true));
		} catch (StandinException e) {
			throw new JCoRuntimeException(e);
		}
	}

	public String toString()
	{
		return rec.toString();
	}
}
