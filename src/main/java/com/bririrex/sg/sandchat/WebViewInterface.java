/*
 * Exposes methods to JavaScript running in a WebView so that page script can show toasts and hand
 * files or text to other apps. The file actions resolve a name inside the external storage
 * Download folder and reject names that resolve outside it. They then wrap the file in a
 * FileProvider content URI and start a send or view intent. The three intent methods post their
 * work to a Handler and only print the stack trace of any failure, so the page gets no result
 * back.
 */
package com.bririrex.sg.sandchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WebViewInterface extends Activity {

    private WebView webView_app;
    private Context mContext;


    /**
     * The context is the one through which every toast, URI lookup and startActivity call goes;
     * the view is only stored.
     */
    public WebViewInterface(Context context, WebView view) {
        webView_app = view;
        mContext = context;
    }

    /**
     * Builds the path without checking that it exists, then compares canonical paths. For example,
     * the name "../notes.txt" resolves to ex_path/notes.txt, which lacks the Download prefix, so
     * it throws.
     */
    private static File downloadFile(String ex_path, String name) throws IOException {
        File base = new File(ex_path + "/Download/");
        File file = new File(ex_path + "/Download/" + name);
        // The trailing separator stops a sibling such as ex_path/Download2/x from passing the
        // prefix test.
        String basePath = base.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File is not in the Download folder: " + name);
        }
        return file;
    }

    /**
     * Both toast methods show the page-supplied text unchanged and differ only in duration.
     */
    @JavascriptInterface
    public void toastLong(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
    @JavascriptInterface
    public void   toastShort(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
    @JavascriptInterface
    public void doShare(String fileName){
        // The intent work runs in a Runnable posted to a Handler built on the calling thread, so
        // the method returns to the script at once.
        Handler ha = new Handler();
        ha.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String ex_path = Environment.getExternalStorageDirectory().toString();

                    // A name that escapes the Download folder throws IOException here and ends in
                    // the catch below, so no intent is started.
                    File file = downloadFile(ex_path, fileName);

                    System.out.println("exist : " + file.exists());

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/*");

                    // The authority is the package name plus ".fileprovider", and it must match a
                    // FileProvider declared for this app, or getUriForFile throws.
                    Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", file);
                    Log.d("uri test",contentUri.toString());
                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                    share.putExtra(Intent.EXTRA_SUBJECT, "BririRex \ubb34\ub8cc \ubc88\uc5ed \uc11c\ube44\uc2a4 \uc785\ub2c8\ub2e4.");
                    share.putExtra(Intent.EXTRA_TEXT, "BririRex \ubb34\ub8cc \ubc88\uc5ed \uc11c\ube44\uc2a4 \uc785\ub2c8\ub2e4.");
                    // setFlags replaces any earlier flags, and addFlags then adds write access, so
                    // the receiving app gets both grants.
                    share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(share,"Share translated file"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void doView(String fileName){
        Handler ha = new Handler();
        ha.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String ex_path = Environment.getExternalStorageDirectory().toString();
                    File file = downloadFile(ex_path, fileName);
                    System.out.println("exist : " + file.exists());
                    // File at user's Download folder
                    Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider", file);

                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // The MIME type comes from the file extension: "report.pdf" gives "pdf" and
                    // then "application/pdf", while an unknown extension gives null and falls back
                    // to the wildcard type.
                    String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
                    String type = mime.getMimeTypeFromExtension(ext);
                    if (type == null)
                        type = "*/*";

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, type);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Grant access to every app that can open the file
                    List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Each activity that matches the view intent gets an explicit read and write
                    // grant for the URI before the intent is started.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        mContext.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    mContext.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void doShare2(String url){
        Handler ha = new Handler();
        ha.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shares the given URL as plain text, with no file or content URI involved.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        intent.putExtra(Intent.EXTRA_SUBJECT, "BririRex \ubb34\ub8cc \ubc88\uc5ed \uc11c\ube44\uc2a4 \uc785\ub2c8\ub2e4.");
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        mContext.startActivity(Intent.createChooser(intent,"\uc571 \ucd94\ucc9c"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
