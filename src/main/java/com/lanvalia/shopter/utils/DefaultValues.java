package com.lanvalia.shopter.utils;

public class DefaultValues {

	public static byte byteZero = 0;
	public static short shortZero = 0;
	public static int intZero = 0;
	public static long longZero = 0L;
	public static float floatZero = 0.0F;
	public static double doubleZero = 0.0D;
	public static char charEmpty = '\u0000';
	public static String stringEmpty = "";
	public static boolean booleanDefault = false;

}
