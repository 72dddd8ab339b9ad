/*
 * Defines a note type whose local and Drive mime types are both text/html, accepts any Drive mime
 * type starting with "text/" and reports itself as editable.
 */
package couk.cleverthinking.cndb;

import android.app.Activity;
import android.view.View;

import java.io.IOException;

public class CleverNote extends BaseNote implements AndroidNote {

    public static final String CLASSNAME = "CleverNote";

    /**
     * Default constructor
     */
    public CleverNote() {
        super();
        setLmime("text/html");
        setGmime("text/html");
setClassName(this.getClass().getSimpleName());
// The second call wins, so the stored class name is always the CLASSNAME value "CleverNote".
setClassName(CLASSNAME);
    }

    @Override
    public boolean canHandleDriveMime(String mime) {
        // "text/plain" gives true and "application/pdf" gives false; a null mime throws
        // NullPointerException.
        if(mime.startsWith("text/")){
            return true;
        }
        return false;
    }

    @Override
    public View getView(Activity a) throws IOException {
        return null;
    }

    @Override
    public void edit(Activity a, boolean confirm) {
    }

    @Override
    public int getDrawableIcon() {
        return 0;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public String getTypeDescription() {
        return null;
    }

}
