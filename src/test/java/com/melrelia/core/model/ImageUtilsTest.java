/*
 * Tests how ImageUtils downloads a picture that MenuServer serves over local HTTP from stubs/site.
 * serve() starts the server at the host and port of the app's URL base before each test, and
 * stop() shuts it down after. A downloader built with false saves the picture as a file in the
 * app's pictures folder and gets a content address from the app's provider. One built with true
 * inserts a MediaStore entry and writes the bytes through the content resolver.
 */
package com.melrelia.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melrelia.host.MenuServer;
import com.melrelia.humor.MainApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    private MainApplication app;
    private HttpServer server;
    private String picture;

    @Before
    public void serve() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        server = MenuServer.start(app.getCurUrlBase(), new File("stubs/site"));
        // URI.resolve keeps the base's scheme, host and port and swaps its last path segment for
        // img/jokes.png, so a base ending in "/" simply gets img/jokes.png appended.
        picture = URI.create(app.getCurUrlBase()).resolve("img/jokes.png").toString();
    }

    @After
    public void stop() {
        // A delay of 0 closes the listener at once, so the next test's serve() can bind the same
        // host and port again.
        server.stop(0);
    }

    @Test
    public void downloadsIntoTheAppsPicturesFolder() throws Exception {
        ImageUtils download = new ImageUtils(app, false);
        // get blocks until the download has finished, and fails the test with a timeout after 10
        // seconds instead of hanging.
        download.execute(picture).get(10, TimeUnit.SECONDS);
        // The expected name joins the path segments with '_', so img/jokes.png becomes
        // img_jokes.png.
        assertEquals("img_jokes.png", download.fileName);
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/Humor", download.dirMain);
        assertArrayEquals(Files.readAllBytes(new File("stubs/site/img/jokes.png").toPath()),
                Files.readAllBytes(new File(download.dirMain, download.fileName).toPath()));
        assertEquals("com.melrelia.humor.provider", download.uriIntern.getAuthority());
        // Only the last two path segments are kept: /Gallery/160910/DR0006.jpg gives
        // 160910_DR0006.jpg, and Gallery is dropped.
        assertEquals("160910_DR0006.jpg", download.makeTempFileName("https://images.example/Gallery/160910/DR0006.jpg"));

        // a picture that is not there leaves no file and no address
        ImageUtils missing = new ImageUtils(app, false);
        // No missing.png exists under stubs/site, so the server answers 404.
        missing.execute(picture.replace("jokes", "missing")).get(10, TimeUnit.SECONDS);
        assertNull(missing.urlIntern);
        assertNull(missing.uriIntern);
        // dirMain is set even when the download fails, so the check looks in the same folder the
        // successful download used.
        assertFalse(new File(missing.dirMain, "img_missing.png").exists());
    }

    @Test
    public void galleryGoesThroughMediaStore() throws Exception {
        // the host has no media provider: it numbers the entry, and the picture goes to the stream given here
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Robolectric gives the first insert the id 1, and the bytes ImageUtils writes to that
        // entry's URI land in this stream.
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        ImageUtils download = new ImageUtils(app, true);
        download.execute(picture).get(10, TimeUnit.SECONDS);
        // In the gallery case urlIntern holds the new MediaStore entry's content URI as a string,
        // not a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", download.urlIntern);
        // The entry's title is the same name a file download would get.
        assertEquals("img_jokes.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.TITLE));
        assertArrayEquals(Files.readAllBytes(new File("stubs/site/img/jokes.png").toPath()), gallery.toByteArray());
    }
}
