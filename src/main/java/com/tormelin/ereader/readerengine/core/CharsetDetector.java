/*
 * Guesses the encoding of a text file from its leading bytes and remembers the answer for each
 * file. detectCharset tests the first 2048 bytes for UTF-8, then for ASCII, and then passes them
 * to a Mozilla nsDetector. If that detector is not done, it reads further chunks and separates GBK
 * from Big5 with byte statistics. The detector's observer writes the shared detected and charset
 * fields, and those fields decide the final fallback. Answers live in a static 64-slot table that
 * getCached creates and putCached fills.
 */
package com.tormelin.ereader.readerengine.core;

import fileio.RandomAccessInputStream;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CharsetDetector {

	public boolean detected = false;

	public String charset = null;

	public static boolean isValidUtf8(byte[] buf, int len) {

		boolean isAscii = true;
		byte byte_remains = 0;
		int non_ascii_cnt = 0;

		for (int i = 0; i < len; ++i) {

			byte b = buf[i];
			/* check each pair of adjacent bytes */
			if (i > 0) {
				int b10 = (buf[i - 1] & 0xc0);
				int b2 = (buf[i] & 0xc0);

				// A first byte of the form 10xxxxxx means the buffer begins inside a character.
				if (i == 1 && b10 == 0x80) {
					return false;
				}

				/* b1 is not fit for b2, invalid ascii */
				if (b10 != 0xc0 && b10 != 0x80 && b2 == 0x80) {
					return false;
				}

				/* b1 is fit for b2, invalid last 2nd byte */
				if (b10 == 0xc0 && b2 != 0x80) {
					return false;
				}
			}

			if ((b & 0x80) != 0) {
				isAscii = false;
				++non_ascii_cnt;
			}


			// Once there are more than 32 high bytes and at least 36 positions have been read, the
			// next ASCII byte below 0x7a ends the scan. The buffer is then accepted unless a
			// sequence is still open.
			if (non_ascii_cnt > 32 && !isAscii && i >= 36) {
				/* fall in ascii ? check */
				if (b < 0x7a && b >= 0) {
					break;
				}
			}

			if (byte_remains == 0) {

				if ((b & 0x80) != 0) { /* first byte is 1xxxxxxx */
					byte j = 0;
					// The leading 1 bits give the count of continuation bytes. For example, 0xE4
					// (11100100) leaves the loop with j 3, so byte_remains is 2.
					b <<= 1; /* first byte skip most significant 1 */

					/* skip the following 1s */
					for (j = 1; (b & 0x80) != 0; ++j) { 
						b <<= 1;
					}		

					byte_remains = (byte) (j - 1);

					if (byte_remains == 0) { /* 10xxxxxx */
						return false; 
					}
				}
			} else {
				if ((b & 0xc0) != 0x80) {
					return false;
				}
				--byte_remains;
			}
		}

		/* check if last valid utf8 sequence is valid */
		if (byte_remains > 0) {
			return false;
		}

		// Pure ASCII is rejected here, so that the caller's own ASCII test names it.
		if (isAscii) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 检测是gbk编码还是big5编码，返回1为GBK，2为Big5，-1为无法判定
	 * 
	 * @param buf
	 *            所要检测的数据
	 */
	public final int detectGbkOrBig5(byte[] buf) {
		// buf为空或者buf的数据长度不够2字节，则无法判定
		if (buf == null || buf.length < 2) {
			return -1;
		}

		int max = 2048;
		byte b1, b2;
		int bValidCount = 0, bAvgValue = 0;
		int gb2312Count = 0;
		int cntA242 = 0; // A242存 在数
		int cntA243 = 0; // A243 存在数

		int len = buf.length > max ? max : buf.length;

		// The step of 2 reads two-byte pairs. The --i on a low or line-break byte makes that step
		// 1, so pairs line up again after single-byte characters.
		for (int i = 0; i < len - 2; i += 2) {

			b1 = buf[i];
			b2 = buf[i + 1];
			int b1value = (256 + b1) % 256;
			int b2value = (256 + b2) % 256;

			if (b1 != 0xD && b1 != 0xa && b1value > 128) {
				++bValidCount;
				bAvgValue += b1value;

				// Any pair whose lead is outside A0..FE, or whose trail is outside 40..7E and
				// A1..FF, is taken as GBK at once.
				if (b1value < 0xA0 || b1value > 0xfe || b2value < 0x40
						|| (b2value > 0x7e && b2value < 0xa1)) {
					return 1; // 判定为GBK
				}

				if (b1value == 0xa1) {
					++gb2312Count;
					if (b2value == 0xa2) {
						++cntA242;
					} else if (b2value == 0xa3) {
						++cntA243;
					}
				}

			} else {
				--i;
			}
		}

		// This guards the division. With no high bytes the average stays 0, and the result is
		// Big5.
		if (bValidCount == 0) {
			bValidCount = 1;
		}

		bAvgValue /= bValidCount;

		// Example: 50 pairs, 20 of them led by A1 (40 percent), with 5 A1A2 and 1 A1A3, gives GBK.
		if (bValidCount < 200 && 100 * gb2312Count / bValidCount > 30
				&& cntA242 != cntA243 && (cntA242 > 3 || cntA243 > 3)) {
			return 1; // 判定为GBK编码
		}

		if (bAvgValue > 0xB8) {
			return 1; // 判定为GBK编码
		}

		return 2; // 默认为Big5
	}

	/**
	 * 判断传入的byte数组中大于128的非unicode字符是否大于100个
	 * 
	 * @param buf 所要检测的数据
	 */
	public boolean hasManyHighBytes(byte[] buf) {

		int count = 0;
		for (byte b : buf) {
			// The unsigned value must be above 128, so 0x80 itself is not counted.
			if ((b & 0xff) > 128) {
				++count;
			}
		}

		return count > 100;
	}

	/**
	 * 检测文件的编码格式
	 * 
	 * @param file 所要检测的文件
	 * @return 编码名称
	 */
	public String detectCharset(File file) throws FileNotFoundException,
			IOException {
		// The key joins length, "_", modification time and path, so a file that changes in size or
		// time misses the cache.
		String cachedKey = file.length() + "_" + file.lastModified()
				+ file.getAbsolutePath();

		charset = getCached(cachedKey);
		if (!TextUtils.isEmpty(charset)) {
			return charset;
		}

		charset = null;

		final nsDetector prob = new nsDetector();

		prob.Init(new nsICharsetDetectionObserver() {

			@Override
			public void Notify(String charset) {
				detected = true;
				CharsetDetector.this.charset = charset;
				return;
			}
		});

		RandomAccessInputStream in = new RandomAccessInputStream(
				file.getAbsolutePath());
		// 获取文件大小
		long size = file.length();
		int maxLen = 2048;
		byte[] bytes = new byte[maxLen];
		long begin = 0;
		int readBytes = 0;

		// The empty string lets the length test below see that no local test named an encoding.
		charset = "";

		// 读取开头
		in.seek(begin);
		readBytes = in.read(bytes, 0, maxLen);

		if (readBytes != -1) {
			// 判定utf8
			if (isValidUtf8(bytes, readBytes)) {
				charset = "UTF-8";
			}
			// 判定ascii
			else if (prob.isAscii(bytes, readBytes)) {
				charset = "ASCII";
			}
			else if (!prob.DoIt(bytes, readBytes, false)) {

				begin += readBytes;
				// Each further read overwrites bytes. The loop stops at a chunk with more than 100
				// high bytes, or when no more than 2048 bytes remain, and the last chunk read is
				// then judged.
				while (!hasManyHighBytes(bytes)) {
					if ((size - begin) > maxLen) {
						in.seek(begin);
						begin += in.read(bytes, 0, maxLen);
					} else {
						break;
					}
				}

				int isBigOrGbk = detectGbkOrBig5(bytes);

				if (isBigOrGbk == 1) {
					charset = "GBK";
				} else if (isBigOrGbk == 2) {
					charset = "Big5";
				}
			}

		}

		in.close();

		// 从头就没有判定出来，交给探测器收尾
		if (charset.length() == 0) {
			// DataEnd lets the detector report its guess through Notify, which sets detected.
			prob.DataEnd();
		}
		// 如果从文件就开头就判定出了编码，则不需要后续补充需测了
		else {
			detected = true;
		}

		// 如果通过本地检测方法没有检测出来，再使用探测器给出的候选编码
		if (!detected) {
			String[] sps = prob.getProbableCharsets();

			// 如果没有发现编码，默认使用GBK编码

			if (sps.length > 0) {
				// The first candidate is used, upper-cased.
				charset = sps[0].toUpperCase();
			} else {
				putCached(cachedKey, "GBK");
				return "GBK";
			}

		}

		putCached(cachedKey, charset);
		return charset;
	}

	public static String[][] cache;

	public final String getCached(String key) {

		if (cache == null) {

			// The first call only creates 64 empty slots and reports a miss. Until then putCached
			// stores nothing.
			cache = new String[64][2];

			for (int i = 0; i < cache.length; ++i) {
				cache[i] = new String[] { null, null };
			}

			return null;
		}

		for (int i = 0; i < cache.length; ++i) {
			if (cache[i][0] != null && cache[i][0].equals(key)) {
				return cache[i][1];
			}
		}

		return null;

	}

	public final void putCached(String key, String value) {

		if (cache == null)
			return;

		for (int i = 0; i < cache.length; ++i) {
			if (cache[i][0] == null) {
				cache[i][0] = key;
				cache[i][1] = value;

				// Clearing the next slot keeps a free slot ahead, so the table works as a ring
				// holding at most 63 entries. A put at slot 63 clears slot 0, and the next put
				// then reuses slot 0.
				cache[(i + 1) % cache.length][0] = null;

				return;
			}
		}

	}
}
