/*
 * Shared string and char constants: the sync provider authority, note-type codes, the keys, prefix
 * and separator that Metadata uses to build and parse descriptions, MIME types and a registration
 * endpoint.
 */
package couk.cleverthinking.cnw.common;

public class Constants {

	public final static String AUTHORITY = "couk.cleverthinking.cn6.sync.provider";

	public final static char NT_FN = 'f';
	public final static char NT_PEEK = 'q';

	public final static String TAGS = "tags";
	public final static String URLS = "urls";

	public final static String TAG_PREFIX = "Tag:";
	/**
	 * Also used as a regular expression by split, which works here because '-' and '=' have no
	 * special meaning outside a character class.
	 */
	public final static String DESCRIPTION_SEPARATOR = "\n-=CleverNoteObject=-\n";

	public final static String FN_MIME = "text/html";
	public final static String PEEK_MIME = "text/plain";

	public static final String GCM_REG_URL = "http://foo.sync-service.example/gcm1reg";

}
