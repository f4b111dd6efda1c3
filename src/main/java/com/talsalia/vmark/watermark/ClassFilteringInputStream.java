/*
 * Reads each class descriptor, resolves the decoded name to a local class, and for the three
 * listed classes uses the local descriptor when the serialVersionUID in the stream differs. That
 * way a UID mismatch does not stop those objects from deserializing. Descriptors for any other
 * class, and for names that can't be resolved here, are returned exactly as read.
 */
package com.talsalia.vmark.watermark;

import com.talsalia.vmark.ClassNameDecoder;
import com.talsalia.vmark.imaging.SerializableImage;
import com.talsalia.vmark.watermark.items.DropShadowFilter;
import com.talsalia.vmark.watermark.items.MultiFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

class ClassFilteringInputStream extends ObjectInputStream
{
	/**
	 * Membership is checked by Class equality through indexOf, and only the sign of the index is
	 * used.
	 */
	private final List<Class> allowedClasses = Arrays.asList(SerializableImage.class, DropShadowFilter.class, MultiFilter.class);

	public ClassFilteringInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws java.io.IOException, ClassNotFoundException
	{
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		Class localClass;                           // the class in the local JVM that this descriptor represents.
		try
		{
			localClass = Class.forName(ClassNameDecoder.decode(resultClassDescriptor.getName()));
		}
		catch (ClassNotFoundException e)
		{
			// A class that isn't found keeps the descriptor from the stream, and normal class
			// resolution deals with it later.
			return resultClassDescriptor;
		}
		int localIdx = allowedClasses.indexOf(localClass);
		if (localIdx >= 0)
		{
			ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
			if (localClassDescriptor != null)
			{                                           // only if class implements serializable
				long localSUID = localClassDescriptor.getSerialVersionUID();
				long streamSUID = resultClassDescriptor.getSerialVersionUID();
				if (streamSUID != localSUID)
				{                      // check for serialVersionUID mismatch.
					resultClassDescriptor = localClassDescriptor;   // Use local class descriptor for deserialization
				}
			}
		}
		return resultClassDescriptor;
	}

}
