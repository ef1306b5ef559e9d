/*
 * Declares two boolean callbacks, onKeepGoing and onMultiRead, for an implementer to answer.
 */
package com.quarevel.barcode;

interface NativeListener {
  boolean onKeepGoing();

  boolean onMultiRead();
}
