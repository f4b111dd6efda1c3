package com.talsalia.vmark;

import java.awt.GraphicsEnvironment;

/**
 * Scale of the display: sizes in the user interface are multiplied by {@link #factor}, and
 * images drawn for the screen are made at that resolution where it is above 1 ({@link #enabled}).
 */
public final class UiScale
{
	public static final float factor = detectFactor();
	public static final boolean enabled = factor > 1f;

	private static float detectFactor()
	{
		if (GraphicsEnvironment.isHeadless())
			return 1f;
		var transform = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getDefaultTransform();
		return (float) Math.max(1.0, transform.getScaleX());
	}

	public static int scale(int value)
	{
		return Math.round(value * factor);
	}

	public static float scale(float value)
	{
		return value * factor;
	}

	public static double scale(double value)
	{
		return value * factor;
	}
}
