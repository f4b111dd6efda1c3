package com.talsalia.vmark;

/**
 * Program-wide switches: platform behaviour and rendering choices, fixed for a run.
 */
public final class Settings
{
	/** macOS behaviour (system menu bar, developer folders). */
	public static final boolean macBehaviour = Platform.isMac;
	public static final boolean iconsEnabled = true;
	public static final boolean systemPropertyEnabled = true;
	public static final boolean customProgressHeight = true;
	public static final boolean selectPicturesEnabled = true;
	public static final boolean transparentControls = true;
	/** HiDPI rendering of thumbnails, previews and effects, used where the display is HiDPI. */
	public static final boolean highResolution = true;
	public static final boolean scaleThumbnails = true;
	public static final boolean scalePreview = true;
	public static final boolean scaleOnScreen = true;
	public static final boolean hiDpiEnabled = true;
	public static final boolean highQuality = true;
	public static final boolean scalingEnabled = true;
	/** The batch runs through a packaged launcher instead of java -cp. */
	public static final boolean bundled = false;

	private static boolean flow = true;

	public static boolean isEnabled()
	{
		return flow;
	}

	public static void setEnabled(boolean value)
	{
		flow = value;
	}

	public static boolean isTrial()
	{
		return true;
	}

	public static boolean isRestricted()
	{
		return false;
	}
}
