/*
 * Reads a note title typed by the user. Text before the first "//" becomes a folder, unless it
 * ends in its only ':' as in "http:". After that, each space-separated word except the first is
 * checked: "#word" becomes a tag, "<<name>>" a nickname, and ">>target" or ">> target" an append
 * target. For example, "Work// Buy milk #shop >>List" gives folder "Work", title "Buy milk #shop
 * >>List", tag "shop" and appendTo "List". join writes a delimiter after every element, so
 * ["a","b"] with "," gives "a,b,".
 */
package couk.cleverthinking.cnw.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tools {
	final static int MIN_TAG_LENGTH = 2;
	final static String TAG_PREFIX = "#";
	final static String NT_FN = "f";
	final static String NT_PEEK = "q";
	final static String NT_IMAGE = "i";
	final static String NT_FOLDER = "o";

	
	/**
	 * Inner class, so a Title is made only through a Tools instance; title keeps any tag and
	 * marker words.
	 */
	public class Title {
		public Title() {
			tags = new ArrayList<String>();
		}
		public String title;
		public String originalTitle;
		public ArrayList<String> tags;
		public String appendTo;
		public String nickname;
		public String folder;		
	}
	public Title parseTitle(String inString) {
		// Null, empty or blank input gives null, not an empty Title.
		if (inString == null || inString.length() == 0 || inString.trim().length() == 0) {
			return null;
		}
		inString = inString.trim();
		Title result = new Title();
		result.originalTitle = inString;
		result.title = inString;

		// this chunk simple check for folder
		String[] folderSplit = inString.split("//", 2); // only the first // ends a folder name
		if (folderSplit.length > 1) {	
			if (folderSplit[0].length() > 0) {
				//http:// gives folderSplit[0] = "http:", which is not a folder name
				if (folderSplit[0].indexOf(":") != folderSplit[0].length() - 1) {
					result.folder = folderSplit[0];
					result.folder = result.folder.trim();
					inString = folderSplit[1].trim();
					result.title = inString;
				}
			}
		}

		// Splitting on single spaces makes empty words out of double spaces, and these match no
		// rule.
		String[] parts = inString.split(" ");
		// The first word is never read as a tag, nickname or target.
		for (int pp = 1; pp < parts.length; pp++) { // note starts from pp = 1!
			String bit = parts[pp];
			// The '#' counts toward the length, so "#ab" gives tag "ab" and "#a" is ignored.
			if (bit.indexOf(TAG_PREFIX) == 0 && bit.length() > MIN_TAG_LENGTH) {
				result.tags.add(bit.substring(1));
			} else if ( bit.indexOf("<<") == 0 && bit.indexOf(">>") > 2) { //note >= would allow empty nickname
				// The index > 2 check makes "<<>>" yield no nickname, while "<<bob>>" gives "bob";
				// a later nickname word overwrites an earlier one.
				result.nickname = bit.substring(2, bit.indexOf(">>"));
			} else {
				// A lone ">>" is joined to the next word, so ">> List" gives appendTo "List"; that
				// next word is still checked on the following pass.
				if (">>".equals(bit) && pp + 1 < parts.length) {
					bit = bit + parts[pp + 1];
				}
				if (bit.indexOf(">>") == 0) { 
					result.appendTo = bit.substring(2);
				}
			}
		}
		return result;
	}
	public static String join(List<?> s, String delimiter) {
		StringBuilder builder = new StringBuilder();
		Iterator<?> iter = s.iterator();
		while (iter.hasNext()) {
			builder.append(iter.next().toString()); 
			builder.append(delimiter);
		}
		return builder.toString();
	}	


}
