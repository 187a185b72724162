/*
 * Downloads one image over a URLConnection on the AsyncTask worker thread and stores it either as
 * a new MediaStore image or as a file in the app's picture directory. The constructor resolves
 * that directory through CreateDirs, so dirMain is set before execute is called. doInBackground
 * names the target with makeTempFileName and opens the output stream. It then copies the body
 * while publishing percent progress, and either marks the save done or rolls the target back in
 * its finally block.
 */
package com.melrelia.core.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.melrelia.humor.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the image at params[0] into the MediaStore (inGallery) or into a file under dirMain.
 * The results stay in fileName, urlIntern and uriIntern; a failed download leaves urlIntern and
 * uriIntern null and no partial file or entry. The returned string is the same on every path.
 */
public class ImageUtils extends AsyncTask {
    static final String TAG = "ImageUtils";

    public String urlExtern = null;
    public String urlIntern = null;
    /**
     * In file mode getUriForFile throws when no provider with the authority <package>.provider
     * covers the file, which sends the task down the failure path.
     */
    public Uri uriIntern = null;
    /**
     * Set from the URL at the start of each run. Cleanup also uses it to find a partial file.
     */
    public String fileName;
    public String dirMain;
    boolean inGallery = false;
    Context mContext;
    ContentResolver mContentResolver;

    /**
     * The constructor ignores CreateDirs' result, so a failed mkdirs only shows up later, when
     * FileOutputStream cannot open the path.
     */
    public ImageUtils(Context context, boolean inGallery) {
        this.mContext = context;
        mContentResolver = context.getContentResolver();
        this.inGallery = inGallery;
        CreateDirs();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Copied up front so cleanup deletes from the same directory that was written to, even if
        // the public dirMain changes meanwhile.
        String localDir = dirMain;
        OutputStream os = null;
        InputStream input = null;
        boolean saved = false;
        String url1;

        try {
            url1 = params[0].toString();
            // For example, .../Gallery/160910/DR0006.jpg becomes 160910_DR0006.jpg. A URL without
            // any slash throws here and ends in the outer catch.
            fileName = makeTempFileName(url1);
            if (inGallery) {
                ContentValues content = new ContentValues();
                content.put(MediaStore.Images.Media.TITLE, fileName);
                content.put(MediaStore.Images.Media.DISPLAY_NAME, "Card: " + fileName);
                content.put(MediaStore.Images.Media.DESCRIPTION, "Card: " + fileName);
                // The MIME type comes from the name alone: only a name ending in gif gets
                // image/gif, and everything else is labelled JPEG.
                content.put(MediaStore.Images.ImageColumns.MIME_TYPE,
                        fileName.endsWith("gif") ? "image/gif" : "image/jpeg");
                // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division on
                // one and not the other.
                content.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                content.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                // If this fails, the half-created row is deleted and os stays null. The download
                // below still runs, but nothing is written and the run counts as failed.
                try {
                    uriIntern = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
                    os = mContentResolver.openOutputStream(uriIntern);
                    // Assigned only after the stream opened, so a row whose stream failed is
                    // removed in the catch below rather than in finally.
                    urlIntern = uriIntern.toString();
                } catch (Exception e) {
                    if (uriIntern != null) {
                        mContentResolver.delete(uriIntern, null, null);
                        uriIntern = null;
                    }
                }
            } else {
                String filePath = localDir + "/" + fileName;
                urlIntern = "file://" + filePath;
                File file = new File(filePath);
                uriIntern = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
                // Passing false truncates, so an existing file of the same name is overwritten.
                os = new FileOutputStream(filePath, false);
            }

            URL url = new URL(url1);
            URLConnection conection = url.openConnection();
            conection.connect();

            // Used only for progress. It is -1 when the server sends no length.
            int lenghtOfFile = conection.getContentLength();
            // The body comes from the same connection that supplied the length.
            input = new BufferedInputStream(conection.getInputStream(), 8192);

            if (os != null) {
                try {
                    // Progress example: with a length of 4096, after 2048 bytes 2048*100/4096
                    // publishes "50". A length of 0 throws ArithmeticException, which the inner
                    // catches do not take, so the outer catch returns and finally deletes the
                    // partial target.
                    byte[] buf = new byte[1024];
                    int len;
                    long total = 0;
                    while ((len = input.read(buf)) != -1) {
                        total += len;
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        os.write(buf, 0, len);
                    }
                    // Flush and close happen before saved is set, so a failure while closing still
                    // counts as a failed save and is rolled back.
                    os.flush();
                    os.close();
                    input.close();
                    saved = true;
                    return "Something went wrong";
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    uriIntern = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    uriIntern = null;
                }

            } else {
                uriIntern = null;
            }
        } catch (Exception e) {
            return "Something went wrong";
        } finally {
            if (!saved) {
                // Both streams are closed and the partial file or MediaStore entry is removed.
                try {
                    if (os != null) os.close();
                } catch (IOException ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (IOException ignored) {
                }
                if (urlIntern != null) {
                    if (inGallery) mContentResolver.delete(Uri.parse(urlIntern), null, null);
                    else new File(localDir, fileName).delete();
                }
                urlIntern = null;
                uriIntern = null;
            }
        }

        return "Something went wrong";
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    /**
     * Scans every character, keeping the positions of the last two slashes in x1 and x2, then
     * joins the segment between them with the last segment. A URL ending /160910/.thumb/DR0006.jpg
     * gives .thumb_DR0006.jpg. With a single slash at index k, the first part runs from index 1 to
     * k.
     */
    public String makeTempFileName(String url) {
        int len = url.length();
        int x1 = 0, x2 = 0;
        String sym;

        for (int s = 0; s < len; s++) {
            sym = url.substring(s, s + 1);
            if (sym.equals("/")) {
                x1 = x2;
                x2 = s;
            }
        }
        String gallery = url.substring(x1 + 1, x2);
        String file = url.substring(x2 + 1, len);
        return (gallery + "_" + file);
    }

    /**
     * Prefers the app-specific external Pictures directory and falls back to internal storage,
     * then appends the dir_main string resource directly, so that resource needs a leading slash
     * to name a subdirectory. Returns false when no base directory exists or mkdirs fails.
     */
    public boolean CreateDirs() {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        boolean ext = dir != null;

        if (ext) {
            dirMain = dir.getAbsolutePath() + mContext.getResources().getString(R.string.dir_main);
            File dirM = new File(dirMain);
            if (!dirM.exists()) {
                if (!dirM.mkdirs()) return false;
            }
        }
        return ext;
    }
}
