package calbevan;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads values at absolute offsets of an open file.
 */
public class BinaryFileReader {
	private final FileChannel channel;

	public BinaryFileReader(FileChannel channel) {
		this.channel = channel;
	}

	// Fills the buffer from offset and decodes it in the buffer's byte order.
	public int readInt(ByteBuffer buffer, long offset) throws IOException {
		buffer.clear();
		while (buffer.hasRemaining()) {
			int read = channel.read(buffer, offset + buffer.position());
			if (read < 0) {
				throw new EOFException("end of file at " + (offset + buffer.position()));
			}
		}
		buffer.flip();
		return buffer.getInt();
	}
}
