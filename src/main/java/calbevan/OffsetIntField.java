package calbevan;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds something that takes up 4 bytes and that needs to be parsed for an offset
 */
public class OffsetIntField extends ParsedField{

	public OffsetIntField(BinaryFileReader pointer, FileHeader classDefsItem,
			int defIndex) throws IOException {
		// Reads 4 bytes at tableOffset + defIndex * entrySize + 28. For example, 0x70 + 2 * 32 +
		// 28 = 204.
		ByteBuffer dCopy = ByteBuffer.allocate(4);
		// The byte order comes from the header flag, so the same bytes decode differently for big-
		// and little-endian files.
		dCopy.order(classDefsItem.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
		value = pointer.readInt(dCopy, classDefsItem.tableOffset +
				defIndex * classDefsItem.entrySize + 28L);
	}
}
