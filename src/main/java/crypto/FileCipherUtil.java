/*
 * XOR makes encrypting and decrypting one call. Writers call prepareOutput before writing, then
 * encryptBuffer per buffer with the entry's size; readers check isEncryptedFile and decrypt each
 * buffer at its file position, with the offset from the known size or, if unknown, from
 * findOffset.
 */
package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Keeps extracted chapter files unreadable on disk: each byte is XORed with a key stream that
 * depends on its position in the file and on an offset (the entry size modulo 8), so any range of
 * the file can be decrypted on its own. An encrypted file is marked by an empty "&lt;path&gt;.enc"
 * file written beside it.
 */
public class FileCipherUtil {

    public static final String MARK_SUFFIX = ".enc";

    private static final byte[] KEY = "tormelin-ereader-chapter".getBytes();

    /** Marks {@code path} as encrypted before its content is written. */
    public static void prepareOutput(String path) throws IOException {
        File mark = new File(path + MARK_SUFFIX);
        if (mark.getParentFile() != null) {
            // Parent directories are made so the mark can be created before the chapter's own
            // folder exists.
            mark.getParentFile().mkdirs();
        }
        if (!mark.exists()) {
            mark.createNewFile();
        }
    }

    public static boolean isEncryptedFile(String path) {
        return new File(path + MARK_SUFFIX).exists();
    }

    private static byte keyAt(long pos, int offset) {
        long p = pos + offset;
        // E.g. pos 10, offset 3: p = 13, so the key byte at index 13 % KEY.length is XORed with 13
        // × 31 >>> 3 = 50, cut to 8 bits.
        return (byte) (KEY[(int) (p % KEY.length)] ^ (p * 31 >>> 3));
    }

    /** Encrypts {@code len} bytes of {@code buf} from {@code off}, which stand at {@code filePos} of an entry of {@code size} bytes. */
    public static void encryptBuffer(long size, byte[] buf, int off, int len, int filePos) {
        // size % 8 is the offset a reader must later pass to decryptBuffer; e.g. an entry of 1003
        // bytes gives 3.
        decryptBuffer((int) (size % 8L), buf, off, len, filePos);
    }

    /** Decrypts in place {@code len} bytes of {@code buf} from {@code off}, read at {@code filePos} of the file. */
    public static void decryptBuffer(int offset, byte[] buf, int off, int len, int filePos) {
        for (int i = 0; i < len; i++) {
            buf[off + i] ^= keyAt(filePos + i, offset);
        }
    }

    /**
     * The offset that turns the first {@code probe} bytes of {@code file} into text (no control
     * bytes but tab, line breaks and the zero bytes of UTF-16), trying {@code modSize} first; -1
     * when none does.
     */
    public static int findOffset(File file, int modSize, int probe) {
        byte[] head = new byte[probe];
        int read;
        try (FileInputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return -1;
        }
        if (read <= 0) {
            return modSize;
        }
        // k = -1 tries modSize first, then 0 to 7; each try decrypts a fresh clone because
        // decryption overwrites its buffer.
        for (int k = -1; k < 8; k++) {
            int offset = k < 0 ? modSize : k;
            byte[] copy = head.clone();
            decryptBuffer(offset, copy, 0, read, 0);
            if (isText(copy, read)) {
                return offset;
            }
        }
        return -1;
    }

    private static boolean isText(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            int b = buf[i] & 0xff;
            // && binds tighter than ||, so 0x7f always fails, other bytes below 0x20 fail unless
            // tab, LF or CR, while zero and bytes from 0x80 up pass.
            if (b != 0 && b < 0x20 && b != '\t' && b != '\n' && b != '\r' || b == 0x7f) {
                return false;
            }
        }
        return true;
    }
}
