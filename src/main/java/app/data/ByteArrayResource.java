/*
 * Wraps a byte array as a Glide Resource, and reports the array's length as the size Glide uses
 * for memory accounting.
 */
package app.data;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // checkNotNull rejects a null array here, so get and getSize never see null.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        // do nothing
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }
}
