/*
 * Lets Glide reread the same ByteBuffer from its start. The factory wraps each buffer in a
 * rewinder, and rewindAndGet resets the position to zero before handing the buffer back.
 */
package app.data;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // Only the position is reset; the limit stays where the last reader left it.
        buffer.position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // do nothing
    }

    public static class ByteBufferRewinderFactory implements Factory<ByteBuffer> {

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }
    }
}
