/*
 * Part of the stand-in for SAP JCo (com.sap.conn.jco, JCo 3, and com.sap.mw.jco, JCo 2): the
 * field values of one structure, parameter list or table (a table is a list of rows with a
 * current-row cursor, a structure or parameter list is one row). Both JCo fronts keep their data
 * here.
 */
package com.sap.conn.jco.rt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike JCo's records, this one carries no field metadata: a field exists once it is set, rows of
 * one table may hold different fields, and values stay untyped objects that are converted only
 * when read, so a number stored as text still reads back through getInt or getDouble.
 */
public class StandinRecord
{
	private final String name;
	private final boolean isTable;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private int row = 0;

	public StandinRecord(String name, boolean isTable)
	{
		this.name = name;
		this.isTable = isTable;
		if (!isTable)
			rows.add(new LinkedHashMap<String, Object>());
	}

	public String getName()
	{
		return name;
	}

	public boolean isTable()
	{
		return isTable;
	}

	private Map<String, Object> current()
	{
		if (row < 0 || row >= rows.size())
			throw new StandinException(StandinException.ILLEGAL_ARGUMENT, "JCO_ERROR_ILLEGAL_ARGUMENT",
					"Row " + row + " is out of range for " + name + " with " + rows.size() + " rows");
		return rows.get(row);
	}

	public boolean hasField(String field)
	{
		for (Map<String, Object> r : rows)
			if (r.containsKey(field))
				return true;
		return false;
	}

	/** The value of a field of the current row; a field that the record does not hold fails as in JCo. */
	public Object get(String field)
	{
		Map<String, Object> r = current();
		if (!r.containsKey(field)) {
			if (hasField(field))
				return "";
			throw new StandinException(StandinException.FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
					"Field " + field + " not a member of " + name);
		}
		return r.get(field);
	}

	public void set(String field, Object value)
	{
		if (isTable && rows.isEmpty())
			appendRow();
		current().put(field, value);
	}

	public String getString(String field)
	{
		Object v = get(field);
		if (v == null || v instanceof StandinRecord)
			return v == null ? "" : v.toString();
		String s = v.toString();
		// CHAR fields come back without their trailing blanks
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == ' ')
			end--;
		return s.substring(0, end);
	}

	public double getDouble(String field)
	{
		Object v = get(field);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		String s = v == null ? "" : v.toString().trim();
		if (s.length() == 0)
			return 0;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new StandinException(StandinException.CONVERSION, "JCO_ERROR_CONVERSION",
					"Cannot convert value '" + s + "' of field " + field + " of " + name + " to a number");
		}
	}

	public int getInt(String field)
	{
		Object v = get(field);
		if (v instanceof Number)
			return ((Number) v).intValue();
		String s = v == null ? "" : v.toString().trim();
		if (s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return (int) getDouble(field);
		}
	}

	public long getLong(String field)
	{
		Object v = get(field);
		if (v instanceof Number)
			return ((Number) v).longValue();
		String s = v == null ? "" : v.toString().trim();
		if (s.length() == 0)
			return 0;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (long) getDouble(field);
		}
	}

	public StandinRecord getRecord(String field, boolean wantTable)
	{
		Object v = get(field);
		if (!(v instanceof StandinRecord) || ((StandinRecord) v).isTable() != wantTable)
			throw new StandinException(StandinException.FIELD_NOT_FOUND, "JCO_ERROR_FIELD_NOT_FOUND",
					(wantTable ? "Table " : "Structure ") + field + " not a member of " + name);
		return (StandinRecord) v;
	}

	public int getNumRows()
	{
		return isTable ? rows.size() : 1;
	}

	public int getRow()
	{
		return row;
	}

	public void setRow(int i)
	{
		row = i;
	}

	public boolean nextRow()
	{
		if (row + 1 < rows.size()) {
			row++;
			return true;
		}
		return false;
	}

	public boolean firstRow()
	{
		row = 0;
		return !rows.isEmpty();
	}

	public void appendRow()
	{
		rows.add(new LinkedHashMap<String, Object>());
		row = rows.size() - 1;
	}

	public void deleteRow()
	{
		current();
		rows.remove(row);
		if (row >= rows.size() && row > 0)
			row--;
	}

	public boolean isEmpty()
	{
		return rows.isEmpty();
	}

	public void clear()
	{
		rows.clear();
		row = 0;
		if (!isTable)
			rows.add(new LinkedHashMap<String, Object>());
	}

	/** Replaces all rows by those given. */
	public void setRows(List<Map<String, Object>> newRows)
	{
		rows.clear();
		rows.addAll(newRows);
		row = 0;
	}

	public Map<String, Object> currentValues()
	{
		return isTable && rows.isEmpty() ? new LinkedHashMap<String, Object>() : current();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(name).append(isTable ? " (table, " + rows.size() + " rows)" : "");
		for (Map<String, Object> r : rows)
			sb.append(' ').append(r);
		return sb.toString();
	}
}
