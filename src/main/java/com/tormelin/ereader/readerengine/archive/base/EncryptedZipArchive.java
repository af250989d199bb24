/*
 * Opens a zip archive for reading. If the file's first three bytes match the encrypted marker, it
 * DES-decrypts the rest and writes the plain zip back under the original path before opening it.
 * The opened ZipFile field is shared by getEntryNames and extract, so both depend on the
 * constructor having succeeded. Entry names are decoded as GBK or UTF-8 according to the app's
 * language flag.
 */
package com.tormelin.ereader.readerengine.archive.base;

import android.text.TextUtils;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.CDConstants;
import com.tormelin.ereader3.R;
import com.tormelin.ereader.readerengine.crypto.des.DesCipher;
import com.tormelin.ereader.core.util.FileUtil;
import crypto.FileCipherUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipEntry;

public class EncryptedZipArchive extends FileSource {

	// Hex of the first three bytes of a DES-encrypted archive
	private static String ENCRYPTED_HEADER = "444553";

	/**
	 * Stays null when construction fails, in which case getEntryNames returns an empty list.
	 */
	private ZipFile zipFile = null;
	
	public EncryptedZipArchive(String file) {
		super(file);
		
		InputStream inputStream = null;
		
		try {
			inputStream = new FileInputStream(file);
			
			String fileHeader = "";
			byte[] b = new byte[3];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Only the header bytes are consumed here, so the loop below reads just the encrypted
			// body that follows them.
			inputStream.read(b, 0, b.length);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// Masking with 0xFF avoids sign extension, and a one-digit result is zero-padded,
				// so byte 0x05 becomes "05" and every byte adds exactly two characters.
				String temp = Integer.toHexString(b[i] & 0xFF).toUpperCase(); 
				if (temp.length()<2)
				{
					builder.append(0);
				}
				builder.append(temp);
			}
			fileHeader = builder.toString();
			
			if (!TextUtils.isEmpty(fileHeader) && fileHeader.equalsIgnoreCase(ENCRYPTED_HEADER)) {
			
				// Decrypt the rest of the file and replace the original with the plain zip
				byte[] buffer = new byte[1024];
				int len = 0;
				// The whole body is buffered because decrypt takes the complete ciphertext in one
				// call.
				while ((len = inputStream.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				
				byte[] data = baos.toByteArray();
				DesCipher desCipher = new DesCipher("KEY_HERE");
				// Throws when the body length or padding does not fit the cipher, and then no zip
				// is opened.
				byte[] decryptedData = desCipher.decrypt(data);
				// The plain bytes go to a sibling file first, then the original is deleted and the
				// sibling renamed to take its place.
				String outPutfile = filePath + ".zip";
				FileOutputStream fos = new FileOutputStream(outPutfile);
	            fos.write(decryptedData);
	            fos.close();
	            File oldFile = new File(file);
	            if (oldFile.exists()) {
	            	oldFile.delete();
	            }
	            File zipFile = new File(outPutfile);
	            if (zipFile.exists()) {
	            	 zipFile.renameTo(oldFile);
	            }
	            // The charset only controls how entry names are decoded.
	            if (CDConstants.INSTANCE.getIS_CHINESE_LANGUAGE()) {
	            	this.zipFile = new ZipFile(file, "gbk");
	            }
	            else {
	            	this.zipFile = new ZipFile(file, "utf-8");
	            }
			}
			else {
				if (CDConstants.INSTANCE.getIS_CHINESE_LANGUAGE()) {
	            	this.zipFile = new ZipFile(filePath, "gbk");
	            }
	            else {
	            	this.zipFile = new ZipFile(filePath, "utf-8");
	            }
			}
		} catch (Exception e) {
			// Failures are swallowed, so callers only notice them through a null zipFile.
			try {
                if(zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
		} finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	public ArrayList<String> getEntryNames() {

		ArrayList<String> entryNames = new ArrayList<String>();

		try {
			if (zipFile != null) {
				Enumeration<ZipEntry> emu = (Enumeration<ZipEntry>) zipFile.getEntries();
				while (emu.hasMoreElements()) {
					ZipEntry en = (ZipEntry) emu.nextElement();
					String entryName = en.getName();
					// Only names that FileUtil.hasExtension matches against the
					// file_extension_text resource array are kept.
					if (FileUtil.hasExtension(entryName, CDApplication.Companion.getCONTEXT().getResources().getStringArray(R.array.file_extension_text))) {
						entryNames.add(entryName);
					}
				}
			}
			return entryNames;
		} catch (Exception e) {
			// Returns null on failure but an empty list when no archive is open.
			return null;
		}
	}

	// Extracts the first entry of the archive to entryPath, then deletes the archive
	public String extract(String entryPath, boolean backSlashToForwardSlash) {

		try {
			Enumeration<ZipEntry> emuEntry = (Enumeration<ZipEntry>) zipFile.getEntries();
			ZipEntry ze = null;
			// An empty archive throws here, which makes the method return null.
			ze = emuEntry.nextElement();
			InputStream entryStream = (InputStream) zipFile
					.getInputStream(ze);

			File dstFile = new File(entryPath);
			if (!dstFile.exists()) {
				dstFile.getParentFile().mkdirs();
			}
			if (backSlashToForwardSlash) {
				FileCipherUtil.prepareOutput(entryPath);
			}

			FileOutputStream fos = new FileOutputStream(entryPath);
			byte[] buffer = new byte[1024];
			// offset counts the bytes already written. For reads of 1024 and then 500 bytes,
			// encryptBuffer receives offsets 0 and 1024.
			int count = 0, offset = 0;
			while ((count = entryStream.read(buffer)) != -1) {
				if (backSlashToForwardSlash) {
                    FileCipherUtil.encryptBuffer(ze.getSize(), buffer, 0, count, offset);
				}
				offset = offset + count;
				fos.write(buffer, 0, count);
			}
			fos.flush();
			fos.close();
			entryStream.close();
			
			// This local File shadows the zipFile field.
			File zipFile = new File(filePath);
			if (zipFile.exists()) {
				zipFile.delete();
			}

		} catch (Exception e) {
			return null;
		}
		return entryPath;
	}
}
