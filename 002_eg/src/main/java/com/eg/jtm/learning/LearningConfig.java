package com.eg.jtm.learning;

import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.PropsManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Settings of call learning, read from btmOther.props by initialize(): Learning_Enabled
 * (true/false, default false), Max_Learned_Keys and Max_Learned_Counts (default 1000 each). Also
 * holds what the learning tasks gathered.
 */
public class LearningConfig {

	/**
	 * These defaults stay when the file is missing or a value cannot be parsed.
	 */
	private static boolean learningEnabled = false;
	private static int maxLearnedKeys = 1000;
	private static int maxLearnedCounts = 1000;

	/** learning key to how often a slow call with that key was seen */
	static final HashMap<String, Long> learnedCounts = new HashMap<String, Long>();
	/** learning keys of fast calls that were pruned */
	static final HashMap<String, Object> learnedKeys = new HashMap<String, Object>();

	/**
	 * When the file cannot be read, the properties stay empty: learning is disabled and the limits
	 * keep their current values.
	 */
	public static void initialize() {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(PropsManager.btmOtherPath));
			props.load(in);
		} catch (Exception e) {
			BtmLog.logger.warn("[LearningConfig] cannot read " + PropsManager.btmOtherPath + " : " + e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		String enabled = props.getProperty("Learning_Enabled");
		// Only "true" enables learning, ignoring case and surrounding spaces; a missing value
		// disables it.
		learningEnabled = enabled != null && enabled.trim().equalsIgnoreCase("true");
		maxLearnedKeys = parseLimit(props.getProperty("Max_Learned_Keys"), maxLearnedKeys);
		maxLearnedCounts = parseLimit(props.getProperty("Max_Learned_Counts"), maxLearnedCounts);
		BtmLog.logger.info("[LearningConfig] learning enabled :" + learningEnabled + " max keys :" + maxLearnedKeys
				+ " max counts :" + maxLearnedCounts);
	}

	/**
	 * Blank or non-integer text keeps the current value. Zero or negative is taken as is; with 0,
	 * no new key is ever added, since size < 0 is false.
	 */
	private static int parseLimit(String value, int current) {
		if (value == null || value.trim().length() == 0)
			return current;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return current;
		}
	}

	public static boolean isLearningEnabled() {
		return learningEnabled;
	}

	public static int getMaxLearnedKeys() {
		return maxLearnedKeys;
	}

	public static int getMaxLearnedCounts() {
		return maxLearnedCounts;
	}
}
