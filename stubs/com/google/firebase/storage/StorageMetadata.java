// Stand-in for Cloud Storage for Firebase's object metadata (com.google.firebase:firebase-storage, not served here):
// the size of the local file and its custom metadata.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This stub keeps only the size and the custom metadata, while the SDK's StorageMetadata also
 * carries the name, content type, timestamps and hashes.
 */
public class StorageMetadata {
    private final long sizeBytes;
    private final Map<String, String> customMetadata = new HashMap<>();

    public StorageMetadata() {
        this.sizeBytes = 0;
    }

    StorageMetadata(long sizeBytes, Properties custom) {
        this.sizeBytes = sizeBytes;
        for (String key : custom.stringPropertyNames()) customMetadata.put(key, custom.getProperty(key));
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    Map<String, String> customMetadata() {
        return customMetadata;
    }

    @Override
    public String toString() {
        return "StorageMetadata{size=" + sizeBytes + ", custom=" + customMetadata + "}";
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setCustomMetadata(String key, String value) {
            metadata.customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
