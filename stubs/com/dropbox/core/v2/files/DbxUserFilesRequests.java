// Stand-in for the Dropbox Core SDK (com.dropbox.core:dropbox-core-sdk; its server cannot be reached here): the files of
// the account are a local folder named by the system property "dropbox.dir" (default <java.io.tmpdir>/dropbox; on
// Android java.io.tmpdir is the app's cache folder). Paths start with "/" and match names without regard to case,
// as Dropbox's do; every call needs an access token (see com.dropbox.core.android.Auth).
package com.dropbox.core.v2.files;

import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxUserFilesRequests {
    public static final String DIR_PROPERTY = "dropbox.dir";
    private final String accessToken;

    public DbxUserFilesRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    File resolve(String path) throws DbxException {
        if (accessToken == null || accessToken.isEmpty()) throw new InvalidAccessTokenException("invalid_access_token");
        if (!path.startsWith("/")) throw new BadRequestException("path: '" + path + "' does not start with '/'");
        File file = new File(System.getProperty(DIR_PROPERTY, new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            File match = new File(file, segment);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(segment)) match = new File(file, name);
                }
            }
            file = match;
        }
        return file;
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(this, path);
    }

    public ListFolderResult listFolder(String path) throws ListFolderErrorException, DbxException {
        File folder = resolve(path);
        File[] children = folder.listFiles();
        if (!folder.isDirectory() || children == null) throw new ListFolderErrorException("path/not_found/");
        Arrays.sort(children);
        List<Metadata> entries = new ArrayList<>();
        String prefix = path.endsWith("/") ? path : path + "/";
        for (File child : children) {
            entries.add(child.isFile() ? new FileMetadata(child, prefix + child.getName())
                    : new Metadata(child.getName(), (prefix + child.getName()).toLowerCase()));
        }
        return new ListFolderResult(entries);
    }

    public DbxDownloader<FileMetadata> download(String path, String rev) throws DbxException {
        File file = resolve(path);
        if (!file.isFile()) throw new DbxException("path/not_found/");
        FileMetadata metadata = new FileMetadata(file, path);
        if (rev != null && !rev.equals(metadata.getRev())) throw new DbxException("path/not_found/ (no such revision)");
        return new DbxDownloader<>(metadata, file);
    }
}
