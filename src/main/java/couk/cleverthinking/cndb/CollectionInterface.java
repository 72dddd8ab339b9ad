/*
 * Contract for a container with a string id and title that lists its notes, all or those matching
 * a search string.
 */
package couk.cleverthinking.cndb;

import android.content.Context;

import java.util.ArrayList;

public interface CollectionInterface {
    public String getId();
    public void setId(String id);
    public String getTitle();
    public void setTitle(String title);
    public ArrayList<AndroidNote> getNotes(Context context);
    public ArrayList<AndroidNote> getNotes(String search, Context context);
}
