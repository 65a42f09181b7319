/*
 * Extends EgDbInfo with public counters, named string fields, buffer counts and a matching error
 * string for most of them, which callers read and set directly. The constructor only passes the
 * role to the superclass. initialize resets part of these fields to their start values, and the
 * rest keep what callers set.
 */
package com.eg;

/**
 * EgExtendDbInfo extends EgDbInfo with additional memory and buffer
 * fields and their error codes.
 */
public class EgExtendDbInfo extends EgDbInfo {

    public String[]		segments;

    public int			memSegments = 0;
    public int			swapSegments = 0;
    public int			memSites = 0;
    public int			memAgents = 0;
    public int			memUsers = 0;
    public int			memTargets = 0;
    public int			memSegments2 = 0;
    public int			memBasicAgents = 0;
    /**
     * "none" is also the value initialize restores.
     */
    public String		functions = "none";
    public boolean		memValid = false;
    public boolean		correctMemory = false;
    
    public String dragon;
    public String cobra;
    public String viper;
    public String anaconda;
    public String[] python;	
    public String keyboard;
    public String DVD;
    public String mouse;
    public String cd;
    public String floppy;
    public String scanner;
    public String monitor;
    
    public int buffer2kb = 0;
    public int buffer8kb = 0;
    public int buffer16kb = 0;
    public int buffer256kb = 0;
    public int buffer1024kb = 0;
    public int buffer512kb = 0;
    public int buffer2MB = 0;
    public int buffer4MB = 0;
    
    /**
     * memoryError and tooManySwaps start as null and become "none" only when initialize runs.
     */
    public String memoryError;
    public String tooManySwaps;
    
    public String prodError = "none";
    
    /**
     * The per-field error strings start empty; initialize sets only viperError and cobraError to
     * "none".
     */
    public String dragonError = "";
    public String cobraError = "";
    public String viperError = "";
    public String anacondaError = "";
    public String keyboardError = "";
    public String DVDError = "";
    public String mouseError = "";
    public String cdError = "";
    public String floppyError = "";
    public String scannerError = "";
    public String monitorError = "";
    
    public String buffer2kbError = "";
    public String buffer8kbError = "";
    public String buffer16kbError = "";
    public String buffer256kbError = "";
    public String buffer1024kbError = "";
    public String buffer512kbError = "";
    public String buffer2MBError = "";
    public String buffer4MBError = "";
    
    public int memType1 = 0;
    public String memType1Error = "";
    public String memType2;
    public String memType2Error = "";
    	
    public String memType3;
    public String memType3Error = "";
    public int memType4 = 0;
    public String memType4Error = "";
    public int memType5 = 0;
    public String memType5Error = "";

    public EgExtendDbInfo(String who) {

	super(who);
	return;
    }

    /**
     * Resets the counters and error codes of some of the added fields.
     */
    public void initialize() {

	// The memory and buffer counters not listed here, the other named strings and the other error
	// strings keep their current values.
	memSegments = 0;
	swapSegments = 0;
	memSites = 0;
	memValid = false;
	functions = "none";
	correctMemory = false;

	// After initialize these hold "none" instead of their starting null.
	memoryError = "none";
	tooManySwaps = "none";
	    
	prodError = "none";

	viper = "none";
	cobra = "none";

	viperError = "none";
	cobraError = "none";
    }

}
