/*
 * Exposes a DecodingRandomAccessFile as both an InputStream and a DataInput with seek. Raw reads
 * go straight to the file. Typed reads go through a DataInputStream wrapped around this object, so
 * every path shares one file pointer and passes through the decrypting read.
 */
package fileio;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 随机的方式访问文件。
 */
public class RandomAccessInputStream extends InputStream implements DataInput {

	public DecodingRandomAccessFile file;
	/**
	 * Wraps this rather than the file so typed reads are decrypted too; it is built before file is
	 * assigned, but only touches file when used.
	 */
	private final DataInputStream data = new DataInputStream(this);
	

	public RandomAccessInputStream(String path) throws IOException {
		file = new DecodingRandomAccessFile(path,  "r");
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		// Returns 0..255, or -1 when no byte was read; for example, byte 0xFF yields 255 rather
		// than -1.
		return file.read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
	@Override
	public void readFully(byte[] buffer) throws IOException {
		file.readFully(buffer);
	}


	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		return file.read(buffer, byteOffset, byteCount);
	}

	@Override
	public void readFully(byte[] buffer, int off, int len) throws IOException {
		file.readFully(buffer, off, len);
	}

	@Override
	public int read(byte[] buffer) throws IOException {return file.read(buffer, 0, buffer.length);}

	/**
	 * Later reads decrypt correctly after a seek, because DecodingRandomAccessFile takes the
	 * pointer at each read.
	 */
	public void seek(long offset) throws IOException {
		file.seek(offset);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return data.readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return data.readByte();
	}

	@Override
	public char readChar() throws IOException {
		return data.readChar();
	}

	@Override
	public double readDouble() throws IOException {
		return data.readDouble();
	}

	@Override
	public float readFloat() throws IOException {
		return data.readFloat();
	}

	@Override
	public int readInt() throws IOException {
		return data.readInt();
	}

	@Override
	public String readLine() throws IOException {
		return data.readLine();
	}

	@Override
	public long readLong() throws IOException {
		return data.readLong();
	}

	@Override
	public short readShort() throws IOException {
		return data.readShort();
	}

	@Override
	public String readUTF() throws IOException {
		return data.readUTF();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return data.readUnsignedByte();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return data.readUnsignedShort();
	}

	@Override
	public int skipBytes(int count) throws IOException {
		// Moves the pointer without reading, so skipped bytes are never decrypted.
		return file.skipBytes(count);
	}

}
