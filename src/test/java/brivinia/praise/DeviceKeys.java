package brivinia.praise;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The device's input for the tests: a key event the app injects (Instrumentation.sendKeyDownUpSync)
 * reaches the window on top, on the main thread, as it does on a device.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class DeviceKeys extends ShadowInputManagerGlobal {

    @Implementation
    protected boolean injectInputEvent(InputEvent event, int mode) {
        final KeyEvent key = (KeyEvent) event;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
                windows.get(windows.size() - 1).dispatchKeyEvent(key);
            }
        });
        return true;
    }
}
