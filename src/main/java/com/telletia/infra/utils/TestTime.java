/*
 * Holds timing hooks whose methods are empty, so calls do nothing.
 */
package com.telletia.infra.utils;

public class TestTime {
	
	private static long startTime = 0;
	public static int MINEMUM_TIME_TO_SHOW = 10;
	
	
	public static void takeTime()
	{
	}
	
	public static void printTime(String message)
	{
	}
}
