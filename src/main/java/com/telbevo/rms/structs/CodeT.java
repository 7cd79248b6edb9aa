package com.telbevo.rms.structs;

/** A code structure that a license decodes into; its subclasses give the layout. */
public abstract class CodeT extends BaseStruct {
}
