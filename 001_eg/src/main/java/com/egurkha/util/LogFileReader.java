package com.egurkha.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Reads the lines that were added to a log file after a known byte offset. The file's size is
 * taken when the reader is made: lines are read from the offset up to that size, so what is
 * written afterwards is left for the next reader, which starts at getFileSize().
 */
public class LogFileReader
{
	private File file = null;
	private long offset = 0;
	private long fileSize = 0;
	private String encoding = null;
	private BufferedReader reader = null;

	public LogFileReader(String fileName, long offset)
	{
		this(new File(fileName), offset, null);
	}

	public LogFileReader(File file, long offset)
	{
		this(file, offset, null);
	}

	/**
	 * @param encoding the character set of the file; null, "" or a name the JVM does not know
	 * reads it in the platform's default character set
	 */
	public LogFileReader(String fileName, long offset, String encoding)
	{
		this(new File(fileName), offset, encoding);
	}

	private LogFileReader(File file, long offset, String encoding)
	{
		this.file = file;
		// A negative offset reads from the start of the file.
		this.offset = (offset < 0) ? 0 : offset;
		// The size is taken once; File.length gives 0 for a missing file, so nothing is read from
		// it.
		this.fileSize = file.length();
		this.encoding = encoding;
	}

	/** The size of the file when this reader was made: where the next read should start. */
	public long getFileSize()
	{
		return fileSize;
	}

	/** The next line after the offset, or null at the end of the part to be read. */
	public String readLine() throws IOException
	{
		if(reader == null)
			reader = open();
		if(reader == null)
			return null;
		String line = reader.readLine();
		if(line == null)
			close();
		return line;
	}

	/** All lines (still unread) between the offset and the file's size; an empty list if none. */
	public ArrayList readAllLines() throws IOException
	{
		ArrayList lines = new ArrayList();
		String line = null;
		while((line = readLine()) != null)
			lines.add(line);
		return lines;
	}

	private BufferedReader open() throws IOException
	{
		// Nothing to read at or past the size, also when the file shrank below the offset;
		// getFileSize then gives the new, smaller size.
		if(offset >= fileSize)
			return null;
		final long toRead = fileSize - offset;
		FileInputStream fis = new FileInputStream(file);
		try
		{
			// The stream is closed before the failure goes on, so no file handle is left open.
			fis.getChannel().position(offset);
		}
		catch(IOException e)
		{
			fis.close();
			throw e;
		}
		// only the bytes up to the size taken at the start are read
		InputStream bounded = new FilterInputStream(fis) {
			// Offset 100 and size 250 leave 150 bytes; a line still being written at that size
			// ends there.
			long left = toRead;
			public int read() throws IOException
			{
				if(left <= 0)
					return -1;
				int b = super.read();
				if(b >= 0)
					left--;
				return b;
			}
			public int read(byte[] buf, int off, int len) throws IOException
			{
				if(left <= 0)
					return -1;
				// The count fits an int, since it is at most len.
				int n = super.read(buf, off, (int)Math.min(len, left));
				if(n > 0)
					left -= n;
				return n;
			}
		};
		Charset cs = Charset.defaultCharset();
		if(encoding != null && encoding.trim().length() > 0)
		{
			try
			{
				cs = Charset.forName(encoding.trim());
			}
			catch(Exception e)
			{
				// An unknown or unsupported name falls back to the default character set rather
				// than failing the read.
				cs = Charset.defaultCharset();
			}
		}
		return new BufferedReader(new InputStreamReader(bounded, cs));
	}

	private void close()
	{
		try
		{
			if(reader != null)
				reader.close();
		}
		catch(Exception e) {}
		reader = null;
		// The offset moves to the size, so later readLine calls return null without opening the
		// file again.
		offset = fileSize;
	}
}
