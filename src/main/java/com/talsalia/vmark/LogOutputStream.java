package com.talsalia.vmark;

import com.talsalia.vmark.util.IO;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogOutputStream extends OutputStream {
	private OutputStream out;

	@Override
	public void write(int b) throws IOException {
		openLogFile().write(b);
	}

	@Override
	public void flush() throws IOException {
		super.flush();

		if (out != null) {
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		super.close();

		if (out != null) {
			out.close();
			out = null;
		}
	}

	private OutputStream openLogFile() throws IOException {
		if (out != null) {
			return out;
		}

		var logFolder = IO.getLogDirectory();
		var dateText = new SimpleDateFormat(strings[2]).format(Calendar.getInstance().getTime());

		var file = logFolder.resolve(strings[0] + dateText + strings[1]);
		out = new FileOutputStream(file.toFile(), false);
		out = new BufferedOutputStream(out);
		return out;
	}

	private static final String[] strings;

	static {
		var decoded = new String[3];
		var count = 0;
		var data = "\346\023m\015\004\244\010rT\023\363\005sY\303\256[\247\030n\177\246\253;\347\021'S\235";
		var dataLength = data.length();
		char partLength = '\u0004';
		var pos = -1;

		while (true) {
			pos++;
			var chars = data.substring(pos, pos + partLength).toCharArray();
			var index = 0;

			// each part is stored XOR-masked, the masks repeat every seven chars
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 222;
						break;
					case 1:
						mask = 40;
						break;
					case 2:
						mask = 94;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 186;
						break;
					case 5:
						mask = 183;
						break;
					default:
						mask = 66;
						break;
				}
				chars[index] = (char) (chars[index] ^ (84 ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += partLength;

			if (pos >= dataLength) {
				break;
			}

			partLength = data.charAt(pos);
		}

		strings = decoded;
	}
}
