/*
 * Holds integer resource identifiers as static fields, grouped into string, drawable and id
 * classes.
 */
package com.landicorp.andcomlib.resources;

public final class Resources
{
	public static final class StringResources
	{
		public static int app_name                        =  2130903040;
	}

	public static final class DrawableResources
	{
		public static int main = 2130837504;
	}
	
	public static final class IdResources
	{
	}
}
