/*
 * Writes an smb.conf under a root folder and, when a password is given, adds a Samba account for
 * root with pdbedit. It then launches smbd in the foreground and returns once its port accepts a
 * connection; stop() ends that process. Tests use the public share folder and port to place files
 * and to connect. If smbd never answers, the exception carries its output.
 */
package com.melsavio.filemanager;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SMB tests' server: Debian's smbd on 127.0.0.1, on a free port, with SMB1 allowed (jcifs
 * 1.3.17 speaks no other) and a writable guest share "share" in a folder of its own.
 */
public class SambaServer {

    public final File share;
    public final int port;
    private final Process smbd;

    /**
     * Starts the server with its folders under root. With a password, the system user root first
     * gets a Samba account with it.
     */
    public SambaServer(File root, String rootPassword) throws Exception {
        share = new File(root, "share");
        share.mkdirs();
        // The false argument grants write permission to every user, not only the owner.
        share.setWritable(true, false);
        // Port 0 makes the system pick a free port, which is read and then released for smbd to
        // bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StringBuilder conf = new StringBuilder("[global]\nserver min protocol = NT1\ninterfaces = lo\n")
                .append("bind interfaces only = yes\nsmb ports = ").append(port)
                .append("\ndisable netbios = yes\nmap to guest = Bad User\nload printers = no\n")
                .append("printing = bsd\nprintcap name = /dev/null\n");
        // Private, lock, state, cache and pid data all go to folders under root instead of the
        // system defaults.
        for (String dir : new String[]{"private", "lock", "state", "cache", "pid"}) {
            File folder = new File(root, dir);
            folder.mkdirs();
            conf.append(dir).append(" directory = ").append(folder).append('\n');
        }
        conf.append("log file = ").append(new File(root, "smbd.log")).append('\n')
                .append("[share]\npath = ").append(share).append("\nguest ok = yes\nread only = no\nforce user = root\n");
        File confFile = new File(root, "smb.conf");
        Files.write(confFile.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
        if (rootPassword != null) {
            // The -t option makes pdbedit read the password from standard input. It is written
            // twice below, as the password and its confirmation.
            Process pdbedit = new ProcessBuilder(samba("pdbedit"), "-s", confFile.getPath(), "-a", "-t", "-u", "root")
                    .redirectErrorStream(true).start();
            pdbedit.getOutputStream().write((rootPassword + "\n" + rootPassword + "\n").getBytes(StandardCharsets.UTF_8));
            pdbedit.getOutputStream().close();
            if (pdbedit.waitFor() != 0) {
                throw new IllegalStateException("pdbedit failed");
            }
        }
        File out = new File(root, "smbd.out");
        // Output goes to smbd.out, which is read back into the exception if the server never
        // answers.
        smbd = new ProcessBuilder(samba("smbd"), "--foreground", "-s", confFile.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Up to 100 tries, 100 ms apart, for about ten seconds in all.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("smbd did not start: "
                + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    private static String samba(String name) {
        for (String dir : new String[]{"/usr/sbin/", "/usr/bin/"}) {
            if (new File(dir + name).exists()) {
                return dir + name;
            }
        }
        // If neither folder holds the program, the bare name is left for ProcessBuilder to find on
        // the PATH.
        return name;
    }

    public void stop() throws InterruptedException {
        smbd.destroy();
        smbd.waitFor();
    }
}
