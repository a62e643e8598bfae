package brivinia.praise.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Shared helpers: dialogs, view sizing, unit conversion, saved bookmarks, settings and search
 * history, and the merging of contour images.
 */
public class Utils {

    private static final String BOOKMARK_FILE = "bookmark_file";
    private static final String SETTING_FILE = "setting_file";
    private static final String THEME = "theme";
    private static final String OPACITY = "opacity";
    private static RequestQueue requestQueue;

    /**
     * The app's one request queue, started at its first use, so its worker threads are not
     * started again for each request.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Shows a dialog with the given title and content and one OK button that closes it.
     */
    public static void showNormalDialog(String content, AlertDialog.Builder builder, String title) {
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Sets the height and width of a view in pixels. -1 leaves a value as it is.
     */
    public static void changeScale(View view, int height, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (height != -1) params.height = height;
        if (width != -1) params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Sets the size and the margins of a view in pixels. -1 leaves a value as it is.
     */
    public static void changeScaleAndMargin(View view, int height, int width,
                                            int left, int right, int top, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (height != -1) params.height = height;
        if (width != -1) params.width = width;
        if (left != -1) params.leftMargin = left;
        if (right != -1) params.rightMargin = right;
        if (top != -1) params.topMargin = top;
        if (bottom != -1) params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    /**
     * The same as changeScaleAndMargin, for the frame that holds the map fragment.
     */
    public static void changeScaleAndMarginFragment(FrameLayout frame, int height, int width,
                                                    int left, int right, int top, int bottom) {
        changeScaleAndMargin(frame, height, width, left, right, top, bottom);
    }

    /**
     * Sets the size and the padding of a view in pixels. -1 leaves a value as it is.
     */
    public static void changeScaleAndPadding(View view, int height, int width,
                                             int left, int right, int top, int bottom) {
        changeScale(view, height, width);
        view.setPadding(left != -1 ? left : view.getPaddingLeft(),
                top != -1 ? top : view.getPaddingTop(),
                right != -1 ? right : view.getPaddingRight(),
                bottom != -1 ? bottom : view.getPaddingBottom());
    }

    /**
     * Converts dp to pixels at the screen's density. Example: 50 dp at density 3 is 150 px.
     */
    public static float convertDpToPixels(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The saved bookmarks in their saved order, or an empty list when none are saved.
     */
    public static ArrayList<Bookmark> getBookmark(Context context) {
        String json = context.getSharedPreferences(BOOKMARK_FILE, Context.MODE_PRIVATE)
                .getString(BOOKMARK_FILE, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<Bookmark>>() {}.getType());
    }

    /**
     * Saves the whole bookmark list as JSON, replacing the one saved before.
     */
    public static void saveBookmark(Context context, ArrayList<Bookmark> list) {
        context.getSharedPreferences(BOOKMARK_FILE, Context.MODE_PRIVATE).edit()
                .putString(BOOKMARK_FILE, new Gson().toJson(list)).apply();
    }

    /**
     * Rounds half up to the given number of decimals. Example: 22.37174256 to 7 gives 22.3717426.
     */
    public static double roundMath(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The chosen theme, "dark" or "light"; "light" until one is chosen.
     */
    public static String getTheme(Context context) {
        return context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).getString(THEME, "light");
    }

    public static void setTheme(Context context, String theme) {
        context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit().putString(THEME, theme).apply();
    }

    /**
     * Whether the map shows its transparency bar; true until it is turned off.
     */
    public static boolean getOpacity(Context context) {
        return context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).getBoolean(OPACITY, true);
    }

    public static void setOpacity(Context context, boolean opacity) {
        context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit().putBoolean(OPACITY, opacity).apply();
    }

    /**
     * The list saved under the given name, or null when none is saved.
     */
    public static ArrayList<String> getListFromFile(Context context, String name) {
        String json = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, null);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public static void saveListToFile(Context context, String name, ArrayList<String> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putString(name, new Gson().toJson(list)).apply();
    }

    /**
     * Draws the four images of slots startIndex..startIndex+3 into one bitmap spanning from the
     * south-west-most corner to the north-east-most one. Each image is placed and stretched by its
     * own corners, at the pixels per degree of the first image. Example: four quadrants of a
     * 200x100 px whole gives a 400x200 px bitmap with slot 1 at its top left.
     */
    public static Bitmap mergeMultiple2(byte[][] images, int startIndex, LatLng[] sw, LatLng[] ne) {
        double south = sw[startIndex].latitude;
        double west = sw[startIndex].longitude;
        double north = ne[startIndex].latitude;
        double east = ne[startIndex].longitude;
        for (int i = startIndex + 1; i < startIndex + 4; i++) {
            south = Math.min(south, sw[i].latitude);
            west = Math.min(west, sw[i].longitude);
            north = Math.max(north, ne[i].latitude);
            east = Math.max(east, ne[i].longitude);
        }
        Bitmap[] parts = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            parts[i] = BitmapFactory.decodeByteArray(images[startIndex + i], 0, images[startIndex + i].length);
        }
        double xScale = parts[0].getWidth() / (ne[startIndex].longitude - sw[startIndex].longitude);
        double yScale = parts[0].getHeight() / (ne[startIndex].latitude - sw[startIndex].latitude);
        Bitmap merged = Bitmap.createBitmap((int) Math.round((east - west) * xScale),
                (int) Math.round((north - south) * yScale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        for (int i = 0; i < 4; i++) {
            int slot = startIndex + i;
            Rect place = new Rect((int) Math.round((sw[slot].longitude - west) * xScale),
                    (int) Math.round((north - ne[slot].latitude) * yScale),
                    (int) Math.round((ne[slot].longitude - west) * xScale),
                    (int) Math.round((north - sw[slot].latitude) * yScale));
            canvas.drawBitmap(parts[i], null, place, null);
            parts[i].recycle();
        }
        return merged;
    }

    /**
     * A copy at half the width and height, for laying on the map as a ground overlay.
     */
    public static Bitmap Compress(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() + 1) / 2, (bitmap.getHeight() + 1) / 2, true);
    }
}
