/*
 * Part of the stand-in for SAP JCo (com.sap.conn.jco, JCo 3, and com.sap.mw.jco, JCo 2). The RFC
 * protocol and the SAP host are not to be had here, so the JCo client classes reach this plain
 * stand-in of an SAP system instead of a network: its logon data and the answers of its function
 * modules (export parameters, tables, ABAP exceptions) come from a JSON data file.
 *
 * The data file of a connection is <dir>/<host>_<sysnr>.json, else <dir>/system.json, where <dir>
 * is the directory named by the system property sap.standin.dir, else the class path folder
 * standin/sap/. The system property sap.standin.file names one data file for every connection.
 * Layout:
 *   { "logon": { "client": "100", "user": "EGMON", "password": "..." },
 *     "functions": {
 *       "FUNC": { "export": { "PARAM": "value", "STRUCT": { "FIELD": "value" } },
 *                 "tables": { "TABLE": [ { "FIELD": "value" } ] } },
 *       "FUNC2": { "tables": ["OPTIONS"],            (table parameters that only carry input)
 *                  "importTables": ["SELECTION"],     (import parameters that are tables)
 *                  "answers": [ { "when": { "IMPORT_PARAM": "value" }, "export": ..., "tables": ... },
 *                               { "exception": "TABLE_EMPTY", "message": "TABLE_EMPTY" } ] } } }
 * An answer is picked by its "when" import values (the first that matches, an answer without
 * "when" matches any call). An answer with "exception" raises that ABAP exception.
 */
package com.sap.conn.jco.rt;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sap.conn.jco.ext.DestinationDataProvider;

public class StandinSystem
{
	private static final Hashtable<String, StandinSystem> systems = new Hashtable<String, StandinSystem>();

	private final String source;
	private final JSONObject data;

	private StandinSystem(String source, JSONObject data)
	{
		this.source = source;
		this.data = data;
	}

	/** The host part of an application server address, without a SAP router prefix (/H/router/H/host). */
	static String hostOf(String ashost)
	{
		String host = ashost == null ? "" : ashost.trim();
		int idx = host.lastIndexOf("/H/");
		if (idx != -1)
			host = host.substring(idx + 3);
		idx = host.indexOf('/');
		if (idx != -1)
			host = host.substring(0, idx);
		return host;
	}

	/**
	 * The SAP system that answers a connection with the given JCo properties (jco.client.ashost,
	 * jco.client.sysnr). No data for it means no SAP gateway is reachable there.
	 */
	public static StandinSystem forConnection(Properties props)
	{
		String host = hostOf(props.getProperty(DestinationDataProvider.JCO_ASHOST));
		String sysnr = props.getProperty(DestinationDataProvider.JCO_SYSNR, "").trim();
		String key = host + "_" + sysnr;
		StandinSystem sys = systems.get(key);
		if (sys != null)
			return sys;
		String text = null;
		String source = null;
		try {
			String one = System.getProperty("sap.standin.file");
			String dir = System.getProperty("sap.standin.dir");
			if (one != null) {
				source = one;
				text = new String(Files.readAllBytes(new File(one).toPath()), StandardCharsets.UTF_8);
			} else if (dir != null) {
				File f = new File(dir, key + ".json");
				if (!f.isFile())
					f = new File(dir, "system.json");
				if (f.isFile()) {
					source = f.getPath();
					text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				}
			} else {
				String[] names = { "standin/sap/" + key + ".json", "standin/sap/system.json" };
				for (int i = 0; i < names.length && text == null; i++) {
					InputStream in = StandinSystem.class.getClassLoader().getResourceAsStream(names[i]);
					if (in != null) {
						try {
							source = names[i];
							text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						} finally {
							in.close();
						}
					}
				}
			}
		} catch (Exception e) {
			throw new StandinException(StandinException.COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connect to SAP gateway failed\nConnection parameters: TYPE=A ASHOST=" + host + " SYSNR=" + sysnr
					+ "\n\nLOCATION    CPIC (TCP/IP) on local host\nERROR       " + e);
		}
		if (text == null)
			throw new StandinException(StandinException.COMMUNICATION, "JCO_ERROR_COMMUNICATION",
					"Connect to SAP gateway failed\nConnection parameters: TYPE=A ASHOST=" + host + " SYSNR=" + sysnr
					+ "\n\nLOCATION    CPIC (TCP/IP) on local host\nERROR       partner '" + host + ":33" + sysnr + "' not reached");
		sys = new StandinSystem(source, new JSONObject(text));
		systems.put(key, sys);
		return sys;
	}

	/** Checks client, user and password as the SAP system does at logon. */
	public void logon(Properties props)
	{
		JSONObject logon = data.optJSONObject("logon");
		if (logon == null)
			return;
		String client = props.getProperty(DestinationDataProvider.JCO_CLIENT, "").trim();
		String user = props.getProperty(DestinationDataProvider.JCO_USER, "").trim();
		String passwd = props.getProperty(DestinationDataProvider.JCO_PASSWD, "");
		if (!logon.optString("client", client).equals(client))
			throw new StandinException(StandinException.LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE",
					"Client " + client + " is not available in this system");
		if (!logon.optString("user", user).equalsIgnoreCase(user) || !logon.optString("password", passwd).equals(passwd))
			throw new StandinException(StandinException.LOGON_FAILURE, "RFC_ERROR_LOGON_FAILURE",
					"Name or password is incorrect (repeat logon)");
	}

	public String getSource()
	{
		return source;
	}

	private JSONObject functionData(String name)
	{
		JSONObject fns = data.optJSONObject("functions");
		return fns == null ? null : fns.optJSONObject(name.toUpperCase());
	}

	public boolean hasFunction(String name)
	{
		return functionData(name) != null;
	}

	private static List<JSONObject> answers(JSONObject fn)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray arr = fn.optJSONArray("answers");
		if (arr == null)
			list.add(fn);
		else
			for (int i = 0; i < arr.length(); i++)
				list.add(arr.getJSONObject(i));
		return list;
	}

	/** Names of the table parameters of a function: those declared and those its answers fill. */
	public Set<String> tableNames(String name)
	{
		Set<String> names = new LinkedHashSet<String>();
		JSONObject fn = functionData(name);
		if (fn == null)
			return names;
		JSONArray declared = fn.optJSONArray("tables");
		if (declared != null)
			for (int i = 0; i < declared.length(); i++)
				names.add(declared.getString(i));
		for (JSONObject a : answers(fn)) {
			JSONObject t = a.optJSONObject("tables");
			if (t != null)
				names.addAll(t.keySet());
		}
		return names;
	}

	/** Names of the export parameters that are structures. */
	public Map<String, Set<String>> structureNames(String name)
	{
		Map<String, Set<String>> names = new LinkedHashMap<String, Set<String>>();
		JSONObject fn = functionData(name);
		if (fn == null)
			return names;
		for (JSONObject a : answers(fn)) {
			JSONObject e = a.optJSONObject("export");
			if (e == null)
				continue;
			for (String k : e.keySet())
				if (e.optJSONObject(k) != null) {
					if (!names.containsKey(k))
						names.put(k, new LinkedHashSet<String>());
					names.get(k).addAll(e.getJSONObject(k).keySet());
				}
		}
		return names;
	}

	private static Object plain(Object v)
	{
		return v == JSONObject.NULL ? "" : v;
	}

	/** A data value as a field value: an object becomes a structure, an array a table. */
	private static Object value(String name, Object v)
	{
		if (v instanceof JSONObject) {
			StandinRecord s = new StandinRecord(name, false);
			JSONObject o = (JSONObject) v;
			for (String f : o.keySet())
				s.set(f, value(f, o.get(f)));
			return s;
		}
		if (v instanceof JSONArray) {
			StandinRecord t = new StandinRecord(name, true);
			JSONArray arr = (JSONArray) v;
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < arr.length(); i++)
				rows.add(row(arr.getJSONObject(i)));
			t.setRows(rows);
			return t;
		}
		return plain(v);
	}

	private static Map<String, Object> row(JSONObject o)
	{
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : o.keySet())
			r.put(k, value(k, o.get(k)));
		return r;
	}

	private static boolean matches(JSONObject when, StandinRecord imports)
	{
		if (when == null)
			return true;
		Map<String, Object> given = imports.currentValues();
		for (Iterator<String> it = when.keys(); it.hasNext();) {
			String k = it.next();
			Object v = given.get(k);
			if (v == null || !String.valueOf(v).trim().equalsIgnoreCase(String.valueOf(plain(when.get(k))).trim()))
				return false;
		}
		return true;
	}

	/**
	 * Runs a function module: picks the answer that fits the import values and fills the export
	 * parameters and tables from it, or raises its ABAP exception.
	 */
	public void execute(String name, StandinRecord imports, StandinRecord exports, StandinRecord tables)
	{
		JSONObject fn = functionData(name);
		if (fn == null)
			throw new StandinException(StandinException.ABAP_EXCEPTION, "FU_NOT_FOUND",
					"Function module \"" + name.toUpperCase() + "\" not found");
		JSONObject answer = null;
		for (JSONObject a : answers(fn))
			if (matches(a.optJSONObject("when"), imports)) {
				answer = a;
				break;
			}
		if (answer == null)
			throw new StandinException(StandinException.SYSTEM_FAILURE, "RFC_ERROR_SYSTEM_FAILURE",
					"No answer of " + name + " in " + source + " fits the import values " + imports.currentValues());
		if (answer.has("exception")) {
			String ex = answer.getString("exception");
			throw new StandinException(StandinException.ABAP_EXCEPTION, ex, answer.optString("message", ex));
		}
		JSONObject export = answer.optJSONObject("export");
		if (export != null)
			for (String k : export.keySet())
				exports.set(k, value(k, export.get(k)));
		JSONObject tbls = answer.optJSONObject("tables");
		if (tbls != null)
			for (String k : tbls.keySet()) {
				JSONArray arr = tbls.getJSONArray(k);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < arr.length(); i++)
					rows.add(row(arr.getJSONObject(i)));
				StandinRecord t = tables.currentValues().get(k) instanceof StandinRecord
						? (StandinRecord) tables.currentValues().get(k) : new StandinRecord(k, true);
				t.setRows(rows);
				tables.set(k, t);
			}
	}

	/** A new, empty parameter set of a function: import, export (with its structures) and tables. */
	public StandinRecord[] newParameters(String name)
	{
		StandinRecord imports = new StandinRecord("IMPORTING", false);
		StandinRecord exports = new StandinRecord("EXPORTING", false);
		StandinRecord tables = new StandinRecord("TABLES", false);
		for (Map.Entry<String, Set<String>> e : structureNames(name).entrySet()) {
			StandinRecord s = new StandinRecord(e.getKey(), false);
			for (String f : e.getValue())
				s.set(f, "");
			exports.set(e.getKey(), s);
		}
		for (String t : tableNames(name))
			tables.set(t, new StandinRecord(t, true));
		JSONObject fn = functionData(name);
		JSONArray importTables = fn == null ? null : fn.optJSONArray("importTables");
		if (importTables != null)
			for (int i = 0; i < importTables.length(); i++)
				imports.set(importTables.getString(i), new StandinRecord(importTables.getString(i), true));
		return new StandinRecord[] { imports, exports, tables };
	}
}
