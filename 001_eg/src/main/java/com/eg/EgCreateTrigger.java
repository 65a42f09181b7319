package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Deploys the triggers of a table from the trigger directory: every file named after the table
 * (TABLE.sql, TABLE_anything.sql, any case) holds trigger statements; statements within one file
 * are separated by a line holding only "/" or "GO".
 */
public class EgCreateTrigger {
	private Connection conn = null;
	private String trigDir = null;

	public EgCreateTrigger(Connection conn, String trigDir) {
		this.conn = conn;
		this.trigDir = trigDir;
	}

	/**
	 * Runs the trigger files of the table in name order.
	 * @return false when a file cannot be read or a statement fails; true otherwise, also when
	 * the table has no trigger file
	 */
	public boolean deployTriggers(String tableName) {
		// A null trigDir gives false. A directory that is missing or cannot be listed gives true,
		// as no trigger is due.
		if (tableName == null || trigDir == null) {
			return false;
		}
		File dir = new File(trigDir);
		File files[] = dir.listFiles();
		if (files == null) {
			return true;
		}
		// Name order puts "orders.sql" before "orders_1.sql", since '.' sorts before '_'.
		Arrays.sort(files);
		String table = tableName.trim().toLowerCase();
		boolean ok = true;
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) {
				continue;
			}
			String name = files[i].getName().toLowerCase();
			int dot = name.lastIndexOf('.');
			// Only the text before the last dot is compared. "orders_v2.sql" belongs to table
			// orders, "orders2.sql" does not.
			String base = (dot > 0) ? name.substring(0, dot) : name;
			if (!base.equals(table) && !base.startsWith(table + "_")) {
				continue;
			}
			ArrayList statements = readStatements(files[i]);
			// An unreadable file marks the run failed, but the remaining files are still deployed.
			if (statements == null) {
				ok = false;
				continue;
			}
			for (int s = 0; s < statements.size(); s++) {
				Statement stmt = null;
				// Each statement gets its own Statement, so a failure does not stop the following
				// ones.
				try {
					stmt = conn.createStatement();
					stmt.execute((String) statements.get(s));
				} catch (Exception e) {
					// the caller logs that the table's triggers failed; this names the statement
					System.err.println("EgCreateTrigger:deployTriggers - trigger of " + tableName
							+ " from " + files[i].getName() + " failed: " + e.toString());
					ok = false;
				} finally {
					try {
						if (stmt != null) {
							stmt.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		return ok;
	}

	private ArrayList readStatements(File file) {
		ArrayList statements = new ArrayList();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			StringBuffer current = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				String t = line.trim();
				// The separator line is never part of a statement. Empty chunks, such as two
				// separators in a row, are dropped.
				if (t.equals("/") || t.equalsIgnoreCase("GO")) {
					if (current.toString().trim().length() > 0) {
						statements.add(current.toString().trim());
					}
					current = new StringBuffer();
				} else {
					// The line is kept untrimmed so the layout of the trigger body survives.
					current.append(line).append("\n");
				}
			}
			// The last statement needs no separator after it.
			if (current.toString().trim().length() > 0) {
				statements.add(current.toString().trim());
			}
			return statements;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
