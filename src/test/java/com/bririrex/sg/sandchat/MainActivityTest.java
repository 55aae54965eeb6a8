/*
 * Robolectric tests that start MainActivity, take back its WebView and the Android bridge object,
 * and call the bridge methods as the page would. Each test checks the last toast or the next
 * started activity that the shadows recorded. Setup places an empty Download/a.txt under a fixed
 * fake external storage folder so the file tests have something to resolve. The last test checks
 * that names leading out of Download start nothing.
 */
package com.bririrex.sg.sandchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // FileProvider caches its roots for the whole JVM, so every test uses the same storage folder.
    private static final File STORAGE = new File("target/storage").getAbsoluteFile();
    /**
     * The content URI that both file tests expect for Download/a.txt under STORAGE.
     */
    private static final String FILE_URI = "content://com.bririrex.sg.sandchat.fileprovider/download/a.txt";

    private MainActivity activity;
    private WebView webView;
    private WebViewInterface bridge;

    @Before
    public void start() throws Exception {
        // Safe to repeat before every test, because mkdirs and createNewFile only return false
        // when the folder or file already exists.
        new File(STORAGE, "Download").mkdirs();
        new File(STORAGE, "Download/a.txt").createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        activity = Robolectric.setupActivity(MainActivity.class);
        // setContentView was given the WebView itself, so it is the only child of the content
        // frame.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Returns the object that MainActivity registered under the name Android.
        bridge = (WebViewInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    private Intent started() {
        // Runs the tasks queued on the main looper first, so a start posted there is recorded
        // before it is read; the result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsThePageWithJavaScript() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void toastsShowTheTextForTheirLength() {
        bridge.toastLong("long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        bridge.toastShort("short");
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void sharesALink() {
        bridge.doShare2("https://example.com/x");
        // The started intent is a chooser, and the real send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/x", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesAFileFromDownload() {
        bridge.doShare("a.txt");
        Intent chooser = started();
        assertEquals("Share translated file", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(FILE_URI), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void opensAFileFromDownload() {
        bridge.doView("a.txt");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(FILE_URI), view.getData());
    }

    @Test
    public void startsNothingForANameOutsideDownload() {
        // Download2 begins with the same text as Download, so the second call tests a sibling
        // folder and not only a plain ../ escape.
        new File(STORAGE, "Download2").mkdirs();
        bridge.doShare("../x");
        bridge.doView("../Download2/x");
        assertNull(started());
    }
}
