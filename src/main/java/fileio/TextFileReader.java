/*
 * Reads text files in several Chinese and Unicode encodings line by line over a RandomAccessFile,
 * through its own block buffer. The constructor notes a UTF-8 BOM and sets up the buffer in
 * initBuffer, then picks an encoding with detectCharset. detectCharset checks a byte-order mark
 * first, then a CharsetDetector result, and for a windows-1252 result it scores bytes with
 * guessCharset. seek keeps position, bufferStart and bufferState in step, reloading an aligned
 * block when the target falls outside the loaded one. readTextLine and readLineAt scan that
 * buffer, gathering bytes across reloads, decodeBytes turns them into strings, and
 * readLinesInRange builds on both while restoring the caller's position.
 */
package fileio;

import com.tormelin.ereader.readerengine.core.CharsetDetector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TextFileReader extends DecodingRandomAccessFile {
	/**
	 * Indexed by the int constants below, so getCharsetName(UTF8) yields "UTF-8"; the order here
	 * must match those values.
	 */
	public static final String charsetNames[]={"", "GB18030", "GB2312", "GBK", "UTF-8", "BIG5", "UTF-16LE", "UTF-16BE", "ASCII"};
	
	public static final int UNKNOWN = 0;
	public static final int GB18030 = 1;
	public static final int GB2312 = 2;
	public static final int GBK = 3;
	public static final int UTF8 = 4;
	public static final int BIG5 = 5;
	public static final int UTF16LE = 6;
	public static final int UTF16BE = 7;
	public static final int ASCII = 8;
	
	/**
	 * Shared by all instances and changed through setDefaultCharset; detectCharset starts from it,
	 * and guessCharset returns it when no count wins.
	 */
	public static int defaultCharset=GBK;
	public int charset=UNKNOWN;
	/**
	 * Set by initBuffer when the file starts with the three-byte UTF-8 mark; seek and
	 * getAdjustedPointer then add 3 so reading starts after it.
	 */
	public boolean hasBom=false;
	
	public TextFileReader(String path, String mode) throws IOException {
		super(path, mode);
		// initBuffer reads super.length(), so it must run after super has opened the file;
		// detection reopens the file by path and does not move this reader.
		initBuffer(path, mode, 4096 * 4);
		charset = detectCharset( path);
	}
	
	/**
	 * Returns UNKNOWN for a missing file and the default when the file cannot be opened. The first
	 * two bytes, high then low, pick a charset from a byte-order mark, e.g. FF FE gives 0xfffe and
	 * UTF16LE; only when no mark matched is CharsetDetector asked, and names it gives that are not
	 * listed map to GBK.
	 */
	public static int detectCharset(String filePath) {
		int charsetName=defaultCharset;
		File file = new File(filePath);
		
		if ( !file.exists() ) return UNKNOWN;
		
		RandomAccessInputStream bin = null;
		
		try {
			bin = new RandomAccessInputStream(filePath);
			bin.seek(0);
		} catch (Exception e) {
			
			e.printStackTrace();
			
			return charsetName;
		}
		
		InputStream is = null;
		
		try {
			// 根据BOM判断
			int p = ( (bin.read() << 8) + bin.read() );
			
			switch (p) {
			case 0xefbb:
				charsetName = UTF8;
				break;
			case 0xfffe:
				charsetName = UTF16LE;
				break;
			case 0xfeff:
				charsetName=UTF16BE;
				break;
			}

			if(charsetName==defaultCharset){
				String name = new CharsetDetector().detectCharset(file);

				if (name.equals("GB18030")) {
					charsetName = GB18030;
				} else if (name.equals("GB2312")) {
					charsetName = GB2312;
				} else if (name.equals("GBK")) {
					charsetName = GBK;
				} else if (name.equals("UTF-8")) {
					charsetName = UTF8;
				} else if (name.equals("Big5")) {
					charsetName = BIG5;
				} else if (name.equals("UTF-16LE")) {
					charsetName = UTF16LE;
				} else if (name.equals("windows-1252")) {// windows-1252时读取文件开头的字节再判断
					try {
						is = new RandomAccessInputStream(filePath);
						byte[] temp = new byte[2048];
						
						charsetName = guessCharset(temp, is.read(temp));
					} catch (Exception e1) {
						e1.printStackTrace();
					} finally {
						try {
							if (is != null)
								is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else if (name.equals("UTF-16BE")) {
					charsetName = UTF16BE;
				} else if (name.equals("ASCII")) {
					charsetName = ASCII;
				} else {
					charsetName = GBK;
				}
			}
			bin.close();

		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			try {
				bin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return charsetName;
	}
	
	/**
	 * 通过某些特征字来判断数据编码格式<br>
	 * 分别统计GBK标点、UTF-8标点以及UTF16中的0x00，
	 * 
	 * @param byteVal 字节数组
	 * @param count 有效字节数
	 * @return 编码类整型值
	 */
	public static int guessCharset(byte[] byteVal, int count) {
		// Each counter scores one encoding, and each match moves i past the bytes it used.
		int wGBK = 0;
		int wUTF8 = 0;
		int wUTF16BE = 0;
		int wUTF16LE = 0;

		// Stopping two bytes short keeps the three-byte lookahead inside the array.
		for (int i = 0; i < count - 2; i++) {
			int c = byteVal[i];
			int cNext = byteVal[i + 1];
			int cNextNext = byteVal[i + 2];

			// Java bytes are signed, so adding 256 turns e.g. -29 into 0xE3 before comparing.
			if (c < 0)
				c += 256;
			if (cNext < 0)
				cNext += 256;
			if (cNextNext < 0)
				cNextNext += 256;

			// ASCII中0x01-0x7e
			if (c > 0 && c < 0x7f) {
				// Two printable ASCII bytes score for GBK and UTF-8 and advance one byte; a
				// printable byte then 0, e.g. 'A',0, scores UTF-16LE and the i++ below skips the
				// pair.
				if (0 != cNext) {
					wGBK++;
					wUTF8++;
					continue;
				}
				// 低位在前的UTF16
				wUTF16LE++;
			}
			// 高位在前的UTF16
			else if (0 == c && cNext < 0x7f) {
				// 0 then a low byte, e.g. 0,'A', is the big-endian order of the same character.
				wUTF16BE++;
			} else if (c == 0xA1 && cNext == 0xA3 || c == 0xA3
					&& cNext == 0xAC || c == 0xA3 && cNext == 0xBF || c == 0xA3
					&& cNext == 0xA1) {
				wGBK++;
			}
			// UTF-8编码的中文标点
			else if (c == 0xE3 && cNext == 0x80 && cNextNext == 0x82 || c == 0xEF
					&& cNext == 0xBC && cNextNext == 0x8C || c == 0xEF
					&& cNext == 0xBC && cNextNext == 0x9F || c == 0xEF
					&& cNext == 0xBC && cNextNext == 0x81) {
				// A three-byte UTF-8 punctuation mark: i += 2 plus the loop's ++ moves past all
				// three bytes.
				wUTF8++;
				i += 2;
				continue;
			} else if (c == 0xFF && cNext == 0xC
					|| c == 0x30 && cNext == 0x2 || c == 0xFF && cNext == 0x1F
					|| c == 0xFF && cNext == 0x1) {
				wUTF16BE++;
			} else {
				continue;
			}
			// Reached only after a two-byte match, so the pair's second byte is not scored again.
			i++;
		}

		// 综合四种可能进行判断
		if (wGBK >= wUTF8 && wGBK > wUTF16BE && wGBK > wUTF16LE || wUTF8 > wGBK
				&& wUTF8 > wUTF16BE && wUTF8 > wUTF16LE || wGBK == 0 && wUTF8 == 0 && wUTF16LE == 0 && wUTF16BE == 0) {
			
			// Reached when GBK or UTF-8 leads or nothing scored; any UTF-16LE hit still wins, else
			// UTF-8 only when it outscores GBK. Example: wGBK 10, wUTF8 12, others 0 gives UTF8,
			// and all-zero counts give GBK.
			if(wUTF16LE == 0)
				return wUTF8 > wGBK ? UTF8 : GBK;
			else
				return UTF16LE;
		} else if (wUTF16BE > wGBK && wUTF16BE > wUTF8 && wUTF16BE > wUTF16LE) {
			return UTF16BE;
		}
		
		return defaultCharset;
	}
	
	/**
	 * Returns null when end precedes start. Lines are read from start while they end at or before
	 * end; the line that runs past end is reread from its own start by readLineAt and cut before
	 * end, so the last string may be partial.
	 */
	public List<String> readLinesInRange(long start, long end) {
		if (end < start) {
			return null;
		}
		
		// The caller's position is saved here, then seeked to and set again at the end, so this
		// method leaves the reader where it was.
		long cPos = position; 
		
		List<String> lines = new ArrayList<String>();
		
		position=start;
		
		long sl = -1;
		
		do {
			try {
				// sl keeps the start of the current line so the line that overruns end can be
				// reread.
				sl=position;
				
				String s = readTextLine();
				
				if (s == null || position > end)
					break;
				
				lines.add(s);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		} while (true);
		
		// 最后一行截取到end为止
		if (position > end && sl > -1) {
			try {
				lines.add(readLineAt(sl, end));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		try {
			seek(cPos);
		} catch (IOException e) {
			e.printStackTrace();
		}

		position = cPos;
		
		return lines;
	}
	
	/**
	 * Decodes bytes from pos up to but not including cEnd, copying each block's part into bufTemp
	 * across reloads; for UTF-16LE one extra byte is kept so the last code unit stays whole.
	 * Returns null when no bytes remain.
	 */
	public String readLineAt(long pos, long cEnd)
			throws IOException {
		long cStart = position;//获取当前参考指针
		
		seek(pos);//并忽略字符集标记
		
		byte[] bufTemp = null;
		
		int till = 0;
		
		boolean first = true;
		
		do {
			int c = 0;
			long k = position;
			// start is pos's offset inside the loaded block, and c counts the bytes taken from it.
			int start = (int) (k - bufferStart);
			int i = start;
			
			for (; i < bufferState; ++i, ++k) {
				++c;
				
				if (k == cEnd) {
					--c;//不包含cEnd处的字节
					String s = null;
					
					if (first) {
						s = decodeBytes(buffer, start, c + (charset == UTF16LE?1:0));
					} else {
						c += (charset == UTF16LE?1:0);
						
						int len = till + c;
						
						if (len >= bufTemp.length) {//缓冲区越界处理
							byte[] tb = new byte[len];
							System.arraycopy(bufTemp, 0, tb, 0, bufTemp.length);
							bufTemp = tb;
						}
						System.arraycopy(buffer, start, bufTemp, till, c);
						s = decodeBytes(bufTemp, 0, len);
					}
					
					seek(cStart);
					
					return s;
				}
			}
			
			if (bufTemp == null) {
				if (position + c >= lastIndex) {
					if (c == 0)
						return null;
					seek(position + c);
					return decodeBytes(buffer, start, c + till);
				}
				bufTemp = new byte[bufferSize];
			}
			
			int prepare = i + till - start;
			
			if (prepare >= bufTemp.length) {//缓冲区越界处理
				byte[] tb = new byte[bufTemp.length << 1];
				
				System.arraycopy(bufTemp, 0, tb, 0, bufTemp.length);
				
				bufTemp = tb;
			}

			System.arraycopy(buffer, start, bufTemp, till, c);

			if (i + position - start >= lastIndex) {
				seek(cStart); 
				if (c == 0)
					return null;
				
				return decodeBytes(bufTemp, 0, c + till);
			}

			// Moving by c loads the next aligned block, which the next pass scans from offset 0.
			seek(position + c);
			
			till += c;
			first = false;
		} while (true);
	}
	
	/**
	 * Returns the next line with its '\n', decoded, and moves position past it; a last line
	 * without '\n' comes back as is, and null once no bytes remain. Example: a buffer holding
	 * ab\ncd at position 0 gives ab\n and leaves position at 3.
	 */
	public String readTextLine() throws IOException {
		int sPos = (int) (position - bufferStart);
		
		if (sPos < 0)
			return null;
		
		byte[] bufTemp = null; //临时缓冲区
		int cStart = 0;//已拷贝到临时缓冲区的长度
		int i;//游标（相对buffer）
		int cursor;//行长度（单字节）
		int len = 0;//截取长度
		
		boolean first = true;
		
		do {
			sPos = (int) (position - bufferStart);//记录行头偏移
			i = sPos;
			cursor = 0;
			for (; i < bufferState; ++i) {
				++cursor;
				// In UTF-16LE a newline is 0A 00, so a 0A followed by a nonzero byte belongs to
				// another character and scanning goes on; the ++cursor below takes in the 00.
				if (buffer[i] == '\n') {
					if(charset == UTF16LE && i + 1 < bufferState && buffer[i+1]!=0)//前后字节校验（避免'\n'作为unicode的一部分被拆分）
						continue;
					String s = null;
					
					if (first) {// 整行都在当前buffer中
						if(charset == UTF16LE)
							++cursor;
						// 从buffer中截取字符串
						s = decodeBytes(buffer, sPos, cursor);
						seek(position+cursor);//更新流中偏移
						return s;
					} else {
						if(charset == UTF16LE)
							++cursor;
						
						len = cStart+ cursor;
						
						if (len >= bufTemp.length) {//缓冲区越界处理
							byte[] tb = new byte[len];
							System.arraycopy(bufTemp, 0, tb, 0, bufTemp.length);
							bufTemp = tb;
						}

						System.arraycopy(buffer, sPos, bufTemp, cStart, cursor);
						
						seek(position+cursor);//更新流中偏移
						
						s = decodeBytes(bufTemp, 0, len);
						
						return s;
					}
				}
			}
			
			// A line ending inside the first block returns above; one crossing the block end
			// allocates bufTemp and collects each block's part.
			if (bufTemp == null) {
				if (position + cursor >= lastIndex) {//文件结尾处理
					if (cursor == 0)
						return null;
					seek(position + cursor);
					return decodeBytes(buffer, sPos, cursor + cStart);
				}
				bufTemp = new byte[bufferSize];
			}
			
			int prepare= cStart +  i - sPos;
			// Doubling the temporary array keeps growth cheap for very long lines.
			if (prepare>= bufTemp.length) {//缓冲区越界处理
				byte[] tb = new byte[bufTemp.length << 1];
				
				System.arraycopy(bufTemp, 0, tb, 0, bufTemp.length);
				
				bufTemp = tb;
			}
			
			System.arraycopy(buffer, sPos, bufTemp, cStart, cursor);
			
			if (position + cursor>= lastIndex) {//文件结尾处理
				if (cursor == 0)
					return null;
				seek(position + cursor);
				return decodeBytes(bufTemp, 0, cStart+ cursor);
			}
			seek(position + cursor);

			cStart += cursor;//累计已拷贝的长度
			
			first = false;
		} while (true);
	}
	
	/**
	 * Holds one aligned block of the file; only its first bufferState bytes are valid.
	 */
	public byte[] buffer;
	public int bufferSize;
	//the aligned position of the buffer in the file
	public long bufferStart;
	//the end position of buffer
	public long bufferEnd;
	//the number of bytes loaded into the buffer; 0 when empty
	public int bufferState;
	//the position in file
	public long position;
	
	/**
	 * Readers, read and seek compare positions with this to detect the end of the file.
	 */
	public long lastIndex;
	
	public long alignMask;

	/**
	 * just after super() 
	 * @param fileName
	 * @param opt
	 * @param bufSize
	 * @throws IOException
	 */
	public final void initBuffer(String fileName, String opt, int bufSize) throws IOException{
		// Only the UTF-8 mark is checked; a missing file leaves hasBom false after printing the
		// exception.
		InputStream fs = null;
		
		try {
			fs = new RandomAccessInputStream(fileName);
			byte[] t = new byte[4];
			fs.read(t);
			
			if (t[0] == ((byte) 0xEF) && t[1] == ((byte) 0xBB)
					&& t[2] == ((byte) 0xBF))
				hasBom=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fs != null)
				fs.close();
		}
	
		lastIndex = super.length();
		position=getAdjustedPointer();
		
		bufferSize=bufSize;
		buffer = new byte[bufSize];
		// With 16384 bytes the mask clears the low 14 bits, so position 20000 maps to block start
		// 16384.
		alignMask = ~(bufSize - 1);
		bufferState=0;
		// A bufferStart and bufferEnd of -1 mean no block is loaded, so the first seek to any
		// position of 0 or more fills one.
		bufferStart=-1;
		bufferEnd=-1;
	}
	
    /** Decodes bytes of a byte array to a String with the detected charset */
    public final String decodeBytes(byte[] buf, int start, int length) {
    	// Returns null, after printing the error, when the charset name is not supported.
    	if (length<=0)
    		return "";
        String ss;
        
        // A span running past the end of buf is cut at its end.
        int l=start+length>buf.length?buf.length-start:length;
        
        try {
        	
			ss = new String(buf, start<0?0:start, l, getCharsetName(charset));
		} catch (UnsupportedEncodingException e) {
			ss=null;
			e.printStackTrace();
		}
		if(ss != null) {
			// 制表符和\r替换为空格
			if (ss.indexOf('\t')!=-1 || ss.indexOf('\r')!=-1)
				ss=ss.replace('\t', ' ');
			if(ss.indexOf('\r')!=-1)
				ss=ss.replace('\r', ' ');
		}	
        return ss;
    }
    
	public final long getAdjustedPointer() throws IOException{
		if(hasBom)
			return super.getFilePointer()+3;
		return super.getFilePointer();
	}
	
    public final int fillBuffer() throws IOException{
		super.seek(bufferStart);
		return super.read(buffer, 0, buffer.length);
	}
    
    @Override
	public int read(byte[] b, int start, int len) throws IOException{
		// Copies from buffer when the span lies wholly in the loaded block and before lastIndex;
		// otherwise it reads from the file at position, shortening len past the end, then seeks
		// past the bytes so position follows.
		long pos = position;
		long end=pos + len - 1;
		
		if(end<=bufferEnd && end<lastIndex)			
			System.arraycopy(buffer, (int)(pos - bufferStart), b, start, len);
		else{//超出缓冲区时直接从文件读取
			if(end>lastIndex)
				len=(int)(length()-position+1);
			super.seek(position);
			len= super.read(b,start,len);
			end=position+len-1;
		}
		seek(end+1);
		return len;
	}
    
	@Override
	public void seek(long pos) throws IOException{
		//skip BOM
		if(hasBom && pos==0)
			pos+=3;
		pos=pos<0?0:pos;
		// A target inside the loaded block only moves position; anything else reloads or marks an
		// empty block.
		if(pos<bufferStart || pos>bufferEnd){
			
			if(pos<0 || pos>lastIndex || lastIndex==0){
				// Past the end, only the position just after lastIndex, or 0 in an empty file,
				// gets an empty block with bufferState 0, so readers find no bytes there.
				if((pos==0 && lastIndex==0)||pos==(lastIndex+1)){
					bufferStart=pos;
					bufferState=0;
				}
			}else{// 按对齐位置重新填充buffer
				// alignMask needs bufSize to be a power of two (4096*4), so blocks are buffer-sized.
				bufferStart = pos & alignMask;
				
				bufferState=fillBuffer();
			}
			
			bufferEnd = bufferStart + bufferSize - 1;
		}
		
		position=pos;
	}

    @Override
	public void setLength(long newLength) throws IOException{
		// lastIndex becomes the index of the last byte, or 0 for a nonpositive length.
		if(newLength>0)
			lastIndex = newLength-1;
		else
			lastIndex = 0;
		super.setLength(newLength);
	}
	@Override
	public int read(byte[] b) throws IOException{
		return read(b,0,b.length);
	}
	
	/**
	 * set the default charset used when detection fails
	 * static
	 * @param defcs
	 */
	public static void setDefaultCharset(int defcs){
		defaultCharset=defcs;
	}
	public static String getCharsetName(int charset){
		// Values outside 0 to 8 throw ArrayIndexOutOfBoundsException.
		return charsetNames[charset];
	}
	
	public final long max(long a,long b){
		return a>b?a:b;
	}
	

	@Override
	public void close() throws IOException {
		super.close();
	}

	@Override
	public long getFilePointer() throws IOException {
		// Returns the logical position kept by seek and read, not the underlying pointer that
		// fillBuffer and direct reads move.
		return position;
	}

	@Override
	public long length() throws IOException {
		// lastIndex holds the length that the file was opened with (the end checks above rest on it).
		return max(lastIndex, super.length());
	}
}
