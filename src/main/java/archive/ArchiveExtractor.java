/*
 * Opens an archive file for reading. If the file's first three bytes match headerSignature, it
 * first DES-decrypts the remaining bytes and writes them to path plus ".zip". It then deletes the
 * original and renames the decrypted copy to path. The constructor leaves zipFile open, or null if
 * any step failed. listTextEntries and extractEntry both read through zipFile. extractEntry closes
 * zipFile and deletes the archive file, so it must be the last call on an instance.
 */
package archive;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import android.text.TextUtils;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConstants;
import com.tormelin.ereader.util.AppBizUtils;
import com.tormelin.ereader3.R;

import crypto.DesCipher;
import crypto.FileCipherUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

public class ArchiveExtractor extends ArchiveSource {

    public ZipFile zipFile = null;

    /**
     * Upper-case hex of the first three file bytes that marks an encrypted archive; the comparison
     * ignores case.
     */
    public static String headerSignature = "444553";

    public ArchiveExtractor(String path) {
        super(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] bytes = new byte[3];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            fis.read(bytes, 0, bytes.length);
            StringBuilder header= new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is masked to 0..255 and padded to two digits, so byte 0x0A becomes
                // "0A" and the header always has six characters.
                String strHex= Integer.toHexString(bytes[i] & 255).toUpperCase();
                if (strHex.length() < 2) {
                    header.append(0);
                }
                header.append(strHex);
            }
            if (!TextUtils.isEmpty(header.toString())
                    && header.toString().equalsIgnoreCase(headerSignature)) {
                // DES解密
                byte[] buffer = new byte[1024];
                int len = -1;
                // The stream is already past the three header bytes, so only the payload after
                // them is buffered and passed to a single doFinal call.
                while ((len = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                byte[] result = baos.toByteArray();

                DesCipher desCipher = new DesCipher("CHANGEME");
                result = desCipher.decrypt(result);
                // The plaintext goes to a sibling file first. Only after that write succeeds is
                // the original deleted and the sibling renamed onto path, so the ZipFile below and
                // the delete in extractEntry both use path.
                String newPath = path + ".zip";
                FileOutputStream fos = new FileOutputStream(newPath);
                fos.write(result);
                fos.close();

                File oFile = new File(path);
                if (oFile.exists()) {
                    oFile.delete();
                }
                File newFilePath = new File(newPath);
                if (newFilePath.exists()) {
                    newFilePath.renameTo(oFile);
                }
                // Entry names are decoded as GBK when the app's Chinese-language flag is set,
                // otherwise as UTF-8.
                if (CDConstants.INSTANCE.getIS_CHINESE_LANGUAGE()) {
                    zipFile = new ZipFile(path , "gbk");
                } else {
                    zipFile = new ZipFile(path, "utf-8");
                }
            } else {
                if (CDConstants.INSTANCE.getIS_CHINESE_LANGUAGE()) {
                    zipFile = new ZipFile(this.path, "gbk");
                } else {
                    zipFile = new ZipFile(this.path, "utf-8");
                }
            }
        } catch (Exception e) {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the names of entries whose extension appears in the file_extension_text resource
     * array. Returns an empty list when zipFile is null, and null if enumeration throws.
     */
    public ArrayList<String> listTextEntries() {
        ArrayList<String> texts = new ArrayList<String>();
        try {
            if (zipFile != null) {
                Enumeration<?> entries = zipFile.getEntries();
                ZipEntry entry;
                String entryName;
                while (entries.hasMoreElements()) {
                    entry = (ZipEntry) entries.nextElement();
                    entryName = entry.getName();

                    if (AppBizUtils.INSTANCE.isExtensionMatch(entryName, CDApplication.Companion.getCONTEXT().getResources().getStringArray(R.array.file_extension_text))) {
                        texts.add(entryName);
                    }
                }
            }
            return texts;
        } catch (Exception ex) {
        }
        return null;
    }

	
	/**
	 * Copies only the first entry the enumeration yields, optionally encrypting it, then closes
	 * and deletes the archive. Returns destFilePath, or null on any exception, including an empty
	 * archive or a null zipFile.
	 */
	public String extractEntry(String destFilePath, boolean encrypting) {
        try {
            Enumeration<?> entries = zipFile.getEntries();
            ZipEntry entry;

            entry = (ZipEntry) entries.nextElement();
            InputStream is = zipFile.getInputStream(entry);
            File destFile = new File(destFilePath);
            if (!destFile.exists()) {
                destFile.getParentFile().mkdirs();
            }

            if(encrypting) FileCipherUtil.prepareOutput(destFilePath);
            FileOutputStream fos = new FileOutputStream(destFilePath);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                if(encrypting) {
                    // Runs before the write, so whatever encryptBuffer leaves in buffer is what
                    // reaches the file. It receives the entry's total size and the chunk's offset
                    // within the entry; for example, the second full chunk gets offset 1024.
                    FileCipherUtil.encryptBuffer(entry.getSize(),buffer,0,len,bytesRead);
                }

                bytesRead += len;
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
            // After this close and the delete below, the instance can no longer read entries. The
            // local File named zipFile hides the field.
            this.zipFile.close();

            File zipFile = new File(path);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            return destFilePath;
        } catch (Exception ex) {
        }
        return null;
    }
}
