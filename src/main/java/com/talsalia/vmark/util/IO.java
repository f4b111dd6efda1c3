package com.talsalia.vmark.util;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.Settings;
import com.talsalia.vmark.imaging.ImageLoader;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Files and folders of the program: where it runs from, where it keeps its data and logs, its
 * preferences, the open and save dialogs, and helpers for file names and paths.
 */
public class IO
{
	/** Folder the program runs in; its fonts and other files are found under it. */
	public static final Path baseDir = Paths.get("").toAbsolutePath();

	private static final Path dataDir = Paths.get(System.getProperty("vmark.dataDir", System.getProperty("user.home") + File.separator + ".vmark"));
	private static Boolean nativeLibrary;
	private static int flag;

	/** The program's base folder ({@link #baseDir}). */
	public static Path getBaseDirectory()
	{
		return baseDir;
	}

	/** Folder of the user's data (default template): system property "vmark.dataDir", else ~/.vmark; created when first written to. */
	public static Path getDataDirectory()
	{
		return dataDir;
	}

	/** Folder of the log files; created if missing. */
	public static Path getLogDirectory() throws IOException
	{
		return Files.createDirectories(dataDir.resolve("logs"));
	}

	/** Whether the program runs as an installed package rather than from its build. */
	public static boolean isPackaged()
	{
		return Settings.bundled;
	}

	/** Folder of the program's code (the jar's folder, or the classes folder); null if unknown. */
	public static Path getAppPath()
	{
		try
		{
			var source = IO.class.getProtectionDomain().getCodeSource();
			if (source == null)
				return null;
			Path path = Paths.get(source.getLocation().toURI()).toAbsolutePath();
			return Files.isDirectory(path) ? path : path.getParent();
		}
		catch (URISyntaxException | SecurityException e)
		{
			return null;
		}
	}

	/** Whether the FreeImage library could be loaded (else the program runs in debug mode). */
	public static synchronized boolean hasNativeLibrary()
	{
		if (nativeLibrary == null)
		{
			try
			{
				Class.forName("com.dravevex.FreeImageNative");
				nativeLibrary = true;
			}
			catch (Throwable e)
			{
				ErrorLogger.log(e.toString());
				nativeLibrary = false;
			}
		}
		return nativeLibrary;
	}

	/** The program's preferences node. */
	public static Preferences getPreferences()
	{
		return Preferences.userRoot().node("com/talsalia/vmark");
	}

	public static int flag()
	{
		return flag;
	}

	public static void setFlag(int value)
	{
		flag = value;
	}

	public static boolean exists(String path)
	{
		return path != null && Files.exists(Paths.get(path));
	}

	public static boolean isDirectory(String path)
	{
		return path != null && Files.isDirectory(Paths.get(path));
	}

	/** Whether the path ends with the suffix, ignoring case. */
	public static boolean hasSuffix(String path, String suffix)
	{
		return path.regionMatches(true, path.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/** Extension of the file name without the dot; empty if it has none. */
	public static String getExtension(String fileName)
	{
		String name = Paths.get(fileName).getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	/** File name without its folder and extension. */
	public static String getBaseName(String fileName)
	{
		String name = Paths.get(fileName).getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The folder joined with the names. */
	public static String combine(String folder, String[] names)
	{
		return Paths.get(folder, names).toString();
	}

	public static Path resolve(Path folder, String relative)
	{
		return folder.resolve(relative);
	}

	/** The deepest folder that holds both paths; null if they share none. */
	public static Path commonParent(Path a, Path b)
	{
		Path common = a;
		while (common != null && !b.startsWith(common))
			common = common.getParent();
		return common;
	}

	public static void ensureParentDirectories(Path path) throws IOException
	{
		Path parent = path.toAbsolutePath().getParent();
		if (parent != null)
			Files.createDirectories(parent);
	}

	/** Names of the entries of a folder under the base folder; empty if it does not exist. */
	public static Vector<String> listNames(String folder)
	{
		Vector<String> names = new Vector<>();
		String[] list = baseDir.resolve(folder).toFile().list();
		if (list != null)
			names.addAll(List.of(list));
		return names;
	}

	/** Names of the files of a folder under the base folder; empty if it does not exist. */
	public static Vector<String> listFileNames(String folder)
	{
		Vector<String> names = new Vector<>();
		String[] list = baseDir.resolve(folder).toFile().list((dir, name) -> new File(dir, name).isFile());
		if (list != null)
			names.addAll(List.of(list));
		return names;
	}

	/** Opens a file under the base folder. */
	public static InputStream openStream(String relative) throws FileNotFoundException
	{
		return new FileInputStream(baseDir.resolve(relative).toFile());
	}

	/** The paths as strings, each folder replaced by the pictures in it and its subfolders. */
	public static List<String> toList(Collection<Path> paths)
	{
		List<String> list = new Vector<>();
		for (Path path : paths)
			addPictures(path, list);
		return list;
	}

	/** Paths of the files that a dialog chose, each folder replaced by the pictures in it and its subfolders. */
	public static Vector<String> toFileVector(Vector<File> files)
	{
		Vector<String> paths = new Vector<>();
		for (File file : files)
			addPictures(file.toPath().toAbsolutePath(), paths);
		return paths;
	}

	private static void addPictures(Path path, List<String> list)
	{
		if (!Files.isDirectory(path))
		{
			list.add(path.toString());
			return;
		}
		try (Stream<Path> walk = Files.walk(path))
		{
			walk.filter(Files::isRegularFile).map(Path::toString).filter(ImageLoader::isSupportedImage).sorted().forEach(list::add);
		}
		catch (IOException | UncheckedIOException e)
		{
			ErrorLogger.log(e);
		}
	}

	/** The names in natural order when sorted is set; the same vector. */
	public static Vector<String> sort(Vector<String> names, boolean sorted)
	{
		if (sorted)
			names.sort(new NaturalOrderComparator());
		return names;
	}

	/** Opens the file or folder with the desktop's program for it. */
	public static void open(String path)
	{
		try
		{
			Desktop.getDesktop().open(new File(path));
		}
		catch (IOException | RuntimeException e)
		{
			ErrorLogger.log(e);
		}
	}

	/**
	 * Open dialog for pictures (files of a format FreeImage knows) and, if asked, folders. The folder
	 * shown first is the one last used under the key. Returns the files chosen, empty if none.
	 */
	public static Vector<File> showOpenDialog(String title, String key, String filterName, boolean multi, boolean files,
			boolean folders)
	{
		Preferences prefs = getPreferences();
		JFileChooser chooser = new JFileChooser(prefs.get(key, System.getProperty("user.home")));
		chooser.setDialogTitle(title);
		chooser.setMultiSelectionEnabled(multi);
		chooser.setFileSelectionMode(files && folders ? JFileChooser.FILES_AND_DIRECTORIES
				: folders ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		if (files)
			chooser.setFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.isDirectory() || ImageLoader.isSupportedImage(f.getAbsolutePath());
				}

				@Override
				public String getDescription()
				{
					return filterName;
				}
			});

		Vector<File> chosen = new Vector<>();
		if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			return chosen;
		File[] selected = multi ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		for (File file : selected)
			chosen.add(new PathFile(file.getPath(), file.toPath()));
		if (!chosen.isEmpty())
		{
			File first = chosen.get(0);
			prefs.put(key, (first.isDirectory() ? first : first.getAbsoluteFile().getParentFile()).getPath());
		}
		return chosen;
	}

	/**
	 * Save dialog for a file with the suffix (e.g. ".vmt"), which is added where the name lacks it;
	 * null if cancelled.
	 */
	public static Path chooseFile(String title, String suffix, String filterName)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		chooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory() || hasSuffix(f.getName(), suffix);
			}

			@Override
			public String getDescription()
			{
				return filterName;
			}
		});
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		String path = chooser.getSelectedFile().getAbsolutePath();
		return Paths.get(hasSuffix(path, suffix) ? path : path + suffix);
	}
}
