package brivinia.praise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import brivinia.praise.Activity.MainActivity;

/**
 * Starts the app as Android would: the launcher screen, one location fix in Mong Kok, and the app
 * running until its main page is open. Prints what the main page shows and saves a picture of it
 * as target/main-page.png. Run by the start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        MainActivity main = AppFlow.startApp(22.3193, 114.1694);
        View page = main.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);

        StringBuilder shown = new StringBuilder("48-hour AQHI:");
        RecyclerView strip = main.findViewById(R.id.forecast_list);
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            int value = strip.getAdapter().getItemViewType(i);
            shown.append(value == -2 ? " | today:" : value == -3 ? " | tomorrow:" : value == -4 ? " | day after:"
                    : value >= 0 ? " " + value : "");
        }
        ListView navigation = main.findViewById(R.id.navigation_list);
        for (int i = 0; i < navigation.getAdapter().getCount(); i++) {
            View row = navigation.getAdapter().getView(i, null, navigation);
            shown.append("\n- ").append(((TextView) row.findViewById(R.id.navigation_text)).getText());
        }
        System.out.println("Main page\n" + shown);

        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-page.png");
    }
}
