/*
 * Note type for images: the constructor sets both mime fields to "image/" and the class name to
 * CLASSNAME. It has no view, no icon, no type description and no editing.
 */
package couk.cleverthinking.cndb;

import android.app.Activity;
import android.view.View;

import java.io.IOException;

public class ImageNote extends BaseNote implements AndroidNote {

    public static final String CLASSNAME = "ImageNote";

    public ImageNote() {
        super();
        this.setLmime("image/");
        this.setGmime("image/");
        this.setClassName(this.getClass().getSimpleName());
        // Replaces the value set on the line above with the same string constant.
        this.setClassName(CLASSNAME);
    }

    @Override
    public View getView(Activity activity) throws IOException {
        return null;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public int getDrawableIcon() {
        return 0;
    }

    @Override
    public boolean canHandleDriveMime(String mime) {
        // Any mime type beginning with "image/" is accepted; a null mime throws
        // NullPointerException.
        if (mime.startsWith("image/")) {
            return true;
        }
        return false;
    }

    @Override
    public void edit(Activity activity, boolean newNoteWanted) {

    }

    @Override
    public String getTypeDescription() {
        return null;
    }
}
