package calbevan;

/**
 * Header facts a field reader needs: the byte order, where the table starts and how long one entry is.
 */
public class FileHeader {
	public boolean bigEndian;
	public int tableOffset;
	public int entrySize;
}
