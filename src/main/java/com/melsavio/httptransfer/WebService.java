/*
 * Runs a NanoHTTPD server from a started Service and serves the one folder named by the last
 * static start call. In onCreate, a ServerSocket is bound to 8080 or, failing that, to any free
 * port. It is handed to the server through the socket factory, so the address the binder reports
 * before start is the one the server then uses. serve maps each request URI to a path under the
 * folder and rejects any that resolves outside it. It answers with the file, with an HTML listing,
 * or, for a POST, by storing the upload and redirecting back. The static running reference lets
 * stop halt the server straight away.
 */
package com.melsavio.httptransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.melsavio.filemanager.misc.NetworkUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.phoenixos.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Browser transfer: while started, an HTTP server on this device (NanoHTTPD does the HTTP) lets a
 * browser on the same network list the transfer folder (or the share folder Phoenix One shares)
 * and its subfolders, download their files and upload files into them. Screens bind the service
 * for its address (WebServiceBinder.getUrl).
 */
public class WebService extends Service {
    /**
     * Tried first, so that the address stays the same between runs; a free port when it is taken.
     */
    public static final int PORT = 8080;

    /**
     * Set in onCreate and cleared in onDestroy; null while no instance exists.
     */
    private static WebService running;

    private final WebServiceBinder binder = new WebServiceBinder();
    private TransferServer server;
    /**
     * The port actually bound, which getUrl reports.
     */
    private int port;
    /**
     * Bound at onCreate, so the address screens show as they bind stays this service's until the
     * server takes this socket on start.
     */
    private ServerSocket reserved;

    public class WebServiceBinder extends Binder {
        public String getUrl() {
            // The address is built from the local IP and this port, with a trailing slash for the
            // root listing.
            return "http://" + NetworkUtils.getLocalIp(WebService.this) + ":" + port + "/";
        }
    }

    /**
     * The folder given: the transfer folder, or the share folder a screen shares.
     */
    private static String folder = StoragePaths.BrowserTransferDir;

    public static void start(Context context) {
        start(context, StoragePaths.BrowserTransferDir);
    }

    public static void start(Context context, String dir) {
        // Static, and read on every request by serve, so a later start with another folder changes
        // what an already running server lists.
        folder = dir;
        context.startService(new Intent(context, WebService.class));
    }

    /**
     * The server stops at once, even while screens stay bound.
     */
    public static void stop(Context context) {
        if (running != null) {
            // The server is stopped directly, because stopService alone does not destroy a service
            // that still has bound clients.
            running.server.stop();
        }
        context.stopService(new Intent(context, WebService.class));
    }

    public static File getTransferDir() {
        return new File(folder);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        // The port is reserved here, before onStartCommand, so that screens which bind early
        // already get the final address.
        reserved = reservePort();
        port = reserved == null ? PORT : reserved.getLocalPort();
        server = new TransferServer(port);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start calls do not restart a live server.
        if (!server.isAlive()) {
            try {
                // The folder is created so the root listing works; a failure to create it shows up
                // later as a 404 or a 500.
                getTransferDir().mkdirs();
                // Runs on a daemon thread with NanoHTTPD's default read timeout. A failure is only
                // logged, and the service keeps running without a server.
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                Log.e("WebService", "cannot listen on port " + port, e);
            }
        }
        // The system does not recreate the service after killing it, so browser transfer then
        // stays off until started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        server.stop();
        try {
            if (reserved != null) {
                // Closes the socket only if the server never took it; otherwise server.stop has
                // already closed it.
                reserved.close();
            }
        } catch (IOException ignored) {
        }
        running = null;
        super.onDestroy();
    }

    private static ServerSocket reservePort() {
        // Port 0 asks the system for any free port, so 8080 is tried first and any free port
        // second.
        for (int candidate : new int[]{PORT, 0}) {
            try {
                // NanoHTTPD binds the socket it gets from the factory, and binding a socket that
                // is already bound throws. This override skips that second bind.
                return new ServerSocket(candidate) {
                    @Override
                    public void bind(SocketAddress endpoint) throws IOException {
                        // the server binds the socket it is given: this one is bound already
                        if (!isBound()) {
                            super.bind(endpoint);
                        }
                    }
                };
            } catch (IOException taken) {
            }
        }
        return null;
    }

    private class TransferServer extends NanoHTTPD {

        TransferServer(int port) {
            super(port);
            setServerSocketFactory(new ServerSocketFactory() {
                @Override
                public ServerSocket create() throws IOException {
                    ServerSocket socket = reserved;
                    // The reserved socket is handed out once. A start after a stop gets a new
                    // unbound socket, which the server binds to the port it was given.
                    reserved = null;
                    return socket != null ? socket : new ServerSocket();
                }
            });
        }

        @Override
        public Response serve(IHTTPSession session) {
            File root = getTransferDir();
            // The request URI is joined under the root without decoding beyond what NanoHTTPD has
            // already done.
            File file = new File(root, session.getUri());
            try {
                // Canonical paths resolve ".." and symbolic links. For example, with root
                // /sdcard/T, the URI "/../x" becomes /sdcard/x, which does not start with
                // "/sdcard/T/" and gets 404. The added separator also stops a sibling such as
                // /sdcard/T2 from matching.
                String path = file.getCanonicalPath(), rootPath = root.getCanonicalPath();
                if (!(path.equals(rootPath) || path.startsWith(rootPath.endsWith(File.separator)
                        ? rootPath : rootPath + File.separator)) || !file.exists()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
                if (!file.isDirectory()) {
                    // Files are streamed with their known length, and the MIME type is guessed
                    // from the file name.
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
                if (Method.POST.equals(session.getMethod())) {
                    Map<String, String> uploads = new HashMap<>();
                    // NanoHTTPD saves the uploaded part to a temporary file and puts that file's
                    // path under "file" in the map. The browser's original file name arrives as
                    // the "file" parameter.
                    session.parseBody(uploads);
                    String name = session.getParms().get("file");
                    if (uploads.containsKey("file") && name != null && !new File(name).getName().isEmpty()) {
                        // Only the last path component is kept, so a name such as "../a.txt" is
                        // saved as "a.txt" in this folder.
                        name = new File(name).getName();
                        File target = new File(file, name);
                        // Existing files are never overwritten: if "a.txt" exists the upload
                        // becomes "1_a.txt", then "2_a.txt", and so on.
                        for (int i = 1; target.exists(); i++) {
                            target = new File(file, i + "_" + name);
                        }
                        copy(new File(uploads.get("file")), target);
                    }
                    // back to the listing, which now shows the file
                    Response response = newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, MIME_PLAINTEXT, "");
                    // A 303 makes the browser load the listing with GET, so reloading the page
                    // does not send the upload again.
                    response.addHeader("Location", session.getUri());
                    return response;
                }
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", listing(file, session.getUri()));
            } catch (IOException | ResponseException e) {
                // Read, write and parse failures become a 500 response carrying the exception
                // message.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }

        /**
         * A page with the folder's entries, folders first, and a form to upload into it.
         */
        private String listing(File dir, String uri) throws IOException {
            // The base ends with a slash, so links appended to it stay inside this folder.
            String base = uri.endsWith("/") ? uri : uri + "/";
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(getString(R.string.browser_transfer_title))).append("</title></head><body><h1>")
                    .append(escape(base)).append("</h1><form method=\"post\" enctype=\"multipart/form-data\" action=\"")
                    .append(escape(base)).append("\"><input type=\"file\" name=\"file\"><input type=\"submit\" value=\"")
                    .append(escape(getString(R.string.browser_transfer_upload))).append("\"></form><ul>");
            // The root listing has no ".." link.
            if (!base.equals("/")) {
                html.append("<li><a href=\"../\">..</a></li>");
            }
            File[] files = dir.listFiles();
            if (files == null) {
                // listFiles returns null for an unreadable folder; this becomes a 500 in serve.
                throw new IOException("Cannot read folder " + dir.getName());
            }
            // File order is by path, so entries within each group come out alphabetically,
            // case-sensitive.
            Arrays.sort(files);
            for (int pass = 0; pass < 2; pass++) {
                for (File f : files) {
                    // The first pass writes folders and the second writes files, so folders come
                    // first.
                    if (f.isDirectory() == (pass == 0)) {
                        // URLEncoder uses form encoding, which turns a space into "+"; in a path
                        // that must be "%20".
                        String href = base + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20")
                                + (f.isDirectory() ? "/" : "");
                        // File links carry the download attribute, so the browser saves them
                        // instead of opening them, and their size is shown in bytes.
                        html.append("<li><a href=\"").append(escape(href)).append('"')
                                .append(f.isDirectory() ? "" : " download").append('>')
                                .append(escape(f.getName())).append(f.isDirectory() ? "/" : "")
                                .append("</a>").append(f.isDirectory() ? "" : " (" + f.length() + " bytes)")
                                .append("</li>");
                    }
                }
            }
            return html.append("</ul></body></html>").toString();
        }
    }

    private static String escape(String text) {
        // "&" is replaced first, so the entities added afterwards are not escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // Copies in 64 KiB chunks. try-with-resources closes both streams, even when a read or
            // write throws.
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
