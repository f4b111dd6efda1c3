package com.talsalia.vmark;

import java.awt.Color;
import java.awt.Desktop;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The licence: the edition the program runs as (1 trial, 2 and 3 upgradable, 4 full), the licence
 * server's checks (activation, the re-check at start) and the store pages for Buy and Upgrade.
 * This build holds no licence key, so it runs as the trial whatever the server answers; the
 * server's answer is only recorded.
 */
public class FontLicense extends Notifier<FontLicense>
{
	public static final int TRIAL = 1;

	/** Activation and re-check results. */
	public static final int RESULT_REFUSED = 1;
	public static final int RESULT_UNREACHABLE = 2;
	public static final int RESULT_NAME_MISSING = 3;
	public static final int RESULT_SERIAL_MISSING = 4;

	/** System property holding the licence server's address. */
	public static final String SERVER_PROPERTY = "vmark.licenseServer";
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";
	private static final int TIMEOUT = 5000;

	private static FontLicense instance;
	private static boolean flag;

	private int value = -1;
	private PreferenceSaveWorker worker;

	/** The licence; the first call starts the re-check with the licence server. */
	public static synchronized FontLicense getInstance()
	{
		if (instance == null)
		{
			instance = new FontLicense();
			setWorker(instance, new PreferenceSaveWorker(instance));
			instance.worker.execute();
		}
		return instance;
	}

	/** The edition the program runs as. */
	public static int getMode()
	{
		return TRIAL;
	}

	public static String describe(int edition)
	{
		switch (edition)
		{
			case 1: return Messages.get(MessageKey.EDITION_TRIAL);
			case 2: return Messages.get(MessageKey.EDITION_LITE);
			case 3: return Messages.get(MessageKey.EDITION_PLUS);
			case 4: return Messages.get(MessageKey.EDITION_PRO);
			default: return String.valueOf(edition);
		}
	}

	/** Whether the current edition lacks what the given edition offers. */
	public static boolean isLocked(int edition)
	{
		return edition > getMode();
	}

	/** Whether a higher edition can be bought. */
	public static boolean canUpgrade()
	{
		return getMode() < 4;
	}

	/** Whether fonts and templates of the edition carry an edition badge. */
	public static boolean hasBadge(int edition)
	{
		return edition > 1 && edition <= 4 && isLocked(edition);
	}

	public static String getBadgeText(int edition)
	{
		return describe(edition).toUpperCase();
	}

	public static Color getBadgeColor(int edition)
	{
		switch (edition)
		{
			case 2: return new Color(0x9BD3F2);
			case 3: return new Color(0xFFC266);
			default: return new Color(0xF2D15C);
		}
	}

	/** Buy: opens the store page. The program stays as it is until a licence is activated. */
	public static void reset()
	{
		browse("buy");
	}

	/** Upgrade: opens the store page for the edition. */
	public static void resetWithMode(int edition)
	{
		browse("upgrade?edition=" + edition);
	}

	/** Opens the store page for the edition (the upgrade dialog's Yes). */
	public static void apply(int edition)
	{
		browse("buy?edition=" + edition);
	}

	/** Sends name and serial to the licence server; returns one of the RESULT codes. */
	public int validate(String name, String serial)
	{
		if (StringUtils.isBlank(name))
			return RESULT_NAME_MISSING;
		if (StringUtils.isBlank(serial))
			return RESULT_SERIAL_MISSING;
		try
		{
			String form = "name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
					+ "&serial=" + URLEncoder.encode(serial, StandardCharsets.UTF_8);
			ask("activate", form);
			return RESULT_REFUSED;
		}
		catch (IOException e)
		{
			ErrorLogger.log(e.toString());
			return RESULT_UNREACHABLE;
		}
	}

	/** Asks the licence server for the state of this installation (run by the re-check worker). */
	static int queryValue(FontLicense license) throws IOException
	{
		ask("check?edition=" + getMode(), null);
		return RESULT_REFUSED;
	}

	static void setValue(FontLicense license, int value)
	{
		license.value = value;
	}

	static int getValue(FontLicense license)
	{
		return license.value;
	}

	/** The form a check result is kept in the preferences. */
	static String encode(int value)
	{
		return Integer.toString(value, 36);
	}

	static void setWorker(FontLicense license, PreferenceSaveWorker worker)
	{
		license.worker = worker;
	}

	static boolean isFlagSet()
	{
		return flag;
	}

	static void setFlag(boolean value)
	{
		flag = value;
	}

	/** The licence server's address; the store pages are found there too. */
	static String getServer()
	{
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * Sends a request (a POST of the form, or a GET without one) and returns the answer's status.
	 * The answer carries no edition this build could take on.
	 */
	private static int ask(String path, String form) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) URI.create(getServer() + path).toURL().openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		try
		{
			if (form != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream())
				{
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (answer != null)
				answer.close();
			ErrorLogger.log("licence server", path + " " + status);
			return status;
		}
		finally
		{
			connection.disconnect();
		}
	}

	/** Opens a store page in the browser, or tells its address where no browser can be opened. */
	private static void browse(String page)
	{
		String address = getServer() + page;
		try
		{
			Desktop.getDesktop().browse(URI.create(address));
		}
		catch (IOException | RuntimeException e)
		{
			ErrorLogger.log(e.toString());
			Dialogs.showMessage(null, Messages.get(MessageKey.STORE_TITLE),
					Messages.get(MessageKey.STORE_TEXT).replace("{address}", address));
		}
	}
}
