/*
 * Keeps a Note.Cnd and turns it into a Drive description string and back: getDescription writes
 * content, then tags and urls as JSON, and setDescription parses such a string back into the same
 * fields. Tags are written as "Tag:" plus the word, plus ":" and a weighting when the si map has
 * one for that word. Parsing clears every field before it reads, so a description replaces the old
 * state entirely. Parse errors are logged and skipped, and whatever was parsed before the error is
 * kept.
 */
package couk.cleverthinking.cnw.common;

import com.google.api.services.drive.model.File;

import couk.cleverthinking.cndb.AndroidNote;
import couk.cleverthinking.mylog.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Holds note content, tags and urls, and converts them to and from
 * the description string: content, then the separator, then a JSON
 * object with the tags and urls.
 */
public class Metadata implements Serializable {
	private static final long serialVersionUID = -6515442880748023207L;
	/**
	 * Every instance starts with a fresh Cnd; the AndroidNote constructors replace it with another
	 * fresh one.
	 */
	public Note.Cnd cnd = new Note().cnd;
	
	/**
	 * Fills content, tags, weightings and urls from the Drive file's description.
	 */
	public Metadata(File dFile) {
		setDescription(dFile.getDescription());
	}	

	public Metadata(AndroidNote note) {
		cnd = new Note().new Cnd();
	}
	
	public Metadata(AndroidNote note, String description) {
		cnd = new Note().new Cnd();
		setDescription(description);
	}
	
	public String getPeek() {
		return cnd.content;
	}

	public void setPeek(String peek) {
		cnd.content = peek;
	}

	public List<String> getTags() {
		return cnd.tagwords;
	}
	
	public HashMap<String, Long> getSI() {
		return cnd.si;
	}
	
	public void setSI(HashMap<String, Long> si) {
		cnd.si = si;
	}	

	public void setTags(List<String> tags) {
		cnd.tagwords = tags;
	}

	public List<String> getUrls() {
		return cnd.urls;
	}

	public void setUrls(List<String> urls) {
		cnd.urls = urls;
	}
	/**
	 * Returns null for null input; otherwise the content and JSON parts, split on the separator.
	 */
	public static String[] getPartsFromDescription(String description) {
		if (description == null) {
			return null;
		} else {
			return(description.split(Constants.DESCRIPTION_SEPARATOR));
		}
	}
	
	/**
	 * Example: content "hi", tag "a" with weighting 3 and no urls gives "hi", the separator, then
	 * JSON holding tags ["Tag:a:3"] and urls [].
	 */
	public String getDescription() {
		String description = "";
		if (cnd.content != null) {
			description += cnd.content;
		}
		// With no tags and no urls, the result is only the content, or "" when the content is
		// null.
		if ((cnd.urls != null && cnd.urls.size() > 0) || (cnd.tagwords != null && cnd.tagwords.size() > 0)) {
			description += Constants.DESCRIPTION_SEPARATOR;
			JSONObject json = new JSONObject();
			try {
				ArrayList<String> tagsWithWeightings = new ArrayList<String>();
				for (int ii = 0; ii<cnd.tagwords.size(); ii++) {
					String tag = cnd.tagwords.get(ii);
					// The ":weight" suffix appears only when si has an entry for that tag.
					String mid = cnd.si != null && cnd.si.get(tag) != null ? (":" + String.valueOf(cnd.si.get(tag))) : "";
					tagsWithWeightings.add(Constants.TAG_PREFIX + tag + mid);
				}
				json.put(Constants.TAGS, new JSONArray(tagsWithWeightings));
				json.put(Constants.URLS, new JSONArray(cnd.urls));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			System.out.println(json);
			// JSONObject writes "/" as "\/", and this turns it back into a plain slash in urls.
			description += json.toString().replaceAll("\\\\/", "/");
			System.out.println(description);
		}
		return description;
	}
	/**
	 * Content, urls, tags and weightings are reset first, so none of their old values survive. Null or empty input returns null.
	 * Without a separator, the whole string is content.
	 */
	public Note.Cnd setDescription(String description) {
		cnd.content = null;
		cnd.urls = new ArrayList<String>();
		cnd.tagwords = new ArrayList<String>();
		cnd.si = new HashMap<String, Long>();
		if (description == null || description.length() == 0) {
			return null;
		}
		if (!description.contains(Constants.DESCRIPTION_SEPARATOR)) {
			cnd.content = description;
			return cnd;
		}
		// split drops trailing empty strings, so text that ends with the separator gives one part,
		// and parts[1] then throws the ArrayIndexOutOfBoundsException handled below.
		String[] parts = description.split(Constants.DESCRIPTION_SEPARATOR);
		if (parts.length == 0 || parts[0] == null || parts[0].length() == 0) {
			cnd.content = null;
		} else {
			cnd.content = parts[0];
		}
		try {
			JSONObject json = new JSONObject(parts[1]);
			try {
				JSONArray urls = json.getJSONArray(Constants.URLS);
				for (int ii = 0; ii < urls.length(); ii++) {
					String url = urls.getString(ii);
					cnd.urls .add(url);
				} 
			} 
			catch (JSONException e) {
				MyLog.d("[M205] exception, prob coz no urls. Continuing");
			}
			try {
				JSONArray tags = json.getJSONArray(Constants.TAGS);
				for (int ii = 0; ii < tags.length(); ii++) {
					String tag = tags.getString(ii);
					// "Tag:a:3" splits into ["Tag","a","3"], giving tag "a" with weighting 3;
					// "Tag:a" gives the tag alone; an entry with no ':' is dropped.
					String[] bits = tag.split(":");
					if (bits.length > 1) {
						cnd.tagwords.add(bits[1]);
						if (bits.length == 3) {
							// A non-numeric weighting throws NumberFormatException, which the
							// outer catch handles, so tags after it are not read.
							cnd.si.put(bits[1], Long.parseLong(bits[2]));
						}
					}
				} 
			} 
			catch (JSONException e) {
				MyLog.d("[M217] exception, prob coz no tags. Continuing");
			}
		}  catch (ArrayIndexOutOfBoundsException e) {
			MyLog.w("[M221] trying to parse description >" + description + "<. There shouldn't be a separator if no tag or url. Parts.length = "  + parts.length + " Continuing anyway");
			e.printStackTrace();
		} catch (Exception e) {
			MyLog.e("[M224] Exception parsing " + parts[1] + " " + e);
			e.printStackTrace();
		}
		return cnd;
	}
		
}
