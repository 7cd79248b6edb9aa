package com.telbevo.rms.structs;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import javolution.io.Struct;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A javolution Struct in native byte order whose bytes lie in native memory, so that native code
 * reads and writes them through toPointer().
 */
public abstract class BaseStruct extends Struct {

	/** The memory bound by setSize, held so that it lives as long as the struct. */
	private ByteBuffer memory;

	@Override
	public ByteOrder byteOrder() {
		return ByteOrder.nativeOrder();
	}

	/** Binds the struct to new native memory of the given size. */
	public void setSize(int size) {
		memory = ByteBuffer.allocateDirect(size).order(byteOrder());
		setByteBuffer(memory, 0);
	}

	/** The native address of the bytes this struct reads and writes. */
	public Pointer toPointer() {
		return Native.getDirectBufferPointer(getByteBuffer()).share(getByteBufferPosition());
	}
}
