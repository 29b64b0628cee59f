/*
 * Serves a five-byte image from a local HttpServer on a free port and writes a banner config that
 * points at it. The test then calls BannerLoader.loadBanner with the config's path. The download
 * is expected to land in files/banner_img off the calling thread, so the test polls for it. A
 * config with enable false must remove that file by the time loadBanner returns.
 */
package com.melsavio.filemanager.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * The promotion banner: a config file names the image, which is downloaded into the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerLoaderTest {

    /**
     * Arbitrary bytes; the saved file is compared byte for byte, so any content works.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4, 5};

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private File image;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which config reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The declared length matches IMAGE.length; close ends the exchange after the body
                // is written.
                exchange.sendResponseHeaders(200, IMAGE.length);
                exchange.getResponseBody().write(IMAGE);
                exchange.close();
            }
        });
        server.start();
        // The file the test expects the loader to write in the app's files folder.
        image = new File(context.getFilesDir(), "banner_img");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private File config(boolean enable) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
        // img and tvimg carry the same address, so the test passes whichever one the loader reads.
        File file = new File(context.getCacheDir(), "promote_#_3.config");
        OutputStream out = new FileOutputStream(file);
        out.write(("{\"enable\":" + enable + ",\"link\":\"about:blank\",\"img\":\"" + url
                + "\",\"tvimg\":\"" + url + "\"}").getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void enabledConfigDownloadsTheImageAndDisabledOneRemovesIt() throws Exception {
        BannerLoader.loadBanner(context, config(true).getPath());
        // Up to 100 polls of 50 ms, about five seconds, for the background download.
        for (int i = 0; i < 100 && !image.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(image.exists());
        assertArrayEquals(IMAGE, Files.readAllBytes(image.toPath()));

        BannerLoader.loadBanner(context, config(false).getPath());
        // There is no wait before this check: the removal must happen within the loadBanner call
        // itself.
        assertFalse(image.exists());
    }
}
