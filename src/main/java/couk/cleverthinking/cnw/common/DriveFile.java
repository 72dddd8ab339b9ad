/*
 * Public mutable holder for a Drive file's id, title, description, MIME type, size and
 * modification date.
 */
package couk.cleverthinking.cnw.common;

/*
 * Stores drive-relevant info.
 */
public class DriveFile {
	public String id;
	public String title;
	public String description;
	public String mimeType;
	public int fileSize;
	public String modifiedDate;
}
