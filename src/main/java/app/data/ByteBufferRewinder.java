package app.data;

import java.nio.ByteBuffer;

import load.Rewinder;

public class ByteBufferRewinder implements Rewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewind() {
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
        public Rewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }
    }
}
