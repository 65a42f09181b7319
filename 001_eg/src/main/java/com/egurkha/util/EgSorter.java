package com.egurkha.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Sorts rows of values on one column. The rows are either the elements of the list, each a List
 * (or an array) of column values, or, when the elements are plain values, runs of
 * <code>columns</code> consecutive values of a flat list. Columns are counted from 1.
 */
public class EgSorter
{
	/** The form in which "Date" columns given as text are read. */
	public static final String DATE_FORMAT = "MM/dd/yyyy kk:mm:ss";

	private List values = null;
	private int columns = 1;

	public EgSorter(ArrayList values, int columns)
	{
		this.values = values;
		// A column count below 1 would make the flat-list loop step by 0 or less and never end.
		this.columns = (columns < 1) ? 1 : columns;
	}

	public EgSorter(Vector values, int columns)
	{
		this.values = values;
		this.columns = (columns < 1) ? 1 : columns;
	}

	/**
	 * Returns the rows sorted on the given column, in a list of the same kind (ArrayList or
	 * Vector) and the same shape (rows, or a flat list) as the one given; the given list is left
	 * as it was. Equal keys keep their order.
	 *
	 * @param column the column to sort on, from 1
	 * @param type how the column's values compare: "Double", "Float", "Long", "Integer" (numbers,
	 * also given as text), "Date" (Date objects or text in DATE_FORMAT) or "String"; any case
	 * @param order "desc" for the largest first, else the smallest first
	 */
	public List sort(int column, String type, String order)
	{
		// The result is made before the empty check, so null or empty input still gets an empty
		// list; a null values gives an ArrayList.
		List result = (values instanceof Vector) ? (List)new Vector() : (List)new ArrayList();
		if(values == null || values.size() == 0)
			return result;

		// The first element alone decides whether the list holds rows or flat values.
		boolean rowsGiven = isRow(values.get(0));
		ArrayList rows = new ArrayList();
		if(rowsGiven)
		{
			rows.addAll(values);
		}
		else
		{
			// a flat list: every run of "columns" values is one row; a short last run stays a row
			for(int i = 0; i < values.size(); i += columns)
				rows.add(new ArrayList(values.subList(i, Math.min(i + columns, values.size()))));
		}

		// Columns count from 1; a column past a row's end reads as a missing value.
		final int index = column - 1;
		final String kind = (type == null) ? "string" : type.trim().toLowerCase();
		final boolean descending = (order != null) && order.trim().equalsIgnoreCase("desc");
		// SimpleDateFormat keeps state while parsing, so each sort call makes its own and only
		// this sort uses it.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

		// Collections.sort is stable, so equal keys keep their order; negating the result for
		// "desc" keeps that too.
		Collections.sort(rows, new Comparator() {
			public int compare(Object a, Object b)
			{
				int c = compareKeys(cell(a, index), cell(b, index), kind, dateFormat);
				return descending ? -c : c;
			}
		});

		if(rowsGiven)
		{
			result.addAll(rows);
		}
		else
		{
			// The sorted rows are put back one after another, giving the flat shape again; a short
			// last row may now stand anywhere.
			for(int i = 0; i < rows.size(); i++)
				result.addAll((List)rows.get(i));
		}
		return result;
	}

	private static boolean isRow(Object o)
	{
		return (o instanceof List) || (o instanceof Object[]);
	}

	private static Object cell(Object row, int index)
	{
		if(row instanceof List)
		{
			List l = (List)row;
			return (index >= 0 && index < l.size()) ? l.get(index) : null;
		}
		if(row instanceof Object[])
		{
			Object[] a = (Object[])row;
			return (index >= 0 && index < a.length) ? a[index] : null;
		}
		// a row of one value
		return (index == 0) ? row : null;
	}

	/** A value that cannot be read as the type (or is missing) sorts below every other value. */
	private static int compareKeys(Object a, Object b, String kind, SimpleDateFormat dateFormat)
	{
		// All numeric types compare as double values, so "10" and 10L are equal keys.
		if(kind.equals("double") || kind.equals("float") || kind.equals("long") || kind.equals("integer")
				|| kind.equals("int") || kind.equals("short") || kind.equals("number"))
		{
			Double x = toNumber(a);
			Double y = toNumber(b);
			if(x == null || y == null)
				return (x == null) ? ((y == null) ? 0 : -1) : 1;
			return Double.compare(x.doubleValue(), y.doubleValue());
		}
		if(kind.equals("date"))
		{
			Date x = toDate(a, dateFormat);
			Date y = toDate(b, dateFormat);
			if(x == null || y == null)
				return (x == null) ? ((y == null) ? 0 : -1) : 1;
			return x.compareTo(y);
		}
		// Any other type, "string" included, compares by toString, so "10" sorts before "9".
		if(a == null || b == null)
			return (a == null) ? ((b == null) ? 0 : -1) : 1;
		return a.toString().compareTo(b.toString());
	}

	private static Double toNumber(Object o)
	{
		if(o == null)
			return null;
		if(o instanceof Number)
			return new Double(((Number)o).doubleValue());
		try
		{
			double d = Double.parseDouble(o.toString().trim());
			// NaN counts as unreadable, so it sorts with the missing values instead of by
			// Double.compare's rule.
			return Double.isNaN(d) ? null : new Double(d);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	private static Date toDate(Object o, SimpleDateFormat dateFormat)
	{
		if(o == null)
			return null;
		if(o instanceof Date)
			return (Date)o;
		if(o instanceof Number)
			return new Date(((Number)o).longValue());
		try
		{
			return dateFormat.parse(o.toString().trim());
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
