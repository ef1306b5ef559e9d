package com.ralvivan;

/** A manager's receiver of the values the protocol handler read from a reply. */
public abstract class ResultCallback extends ProtocolTypes.ResultCallback {
}
