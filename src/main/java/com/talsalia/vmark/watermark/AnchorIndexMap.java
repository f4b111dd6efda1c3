/*
 * Maps each Anchor constant's ordinal to a fixed position number, from NORTHWEST = 1 through
 * SOUTHEAST = 9 in row-by-row order. Each store is guarded, so a constant that is missing at run
 * time (NoSuchFieldError) is skipped and its slot keeps 0.
 */
package com.talsalia.vmark.watermark;

class AnchorIndexMap
{
	/**
	 * The array is sized to the current Anchor constants, so any slot not assigned below stays 0.
	 */
	static final int[] ordinalMap = new int[Anchor.values().length];

	static
	{
		try
		{
			ordinalMap[Anchor.NORTHWEST.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.NORTH.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.NORTHEAST.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.WEST.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.CENTER.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.EAST.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.SOUTHWEST.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.SOUTH.ordinal()] = 8;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ordinalMap[Anchor.SOUTHEAST.ordinal()] = 9;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
