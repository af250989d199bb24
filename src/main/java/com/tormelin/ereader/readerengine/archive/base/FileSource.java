/*
 * Holds the archive path that subclasses read and replace on disk.
 */
package com.tormelin.ereader.readerengine.archive.base;

public abstract class FileSource {

	protected int mode = 2;
	protected String filePath = null;

	public FileSource(String filePath) {

		this.filePath = filePath;
	}
}
