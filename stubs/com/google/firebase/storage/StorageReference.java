// Stand-in for Cloud Storage for Firebase's reference (com.google.firebase:firebase-storage, not served here): a path
// in the local folder of FirebaseStorage; reads and writes work on the files there.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(storage.folder(false), path);
    }

    private File metadataFile() {
        return new File(storage.folder(true), path + ".properties");
    }

    private static StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
    }

    private Properties readCustomMetadata() throws IOException {
        Properties properties = new Properties();
        if (metadataFile().isFile()) {
            try (InputStream in = new FileInputStream(metadataFile())) {
                properties.load(in);
            }
        }
        return properties;
    }

    public Task<StorageMetadata> getMetadata() {
        if (!file().isFile()) return Tasks.forException(notFound());
        try {
            return Tasks.forResult(new StorageMetadata(file().length(), readCustomMetadata()));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
    }

    public Task<StorageMetadata> updateMetadata(StorageMetadata metadata) {
        if (!file().isFile()) return Tasks.forException(notFound());
        try {
            Properties properties = readCustomMetadata();
            properties.putAll(metadata.customMetadata());
            metadataFile().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(metadataFile())) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage(), e));
        }
        return getMetadata();
    }

    // A new upload replaces the object and drops its custom metadata, as a new object generation does.
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(() -> {
            file().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file())) {
                out.write(bytes);
            }
            metadataFile().delete();
            return new UploadTask.TaskSnapshot(bytes.length, bytes.length);
        });
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(() -> {
            if (!file().isFile()) throw notFound();
            Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask.TaskSnapshot(file().length(), file().length());
        });
    }

    public Task<ListResult> listAll() {
        List<StorageReference> prefixes = new ArrayList<>();
        File[] children = file().listFiles(File::isDirectory);
        if (children != null) {
            Arrays.sort(children);
            // Only subfolders become prefixes and files are not listed, unlike Firebase, whose
            // listAll also returns the objects as items.
            for (File child : children) prefixes.add(child(child.getName()));
        }
        return Tasks.forResult(new ListResult(prefixes));
    }
}
