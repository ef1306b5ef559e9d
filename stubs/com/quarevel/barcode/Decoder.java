package com.quarevel.barcode;

/*
 * Stand-in for the 2D imager engine's binding (the native decoder library that DecoderFacade
 * drives through its static `decoder`). There is no imager here: this engine keeps every setting
 * it is given and gives it back, reports fixed engine facts (an imager engine with a 640 x 480,
 * 8-bit gray sensor), and its "frame" is the 8-bit gray image handed to setLastImage, which it
 * decodes with ZXing, honouring the enabled symbologies, their lengths and the attempt limit.
 * Each call but setListener throws BarcodeException with a DecoderFacade ResultCode value:
 * NOTCONNECTED before connectDecoderLibrary, NODECODE when nothing decodes.
 */

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

class Decoder {
  // ResultCode values
  private static final int BADREGION = 1, NODECODE = 5, NOIMAGE = 6, NOTCONNECTED = 8,
      PARAMETER = 9, CANCEL = 17, NODATA = 24;
  private static final String[] MESSAGES = {"Success", "Bad region", "Driver error",
      "Engine busy", "Out of memory", "No decode", "No image", "No response", "Not connected",
      "Invalid parameter", "Unsupported", "No trigger", "Bad smart image",
      "Smart image too large", "Too much interpolation", "Wrong result structure",
      "Thread error", "Cancelled", "Exception", "Unsupported IQ barcode",
      "Cannot load EXM file", "Invalid EXM file", "Missing EXM section",
      "EXM section processing error", "No data"};

  // Engine facts
  private static final int ENGINE_ID = 12, ENGINE_TYPE_IMAGER = 1, SENSOR_WIDTH = 640,
      SENSOR_HEIGHT = 480, MAX_MESSAGE_LENGTH = 7089;
  private static final String REVISION = "1.0.0", SERIAL = "SIM00000001";

  // Symbology ids run 0..51; 100 addresses all of them. Flag bit 1 enables one.
  private static final int SYMBOLOGIES = 52, ALL = 100, ENABLE = 0x1, MASK_FLAGS = 0x1,
      MASK_MIN_LEN = 0x2, MASK_MAX_LEN = 0x4, DEFAULT_MIN = 1;

  private boolean connected;
  private boolean scanning;
  private NativeListener listener;
  private final int[] flags = new int[SYMBOLOGIES];
  private final int[] minLength = new int[SYMBOLOGIES];
  private final int[] maxLength = new int[SYMBOLOGIES];
  private final int[] exposure = new int[17];
  private int exposureMode;
  private int lightsMode;
  private int ocrMode;
  private int ocrTemplates;
  private byte[] ocrUserTemplate;
  private int showDecodeWindow;
  private int decodeWindowMode;
  private final BarcodeConfig.Bounds window = new BarcodeConfig.Bounds();
  private final DecodeOptionsRecord options = new DecodeOptionsRecord();
  private byte[] image;
  private int width = SENSOR_WIDTH;
  private int height = SENSOR_HEIGHT;
  private BarcodeRecord last;
  private int lastDecodeTime;

  Decoder() {
    for (int id = 0; id < SYMBOLOGIES; id++) {
      setDefaults(id);
    }
    // The window is stored as DecodeWindow keeps it: upper left in right/bottom, lower right in
    // left/top.
    window.left = SENSOR_WIDTH - 1;
    window.top = SENSOR_HEIGHT - 1;
  }

  private static BarcodeException error(int code) {
    return new BarcodeException(code, MESSAGES[code]);
  }

  private static void check(boolean valid) throws BarcodeException {
    if (!valid) {
      throw error(PARAMETER);
    }
  }

  private void connected() throws BarcodeException {
    if (!connected) {
      throw error(NOTCONNECTED);
    }
  }

  private BarcodeRecord result() throws BarcodeException {
    connected();
    if (last == null) {
      throw error(NODATA);
    }
    return last;
  }

  private byte[] frame() throws BarcodeException {
    connected();
    if (image == null) {
      throw error(NOIMAGE);
    }
    return image;
  }

  void connectDecoderLibrary() throws BarcodeException {
    connected = true;
  }

  void disconnectDecoderLibrary() throws BarcodeException {
    connected();
    connected = false;
    scanning = false;
  }

  void setListener(NativeListener listener) {
    this.listener = listener;
  }

  String getErrorMessage(int code) throws BarcodeException {
    check(code >= 0 && code < MESSAGES.length);
    return MESSAGES[code];
  }

  // Engine facts

  int getEngineID() throws BarcodeException {
    connected();
    return ENGINE_ID;
  }

  int getEngineType() throws BarcodeException {
    connected();
    return ENGINE_TYPE_IMAGER;
  }

  String getEngineSerialNumber() throws BarcodeException {
    connected();
    return SERIAL;
  }

  String getAPIRevision() throws BarcodeException {
    connected();
    return REVISION;
  }

  String getControlLogicRevision() throws BarcodeException {
    connected();
    return REVISION;
  }

  String getDecoderRevision() throws BarcodeException {
    connected();
    return "ZXing core 3.5.4";
  }

  String getSecondaryDecoderRevision() throws BarcodeException {
    connected();
    return REVISION;
  }

  String getDecThreadsRevision() throws BarcodeException {
    connected();
    return REVISION;
  }

  String getScanDriverRevision() throws BarcodeException {
    connected();
    return REVISION;
  }

  int getPSOCMajorRev() throws BarcodeException {
    connected();
    return 1;
  }

  int getPSOCMinorRev() throws BarcodeException {
    connected();
    return 0;
  }

  int getMaxMessageLength() throws BarcodeException {
    connected();
    return MAX_MESSAGE_LENGTH;
  }

  void getImagerProperties(ImagerPropertiesRecord p) throws BarcodeException {
    connected();
    p.size = SENSOR_WIDTH * SENSOR_HEIGHT;
    p.engineID = ENGINE_ID;
    p.firmwareEngineID = ENGINE_ID;
    p.columns = SENSOR_WIDTH;
    p.rows = SENSOR_HEIGHT;
    p.bitsPerPixel = 8;
    p.yDepth = 8;
    p.numberBuffers = 1;
    p.aimerXOffset = SENSOR_WIDTH / 2;
    p.aimerYOffset = SENSOR_HEIGHT / 2;
    p.psocMajorRev = getPSOCMajorRev();
    p.psocMinorRev = getPSOCMinorRev();
    p.engineSerialNumber = SERIAL;
    p.enginePartNumber = "SIM-640x480";
  }

  int getImageWidth() throws BarcodeException {
    connected();
    return width;
  }

  int getImageHeight() throws BarcodeException {
    connected();
    return height;
  }

  // Settings

  int getSymbologyMinRange(int id) throws BarcodeException {
    connected();
    check(id >= 0 && id < SYMBOLOGIES);
    return 0;
  }

  int getSymbologyMaxRange(int id) throws BarcodeException {
    connected();
    check(id >= 0 && id < SYMBOLOGIES);
    return MAX_MESSAGE_LENGTH;
  }

  private void setDefaults(int id) {
    flags[id] = ENABLE;
    minLength[id] = DEFAULT_MIN;
    maxLength[id] = MAX_MESSAGE_LENGTH;
  }

  /** Checks a symbology id (or ALL) and says whether it addresses symbology i. */
  private boolean addresses(int id, int i) throws BarcodeException {
    connected();
    check(id == ALL || (id >= 0 && id < SYMBOLOGIES));
    return id == ALL || id == i;
  }

  void setSymbologyDefaults(int id) throws BarcodeException {
    for (int i = 0; i < SYMBOLOGIES; i++) {
      if (addresses(id, i)) {
        setDefaults(i);
      }
    }
  }

  void enableSymbology(int id) throws BarcodeException {
    for (int i = 0; i < SYMBOLOGIES; i++) {
      if (addresses(id, i)) {
        flags[i] |= ENABLE;
      }
    }
  }

  void disableSymbology(int id) throws BarcodeException {
    for (int i = 0; i < SYMBOLOGIES; i++) {
      if (addresses(id, i)) {
        flags[i] &= ~ENABLE;
      }
    }
  }

  /** ScanResult as SymbologyConfig keeps it: code id, width mask, status flags, offset min, height max. */
  void setSymbologyConfig(ScanResult c) throws BarcodeException {
    connected();
    check(c.code >= 0 && c.code < SYMBOLOGIES);
    int min = (c.width & MASK_MIN_LEN) != 0 ? c.offset : minLength[c.code];
    int max = (c.width & MASK_MAX_LEN) != 0 ? c.height : maxLength[c.code];
    check(min >= 0 && min <= max && max <= MAX_MESSAGE_LENGTH);
    if ((c.width & MASK_FLAGS) != 0) {
      flags[c.code] = c.status;
    }
    minLength[c.code] = min;
    maxLength[c.code] = max;
  }

  void getSymbologyConfig(ScanResult c) throws BarcodeException {
    connected();
    check(c.code >= 0 && c.code < SYMBOLOGIES);
    c.width = MASK_FLAGS | MASK_MIN_LEN | MASK_MAX_LEN;
    c.status = flags[c.code];
    c.offset = minLength[c.code];
    c.height = maxLength[c.code];
  }

  void getSymbologyConfigDefaults(ScanResult c) throws BarcodeException {
    connected();
    check(c.code >= 0 && c.code < SYMBOLOGIES);
    c.width = MASK_FLAGS | MASK_MIN_LEN | MASK_MAX_LEN;
    c.status = ENABLE;
    c.offset = DEFAULT_MIN;
    c.height = MAX_MESSAGE_LENGTH;
  }

  void setLightsMode(int mode) throws BarcodeException {
    connected();
    lightsMode = mode;
  }

  int getLightsMode() throws BarcodeException {
    connected();
    return lightsMode;
  }

  void setExposureMode(int mode) throws BarcodeException {
    connected();
    exposureMode = mode;
  }

  int getExposureMode() throws BarcodeException {
    connected();
    return exposureMode;
  }

  /** Pairs of setting id and value. */
  void setExposureSettings(int[] pairs) throws BarcodeException {
    connected();
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      check(pairs[i] >= 0 && pairs[i] < exposure.length);
      exposure[pairs[i]] = pairs[i + 1];
    }
  }

  void getExposureSettings(int[] pairs) throws BarcodeException {
    connected();
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      check(pairs[i] >= 0 && pairs[i] < exposure.length);
      pairs[i + 1] = exposure[pairs[i]];
    }
  }

  void setOCRMode(int mode) throws BarcodeException {
    connected();
    ocrMode = mode;
  }

  int getOCRMode() throws BarcodeException {
    connected();
    return ocrMode;
  }

  void setOCRTemplates(int templates) throws BarcodeException {
    connected();
    ocrTemplates = templates;
  }

  int getOCRTemplates() throws BarcodeException {
    connected();
    return ocrTemplates;
  }

  void setOCRUserTemplate(byte[] template) throws BarcodeException {
    connected();
    ocrUserTemplate = template.clone();
  }

  byte[] getOCRUserTemplate() throws BarcodeException {
    connected();
    return ocrUserTemplate;
  }

  void setShowDecodeWindow(int mode) throws BarcodeException {
    connected();
    showDecodeWindow = mode;
  }

  int getShowDecodeWindow() throws BarcodeException {
    connected();
    return showDecodeWindow;
  }

  void setDecodeWindowMode(int mode) throws BarcodeException {
    connected();
    decodeWindowMode = mode;
  }

  int getDecodeWindowMode() throws BarcodeException {
    connected();
    return decodeWindowMode;
  }

  void setDecodeWindow(BarcodeConfig.Bounds b) throws BarcodeException {
    connected();
    // upper left (right, bottom) must lie above and left of lower right (left, top), on the sensor
    if (b.right < 0 || b.bottom < 0 || b.right > b.left || b.bottom > b.top
        || b.left >= SENSOR_WIDTH || b.top >= SENSOR_HEIGHT) {
      throw error(BADREGION);
    }
    window.left = b.left;
    window.top = b.top;
    window.right = b.right;
    window.bottom = b.bottom;
  }

  void getDecodeWindow(BarcodeConfig.Bounds b) throws BarcodeException {
    connected();
    b.left = window.left;
    b.top = window.top;
    b.right = window.right;
    b.bottom = window.bottom;
  }

  /** Settings as DecodeWindowLimits keeps them (see its field mapping). */
  void getDecodeWindowLimits(BarcodeConfig.Settings s) throws BarcodeException {
    connected();
    s.threshold = 0;
    s.scale = SENSOR_WIDTH - 1;
    s.retryCount = 0;
    s.timeout = SENSOR_HEIGHT - 1;
    s.yOffset = 0;
    s.xOffset = SENSOR_WIDTH - 1;
    s.height = 0;
    s.width = SENSOR_HEIGHT - 1;
  }

  void setDecodeAttemptLimit(int limit) throws BarcodeException {
    connected();
    check(limit >= 0);
    options.decAttemptLimit = limit;
  }

  /** Takes the three options DecodeOptions sets; the others are the engine's own. */
  void setDecodeOptions(DecodeOptionsRecord o) throws BarcodeException {
    connected();
    check(o.decAttemptLimit >= 0 && o.multiReadCount >= 0);
    options.videoReverse = o.videoReverse;
    options.decAttemptLimit = o.decAttemptLimit;
    options.multiReadCount = o.multiReadCount;
  }

  void getDecodeOptions(DecodeOptionsRecord o) throws BarcodeException {
    connected();
    o.printWeight = options.printWeight;
    o.decodeMode = options.decodeMode;
    o.linearRange = options.linearRange;
    o.videoReverse = options.videoReverse;
    o.decAttemptLimit = options.decAttemptLimit;
    o.searchLimit = options.searchLimit;
    o.callbackWaitTimeout = options.callbackWaitTimeout;
    o.multiReadCount = options.multiReadCount;
  }

  // Images

  /** The engine's frame: width x height pixels of 8-bit gray, row by row. */
  void setLastImage(byte[] img, int width, int height) throws BarcodeException {
    connected();
    check(img != null && width > 0 && height > 0 && img.length >= width * height);
    this.image = img.clone();
    this.width = width;
    this.height = height;
  }

  byte[] getLastImage(ScanStatus attributes) throws BarcodeException {
    byte[] img = frame();
    // as ImageAttributes reads them: count the size, type the exposure, left the gain
    attributes.count = width * height;
    attributes.type = exposure[14];
    attributes.left = exposure[15];
    return img.clone();
  }

  void startScanning() throws BarcodeException {
    connected();
    scanning = true;
  }

  void stopScanning() throws BarcodeException {
    connected();
    scanning = false;
  }

  void getPreviewFrame(Bitmap bitmap) throws BarcodeException {
    connected();
    if (!scanning) {
      throw error(NOIMAGE);
    }
    draw(bitmap, 0, 0, width, height, 1, false);
  }

  void getSingleFrame(Bitmap bitmap) throws BarcodeException {
    draw(bitmap, 0, 0, width, height, 1, false);
  }

  /** The region x/yOffset, width x height of the frame, every resolution-th pixel, format 0 binary. */
  void getIQImage(IQImagingRecord p, Bitmap bitmap) throws BarcodeException {
    frame();
    check(p.resolution >= 0);
    draw(bitmap, p.xOffset, p.yOffset, p.width, p.height, Math.max(1, p.resolution), p.format == 0);
  }

  private void draw(Bitmap bitmap, int x0, int y0, int w, int h, int step, boolean binary)
      throws BarcodeException {
    byte[] img = frame();
    if (x0 < 0 || y0 < 0 || w < 0 || h < 0 || x0 + w > width || y0 + h > height) {
      throw error(BADREGION);
    }
    int cols = Math.min(bitmap.getWidth(), w / step);
    int rows = Math.min(bitmap.getHeight(), h / step);
    int[] pixels = new int[cols * rows];
    for (int y = 0; y < rows; y++) {
      for (int x = 0; x < cols; x++) {
        int g = img[(y0 + y * step) * width + x0 + x * step] & 0xff;
        if (binary) {
          g = g < 128 ? 0 : 255;
        }
        pixels[y * cols + x] = 0xff000000 | g << 16 | g << 8 | g;
      }
    }
    if (cols > 0 && rows > 0) {
      bitmap.setPixels(pixels, 0, cols, 0, 0, cols, rows);
    }
  }

  // Decoding

  private static int symbology(BarcodeFormat format) {
    switch (format) {
      case AZTEC: return 0;
      case CODABAR: return 1;
      case CODE_128: return 3;
      case CODE_39: return 4;
      case CODE_93: return 6;
      case DATA_MATRIX: return 8;
      case EAN_8: return 9;
      case EAN_13: return 10;
      case ITF: return 11;
      case MAXICODE: return 12;
      case PDF_417: return 15;
      case QR_CODE: return 17;
      case RSS_14: case RSS_EXPANDED: return 18;
      case UPC_A: return 19;
      case UPC_E: return 20;
      default: return -1;
    }
  }

  private boolean accepted(Result r) {
    int id = symbology(r.getBarcodeFormat());
    int length = r.getText().getBytes(StandardCharsets.UTF_8).length;
    return id >= 0 && (flags[id] & ENABLE) != 0 && length >= minLength[id]
        && length <= maxLength[id];
  }

  private Map<DecodeHintType, Object> hints() {
    Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    for (BarcodeFormat format : BarcodeFormat.values()) {
      int id = symbology(format);
      if (id >= 0 && (flags[id] & ENABLE) != 0) {
        formats.add(format);
      }
    }
    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    if (options.videoReverse != 0) {
      hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
    }
    return hints;
  }

  /**
   * Decode attempts on the frame until one decodes, the attempt limit (0: none) or the timeout is
   * reached. The frame does not change, so each attempt searches harder than the one before:
   * local thresholding, then harder searching, then a global threshold; after the third nothing
   * new can be found.
   */
  private void decode(int timeout) throws BarcodeException {
    byte[] img = frame();
    last = null;
    long start = System.currentTimeMillis();
    Map<DecodeHintType, Object> hints = hints();
    if (((Set<?>) hints.get(DecodeHintType.POSSIBLE_FORMATS)).isEmpty()) {
      throw error(NODECODE);
    }
    LuminanceSource source = new PlanarYUVLuminanceSource(img, width, height, 0, 0, width, height,
        false);
    Binarizer[] attempts = {new HybridBinarizer(source), new HybridBinarizer(source),
        new GlobalHistogramBinarizer(source)};
    MultiFormatReader reader = new MultiFormatReader();
    for (int i = 0; i < attempts.length && (options.decAttemptLimit == 0
        || i < options.decAttemptLimit); i++) {
      if (i > 0) {
        if (System.currentTimeMillis() - start > timeout) {
          break;
        }
        // the keep-going callback may stop the decode between attempts
        if (listener != null && !listener.onKeepGoing()) {
          throw error(CANCEL);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      }
      try {
        Result r = reader.decode(new BinaryBitmap(attempts[i]), hints);
        if (accepted(r)) {
          keep(r, start);
          return;
        }
      } catch (ReaderException e) {
        // nothing found in this attempt
      }
    }
    throw error(NODECODE);
  }

  private void keep(Result r, long start) {
    last = new BarcodeRecord();
    last.label = r.getText();
    last.payload = r.getText().getBytes(StandardCharsets.UTF_8);
    last.length = last.payload.length;
    // AIM symbology identifier "]Xm": X the AIM id, m its modifier
    Object aim = r.getResultMetadata() == null ? null
        : r.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
    if (aim != null && aim.toString().length() >= 3) {
      last.type = (byte) aim.toString().charAt(1);
      last.subtype = (byte) aim.toString().charAt(2);
    }
    // the code id is the engine's symbology id of the code read
    last.checksum = (byte) symbology(r.getBarcodeFormat());
    lastDecodeTime = (int) (System.currentTimeMillis() - start);
  }

  void waitForDecode(int timeout) throws BarcodeException {
    decode(timeout);
  }

  void waitForDecodeTwo(int timeout, BarcodeRecord record) throws BarcodeException {
    decode(timeout);
    record.type = last.type;
    record.subtype = last.subtype;
    record.checksum = last.checksum;
    record.length = last.length;
    record.payload = last.payload.clone();
    record.label = last.label;
  }

  /**
   * Reads every code in the frame, up to multiReadCount (0: no limit); after each read the
   * listener's multi-read callback says whether to go on. The last code read is the last result.
   */
  void waitMultipleDecode(int timeout) throws BarcodeException {
    byte[] img = frame();
    last = null;
    long start = System.currentTimeMillis();
    Map<DecodeHintType, Object> hints = hints();
    hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    int count = 0;
    try {
      if (!((Set<?>) hints.get(DecodeHintType.POSSIBLE_FORMATS)).isEmpty()) {
        LuminanceSource source = new PlanarYUVLuminanceSource(img, width, height, 0, 0, width,
            height, false);
        for (Result r : new GenericMultipleBarcodeReader(new MultiFormatReader())
            .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)) {
          if (accepted(r) && System.currentTimeMillis() - start <= timeout) {
            keep(r, start);
            count++;
            if ((options.multiReadCount > 0 && count >= options.multiReadCount)
                || (listener != null && !listener.onMultiRead())) {
              break;
            }
          }
        }
      }
    } catch (ReaderException e) {
      // nothing found
    }
    if (last == null) {
      throw error(NODECODE);
    }
  }

  int getLastDecodeTime() throws BarcodeException {
    result();
    return lastDecodeTime;
  }

  String getBarcodeData() throws BarcodeException {
    return result().label;
  }

  byte[] getBarcodeByteData() throws BarcodeException {
    return result().payload.clone();
  }

  int getBarcodeLength() throws BarcodeException {
    return result().length;
  }

  byte getBarcodeAimID() throws BarcodeException {
    return result().type;
  }

  byte getBarcodeAimModifier() throws BarcodeException {
    return result().subtype;
  }

  byte getBarcodeCodeID() throws BarcodeException {
    return result().checksum;
  }
}
