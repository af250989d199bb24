/*
 * A RandomAccessFile that decrypts each read in place for files FileCipherUtil reports as
 * encrypted. It uses an offset found once at open time and the file pointer taken before each
 * read.
 */
package fileio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import crypto.FileCipherUtil;

public class DecodingRandomAccessFile extends RandomAccessFile {

	public boolean decrypting = false;
    public int offset = 0;
	public DecodingRandomAccessFile(String path, String mode) throws IOException {
		super(path, mode);
		if(FileCipherUtil.isEncryptedFile(path)){
			File file = new File(path);
			// Searches for the offset with 100, then 400. If both searches fail, it falls back to
			// the length mod 8; a length of 1027 gives 3, so decrypting ends up true for every
			// encrypted file.
			int modSize = (int) (new File(path).length() % 8L);
            offset = FileCipherUtil.findOffset(file, modSize, 100);
            if(offset == -1) {
                offset = FileCipherUtil.findOffset(file, modSize, 400);
            }

            if(offset==-1) offset=modSize;
            decrypting = offset != -1;
		}
	}
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
        long position = super.getFilePointer();
		int len = super.read(buffer, byteOffset, byteCount);

        if (decrypting && len > 0) {
            FileCipherUtil.decryptBuffer(offset, buffer, byteOffset, len, (int) position);
        }
		return len;
	}

}
