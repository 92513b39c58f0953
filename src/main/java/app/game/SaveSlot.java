/*
 * Wraps a save payload in an 8-byte header and checks that header on load. Bytes 0-1 hold 64206,
 * bytes 2-3 the end position, and bytes 4-7 a CRC32 of everything from byte 8 up to that end.
 * getBuffer and loadFromSlot both hand out the one shared DataBuffer, so each call repositions the
 * buffer returned by the one before.
 */
package app.game;

import mojo.codec.DataBuffer;

public final class SaveSlot {

	private DataBuffer buffer = new DataBuffer(1024);
	private byte[] bytes;
	public int lastStatus;

	public SaveSlot() {
		bytes = buffer.data;
	}

	private boolean isValid(byte[] data) {
		if (data.length < 2) {
			return false;
		}
		buffer.wrap(data, data.length);
		int n = buffer.readShort();
		return n == 2;
	}

	/**
	 * Writing starts after the header with byte 4, which loadFromSlot later reports as lastStatus.
	 */
	public final DataBuffer getBuffer() {
		buffer.wrap(bytes, bytes.length);
		buffer.skip(8);
		buffer.writeByte(4);
		return buffer;
	}

	public final void saveToSlot(int slot) {
		int pos = buffer.pos;
		int sum = mojo.codec.Crc32.crc32(bytes, 8, pos - 8);
		buffer.reset();
		buffer.writeShort(64206);
		buffer.writeShort(pos);
		buffer.writeInt(sum);
		mojo.AppContext.writeSlot(slot, bytes, bytes.length);
	}

	public final DataBuffer loadFromSlot(int slot) {
		lastStatus = -1;
		byte[] data = mojo.AppContext.readSlot(slot);
		if (data == null) {
			return null;
		}
		lastStatus = 0;
		// Slot 0 also accepts data whose first short is 2; that data is returned positioned right
		// after the short, with lastStatus 0.
		if (slot == 0) {
			if (isValid(data)) {
				return buffer;
			}
		}
		if (data.length < 8) {
			return null;
		}
		buffer.wrap(data, data.length);
		// The mask keeps the comparison with 64206 independent of how readShort signs the value.
		int magic = buffer.readShort() & 65535;
		if (magic != 64206) {
			return null;
		}
		int n = buffer.readShort() & 65535;
		if (data.length < n) {
			return null;
		}
		int offset = 8;
		int length = n - 8;
		int computed = mojo.codec.Crc32.crc32(data, offset, length);
		int stored = buffer.readInt();
		if (computed != stored) {
			return null;
		}
		lastStatus = buffer.readByte() & 255;
		return buffer;
	}

	public void citrus() {
	}

}
