package com.telbevo.rms.structs;

/** The element type of VptRequest's request array. */
public final class VptRequestLine extends BaseStruct {
}
