/*
 * Prints EgDateInfo's two date readings, labelled software clock and hardware clock, between lines
 * of asterisks.
 */
package com.eg;

public class EgTime {
    public static void main(String args[])  {
		EgDateInfo dateInfo    = new EgDateInfo();
		System.out.println("*************************************************");
		System.out.println("Software clock indicates: " + dateInfo.egetDate());
		System.out.println("Hardware clock indicates: " + dateInfo.egetUTCDate());
		System.out.println("*************************************************");
    }
}
