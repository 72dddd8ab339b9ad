// Stands in for wei.mark.standout.StandOutWindow, the StandOut floating-window library (no registry serves it).
// Only what the app calls: the static show/closeAll requests, which start the subclass as a service, and the
// service side that puts the subclass's view in a floating window through the WindowManager, one per id.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class StandOutWindow extends Service {

    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE = "CLOSE";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";

    /** the windows this service shows, by id */
    private final SparseArray<FrameLayout> windows = new SparseArray<>();

    /** puts the window's view for the given id into frame */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /** called before the window with this id closes; return true to keep it open */
    public boolean onClose(int id, FrameLayout window) {
        return false;
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra("id", id);
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(getShowIntent(context, cls, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int id = intent.getIntExtra("id", 0);
            if (ACTION_SHOW.equals(intent.getAction())) {
                show(id);
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                close(id);
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                closeAll();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    public final FrameLayout getWindow(int id) {
        return windows.get(id);
    }

    public final synchronized void show(int id) {
        if (windows.get(id) != null) {
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        createAndAttachView(id, frame);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                0, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // each new window a little lower and to the right of the last
        params.x = params.y = windows.size() * 40;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(frame, params);
        windows.put(id, frame);
    }

    public final synchronized void close(int id) {
        FrameLayout frame = windows.get(id);
        if (frame == null || onClose(id, frame)) {
            return;
        }
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(frame);
        windows.remove(id);
        if (windows.size() == 0) {
            stopSelf();
        }
    }

    public final synchronized void closeAll() {
        for (int i = windows.size() - 1; i >= 0; i--) {
            close(windows.keyAt(i));
        }
        if (windows.size() == 0) {
            stopSelf();
        }
    }
}
