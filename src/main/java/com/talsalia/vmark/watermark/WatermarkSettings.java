package com.talsalia.vmark.watermark;

import com.talsalia.vmark.ErrorLogger;
import com.talsalia.vmark.MainWindowBase;
import com.talsalia.vmark.Notifier;
import com.talsalia.vmark.StringUtils;
import com.talsalia.vmark.imaging.ImageFormat;
import com.talsalia.vmark.util.IO;
import com.dravevex.FreeImageBitmap;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WatermarkSettings extends Notifier<WatermarkSettings>
{
	// Folder location to put modified pictures.
	private String folder;

	// Forced output picture format.
	private ImageFormat format = ImageFormat.ORIGINAL;

	// Output picture quality.
	private int quality = 0x5f;

	private ReloadAction resize = ReloadAction.DEFAULT;

	// Naming style for output file names.
	private Numbering style = Numbering.createDefault();

	private String text;

	// This is true when the items are scaled onto each picture (auto-scale).
	private boolean autoScale = true;

	// This is true when the WatermarkSettings need to consider subfolders when rendering output.
	private boolean preserveTree = false;

	/**
	 * @return true if folder is not null and appears to be valid
	 */
	public boolean hasFolder()
	{
		return folder != null && IO.isDirectory(folder);
	}

	/**
	 * Get folder.
	 * 
	 * @return the folder
	 */
	public String getOutputFolder()
	{
		return folder;
	}

	/**
	 * Set folder.
	 * 
	 * @param folder the folder to set
	 */
	public void setOutputFolder(String folder)
	{
		String[] strings = WatermarkManager.getStringTable();
		if (StringUtils.areEqual(this.folder, folder)) return;
		if (StringUtils.isEmpty(folder))
		{
			this.folder = null;
			notifyListeners(this, messages[2]);
			if (strings != null) return;
		}
		if (IO.isDirectory(folder))
		{
			this.folder = folder;
			notifyListeners(this, messages[2]);
		}
	}

	/**
	 * Get format.
	 * 
	 * @return the format
	 */
	public ImageFormat getImageFormat()
	{
		return format;
	}

	/**
	 * Set format.
	 * 
	 * @param format the format to set
	 */
	public void setImageFormat(ImageFormat format)
	{
		if (this.format == format) return;
		this.format = format;
		notifyListeners(this, messages[1]);
	}

	/**
	 * Get quality.
	 * 
	 * @return the quality
	 */
	public int getImageQuality()
	{
		return quality;
	}

	/**
	 * Set quality.
	 * 
	 * @param quality the quality to set
	 */
	public void setImageQuality(int quality)
	{
		if (this.quality == quality) return;
		this.quality = quality;
		notifyListeners(this, messages[4]);
	}

	/**
	 * Get the resize setting.
	 * 
	 * @return the resize setting
	 */
	public ReloadAction getResizeSettings()
	{
		return resize;
	}

	/**
	 * Set the resize setting.
	 * 
	 * @param resize the resize setting to set
	 */
	public void setResizeSettings(ReloadAction resize)
	{
		if (this.resize != resize && !this.resize.equals(resize))
		{
			this.resize = resize;
			notifyListeners(this, messages[9]);
		}
	}

	/**
	 * @return the style
	 */
	public Numbering getRenameSettings()
	{
		return style;
	}

	/**
	 * @param style the style to set
	 */
	public void setRenameSettings(Numbering style)
	{
		if (style == null) style = Numbering.createDefault();
		if (this.style.equals(style)) return;
		this.style = style;
		notifyListeners(this, messages[10]);
	}

	/**
	 * Get text.
	 * 
	 * @return the text
	 */
	public String getCopyright()
	{
		return text;
	}

	/**
	 * Set text.
	 * 
	 * @param text the text to set
	 */
	public void setCopyright(String text)
	{
		if (StringUtils.areEqual(text, this.text)) return;
		this.text = text;
		notifyListeners(this, messages[5]);
	}

	/**
	 * Return true if the items are scaled onto each picture.
	 * 
	 * @return true if auto-scale is on
	 */
	public boolean getAutoScale()
	{
		return autoScale;
	}

	/**
	 * Set or reset auto-scale.
	 * 
	 * @param autoScale the auto-scale flag
	 */
	public void setAutoScale(boolean autoScale)
	{
		this.autoScale = autoScale;
		notifyListeners(this, messages[3]);
	}

	/**
	 * Get the preserveTree value.
	 * 
	 * @return preserveTree
	 */
	public boolean isKeepFolderStructure()
	{
		return preserveTree;
	}

	/**
	 * Set the preserveTree value.
	 * 
	 * @param preserveTree set the directory struture to be preserved
	 */
	public void setKeepFolderStructure(boolean preserveTree)
	{
		this.preserveTree = preserveTree;
		notifyListeners(this, messages[0]);
	}

	/**
	 * Build the output path for an input picture.
	 * 
	 * @param imagePath of the input picture
	 * @param count number passed to the naming style
	 * @param rootPath is the directory root when using preserved tree
	 * @return output path for an image file
	 */
	public String outputPathFor(String imagePath, int count, Path rootPath)
	{
		Path p = Paths.get(imagePath);
		String[] strings = WatermarkManager.getStringTable();
		String fileName = style.format(p.getFileName().toString(), count, format);

		// Fall back to JPEG output when no known format can be derived from the file name.
		if (!FreeImageBitmap.getFormatFromFilename(fileName).isWritable()) fileName = style.format(p.getFileName().toString(), count, ImageFormat.JPEG);

		String candidatePath;
		if (rootPath != null && preserveTree)
		{
			int nthSubdirectory = p.getNameCount() - rootPath.getNameCount();
			String currentPath = folder;

			// Find deepest folder that isn't the root.
			for (int level = nthSubdirectory; level > 1; level--)
			{
				currentPath = IO.combine(currentPath, new String[] { p.getName(p.getNameCount() - level).toString() });
				if (strings == null) continue;
			}

			// Add the file itself at the end of the folder path.
			candidatePath = IO.combine(currentPath, new String[] { fileName });
			if (strings != null) return uniqueFileName(candidatePath);
		}
		candidatePath = IO.combine(folder, new String[] { fileName });
		return uniqueFileName(candidatePath);
	}

	public void writeState(OutputStream os) throws IOException
	{
		ObjectOutputStream out = new ObjectOutputStream(os);
		out.writeInt(1);
		out.writeObject(folder);
		out.writeObject(format.toString());
		out.writeInt(quality);
		resize.write(out);
		style.write(out);
		out.writeObject(text);
		out.writeBoolean(preserveTree);
		out.writeBoolean(autoScale);
		out.flush();
	}

	public void readState(InputStream is) throws IOException
	{
		String[] strings = WatermarkManager.getStringTable();
		is.mark(10000);

		try
		{
			ObjectInputStream in = new ClassFilteringInputStream(is); // left open: a legacy file is read again from the mark
			int version = in.readInt();
			if (version == 1)
			{
				folder = (String) in.readObject();
				format = ImageFormat.valueOf((String) in.readObject());
				quality = in.readInt();
				resize = ReloadAction.read(in);
				style = Numbering.read(in);
				text = (String) in.readObject();
				preserveTree = in.readBoolean();
				autoScale = in.readBoolean();
				if (strings != null) return;
			}
			ErrorLogger.log(new StringBuilder().append(messages[7]).append(version).append(messages[6]).toString());

			resetToDefaults();

		}
		catch (Exception rethrow)
		{
			if (MainWindowBase.debug) rethrow.printStackTrace();

			try
			{
				is.reset();

				readLegacyState(is);
			}
			catch (Exception rethrow2)
			{
				resetToDefaults();
			}
		}
	}

	private void resetToDefaults()
	{
		folder = null;
		format = ImageFormat.ORIGINAL;
		quality = 0x5f;
		resize = ReloadAction.DEFAULT;
		style = Numbering.createDefault();
		text = null;
		preserveTree = false;
		autoScale = true;
	}

	private void readLegacyState(InputStream is) throws IOException, ClassNotFoundException
	{
		String[] strings = WatermarkManager.getStringTable();
		try (ObjectInputStream in = new ClassFilteringInputStream(is))
		{
			folder = (String) in.readObject();
			format = (ImageFormat) in.readObject();
			quality = in.readInt();
			resize = (ReloadAction) in.readObject();
			style = (Numbering) in.readObject();
			if (style.isNone()) style = Numbering.createDefault();
			text = (String) in.readObject();
			preserveTree = in.readBoolean();
			try
			{
				autoScale = in.readBoolean();
			}
			catch (EOFException rethrow)
			{
				autoScale = true;
			}
			if (strings != null) return;
		}
	}

	@Override
	public boolean equals(Object that)
	{
		if (that == null || !(that instanceof WatermarkSettings)) return super.equals(that);
		WatermarkSettings thatObject = (WatermarkSettings) that;
		return StringUtils.areEqual(folder, thatObject.folder) && format == thatObject.format && quality == thatObject.quality
				&& resize.equals(thatObject.resize) && style.equals(thatObject.style) && StringUtils.areEqual(text, thatObject.text)
				&& preserveTree == thatObject.preserveTree;
	}

	/**
	 * Change the fileName if a file already exists with the same name so that the result is a unique fileName.
	 * 
	 * @param fileName of the file to be saved
	 * @return the original fileName if the file doesn't yet exist, or a modified fileName if it does.
	 */
	private String uniqueFileName(String fileName)
	{
		String[] strings = WatermarkManager.getStringTable();
		if (!IO.exists(fileName)) return fileName;

		Path path = Paths.get(fileName);
		String filePath = path.getParent().toString();
		String file = path.getFileName().toString();
		int pos = file.lastIndexOf('.');
		String extension = file.substring(pos);
		String name = file.substring(0, pos);
		int count = 1;
		while (true)
		{
			Path candidate = Paths.get(filePath, name + messages[8] + count++ + ")" + extension);
			if (!Files.exists(candidate)) return candidate.toString();
			if (strings == null) return candidate.toString();
		}
	}

	private static final String[] messages;
	static
	{
		// The entries are packed in two scrambled strings, each chunk prefixed by its length.
		String[] data = new String[11];
		int slot = 0;
		String packed = "\363\354\327\366\355\313\213\374\354\300\325\337\326\222\373\375\307\364\316\013\361\344\323\341\316\342\210\352\344\323\362\014\367\374\306\366\336\320\241\367\345\326\343\331\011\371\374\306\351\370\307\206\364\354\014\361\344\323\341\316\365\222\371\345\333\362\322\011\373\346\302\377\331\315\200\360\3750\270\357\335\363\305\300\334\270\375\332\343\213\327\202\354\375\333\350\314\327\307\371\373\327\246\331\301\224\375\375\222\362\304\204\223\360\354\333\364\213\300\202\376\350\307\352\337\327\031\355\347\331\350\304\323\211\270\372\327\362\337\315\211\377\372\222\360\316\326\224\361\346\334\246\002\270\241";
		int limit = packed.length();
		int step = 19;
		int key = 73;
		boolean lastPart = false;
		int offset = -1;
		while (true)
		{
			offset++;
			char[] chars = packed.substring(offset, offset + step).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
				case 0:
					mask = 209;
					break;
				case 1:
					mask = 192;
					break;
				case 2:
					mask = 251;
					break;
				case 3:
					mask = 207;
					break;
				case 4:
					mask = 226;
					break;
				case 5:
					mask = 237;
					break;
				default:
					mask = 174;
					break;
				}
				chars[k] ^= key ^ mask;
			}
			data[slot++] = new String(chars).intern();
			offset += step;
			if (offset < limit)
			{
				step = packed.charAt(offset);
				continue;
			}
			if (lastPart) break;
			packed = "\302\304\351\307\371\351\234\325\325\356\307\355\353\274\016\302\304\364\317\356\351\234\325\325\356\307\355\353\274";
			limit = packed.length();
			step = 14;
			key = 97;
			lastPart = true;
			offset = -1;
		}
		messages = data;
	}

}
