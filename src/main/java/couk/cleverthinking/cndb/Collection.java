package couk.cleverthinking.cndb;

import android.content.ContentValues;

import com.google.gson.Gson;

/** JSON abstraction of Google Drive folders. */
public class Collection {

    /** GD mime type for folders */
    public static final String DRIVE_MIME_TYPE = "application/vnd.google-apps.folder";

    /** Name of folder */
    protected String title;
    /** Android Database primary key. */
    protected long _id;
    /** Description meta field (Drive meta) */
    protected String description; // GD desc
    /** Google Drive (android content provider) primary key */
    protected String id; // GD id
    /** Color for folder */
    protected int color;
    /** Flag indicates if metadata needs re-sync */
    protected int dirtymeta;
    /** Etag from GD, used to identify changes */
    protected String etag;

    /** container for delta db operations */
    private ContentValues cv;

    public Collection() {
        this.title = "";
        this.dirtymeta = 1;
        try {
            this.cv = new ContentValues();
        }
        catch (RuntimeException e) {
            // ignored when ContentValues can't be created
        }
    }

    /** Prettyprinter for debug without GSON */
    @Override
    public String toString() {
        return title + ":" + id;
    }

    public String getTitle() {
        return title;
    }

    public long get_id() {
        return _id;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public int getDirtymeta() {
        return dirtymeta;
    }

    public String getEtag() {
        return etag;
    }

    public void setTitle(String title) {
        try {
            cv.put(DbSchema.C_DIRTYMETA, 1);
            cv.put(DbSchema.C_TITLE,title);
        }
        catch (Exception e) {
        }
        this.title = title;

    }

    public void setDescription(String description) {
        try {
            cv.put(DbSchema.C_DIRTYMETA, 1);
            cv.put(DbSchema.C_DESCRIPTION,description);
        }
        catch (Exception e) {
        }
        this.description = description;
    }

    public void setId(String id) {
        try {
            cv.put(DbSchema.C_DIRTYMETA, 1);
            cv.put(DbSchema.C_ID,id);
        }
        catch (Exception e) {
        }
        this.id = id;
    }

    public void setColor(int color) {
        try {
            cv.put(DbSchema.C_DIRTYMETA, 1);
            cv.put(DbSchema.C_COLOR,color);
        }
        catch (Exception e) {
        }
        this.color = color;
    }

    public void setDirtymeta(int dirtymeta) {
        try {
            cv.put(DbSchema.C_DIRTYMETA,dirtymeta);
        }
        catch (Exception e) {
        }
        this.dirtymeta = dirtymeta;
    }

    public void setEtag(String etag) {
        try {
            cv.put(DbSchema.C_ETAG,etag);
        }
        catch (Exception e) {
        }
        this.etag = etag;
    }

    /**
     * Returns the real contentvalues for all the dirtyfields.
     * Clears them, so this should only be called if the vals go straight into a DB.
     */
    public ContentValues getCv() {
        try {
            ContentValues ret = new ContentValues(cv);
            cv.clear();
            return ret;
        }
        catch (Exception e) {
        }
        return null;
    }

    public void setCv(ContentValues cv) {
        this.cv = cv;
    }

    /**
     * Converts the collection into a String for debugging.
     *
     * @return A short human readable version of the collection
     */
    public String prettyPrint(final boolean verbose) {
        if (verbose) {
            final Gson g = new Gson();
            String ret = g.toJson(this);
            try {
                ret += "\n " + String.format("#%06X", (0xFFFFFF & getColor()));
            }
            catch (Exception e) {
            }
            return ret;
        }else {
            return _id + ", " + id + " " + title;
        }
    }
}
