package com.ralvivan;

/** An order to a module: its frame bytes and a readable account of it. */
public abstract class Command {
	public abstract byte[] toBytes();

	public abstract String getDescription();
}
