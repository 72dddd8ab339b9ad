package couk.cleverthinking.cndb;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * A note of any type (text, image, ...), as the storage adapter, the screens and Drive sync see it.
 * Each field is a column of the note table.
 */
public interface AndroidNote {

    public long get_id();
    public void set_id(long _id);
    /** Google Drive id */
    public String getId();
    public void setId(String id);
    public String getTitle();
    public void setTitle(String title);
    public String getContent();
    public void setContent(String content);
    public long getFid();
    public void setFid(long fid);
    /** A quick note ("peek") is a note whose dirtymedia is -2. */
    public boolean isPeek();
    public void setPeek(boolean peek);
    public int getDirtymeta();
    public void setDirtymeta(int dirtymeta);
    public int getDirtymedia();
    public void setDirtymedia(int dirtymedia);
    public void setReadDate(String readdate);
    public void setWriteDate(String writedate);
    public String getEtag();
    public void setEtag(String etag);
    public void setLmime(String lmime);
    public void setGmime(String gmime);
    public String getClassName();
    public void setClassName(String className);
    public String getSrc();
    public void setSrc(String src);
    public void setConvert(int convert);
    public List<String> getTags();
    public void setTags(List<String> tags);
    public void addTag(String tag);
    public List<String> getUrls();
    public void setUrls(List<String> urls);
    public void setTagsSI(String tags, boolean clean);
    public void setUrlsFromString(String urls);
    public String[] cV2tags(String cv);
    public ContentValues getCv();
    public void clearCv();
    public String getPackedDescription();
    public void injectPackedDescription(String description);
    public String prettyPrint(boolean verbose);

    // per note type
    public boolean canHandleDriveMime(String mime);
    public View getView(Activity a) throws IOException;
    public void edit(Activity a, boolean confirm);
    public int getDrawableIcon();
    public boolean isEditable();
    public String getTypeDescription();
}
