package unnamed;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The binary plist reader's seekable stream: reads at the end leave its position where it is. */
class SeekableStreamTest
{
	@Test
	void readsAtTheEndKeepThePosition() throws Exception
	{
		SeekableStream stream = new SeekableStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }));
		assertEquals(4, stream.read(new byte[4]));
		assertEquals(-1, stream.read());
		assertEquals(-1, stream.read(new byte[2]));
		assertEquals(-1, stream.read(new byte[2], 0, 2));
		assertEquals(0, stream.available());
		stream.seek(2);
		assertEquals(3, stream.read());
	}
}
