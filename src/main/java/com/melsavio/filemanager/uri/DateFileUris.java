package com.melsavio.filemanager.uri;

import android.net.Uri;

import com.melsavio.filemanager.core.DateFileItem;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * The URI a video player is given for a video on an SMB share: the smb:// address with the
 * share's user and password in it, as players that read SMB take them.
 */
public class DateFileUris {

    public static String toUriString(DateFileItem file) {
        SmbFile smbFile = file.getSmbFile();
        Uri uri = Uri.parse(smbFile.getURL().toString());
        Object principal = smbFile.getPrincipal();
        if (!(principal instanceof NtlmPasswordAuthentication)
                || ((NtlmPasswordAuthentication) principal).getUsername() == null
                || "GUEST".equalsIgnoreCase(((NtlmPasswordAuthentication) principal).getUsername())) {
            return uri.toString();
        }
        NtlmPasswordAuthentication auth = (NtlmPasswordAuthentication) principal;
        String userInfo = Uri.encode(auth.getUsername()) + ":" + Uri.encode(auth.getPassword());
        String host = uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        return uri.buildUpon().encodedAuthority(userInfo + "@" + host).build().toString();
    }
}
