/*
 * Shared string keys for urls and tags, a tag prefix, and a description separator.
 */
package couk.cleverthinking.cndb;

public class Constants {  

	public static final String URLS = "urls";

	public static final String TAGS = "tags";

	public static final String TAG_PREFIX = "Tag:";

	public static final String DESCRIPTION_SEPARATOR = "\n-=CleverNoteObject=-\n";

}
