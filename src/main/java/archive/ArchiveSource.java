/*
 * Base type that holds the archive path and a formatVersion starting at 2.
 */
package archive;

public abstract class ArchiveSource {
	
	public String path;
	public int formatVersion =2;
	
	public ArchiveSource(String path) {
		this.path = path;
	}

}
