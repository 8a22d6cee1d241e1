/*
 * Starts the app on a 360 by 640 dp screen with native graphics, so drawing produces real pixels.
 * It checks the dashboard: home title, login entry shown, profile entry hidden and ten home songs.
 * It then prints the toolbar title, the visible drawer entries and the visible texts of the
 * content frame, and renders the whole window into a PNG file.
 */
package com.fendavex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job 1: the app starts on its dashboard. Also the README's start command: it prints what the main
 * screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest extends AppTest {

    @Test
    public void startsOnTheDashboard() throws Exception {
        MainActivity activity = home();
        assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle().toString());
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        // Hidden because the reset before each test leaves the app logged out.
        assertTrue(!menu.findItem(R.id.nav_profile).isVisible());
        assertEquals(10, count(activity, R.id.rv_home_songs));

        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        StringBuilder drawer = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Only visible entries are printed, so the hidden profile entry is left out.
            if (menu.getItem(i).isVisible()) drawer.append(" [").append(menu.getItem(i).getTitle()).append("]");
        }
        System.out.println("Drawer:" + drawer);
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.findViewById(R.id.content_frame), texts);
        System.out.println("Dashboard:" + texts);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/main-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and skips a hidden view along with all its children. For a
     * visible layout holding a TextView "Home" and a gone TextView, it appends " [Home]". Buttons
     * and EditTexts are TextViews, so their texts count too.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
