package couk.cleverthinking.cndb;

import android.content.ContentValues;

import com.google.gson.Gson;

import couk.cleverthinking.cnw.common.Metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fields and columns shared by every note type. */
public abstract class BaseNote implements AndroidNote, Serializable {

    private static final long serialVersionUID = 1L;

    /** Android Database primary key. */
    protected long _id;
    protected String title;
    /** Google Drive id */
    protected String id;
    /** Etag from GD, used to identify changes */
    protected String etag;
    protected String lmime;
    protected String gmime;
    /** _id of the folder (collection) */
    protected long fid;
    protected String readdate;
    protected String writedate;
    /** Flag indicates if metadata needs re-sync (-4 deleted) */
    protected int dirtymeta;
    /** Flag for the media (-2 quick note, -3 newly uploaded, 1 needs upload) */
    protected int dirtymedia;
    protected String className;
    protected List<String> tags = new ArrayList<String>();
    protected List<String> urls = new ArrayList<String>();
    protected int convert;
    protected String content;
    /** File name of attached media */
    protected String src;

    /** container for delta db operations; not Serializable, so re-created when null */
    private transient ContentValues cv;

    public BaseNote() {
        this.title = "";
        setDirtymeta(1);
    }

    private ContentValues cv() {
        if (cv == null) {
            cv = new ContentValues();
        }
        return cv;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        cv().put(DbSchema.N_ID, id);
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        cv().put(DbSchema.N_TITLE, title);
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        cv().put(DbSchema.N_CONTENT, content);
        this.content = content;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        cv().put(DbSchema.N_FID, fid);
        this.fid = fid;
    }

    public boolean isPeek() {
        return dirtymedia == -2;
    }

    public void setPeek(boolean peek) {
        if (peek) {
            setDirtymedia(-2);
        } else if (isPeek()) {
            setDirtymedia(0);
        }
    }

    public int getDirtymeta() {
        return dirtymeta;
    }

    public void setDirtymeta(int dirtymeta) {
        cv().put(DbSchema.N_DIRTYMETA, dirtymeta);
        this.dirtymeta = dirtymeta;
    }

    public int getDirtymedia() {
        return dirtymedia;
    }

    public void setDirtymedia(int dirtymedia) {
        cv().put(DbSchema.N_DIRTYMEDIA, dirtymedia);
        this.dirtymedia = dirtymedia;
    }

    public void setReadDate(String readdate) {
        cv().put(DbSchema.N_READDATE, readdate);
        this.readdate = readdate;
    }

    public void setWriteDate(String writedate) {
        cv().put(DbSchema.N_WRITEDATE, writedate);
        this.writedate = writedate;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        cv().put(DbSchema.N_ETAG, etag);
        this.etag = etag;
    }

    public void setLmime(String lmime) {
        cv().put(DbSchema.N_LMIME, lmime);
        this.lmime = lmime;
    }

    public void setGmime(String gmime) {
        cv().put(DbSchema.N_GMIME, gmime);
        this.gmime = gmime;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        cv().put(DbSchema.N_CLASS, className);
        this.className = className;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        cv().put(DbSchema.N_SRC, src);
        this.src = src;
    }

    public void setConvert(int convert) {
        cv().put(DbSchema.N_CONVERT, convert);
        this.convert = convert;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        cv().put(DbSchema.N_TAGSu, String.join(DbStorageAdapter.TAGS_DELIMITER, tags));
        this.tags = tags;
    }

    public void addTag(String tag) {
        tags.add(tag);
        setTags(tags);
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        cv().put(DbSchema.N_URLSu, String.join(DbStorageAdapter.TAGS_DELIMITER, urls));
        this.urls = urls;
    }

    /**
     * Sets the tags from a comma separated string. clean is true when the string comes straight
     * from the tagsu column, so nothing is recorded as pending.
     */
    public void setTagsSI(String tags, boolean clean) {
        if (clean) {
            this.tags = new ArrayList<String>(Arrays.asList(cV2tags(tags)));
        } else {
            setTags(new ArrayList<String>(Arrays.asList(cV2tags(tags))));
        }
    }

    public void setUrlsFromString(String urls) {
        setUrls(new ArrayList<String>(Arrays.asList(cV2tags(urls))));
    }

    /** Splits a tagsu/urlsu column value; null or empty gives no tags. */
    public String[] cV2tags(String cv) {
        if (cv == null || cv.length() == 0) {
            return new String[0];
        }
        return cv.split(DbStorageAdapter.TAGS_DELIMITER);
    }

    /**
     * Returns the real contentvalues for all the dirtyfields.
     * Clears them, so this should only be called if the vals go straight into a DB.
     */
    public ContentValues getCv() {
        ContentValues ret = new ContentValues(cv());
        cv().clear();
        return ret;
    }

    public void clearCv() {
        cv().clear();
    }

    /** The Drive description: content (quick notes only), then tags and urls. */
    public String getPackedDescription() {
        Metadata m = new Metadata(this);
        if (isPeek()) {
            m.setPeek(getContent());
        }
        m.setTags(getTags());
        m.setUrls(getUrls());
        return m.getDescription();
    }

    /** Takes tags, urls and (for quick notes) content from a Drive description. */
    public void injectPackedDescription(String description) {
        Metadata m = new Metadata(this, description);
        setTags(m.getTags());
        setUrls(m.getUrls());
        if (isPeek()) {
            setContent(m.getPeek());
        }
    }

    /**
     * Converts the note into a String for debugging.
     *
     * @return A short human readable version of the note
     */
    public String prettyPrint(final boolean verbose) {
        if (verbose) {
            final Gson g = new Gson();
            return g.toJson(this);
        } else {
            return _id + ", " + id + " " + title;
        }
    }
}
