package com.quarevel.barcode;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The Decoder facade class.
  * <p>
  */
public final class DecoderFacade {

  /**
   * Tag passed to every Logger call from this class and its nested types.
   */
  private static final String FILE_NAME = "Decoder.java";

  /**
   * INSTANCE is created before the static decoder field below is set, so the constructor must not
   * touch decoder; it would see null there. The constructor is empty, so the order does no harm as
   * it stands.
   */
  private static final DecoderFacade INSTANCE = new DecoderFacade();

  /**
   * One Decoder for the whole process: every facade method routes to this shared object, and each
   * call's settings affect all callers.
   */
  private static final Decoder decoder = new Decoder();

  private DecoderListener listener;

/** Private constructor; use getInstance().
  * <p>
  */
private DecoderFacade() {

}

/** Returns the single DecoderFacade instance.
  * <p>
  * @return the DecoderFacade instance.
  */
public static final DecoderFacade getInstance() {
	// Only logs the call; the instance is created once in the static initializer.
	if (Logger.isDebug()) {
		Logger.logVerbose(FILE_NAME, "getInstance");
	}
	return INSTANCE;
}

/** Retrieves the time which was required to decode the last barcode.
  * <p>
  * @return The last decode time.
  * @throws DecoderException An error code specifying the cause of error.
  */
public int getLastDecodeTime() throws DecoderException {
	try {
		int result = decoder.getLastDecodeTime();
		// The isDebug check keeps the message concatenation from running when debug logging is
		// off; the same guard wraps every log call in this class.
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getLastDecodeTime: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getLastDecodeTime: error:" + e.getMessage());
		}
		// The stack trace is printed whether or not debug logging is on; only the Logger calls are
		// gated.
		e.printStackTrace();
		// An error code with no ResultCode constant makes fromValue return null, and the
		// DecoderException constructor then throws IllegalArgumentException in place of the
		// expected DecoderException. Every wrapper below follows this same catch pattern.
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the current settings of the decoder illumination.
  * <p>
  * @return The decoder illumination mode as defined in IlluminationMode.
  * @throws DecoderException An error code specifying the cause of error.
  * @see DecoderTypes.IlluminationMode
  */
public DecoderTypes.IlluminationMode getLightsMode() throws DecoderException {
	try {
		// fromValue returns null when the decoder reports a value that has no IlluminationMode
		// constant.
		DecoderTypes.IlluminationMode lightsMode = DecoderTypes.IlluminationMode.fromValue(decoder.getLightsMode());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getLightsMode: ok:" + lightsMode);
		}
		return lightsMode;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getLightsMode: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the maximum message length which can be decoded.
  * <p>
  * @return The current maximum message length which can be decoded.
  * @throws DecoderException An error code specifying the cause of error.
  */
public int getMaxMessageLength() throws DecoderException {
	try {
		int result = decoder.getMaxMessageLength();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getMaxMessageLength: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getMaxMessageLength: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Get the current OCR mode.
  * <p>
  * Retrieves the current Optical Character Recognition (OCR) mode from
  * the internal decoder engine.
  * <p>
  * @return The current OCR mode as defined in OCRMode.
  * @throws DecoderException An error code specifying the cause of error.
  * @see OCRMode
  */
public DecoderTypes.OCRMode getOCRMode() throws DecoderException {
	try {
		// fromValue returns null for a value that has no OCRMode constant; -1 maps to Non.
		DecoderTypes.OCRMode ocrMode = DecoderTypes.OCRMode.fromValue(decoder.getOCRMode());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getOCRMode: ok:" + ocrMode);
		}
		return ocrMode;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getOCRMode: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Get the current OCR templates.
  * <p>
  * Retrieves the current Optical Character Recognition (OCR) templates from
  * the internal decoder engine.
  * <p>
  * @return The current set of OCR templates as defined in OCRTemplate.
  * @throws DecoderException An error code specifying the cause of error.
  * @see OCRTemplate
  */
public Set<DecoderTypes.OCRTemplate> getOCRTemplates() throws DecoderException {
	try {
		// The decoder returns a bit mask, and fromMask turns it into an unmodifiable set of the
		// templates whose bits are set.
		Set<DecoderTypes.OCRTemplate> result = DecoderTypes.OCRTemplate.fromMask(decoder.getOCRTemplates());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getOCRTemplates: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getOCRTemplates: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the OCR user template.
  * <p>
  * @return The current OCR user template.
  * @throws DecoderException An error code specifying the cause of error.
  * @see OCRTemplate
  */
public byte[] getOCRUserTemplate() throws DecoderException {
	try {
		byte[] result = decoder.getOCRUserTemplate();
		if (Logger.isDebug()) {
			// Concatenating a byte array logs the array's identity string, not its contents.
			Logger.logVerbose(FILE_NAME, "getOCRUserTemplate: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getOCRUserTemplate: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the PSOC major revision number from the internal decoder.
  * <p>
  * @return The PSOC major revision number.
  * @throws DecoderException An error code specifying the cause of error.
  */
public int getPSOCMajorRev() throws DecoderException {
	try {
		int result = decoder.getPSOCMajorRev();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getPSOCMajorRev: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getPSOCMajorRev: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the PSOC minor revision number from the internal decoder.
  * <p>
  * @return The PSOC minor revision number.
  * @throws DecoderException An error code specifying the cause of error.
  */
public int getPSOCMinorRev() throws DecoderException {
	try {
		int result = decoder.getPSOCMinorRev();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getPSOCMinorRev: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getPSOCMinorRev: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the revision of the internal scan driver from the decoder.
  * <p>
  * @return The version information.
  * @throws DecoderException An error code specifying the cause of error.
  */
public String getScanDriverRevision() throws DecoderException {
	try {
		String result = decoder.getScanDriverRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getScanDriverRevision: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getScanDriverRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the current secondary decoder revision number from the internal
  * decoder.
  * <p>
  * @return A string containing the version of the secondary decoder.
  * @throws DecoderException An error code specifying the cause of error.
  */
String getSecondaryDecoderRevision() throws DecoderException {
	try {
		String result = decoder.getSecondaryDecoderRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getSecondaryDecoderRevision: ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSecondaryDecoderRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the current decode window show mode.
  * <p>
  * @return A value indicating whether the decode window will be
  * shown and, if so, how the decode window will be displayed.
  * @throws DecoderException An error code specifying the cause of error.
  * @see DecodeWindowTypes.DecodeWindowShowMode
  * @see setShowDecodeWindow
  */
public DecodeWindowTypes.DecodeWindowShowMode getShowDecodeWindow() throws DecoderException {
	try {
		DecodeWindowTypes.DecodeWindowShowMode result = DecodeWindowTypes.DecodeWindowShowMode.fromValue(decoder.getShowDecodeWindow());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getShowDecodeWindow: ok:" + result.name());
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getShowDecodeWindow: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Set all barcode symbologies to their default parameters.
  * <p>
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  */
public void setSymbologyDefaultsAll() throws DecoderException {
	try {
		// ALL_SYMBOLOGIES addresses every symbology in one call; it is an int, not a SymbologyId.
		decoder.setSymbologyDefaults(DecoderTypes.SymbologyId.ALL_SYMBOLOGIES);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setSymbologyDefaultsAll: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setSymbologyDefaultsAll: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Starts scanning on the decoder engine.
  * <p>
  * @throws DecoderException An error code specifying the cause of error.
  */
public void startScanning() throws DecoderException {
	try {
		decoder.startScanning();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "startScanning: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "startScanning: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Stops scanning on the decoder engine.
  * <p>
  * @throws DecoderException An error code specifying the cause of error.
  * @see startScanning
  */
public void stopScanning() throws DecoderException {
	try {
		decoder.stopScanning();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "stopScanning: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "stopScanning: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the error message from the internal decoder.
  * Values in the ResultCode enumerator are passed to this function to
  * identify the error message value to return.
  * <p>
  * @param ResultID An input parameter which identifies which error message to
  * return.
  * @return A string containing the error message identified by ResultID.
  * @throws DecoderException An error code specifying the cause of error.
  * @see DecoderException.ResultCode
  */
public String getErrorMessage(DecoderException.ResultCode ResultID) throws DecoderException {
	try {
		String result = decoder.getErrorMessage(ResultID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getErrorMessage:ResultID:" + ResultID.name() + " ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getErrorMessage:ResultID:" + ResultID.name() + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the number of decode attempts.
  * <p>
  * @param dwLimit The number of decode attempts.
  * @throws DecoderException An error code specifying the cause of error.
  */
public void setDecodeAttemptLimit(int dwLimit) throws DecoderException {
	try {
		decoder.setDecodeAttemptLimit(dwLimit);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setDecodeAttemptLimit:limit:" + dwLimit + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setDecodeAttemptLimit:limit:" + dwLimit + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Waits for decode for a certain amount of time and stores the result.
  * <p>
  * @param dwTimeout The maximum number of milliseconds to wait for results to
  * become available.
  * @param result The struct where the results will be stored.
  * @throws DecoderException An error code specifying the cause of error.
  */
public void waitForDecodeTwo(int dwTimeout, DecoderFacade.DecodeResult result) throws DecoderException {
	try {
		// The decoder is passed the inner BarcodeRecord, and the DecodeResult getters read that
		// same record afterwards.
		decoder.waitForDecodeTwo(dwTimeout, result.result);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "waitForDecodeTwo:dwTimeout:" + dwTimeout + " result:" + result + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "waitForDecodeTwo:dwTimeout:" + dwTimeout + " result:" + result + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Captures a preview image into the given bitmap.
  * <p>
  * @param bitmap The container to hold the preview frame.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getIQImage
  */
public void getPreviewFrame(Bitmap bitmap) throws DecoderException {
	try {
		decoder.getPreviewFrame(bitmap);
		if (Logger.isDebug()) {
			// The bitmap is left out of the log on purpose; only "omitted" is written.
			Logger.logVerbose(FILE_NAME, "getPreviewFrame:bitmap:omitted ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getPreviewFrame:bitmap:omitted error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the current decode options settings from the decoder internal engine.
  * <p>
  * @param options Receives the current decode options.
  * @throws DecoderException An error code specifying the cause of error.
  * @see DecodeOptions
  * @see setDecodeOptions
  */
public void getDecodeOptions(DecoderFacade.DecodeOptions options) throws DecoderException {
	try {
		// The caller's DecodeOptions is passed through, so its inner record receives the decoder's
		// current options in place.
		decoder.getDecodeOptions(options.options);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecodeOptions:DecodeOptions:" + options + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecodeOptions:DecodeOptions:" + options + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Set the size and location of the decode window.
  * <p>
  * @param decodeWindow Specifies the desired size and location of the decode window.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getDecodeWindow
  */
public void setDecodeWindow(DecodeWindowTypes.DecodeWindow decodeWindow) throws DecoderException {
	try {
		decoder.setDecodeWindow(decodeWindow.window);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setDecodeWindow:window:" + decodeWindow + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setDecodeWindow:window:" + decodeWindow + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the current decode window select mode to one of the values defined
  * in DecodeWindowMode.
  * <p>
  * @param nMode The decode window mode to use.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getDecodeWindow
  * @see getDecodeWindowLimits
  * @see setDecodeWindow
  */
public void setDecodeWindowMode(DecodeWindowTypes.DecodeWindowMode nMode) throws DecoderException {
	try {
		decoder.setDecodeWindowMode(nMode.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setDecodeWindowMode:nMode:" + nMode + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setDecodeWindowMode:nMode:" + nMode + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets how the decode window is shown.
  * <p>
  * @param nMode The mode which the decode window should be displayed in as defined
  * in DecodeWindowShowMode.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getShowDecodeWindow
  * @see DecodeWindowShowMode
  */
public void setShowDecodeWindow(DecodeWindowTypes.DecodeWindowShowMode nMode) throws DecoderException {
	try {
		decoder.setShowDecodeWindow(nMode.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setShowDecodeWindow:nMode:" + nMode + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setShowDecodeWindow:nMode:" + nMode + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the illumination mode used during the decode scan.
  * <p>
  * @param Mode The illumination mode to be set defined in IlluminationMode
  * @throws DecoderException An error code specifying the cause of error.
  * @see getLightsMode
  */
public void setLightsMode(DecoderTypes.IlluminationMode Mode) throws DecoderException {
	try {
		decoder.setLightsMode(Mode.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setLightsMode:Mode:" + Mode + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setLightsMode:Mode:" + Mode + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Set the OCR mode of the scan engine. Must be one of the values defined in
  * OCRMode.
  * <p>
  * @param Mode The OCR mode defined in OCRMode.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getOCRMode
  */
public void setOCRMode(DecoderTypes.OCRMode Mode) throws DecoderException {
	try {
		decoder.setOCRMode(Mode.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setOCRMode:mode:" + Mode + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setOCRMode:mode:" + Mode + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Disables a symbology. For a list of the symbologies that may be disabled please
  * see DecoderTypes.SymbologyId.
  * <p>
  * @param symID The symbology to disable.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see disableSymbologyAll
  */
public void disableSymbology(DecoderTypes.SymbologyId symID) throws DecoderException {
	try {
		decoder.disableSymbology(symID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "disableSymbology:symID:" + symID + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "disableSymbology:symID:" + symID + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Configures the callbacks the decoder uses while decoding.
  * <p>
  * @param listeners The callbacks to use.
  * @see DecoderFacade.DecoderListener
  */
public void setDecoderListeners(DecoderListener listeners) {
	if (Logger.isDebug()) {
		Logger.logVerbose(FILE_NAME, "setDecoderListeners:" + listeners);
	}
	// The field is assigned before the native hook is set. A null argument therefore leaves
	// listener null and then throws NullPointerException on listeners.nativeListener, with no
	// decoder call made.
	this.listener = listeners;
	// The decoder gets the inner NativeListener object, not the listener itself. Its callbacks reach
	// the subclass's abstract methods.
	decoder.setListener(listeners.nativeListener);
}

/** Indicates which exposure mode will be used by the imaging hardware.
  * <p>
  * @param exposureMode The exposure mode to use.
  * @throws DecoderException An error code specifying the cause of error.
  * @see ExposureTypes.ExposureMode
  * @see getExposureMode
  * @see getExposureSettings
  * @see setExposureSettings
  */
public void setExposureMode(ExposureTypes.ExposureMode exposureMode) throws DecoderException {
	try {
		decoder.setExposureMode(exposureMode.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setExposureMode:ExposureMode:" + exposureMode + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setExposureMode:ExposureMode:" + exposureMode + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the current exposure settings. A copy of the settings array is passed
  * to the decoder.
  * <p>
  * @param exposureSettings The exposure settings to use.
  * @throws DecoderException An error code specifying the cause of error.
  * @see ExposureTypes.ExposureSettings
  * @see ExposureTypes.ExposureMode
  * @see getExposureMode
  * @see getExposureSettings
  */
public void setExposureSettings(ExposureTypes.ExposureSettings exposureSettings) throws DecoderException {
	try {
		// The decoder receives a copy of the pairs, so the caller's ExposureSettings stays
		// independent of the decoder.
		decoder.setExposureSettings(exposureSettings.getSettingsCopy());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setExposureSettings:ExposureSettings:" + exposureSettings + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setExposureSettings:ExposureSettings:" + exposureSettings + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Used to get image data from the imager.
  * <p>
  * @param iqImagingProperties The imager parameters.
  * @param iqImage The bitmap that receives the image.
  * @throws DecoderException An error code specifying the cause of error.
  * @see IQImagingProperties
  * @see getImagerProperties
  */
public void getIQImage(DecoderFacade.IQImagingProperties iqImagingProperties, Bitmap iqImage) throws DecoderException {
	try {
		// The decoder receives the inner IQImagingRecord, including reserved set to -1.
		decoder.getIQImage(iqImagingProperties.properties, iqImage);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getIQImage: IQParams:" + iqImagingProperties.toString() + 
					"bitmap:ommited ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getIQImage: IQParams:" + iqImagingProperties.toString() + 
					"bitmap:ommited error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the current settings for the specified symbology. The symbologyId is the
  * the ID of the symbology from the SymbologyId enumerator.
  * <p>
  * @param config The symbology ID and configuration settings as read from the decoder
  * driver.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see SymbologyConfig
  * @see setSymbologyConfig
  */
void getSymbologyConfig(DecoderFacade.SymbologyConfig config) throws DecoderException {
	// The text is captured before the call because the decoder writes into config.config, and both
	// logs should show the state the caller passed in.
	String configBeforeCall = config.toString();
	try {
		// SYM_POSTALS and SYMBOLOGIES are not queried from the decoder
		if ((config.getSymbologyId() != DecoderTypes.SymbologyId.SYM_POSTALS) &&
				(config.getSymbologyId() != DecoderTypes.SymbologyId.SYMBOLOGIES)) {
			// For SYM_POSTALS and SYMBOLOGIES nothing is queried or logged, and config keeps
			// whatever it held before the call.
			decoder.getSymbologyConfig(config.config);
			if (Logger.isDebug()) {
				Logger.logVerbose(FILE_NAME, "getSymbologyConfig:symConfig:" + configBeforeCall + " ok:symConfig:" + config);
			}
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSymbologyConfig:symConfig:" + configBeforeCall + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Specify one or more OCR templates which will be used for decoding OCR barcodes.
  * <p>
  * @param ocrTemplates The OCR templates to set.
  * @throws DecoderException An error code specifying the cause of error.
  * @see OCRTemplate
  * @see getOCRMode
  * @see setOCRMode
  * @see getOCRTemplates
  */
public void setOCRTemplates(Set<DecoderTypes.OCRTemplate> ocrTemplates) throws DecoderException {
	// The templates are ORed into one bit mask. {USER, ISBN} gives 0x05, an empty set gives 0, and
	// a null set throws NullPointerException before the decoder is called.
	int ocrTemplateBits = 0;
	for (DecoderTypes.OCRTemplate ocrTemplate : ocrTemplates) {
		ocrTemplateBits |= ocrTemplate.getValue();
	}
	try {
		decoder.setOCRTemplates(ocrTemplateBits);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setOCRTemplates:ocrTemplates:" + ocrTemplates + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setOCRTemplates:ocrTemplates:" + ocrTemplates + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets or updates the OCR user template
  * with the specified template.
  * <p>
  * @param ocrUserTemplate The OCR template to be set
  * @throws DecoderException An error code specifying the cause of error.
  * @see OCRTemplate
  * @see getOCRUserTemplate
  */

public void setOCRUserTemplate(byte[] ocrUserTemplate) throws DecoderException {
	try {
		decoder.setOCRUserTemplate(ocrUserTemplate);
		if (Logger.isDebug()) {
			// The template bytes are not logged.
			Logger.logVerbose(FILE_NAME, "setOCRUserTemplate:template:omitted ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setOCRUserTemplate:template:omitted error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the last image of the decoder.
  * <p>
  * @param img The image data.
  * @param width This specifies the width of the image in pixels.
  * @param height This specifies the height of the image in pixels.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getLastImage
  */
public void setLastImage(byte[] img, int width, int height) throws DecoderException {
	try {
		decoder.setLastImage(img, width, height);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setLastImage:img:omitted w:" + width
					+ " h:" + height + " ok:");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setLastImage: img:omitted w:" + width + 
					" h:" + height + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets a scanned image and returns image attributes.
  * <p>
  * @param attributes image attributes
  * @return The last image data.
  * @throws DecoderException An error code specifying the cause of error.
  * @see setLastImage
  */
public byte[] getLastImage(ImageAttributes attributes) throws DecoderException {
	try {
		// The inner ScanStatus is passed to the decoder, so values it writes show through the
		// ImageAttributes getters.
		byte[] result = decoder.getLastImage(attributes.attributes);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getLastImage: ImageAttributes:" 
					+ attributes.toString() + " ok:" + result);
		}
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getLastImage: ImageAttributes:" 
					+ attributes.toString() + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Connects the decoder library.
  * <p>
  * @throws DecoderException An error code specifying the cause of error.
  * @see disconnectDecoderLibrary
  */
public void connectDecoderLibrary() throws DecoderException {
	if (Logger.isDebug()) {
		Logger.logVerbose(FILE_NAME, "connectDecoderLibrary: into");
	}
	try {
		decoder.connectDecoderLibrary();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "connectDecoderLibrary: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "connectDecoderLibrary: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Wait for decode for a certain amount of time.
  * <p>
  * @param dwTimeout The maximum number of milliseconds to wait for results
  * to become available.
  * @throws DecoderException An error code specifying the cause of error.
  * @see waitForDecodeTwo
  * @see waitMultipleDecode
  */
public void waitForDecode(int dwTimeout) throws DecoderException {
	try {
		decoder.waitForDecode(dwTimeout);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "waitForDecode:dwTimeout:" + dwTimeout + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "waitForDecode:dwTimeout:" + dwTimeout + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Captures a single frame into the given bitmap.
  * <p>
  * @param bitmap struct to hold the captured frame
  * @throws DecoderException An error code specifying the cause of error.
  * @see waitForDecode
  * @see waitForDecodeTwo
  */
public void getSingleFrame(Bitmap bitmap) throws DecoderException {
	try {
		decoder.getSingleFrame(bitmap);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getSingleFrame:bitmap:omitted ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSingleFrame:bitmap:omitted error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Set the decode options to the value passed into this function.
  * <p>
  * @param options This input parameter specifies which of the options should
  * be used. This type is of DecodeOptions.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getDecodeOptions
  */
public void setDecodeOptions(DecodeOptions options) throws DecoderException {
	try {
		decoder.setDecodeOptions(options.options);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setDecodeOptions:DecodeOptions:" + options + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setDecodeOptions:DecodeOptions:" + options + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

public void enableSymbology(DecoderTypes.SymbologyId symID) throws DecoderException {
	try {
		decoder.enableSymbology(symID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "enableSymbology:symID:" + symID + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "enableSymbology:symID:" + symID + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the default settings for the specified symbology.
  * <p>
  * @param config The symbology ID; receives the default configuration settings.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see SymbologyConfig
  */
void getSymbologyConfigDefaults(DecoderFacade.SymbologyConfig config) throws DecoderException {
	// The text is captured before the call because the decoder writes into config.config; the log
	// shows the config before and after.
	String configBeforeCall = config.toString();
	try {
		// SYM_POSTALS and SYMBOLOGIES are not queried from the decoder
		if ((config.getSymbologyId() != DecoderTypes.SymbologyId.SYM_POSTALS) &&
				(config.getSymbologyId() != DecoderTypes.SymbologyId.SYMBOLOGIES)) {
			// For SYM_POSTALS and SYMBOLOGIES the defaults are not read, and config is returned
			// unchanged.
			decoder.getSymbologyConfigDefaults(config.config);
			if (Logger.isDebug()) {
				Logger.logVerbose(FILE_NAME, "getSymbologyConfigDefaults:symConfig:" + configBeforeCall 
						+ " ok:symConfig:" + config);
			}
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSymbologyConfigDefaults:symConfig:" + configBeforeCall 
					+ " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/**
 * The new config carries only the symbology id until getSymbologyConfig fills it. For SYM_POSTALS
 * or SYMBOLOGIES it is returned without being filled.
 */
public SymbologyConfig createSymbologyConfig(DecoderTypes.SymbologyId symId) throws DecoderException {
	SymbologyConfig config = new SymbologyConfig(symId);	
	getSymbologyConfig(config);
	
	return config;
	}

public void disableSymbologyAll() throws DecoderException {
	try {
		// The all-symbologies value, the same one setSymbologyDefaultsAll and
		// enableSymbologyAll use.
		decoder.disableSymbology(DecoderTypes.SymbologyId.ALL_SYMBOLOGIES);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "disableSymbologyAll: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "disableSymbologyAll: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Waits for multiple decodes for a certain amount of time.
  * <p>
  * @param dwTimeout The maximum amount of milliseconds to wait for results
  * to become available.
  * @throws DecoderException An error code specifying the cause of error.
  * @see waitForDecode
  * @see waitForDecodeTwo
  * @see getDecodeOptions
  * @see setDecodeOptions
  */

public void waitMultipleDecode(int dwTimeout) throws DecoderException {
	try {
		decoder.waitMultipleDecode(dwTimeout);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "waitMultipleDecode:dwTimeout:" + dwTimeout + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "waitMultipleDecode:dwTimeout:" + dwTimeout + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the configuration settings for the specified symbology.
  * <p>
  * @param config Specifies the symbology ID and the configuration settings
  * which will be used for that symbology.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see SymbologyConfig
  * @see getSymbologyConfig
  */
public void setSymbologyConfig(DecoderFacade.SymbologyConfig config) throws DecoderException {
	try {
		decoder.setSymbologyConfig(config.config);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setSymbologyConfig:symConfig:" + config + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setSymbologyConfig:symConfig:" + config + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/**
 * Same as createSymbologyConfig but filled with the decoder's defaults. SYM_POSTALS and
 * SYMBOLOGIES come back unfilled.
 */
public SymbologyConfig createSymbologyConfigDefaults(DecoderTypes.SymbologyId symId) throws DecoderException {
	SymbologyConfig config = new SymbologyConfig(symId);	
	getSymbologyConfigDefaults(config);
	
	return config;
}

/** Disconnects the internal decoder library.
  * <p>
  * @throws DecoderException An error code specifying the cause of error.
  * @see connectDecoderLibrary
  */
public void disconnectDecoderLibrary() throws DecoderException {
	try {
		decoder.disconnectDecoderLibrary();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "disconnectDecoderLibrary: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "disconnectDecoderLibrary: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the maximum range for the specified symbology.
  * <p>
  * @param symID The symbology ID must be one of the values from the SymbologyId
  * enumerator.
  * @return The maximum range for the specified symbology.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see getSymbologyMinRange
  */
public int getSymbologyMaxRange(DecoderTypes.SymbologyId symID) throws DecoderException {
	try {
		int result = decoder.getSymbologyMaxRange(symID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getSymbologyMaxRange:symID:" + symID + " ok:" + result);
		}

		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSymbologyMaxRange:symID:" + symID + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

public void enableSymbologyAll() throws DecoderException {
	try {
		// The all-symbologies value, so every symbology is enabled in one call.
		decoder.enableSymbology(DecoderTypes.SymbologyId.ALL_SYMBOLOGIES);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "enableSymbologyAll: ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "enableSymbologyAll: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the minimum range for the specified symbology.
  * <p>
  * @param symID The symbology id which can be one of the values from the
  * SymbologyId table.
  * @return The minimum range for the specified symbology.
  * @throws DecoderException An error code specifying the cause of error.
  * @see SymbologyId
  * @see getSymbologyMaxRange
  */
public int getSymbologyMinRange(DecoderTypes.SymbologyId symID) throws DecoderException {
	try {
		int ret = decoder.getSymbologyMinRange(symID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getSymbologyMinRange:symID:" + symID + " ok:" + ret);
		}

		return ret;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getSymbologyMinRange:symID:" + symID + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the revision of the internal API from the decoder.
  * <p>
  * @return The version information.
  * @throws DecoderException An error code specifying the cause of error.
  */
public String getAPIRevision() throws DecoderException {
	try {
		String result = decoder.getAPIRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getAPIRevision: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getAPIRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Returns the AIM ID of the last decoded barcode.
  * <p>
  * @return The AIM ID of the symbology.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getBarcodeAimModifier
  */
public byte getBarcodeAimID() throws DecoderException {
	try {
		byte result = decoder.getBarcodeAimID();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getBarcodeAimID: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeAimID: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Sets the default parameters for the symbology specified by the symID parameter.
  * <p>
  * @param symID The symbology ID must be one of the values from the SymbologyId enumerator.
  * @throws DecoderException An error code specifying the cause of error.
  */
public void setSymbologyDefaults(DecoderTypes.SymbologyId symID) throws DecoderException {
	try {
		decoder.setSymbologyDefaults(symID.getValue());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "setSymbologyDefaults:symID:" + symID +" ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "setSymbologyDefaults:symID:" + symID + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the AIM modifier of the last decoded barcode.
  * <p>
  * @return The AIM Modifier.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getBarcodeAimID
  */
public byte getBarcodeAimModifier() throws DecoderException {
	try {
		byte result = decoder.getBarcodeAimModifier();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getBarcodeAimModifier: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeAimModifier: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Returns the data of the last decoded barcode as bytes.
  * <p>
  * @return The payload of the barcode data as a byte array.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getBarcodeData
  * @see getBarcodeLength
  */
public byte[] getBarcodeByteData() throws DecoderException {
	try {
		byte[] result = decoder.getBarcodeByteData();
		if (Logger.isDebug()) {
			// Only the array's identity string is logged, not the payload.
			Logger.logVerbose(FILE_NAME, "getBarcodeByteData: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeByteData: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the code ID of the last decoded barcode.
  * <p>
  * @return The code ID of the decoded barcode.
  * @throws DecoderException An error code specifying the cause of error.
  */
public byte getBarcodeCodeID() throws DecoderException {
	try {
		byte result = decoder.getBarcodeCodeID();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getBarcodeCodeID: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeCodeID: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Returns the data of the last decoded barcode as a string.
  * <p>
  * @return The barcode as a string.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getBarcodeByteData
  * @see getBarcodeLength
  */
public String getBarcodeData() throws DecoderException {
	try {
		String result = decoder.getBarcodeData();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getBarcodeData: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeData: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the length of the last decoded barcode.
  * <p>
  * @return The barcode length.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getBarcodeByteData
  */
public int getBarcodeLength() throws DecoderException {
	try {
		int result = decoder.getBarcodeLength();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getBarcodeLength: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getBarcodeLength: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the revision of the internal control logic from the decoder.
  * <p>
  * @return The version information.
  * @throws DecoderException An error code specifying the cause of error.
  */
public String getControlLogicRevision() throws DecoderException {
	try {
		String result = decoder.getControlLogicRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getControlLogicRevision: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getControlLogicRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the decoder decode threads revision number from the internal decoder.
  * <p>
  * @return A string containing the revision information for the decoder threads.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getDecoderRevision
  * @see getSecondaryDecoderRevision
  */
String getDecThreadsRevision() throws DecoderException {
	try {
		String result = decoder.getDecThreadsRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecThreadsRevision: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecThreadsRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Retrieves the current decode window size and location.
  * <p>
  * @return The area to be used for decoding barcodes.
  * @throws DecoderException An error code specifying the cause of error.
  * @see setDecodeWindow
  * @see DecodeWindow
  */
public DecodeWindowTypes.DecodeWindow getDecodeWindow() throws DecoderException {
	// A fresh empty window is created here and filled by the decoder. When the call fails, the
	// error log shows this still-unfilled window.
	DecodeWindowTypes.DecodeWindow decodeWindow = new DecodeWindowTypes.DecodeWindow();
	try {
		decoder.getDecodeWindow(decodeWindow.window);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecodeWindow:window:" + decodeWindow + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecodeWindow:window:" + decodeWindow + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
	
	return decodeWindow;
}

/** Retrieves the limits of the configurable regions of the decode window.
  * <p>
  * @return The minimum and maximum values used for configuring
  * the decode window size.
  * @throws DecoderException An error code specifying the cause of error.
  * @see DecodeWindowLimits
  * @see setDecodeWindow
  */
public DecodeWindowTypes.DecodeWindowLimits getDecodeWindowLimits() throws DecoderException {
	// The outer class may use the private constructor. The limits record is filled by the decoder,
	// and the error log shows it unfilled.
	DecodeWindowTypes.DecodeWindowLimits decWinLimits = new DecodeWindowTypes.DecodeWindowLimits();
	try {
		decoder.getDecodeWindowLimits(decWinLimits.limits);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecodeWindowLimits: limits:" + decWinLimits + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecodeWindowLimits: limits:" + decWinLimits + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
	
	return decWinLimits;
}

/**
  * Retrieves the current decode window select mode.
  * <p>
  * @return The current decode window mode.
  * @throws DecoderException An error code specifying the cause of error.
  * @see setDecodeWindowMode
  * @see DecodeWindowMode
  */
public DecodeWindowTypes.DecodeWindowMode getDecodeWindowMode() throws DecoderException {
	try {
		DecodeWindowTypes.DecodeWindowMode result = DecodeWindowTypes.DecodeWindowMode.fromValue(decoder.getDecodeWindowMode());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecodeWindowMode: ok:" + result.name() );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecodeWindowMode: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Returns the decoder revision.
  * <p>
  * @return The version information.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getEngineSerialNumber
  * @see getEngineID
  */
public String getDecoderRevision() throws DecoderException {
	try {
		String result = decoder.getDecoderRevision();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getDecoderRevision: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getDecoderRevision: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the engine identification information.
  * <p>
  * @return The engine identification value as defined in EngineID.
  * @throws DecoderException An error code specifying the cause of error.
  */
public DecoderTypes.EngineID getEngineID() throws DecoderException {
	try {
		DecoderTypes.EngineID result = DecoderTypes.EngineID.fromValue(decoder.getEngineID());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getEngineID: ok:" + result.name() );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getEngineID: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Returns the serial number of the engine.
  * <p>
  * @return The serial number.
  * @throws DecoderException An error code specifying the cause of error.
  */
public String getEngineSerialNumber() throws DecoderException {
	try {
		String result = decoder.getEngineSerialNumber();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getEngineSerialNumber: ok:" + result );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getEngineSerialNumber: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the engine type
  * <p>
  * @return Engine type as defined in EngineType.
  * @throws DecoderException An error code specifying the cause of error.
  */
public DecoderTypes.EngineType getEngineType() throws DecoderException {
	try {
		DecoderTypes.EngineType result = DecoderTypes.EngineType.fromValue(decoder.getEngineType());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getEngineType: ok:" + result.name() );
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getEngineType: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Indicates which exposure mode the imaging hardware is currently using.
  * <p>
  * @return The exposure mode in use.
  * @throws DecoderException An error code specifying the cause of error.
  * @see ExposureTypes.ExposureMode
  * @see getExposureSettings
  * @see setExposureMode
  * @see setExposureSettings
  */
public ExposureTypes.ExposureMode getExposureMode() throws DecoderException {
	try {
		// Only 0x00 and 0x02 have constants, so any other value from the decoder comes back as
		// null.
		ExposureTypes.ExposureMode exposureMode = ExposureTypes.ExposureMode.fromValue(decoder.getExposureMode());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getExposureMode: ok:" + exposureMode);
		}

		return exposureMode;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getExposureMode: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the current exposure settings from the imaging engine.
  * <p>
  * @return The current exposure settings.
  * @throws DecoderException An error code specifying the cause of error.
  * @see ExposureTypes.ExposureSettings
  * @see ExposureTypes.ExposureMode
  * @see getExposureMode
  * @see setExposureMode
  * @see setExposureSettings
  */
public ExposureTypes.ExposureSettings getExposureSettings() throws DecoderException {
	try {
		ExposureTypes.ExposureSettings exposureSettings = new ExposureTypes.ExposureSettings();
		// A fresh object whose array already holds every id with zero values. The live array is
		// passed, not a copy, so the decoder's writes land in the returned object.
		decoder.getExposureSettings(exposureSettings.getSettingsArray());
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getExposureSettings: ok:" + exposureSettings);
		}

		return exposureSettings;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getExposureSettings: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Return the height of the image.
  * <p>
  * @return The height of the image.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getImageWidth
  * @see setLastImage
  * @see getLastImage
  */
public int getImageHeight() throws DecoderException {
	try {
		int result = decoder.getImageHeight();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getImageHeight: ok:" + result);
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getImageHeight: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Return the width of the image.
  * <p>
  * @return The width of the image.
  * @throws DecoderException An error code specifying the cause of error.
  * @see getImageHeight
  * @see setLastImage
  * @see getLastImage
  */
public int getImageWidth() throws DecoderException {
	try {
		int result = decoder.getImageWidth();
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getImageWidth: ok:" + result);
		}
		
		return result;
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getImageWidth: error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
}

/** Gets the properties of the imager.
  * <p>
  * @return Imager properties on output.
  * @throws DecoderException An error code specifying the cause of error.
  * @see ImagerProperties
  * @see getIQImage
  */
public DecoderFacade.ImagerProperties getImagerProperties() throws DecoderException {
	// The properties record is filled by the decoder. This object is returned only when the call
	// succeeds.
	ImagerProperties imagerProperties = new ImagerProperties();
	try {
		decoder.getImagerProperties(imagerProperties.properties);
		if (Logger.isDebug()) {
			Logger.logVerbose(FILE_NAME, "getImagerProperties: ImagerProperties:"
					+ imagerProperties.toString() + " ok");
		}
	} catch (BarcodeException e) {
		if (Logger.isDebug()) {
			Logger.logError(FILE_NAME, "getImagerProperties: ImagerProperties:"
					+ imagerProperties.toString() + " error:" + e.getMessage());
		}
		e.printStackTrace();
		throw new DecoderException(DecoderException.ResultCode.fromValue(e.getErrorCode()), e.getMessage());
	}
	
	return imagerProperties;
}

/** Decoder exceptions for the facade.
  * <p>
  * Contains the type of error and a string of detailed information.
  */
public static final class DecoderException extends Exception {

	private static final long serialVersionUID = 0x1;

  /** To specify which kind of error occurred.
	  */
	public enum ResultCode {
		/**
		 * ResultCode values must stay distinct and match the decoder's error numbers, because
		 * fromValue is used to translate BarcodeException error codes.
		 */
		RESULT_INITIALIZE(-1),
		/** Success value. */
		RESULT_SUCCESS(0),
		/** The supplied region is not valid. */
		RESULT_ERR_BADREGION(1),
		/** A driver error has occurred. */
		RESULT_ERR_DRIVER(2),
		/** Engine is already in use. */
		RESULT_ERR_ENGINEBUSY(3),
		/** Not enough memory. */
		RESULT_ERR_MEMORY(4),
		/** No barcode decoded. */
		RESULT_ERR_NODECODE(5),
		/** No image. */
		RESULT_ERR_NOIMAGE(6),
		/** No response from the hardware. */
		RESULT_ERR_NORESPONSE(7),
		/** Not connected. */
		RESULT_ERR_NOTCONNECTED(8),
		/** Invalid parameter. */
		RESULT_ERR_PARAMETER(9),
		/** The call is not supported. */
		RESULT_ERR_UNSUPPORTED(10),
		/** No trigger. */
		RESULT_ERR_NOTRIGGER(11),
		/** Bad smart image. */
		RESULT_ERR_BADSMARTIMAGE(12),
		/** Smart image too large. */
		RESULT_ERR_SMARTIMAGETOOLARGE(13),
		/** Too much interpolation. */
		RESULT_ERR_TOO_MUCH_INTERPOLATION(14),
		/** Wrong result structure. */
		RESULT_ERR_WRONGRESULTSTRUCT(15),
		/** General thread error. */
		RESULT_ERR_THREAD(16),
		/** Operation cancelled. */
		RESULT_ERR_CANCEL(17),
		/** An exception occurred. */
		RESULT_ERR_EXCEPTION(18),
		/** The IQ barcode is not supported. */
		RESULT_ERR_UNSUPPORTED_IQ_BARCODE(19),
		/** To signal an error loading the EXM file. */
		RESULT_ERR_LOAD_EXMFILE(20),
		/** The EXM file is invalid. */
		RESULT_ERR_EXMFILE_INVALID(21),
		/** To signal that a necessary section is missing in the EXM file. */
		RESULT_ERR_MISSING_EXMSECTION(22),
		/** To signal an EXM section processing error. */
		RESULT_ERR_PROCESSING_EXMSECTION(23),
		/** No data. */
		RESULT_ERR_NODATA(24);

		private final int value;
		private final static Map<Integer, ResultCode> BY_VALUE;

		static {
			Map<Integer, ResultCode> map = new HashMap<Integer, ResultCode>();
			ResultCode[] values = ResultCode.values();
			for (ResultCode value : values) {
				// All ResultCode values are distinct, so the map holds one entry per constant.
				// fromValue returns null for any other int, such as 25.
				map.put(value.getValue(), value);
			}
			BY_VALUE = Collections.unmodifiableMap(map);
		}
		
		private ResultCode(int value) {
			this.value = value;
		}
		
		int getValue() {
			return value;
		}
		
		static ResultCode fromValue(int value) {
			return BY_VALUE.get(value);
		}
	}
	
	/**
	 * Fixed at construction; the constructor guarantees it is non-null.
	 */
	private ResultCode resultCode;

	DecoderException(ResultCode resultCode, String detailMessage) {
		super(detailMessage);
		// A DecoderException always carries a ResultCode, so getResultCode never returns null. The
		// message, in contrast, may be null.
		if (resultCode == null) {
			throw new IllegalArgumentException();
		}
		this.resultCode = resultCode;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	@Override
	public String toString() {
		String result;
		if (!Logger.isDebug()) {
			// Without debug logging this falls back to Throwable.toString, so the result code is
			// not shown.
			result = super.toString();
		} else {
			String s = getLocalizedMessage();
			result = getClass().getName();
			// With debug logging on and a non-null message, this gives for example
			// "com.quarevel.barcode.DecoderFacade$DecoderException[ ResultIDRESULT_ERR_DRIVER(2)
			// message:x]". With a null message it gives only the class name.
			if (s != null) {
				result += "[ ResultID" + this.resultCode + "(" + resultCode.getValue() + ")"
						+ "  message:" + s + "]";
			}
		}
		return result;
	}

}

/**
 * Subclasses supply the two callbacks. Each instance owns one NativeListener adapter, which
 * setDecoderListeners passes to the decoder.
 */
public abstract static class DecoderListener {

	/**
	 * onKeepGoing is answered by onKeepGoingCallback and onMultiRead by onMultiReadCallback. Swapping
	 * these would change when decoding continues and when multiple reads are accepted.
	 */
	private final NativeListener nativeListener = new NativeListener() {

		@Override
		public boolean onKeepGoing() {
			boolean result = onKeepGoingCallback();
			if (Logger.isDebug()) {
				Logger.logVerbose(FILE_NAME, "DecoderListener: onKeepGoingCallback:" + result);
			}
			return result;
		}

		@Override
		public boolean onMultiRead() {
			boolean result = onMultiReadCallback();
			if (Logger.isDebug()) {
				Logger.logVerbose(FILE_NAME, "DecoderListener: onMultiReadCallback:" + result);
			}
			return result;
		}
	};
	
	public abstract boolean onKeepGoingCallback();

	public abstract boolean onMultiReadCallback();
}

public static final class DecoderTypes {
	private DecoderTypes() {
		
	}
	
/** Used to describe the illumination mode.
 */
public enum IlluminationMode {
	/** Aim and illumination off. */
	ILLUM_AIM_OFF(0),
	/** Only the aimer is on. */
	AIMER_ONLY(1),
	/** Only the illumination is on. */
	ILLUM_ONLY(2),
	/** Both aim and illumination are on. */
	ILLUM_AIM_ON(3),
	/** Concurrent mode. */
	CONCURRENT(4);
	
	private final int value;
	private final static Map<Integer, IlluminationMode> BY_VALUE;

	static {
		Map<Integer, IlluminationMode> map = new HashMap<Integer, IlluminationMode>();
		IlluminationMode[] values = IlluminationMode.values();
		for (IlluminationMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private IlluminationMode(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static IlluminationMode fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** Engine ID values.
 */
public enum EngineID {
	/** Unknown engine. */
	UNKNOWN(-1),
	/** No engine. */
	NONE(0),
	/** IT5300 imager engine. */
	IMAGER_IT5300_ENGINE(9),
	/** N5603 imager engine. */
	IMAGER_N5603_ENGINE(12),
	/** N5600 imager engine. */
	IMAGER_N5600_ENGINE(13);
	
	private final static Map<Integer, EngineID> BY_VALUE;
	
	static {
		Map<Integer, EngineID> map = new HashMap<Integer, EngineID>();
		EngineID[] values = EngineID.values();
		for (EngineID value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private final int value;

	private EngineID(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static EngineID fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** Engine types.
 *
 */
public enum EngineType {
	/** Unknown engine type. */
	UNKNOWN(-1),
	/** Indicates no engine type. */
	NONE(0),
	/** Imaging engine. */
	IMAGER(1),
	/** Laser engine. */
	LASER(2);
	
	private final static Map<Integer, EngineType> BY_VALUE;

	static {
		Map<Integer, EngineType> map = new HashMap<Integer, EngineType>();
		EngineType[] values = EngineType.values();
		for (EngineType value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private final int value;

	private EngineType(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static EngineType fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** The OCR (Optical Character Recognition) mode.
 */
public enum OCRMode {
	Non(-1),
	/** Turn off OCR. */
	OCR_OFF(0),
	/** OCR for normal video. */
	OCR_NORMAL_VIDEO(1),
	/** OCR for inverse video. */
	OCR_INVERSE(2),
	/** Both OCR_NORMAL_VIDEO and OCR_INVERSE. */
	OCR_BOTH(3);
	
	private static final Map<Integer, OCRMode> BY_VALUE;
	
	static {
		Map<Integer, OCRMode> map = new HashMap<Integer, OCRMode>();
		OCRMode[] values = OCRMode.values();
		for (OCRMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private final int value;

	private OCRMode(int value) {
		this.value = value;
	}
	
	static OCRMode fromValue(int value) {
		return BY_VALUE.get(value);
	}
	
	int getValue() {
		return value;
	}
}

/** Define the OCR (Optical Character Recognition) template.
 */
public enum OCRTemplate{
/** User defined OCR template. */
USER(0x01),
/** OCR template for passports. */
PASSPORT(0x02),
/** OCR template for International Standard Book Numbers. */
ISBN(0x04),
/** OCR template for price fields. */
PRICE_FIELD(0x08),
/** OCR template for MICR E-13B. */
MICRE13B(0x10);

private static final Map<Integer, OCRTemplate> BY_VALUE;
private final int value;

static {
	final HashMap<Integer, OCRTemplate> map = new HashMap<Integer, OCRTemplate>();
	// Template values are distinct single bits, so each value maps to exactly one template.
	for (OCRTemplate template : OCRTemplate.values()) {
		map.put(template.getValue(), template);
	}
	BY_VALUE = Collections.unmodifiableMap(map);
}

private OCRTemplate(int value) {
	this.value = value;
}

static OCRTemplate fromValue(int value) {
	return BY_VALUE.get(value);
}

/** Returns the templates whose bits are all set in the given mask. */
static Set<OCRTemplate> fromMask(int bitMask) {
	final Set<OCRTemplate> result = new HashSet<OCRTemplate>();
	for (final OCRTemplate b : OCRTemplate.values()) {
		// A template is included only when all of its bits are set in the mask. Every template is
		// a single bit, so mask 0x06 gives {PASSPORT, ISBN}, mask 0 gives an empty set, and bits
		// outside 0x1F are ignored.
		if (((b.getValue() & bitMask) == b.getValue())) {
			result.add(b);
		}
	}
	
	// The returned set cannot be modified, unlike the sets from SymbologyConfig.getFlags and
	// getMask.
	return Collections.unmodifiableSet(result);
}

int getValue() {
	return value;
}
}

/** Symbology identifiers.
 */
public enum SymbologyId {
	SYM_AZTEC(0),
	SYM_CODABAR(1),
	SYM_CODE11(2),
	SYM_CODE128(3),
	SYM_CODE39(4),
	SYM_CODE93(6),
	SYM_COMPOSITE(7),
	SYM_DATAMATRIX(8),
	SYM_EAN8(9),
	SYM_EAN13(10),
	SYM_INT25(11),
	SYM_MAXICODE(12),
	SYM_MICROPDF(13),
	SYM_PDF417(15),
	SYM_POSTNET(16),
	SYM_QR(17),
	SYM_RSS(18),
	SYM_UPCA(19),
	SYM_UPCE0(20),
	SYM_UPCE1(21),
	SYM_ISBT(22),
	SYM_BPO(23),
	SYM_CANPOST(24),
	SYM_AUSPOST(25),
	SYM_IATA25(26),
	SYM_CODABLOCK(27),
	SYM_JAPOST(28),
	SYM_PLANET(29),
	SYM_DUTCHPOST(30),
	SYM_MSI(31),
	SYM_TLCODE39(32),
	SYM_TRIOPTIC(33),
	SYM_CODE32(34),
	SYM_STRT25(35),
	SYM_MATRIX25(36),
	SYM_CHINAPOST(38),
	SYM_KOREAPOST(39),
	SYM_TELEPEN(40),
	SYM_COUPONCODE(43),
	SYM_USPS4CB(44),
	SYM_IDTAG(45),
	SYM_GS1_128(47),
	SYM_HANXIN(48),
	SYM_GRIDMATRIX(49),
	SYM_POSTALS(50),
	SYM_US_POSTALS1(51),
	SYMBOLOGIES(52);

	/** Value used to address all symbologies at once. */
	private static final int ALL_SYMBOLOGIES = 100;
	/**
	 * SymbologyId values have gaps (5, 14, 37, 41, 42, 46 and others have no constant), and
	 * fromValue returns null for them.
	 */
	private static final Map<Integer, SymbologyId> BY_VALUE;
	private final int value;
	
	private SymbologyId(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static SymbologyId fromValue(int value) {
		return BY_VALUE.get(value);
	}
	
	static {
		Map<Integer, SymbologyId> map = new HashMap<Integer, SymbologyId>();
		SymbologyId[] values = SymbologyId.values();
		// Each enum's BY_VALUE map is built once, in declaration order, and wrapped as
		// unmodifiable. Where values repeat, the later constant wins.
		for (SymbologyId value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
}

public static final class SymbologyFlags {
	private SymbologyFlags() {
		
	}
	
	/** Bitwise symbology configuration flags and masks.
	 *
	 */
	public enum SymbologyFlag {
		/** Symbology is enabled. */
		SYMBOLOGY_ENABLE(0x00000001),
		/** Check character is enabled. */
		SYMBOLOGY_CHECK_ENABLE(0x00000002),
		/** Transmit check character. */
		SYMBOLOGY_CHECK_TRANSMIT(0x00000004),
		/** Transmit start/stop characters. */
		SYMBOLOGY_START_STOP_XMIT(0x00000008),
		/** Enable FULL ASCII character set. */
		SYMBOLOGY_ENABLE_FULLASCII(0x00000020),
		
		/** Transmit number system digit. */
		SYMBOLOGY_NUM_SYS_TRANSMIT(0x00000040),
		/** Enable 2 digit addenda. */
		SYMBOLOGY_2_DIGIT_ADDENDA(0x00000080),
		/** Enable 5 digit addenda. */
		SYMBOLOGY_5_DIGIT_ADDENDA(0x00000100),
		/** Addenda required. */
		SYMBOLOGY_ADDENDA_REQUIRED(0x00000200),
		/** Addenda have separator. */
		SYMBOLOGY_ADDENDA_SEPARATOR(0x00000400),
		/** Translate UPC_A barcode string to EAN13 barcode string. */
		SYMBOLOGY_UPCA_TRANSLATE_TO_EAN13(0x00200000),
		/** Expanded UPC_E. */
		SYMBOLOGY_EXPANDED_UPCE(0x00000800),
		/** Enable UPCE1.
		  */
		SYMBOLOGY_UPCE1_ENABLE(0x1000),
		/** Enable composite information for UPC codes. */
		SYMBOLOGY_COMPOSITE_UPC(0x2000),
		/** Australian bar width. */
		SYMBOLOGY_AUSTRALIAN_BAR_WIDTH(0x10000),
		/** Enable RSE code from the RSS code set. */
		SYMBOLOGY_RSE_ENABLE(0x800000),
		/** Enable RSL code from the RSS code set. */
		SYMBOLOGY_RSL_ENABLE(0x1000000),
		/** Enable RSS code from the RSS code set. */
		SYMBOLOGY_RSS_ENABLE(0x02000000),
		/** Mask for RSS group: Enable RSE/RSL/RSS. */
		SYMBOLOGY_RSX_ENABLE_MASK(0x03800000),
		/** Transmit telepen old style format. */
		SYMBOLOGY_TELEPEN_OLD_STYLE(0x04000000),
		/** Concatenate codabar code segments. */
		SYMBOLOGY_CODABAR_CONCATENATE(0x20000000),
		/** Australia Post numeric N table. */
		SYMBOLOGY_AUS_POST_NUMERIC_N_TABLE(0x0100000),
		/** Australia Post alphanumeric C table. */
		SYMBOLOGY_AUS_POST_ALPHANUMERIC_C_TABLE(0x00200000),
		/** Australia Post combination N and C tables. */
		SYMBOLOGY_AUS_POST_COMBINATION_N_AND_C_TABLES(0x00400000),
		/** Mask for the configuration flags. */
		SYM_MASK_FLAGS(0x00000001),
		/** Mask for the minimum length. */
		SYM_MASK_MIN_LEN(0x00000002),
		/** Mask for the maximum length. */
		SYM_MASK_MAX_LEN(0x00000004),
		/** Mask for all fields. */
		SYM_MASK_ALL(0x00000007);
		
		/**
		 * Values here are not unique: SYM_MASK_FLAGS, SYM_MASK_MIN_LEN and SYM_MASK_MAX_LEN equal
		 * SYMBOLOGY_ENABLE, SYMBOLOGY_CHECK_ENABLE and SYMBOLOGY_CHECK_TRANSMIT, and two flags
		 * share 0x00200000. A bit value therefore cannot be mapped back to one constant, and this
		 * enum has no fromValue.
		 */
		private final int value;
		
		private SymbologyFlag(int value) {
			this.value = value;
		}
		
		int getValue() {
			return value;
		}
	}
}

}

public static final class ExposureTypes {
	private ExposureTypes() {
		
	}
	
/** Used to describe the exposure conform mode.
 *
 */
public enum ExposureConformMode {
	/** Do not conform the image. */
	DO_NOT_CONFORM_IMAGE(0x00),
	/** Conform the image. */
	CONFORM_IMAGE(0x01);
	
	private final int value;
	private final static Map<Integer, ExposureConformMode> BY_VALUE;
	
	static {
		Map<Integer, ExposureConformMode> map = new HashMap<Integer, ExposureConformMode>();
		ExposureConformMode[] values = ExposureConformMode.values();
		for (ExposureConformMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private ExposureConformMode(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static ExposureConformMode fromValue(int value) {
		return BY_VALUE.get(value);
	}

}

/** Defines how metering of exposure will be done.
 *
 */
enum ExposureMeteringMode {
	/** Uniform metering. */
	UNIFORM(0),
	/** Center only metering. */
	CENTER_ONLY(1),
	/** Center weighted metering. */
	CENTER_WEIGHTED(2);

	private final static Map<Integer, ExposureMeteringMode> BY_VALUE;
	private final int value;

	static {
		Map<Integer, ExposureMeteringMode> map = new HashMap<Integer, ExposureMeteringMode>();
		ExposureMeteringMode[] values = ExposureMeteringMode.values();
		for (ExposureMeteringMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}

	private ExposureMeteringMode(int value) {
		this.value = value;
	}

	int getValue() {
		return value;
	}

	static ExposureMeteringMode fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** Used to describe the exposure mode.
 *
 */
public enum ExposureMode {
	/** Fixed exposure. */
	FIXED(0x00),
	/** HHP exposure. */
	HHP(0x02);
	
	private static final Map<Integer, ExposureMode> BY_VALUE;
	private final int value;
	
	static {
		final Map<Integer, ExposureMode> map = new HashMap<Integer, ExposureMode>();
		final ExposureMode[] modes = ExposureMode.values();
		for (ExposureMode mode : modes) {
			map.put(mode.getValue(), mode);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private ExposureMode(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static ExposureMode fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/**
 * Defines the exposure setting limits.
 */
enum ExposureSettingLimit {
	/** Minimum target value. */
	DEC_MIN_ES_TARGET_VALUE(1),
	/** Maximum target value. */
	DEC_MAX_ES_TARGET_VALUE(255),
	/** The minimum percentile. */
	DEC_MIN_ES_TARGET_PERCENTILE(1),
	/** The maximum percentile. */
	DEC_MAX_ES_TARGET_PERCENTILE(99),
	/** The minimum accept gap. */
	DEC_MIN_ES_TARGET_ACCEPT_GAP(1),
	/** The maximum accept gap. */
	DEC_MAX_ES_TARGET_ACCEPT_GAP(50),
	/** The minimum maximum exposure. */
	DEC_MIN_ES_MAX_EXP(1),
	/** The maximum maximum exposure. */
	DEC_MAX_ES_MAX_EXP(7874),
	/** The minimum maximum gain. */
	DEC_MIN_ES_MAX_GAIN(1),
	/** The maximum maximum gain. */
	DEC_MAX_ES_MAX_GAIN(4),
	/** Minimum conform value. */
	DEC_MIN_ES_CONFORM_IMAGE(0),
	/** Maximum conform value. */
	DEC_MAX_ES_CONFORM_IMAGE(1),
	/** The minimum conform tries. */
	DEC_MIN_ES_CONFORM_TRIES(1),
	/** The maximum conform tries. */
	DEC_MAX_ES_CONFORM_TRIES(8),
	/** The minimum fixed exposure. */
	DEC_MIN_ES_FIXED_EXP(1),
	/** The maximum fixed exposure. */
	DEC_MAX_ES_FIXED_EXP(7874),
	/** The minimum fixed gain. */
	DEC_MIN_ES_FIXED_GAIN(1),
	/** The maximum fixed gain. */
	DEC_MAX_ES_FIXED_GAIN(4),
	/** The minimum fixed frame rate. */
	DEC_MIN_ES_FIXED_FRAME_RATE(1),
	/** The maximum fixed frame rate. */
	DEC_MAX_ES_FIXED_FRAME_RATE(30);
	
	private final int value;
	private final static Map<Integer, ExposureSettingLimit> BY_VALUE;
	
	static {
		Map<Integer, ExposureSettingLimit> map = new HashMap<Integer, ExposureSettingLimit>();
		ExposureSettingLimit[] values = ExposureSettingLimit.values();
		for (ExposureSettingLimit value : values) {
			// Several limits share a value, and map.put keeps the last constant in declaration
			// order. fromValue(1) returns DEC_MIN_ES_FIXED_FRAME_RATE, fromValue(4) returns
			// DEC_MAX_ES_FIXED_GAIN and fromValue(7874) returns DEC_MAX_ES_FIXED_EXP, whatever
			// limit the caller had in mind.
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private ExposureSettingLimit(int value) {
		this.value = value;
	}
	
	int getValue() {
		return value;
	}
	
	static ExposureSettingLimit fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** Exposure aggressiveness levels.
 */
enum ExposureAggressiveness {
	/** Off. */
	OFF(0),
	/** Minimal. */
	MINIMAL(1),
	/** Moderate. */
	MODERATE(2),
	/** Aggressive. */
	AGGRESSIVE(3),
	/** Special. */
	SPECIAL(4);
	
	private final static Map<Integer, ExposureAggressiveness> BY_VALUE;
	private final int value;
	
	static {
		Map<Integer, ExposureAggressiveness> map = new HashMap<Integer, ExposureAggressiveness>();
		ExposureAggressiveness[] values = ExposureAggressiveness.values();
		for (ExposureAggressiveness value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private ExposureAggressiveness(int value) {
		this.value = value;
	} 
	
	int getValue() {
		return value;
	}
	
	static ExposureAggressiveness fromValue(int value) {
		return BY_VALUE.get(value);
	}
}

/** Exposure settings, stored as consecutive pairs of setting id and value.
  */
public static final class ExposureSettings {
	
	private enum ExposureSetting {
		DEC_ES_EXPOSURE_METHOD(0),
		DEC_ES_TARGET_VALUE(1),
		DEC_ES_TARGET_PERCENTILE(2),
		DEC_ES_TARGET_ACCEPT_GAP(3),
		DEC_ES_MAX_EXP(4),
		DEC_ES_MAX_GAIN(5),
		DEC_ES_FRAME_RATE(8),
		DEC_ES_CONFORM_IMAGE(9),
		DEC_ES_CONFORM_TRIES(10),
		DEC_ES_SPECULAR_EXCLUSION(11),
		DEC_ES_SPECULAR_SAT(12),
		DEC_ES_SPECULAR_LIMIT(13),
		DEC_ES_FIXED_EXP(14),
		DEC_ES_FIXED_GAIN(15),
		DEC_ES_FIXED_FRAME_RATE(16);

		private final static Map<Integer, ExposureSetting> BY_VALUE;

		static {		
			Map<Integer, ExposureSetting> map = new HashMap<Integer, ExposureSetting>();
			ExposureSetting[] values = ExposureSetting.values();
			for (ExposureSetting value : values) {
				map.put(value.getValue(), value);
			}
			BY_VALUE = Collections.unmodifiableMap(map);
		}

		private final int value;

		private ExposureSetting(int value) {
			this.value = value;
		}
		
		int getValue() {
			return value;
		}
		
		static ExposureSetting fromValue(int value) {
			return BY_VALUE.get(value);
		}
	}

	/**
	 * The array holds 15 pairs of setting id and value, 30 ints in all, with every value starting
	 * at 0. Ids sit at even indexes and values at the odd index after them. Example:
	 * DEC_ES_FRAME_RATE (id 8) is the seventh pair, so its id is at index 12 and its value at
	 * index 13. Ids 6 and 7 have no pair.
	 */
	private final int[] settings = {
			ExposureSetting.DEC_ES_EXPOSURE_METHOD.getValue(), 0,
			ExposureSetting.DEC_ES_TARGET_VALUE.getValue(), 0,
			ExposureSetting.DEC_ES_TARGET_PERCENTILE.getValue(), 0,
			ExposureSetting.DEC_ES_TARGET_ACCEPT_GAP.getValue(), 0,
			ExposureSetting.DEC_ES_MAX_EXP.getValue(), 0,
			ExposureSetting.DEC_ES_MAX_GAIN.getValue(), 0,
			ExposureSetting.DEC_ES_FRAME_RATE.getValue(), 0,
			ExposureSetting.DEC_ES_CONFORM_IMAGE.getValue(), 0,
			ExposureSetting.DEC_ES_CONFORM_TRIES.getValue(), 0,
			ExposureSetting.DEC_ES_SPECULAR_EXCLUSION.getValue(), 0,
			ExposureSetting.DEC_ES_SPECULAR_SAT.getValue(), 0,
			ExposureSetting.DEC_ES_SPECULAR_LIMIT.getValue(), 0,
			ExposureSetting.DEC_ES_FIXED_EXP.getValue(), 0,
			ExposureSetting.DEC_ES_FIXED_GAIN.getValue(), 0,
			ExposureSetting.DEC_ES_FIXED_FRAME_RATE.getValue(), 0,
	};
	
	/** Returns the value stored after the given setting id. */
	private int readSetting(ExposureSetting setting) {
		final int length = settings.length;
		// The scan steps by two so it only compares ids and never matches a value that happens to
		// equal an id. Every ExposureSetting constant has a pair in the array, so the throw below
		// is reached only if a constant is added without adding its pair.
		for (int i = 0; i < length ; i=i+2) {
			if (setting.getValue() == settings[i]) {
				return settings[i+1];
			}
		}

		throw new IllegalArgumentException();
	}
 	
	/** Stores the value after the given setting id. */
	private void writeSetting(ExposureSetting setting, int value) {
		final int length = settings.length;
		// Only the first pair with a matching id is written. The array is never resized, so an id
		// missing from the initializer throws IllegalArgumentException instead of being appended.
		for (int i = 0; i < length ; i=i+2) {
			if (setting.getValue() == settings[i]) {
				settings[i+1] = value;
				return;
			}
		}
		
		throw new IllegalArgumentException();
	}
	
	public ExposureSettings() {
		
	}
	
	/**
	 * Values are stored as given. Nothing in this class checks them against the ranges listed in
	 * ExposureSettingLimit.
	 */
	public void setConformTries(int tries) {
		writeSetting(ExposureSetting.DEC_ES_CONFORM_TRIES, tries);
	}
	
	public void setConformImage(boolean conform) {
		// Stored as 1 or 0; isConformImage treats any non-zero value, including one written by the
		// decoder, as true.
		writeSetting(ExposureSetting.DEC_ES_CONFORM_IMAGE, conform ? 1 : 0);
	}
	
	/**
	 * This returns the live array, not a copy. getExposureSettings passes it to the decoder, so
	 * values written there show up in this object's getters.
	 */
	int[] getSettingsArray() {
		return settings;
	}
	
	void setExposureMethod(int method) {
		writeSetting(ExposureSetting.DEC_ES_EXPOSURE_METHOD, method);
	}
	
	public boolean isConformImage() {
		return readSetting(ExposureSetting.DEC_ES_CONFORM_IMAGE) != 0;
	}
	
	public int getConformTries() {
		return readSetting(ExposureSetting.DEC_ES_CONFORM_TRIES);
	}
	
	public void setFixedExposure(int fixedExposure) {
		writeSetting(ExposureSetting.DEC_ES_FIXED_EXP, fixedExposure);
	}
	
	int getExposureMethod() {
		return readSetting(ExposureSetting.DEC_ES_EXPOSURE_METHOD);
	}
	
	public void setFixedFrameRate(int fixedFrameRate) {
		writeSetting(ExposureSetting.DEC_ES_FIXED_FRAME_RATE, fixedFrameRate);
	}
	
	public int getFixedExposure() {
		return readSetting(ExposureSetting.DEC_ES_FIXED_EXP);
	}
	
	public void setFixedGain(int fixedGain) {
		writeSetting(ExposureSetting.DEC_ES_FIXED_GAIN, fixedGain);
	}
	
	public int getFixedFrameRate() {
		return readSetting(ExposureSetting.DEC_ES_FIXED_FRAME_RATE);
	}
	
	void setFrameRate(int frameRate) {
		writeSetting(ExposureSetting.DEC_ES_FRAME_RATE, frameRate);
	}
	
	public int getFixedGain() {
		return readSetting(ExposureSetting.DEC_ES_FIXED_GAIN);
	}
	
	public void setMaxExposure(int maxExposure) {
		writeSetting(ExposureSetting.DEC_ES_MAX_EXP, maxExposure);
	}
	
	int getFrameRate() {
		return readSetting(ExposureSetting.DEC_ES_FRAME_RATE);
	}
	
	public void setMaxGain(int maxGain) {
		writeSetting(ExposureSetting.DEC_ES_MAX_GAIN, maxGain);
	}
	
	public int getMaxExposure() {
		return readSetting(ExposureSetting.DEC_ES_MAX_EXP);
	}
	
	void setSpecularExclusion(int specularExclusion) {
		writeSetting(ExposureSetting.DEC_ES_SPECULAR_EXCLUSION, specularExclusion);
	}
	
	public int getMaxGain() {
		return readSetting(ExposureSetting.DEC_ES_MAX_GAIN);
	}
	
	void setSpecularLimit(int specularLimit) {
		writeSetting(ExposureSetting.DEC_ES_SPECULAR_LIMIT, specularLimit);
	}
	
	int getSpecularExclusion() {
		return readSetting(ExposureSetting.DEC_ES_SPECULAR_EXCLUSION);
	}
	
	void setSpecularSaturation(int specularSaturation) {
		writeSetting(ExposureSetting.DEC_ES_SPECULAR_SAT, specularSaturation);
	}
	
	int getSpecularLimit() {
		return readSetting(ExposureSetting.DEC_ES_SPECULAR_LIMIT);
	}
	
	public void setTargetAcceptGap(int targetAcceptGap) {
		writeSetting(ExposureSetting.DEC_ES_TARGET_ACCEPT_GAP, targetAcceptGap);
	}
	
	int getSpecularSaturation() {
		return readSetting(ExposureSetting.DEC_ES_SPECULAR_SAT);
	}
	
	public void setTargetPercentile(int targetPercentile) {
		writeSetting(ExposureSetting.DEC_ES_TARGET_PERCENTILE, targetPercentile);
	}
	
	public int getTargetAcceptGap() {
		return readSetting(ExposureSetting.DEC_ES_TARGET_ACCEPT_GAP);
	}
	
	public void setTargetValue(int targetValue) {
		writeSetting(ExposureSetting.DEC_ES_TARGET_VALUE, targetValue);
	}
	
	public int getTargetPercentile() {
		return readSetting(ExposureSetting.DEC_ES_TARGET_PERCENTILE);
	}
	
	public int getTargetValue() {
		return readSetting(ExposureSetting.DEC_ES_TARGET_VALUE);
	}
	
	int[] getSettingsCopy() {
		// A clone, so whatever the decoder does with the array it receives cannot alter this
		// object after setExposureSettings returns.
		return settings.clone();
	}
	
	@Override
	public String toString() {
		String result;
		// Field values are rendered only with debug logging on; otherwise Object.toString is
		// returned.
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			// Each reader below scans the pairs array. All ids are present, so none of them
			// throws.
			result = "ExposureSettings:[ "
					+ "dec_es_exposure_method:" + getExposureMethod()
					+ " dec_es_target_value:" + getTargetValue()
					+ " dec_es_target_percentile:" + getTargetPercentile()
					+ " dec_es_target_accept_gap:" + getTargetAcceptGap()
					+ " dec_es_max_exp:" + getMaxExposure()
					+ " dec_es_max_gain:" + getMaxGain()
					+ " dec_es_frame_rate:" + getFrameRate()
					+ " dec_es_conform_image:" + isConformImage()
					+ " dec_es_conform_tries:" + getConformTries()
					+ " dec_es_specular_exclusion:" + getSpecularExclusion()
					+ " dec_es_specular_sat:" + getSpecularSaturation()
					+ " dec_es_specular_limit:" + getSpecularLimit()
					+ " dec_es_fixed_exp:" + getFixedExposure()
					+ " dec_es_fixed_gain:" + getFixedGain()
					+ " dec_es_fixed_frame_rate:" + getFixedFrameRate()
					+ "]";
		}

		return result;
	}

}

}

public static final class DecodeWindowTypes {
	private DecodeWindowTypes() {
		
	}
	
/** Describes the decode window.
 *
 */
public static final class DecodeWindow {
	
	private final BarcodeConfig.Bounds window;

	DecodeWindow() {
		// Creates an empty Bounds for getDecodeWindow to fill. The public constructor calls this
		// first, so window is never null.
		this.window = new BarcodeConfig.Bounds();
	}
	
	public DecodeWindow(int upperLeftX, int upperLeftY,
			int lowerRightX, int lowerRightY) {
		// this() must run first so window exists before its fields are set.
		this();
		// The upper-left corner goes into the Bounds right and bottom fields, and the lower-right
		// corner into left and top. Each getter below reads the same field its argument was
		// written to, so values round-trip unchanged. Changing either side alone swaps
		// coordinates. Example: new DecodeWindow(10, 20, 300, 200) stores right=10, bottom=20,
		// left=300, top=200, and getUpperLeftX() returns 10.
		window.right = upperLeftX;
		window.bottom = upperLeftY;
		window.left = lowerRightX;
		window.top = lowerRightY;
	}

	/** Obtains the X lower right value.
	 * @return X position.
	 */
	public int getLowerRightX() {
		return window.left;
	}

	/** Obtains the Y lower right value.
	 * @return Y position.
	 */
	public int getLowerRightY() {
		return window.top;
	}

	/** Obtains the X upper left value.
	 * @return X position.
	 */
	public int getUpperLeftX() { 
		return window.right; 
	
	}

	/** Obtains the Y upper left value.
	 * @return Y position.
	 */
	public int getUpperLeftY() {
		return window.bottom;
	}
	
	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "DecodeWindow:[ "
					+ "upperLeftX:" + getUpperLeftX()
					+ " upperLeftY:" + getUpperLeftY()
					+ " lowerRightX:" + getLowerRightX()
					+ " lowerRightY:" + getLowerRightY()
					+ " ]";
		}

		return result;
	}

}

/** The minimum and maximum values used for configuring the decode window size.
 */
public static final class DecodeWindowLimits {

	private final BarcodeConfig.Settings limits;

	private DecodeWindowLimits() {
		// Private, but reachable from getDecodeWindowLimits in the outer class, which passes the
		// empty record to the decoder.
		this.limits = new BarcodeConfig.Settings();
	}

	private DecodeWindowLimits(int upperLeftXMin, int upperLeftXMax
			, int upperLeftYMin, int upperLeftYMax
			, int lowerRightXMin, int lowerRightXMax
			, int lowerRightYMin, int lowerRightYMax) {
		this.limits = new BarcodeConfig.Settings();
		// Limits are stored in unrelated Settings fields: threshold/scale hold upper-left X
		// min/max, retryCount/timeout hold upper-left Y min/max, yOffset/xOffset hold lower-right
		// X min/max, and height/width hold lower-right Y min/max. The getters below read the same
		// fields, so both sides must change together.
		this.limits.threshold = upperLeftXMin;
		this.limits.scale = upperLeftXMax;
		this.limits.retryCount = upperLeftYMin;
		this.limits.timeout = upperLeftYMax;
		this.limits.yOffset = lowerRightXMin;
		this.limits.xOffset = lowerRightXMax;
		this.limits.height = lowerRightYMin;
		this.limits.width = lowerRightYMax;
	}

	/** The minimum upper left x value.
	 * @return The minimum upper left x value.
	 */
	public int getUpperLeftXMin() {
		return limits.threshold;
	}

	/** The maximum upper left x value.
	 * @return The maximum upper left x value.
	 */
	public int getUpperLeftXMax() { 
		return limits.scale; 
	
	}

	/** The minimum upper left y value.
	 * @return The minimum upper left y value.
	 */
	public int getUpperLeftYMin() {
		return limits.retryCount;
	}

	/** The maximum upper left y value.
	 * @return The maximum upper left y value.
	 */
	public int getUpperLeftYMax() {
		return limits.timeout;
	}

	/** The minimum lower right x value.
	 * @return The minimum lower right x value.
	 */
	public int getLowerRightXMin() {
		return limits.yOffset;
	}

	/** The maximum lower right x value.
	 * @return The maximum lower right x value.
	 */
	public int getLowerRightXMax() {
		return limits.xOffset;
	}

	/** The minimum lower right y value.
	 * @return The minimum lower right y value.
	 */
	public int getLowerRightYMin() { 
		return limits.height; 
	
	}

	/** The maximum lower right y value.
	 * @return The maximum lower right y value.
	 */
	public int getLowerRightYMax() {
		return limits.width;
	}
	
	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "DecodeWindowLimits:[ "
					+ "upperLeft_X_Min:" + getUpperLeftXMin()
					+ " upperLeft_X_Max:" + getUpperLeftXMax()
					+ " upperLeft_Y_Min:" + getUpperLeftYMin()
					+ " upperLeft_Y_Max:" + getUpperLeftYMax()
					+ " lowerRight_X_Min:" + getLowerRightXMin()
					+ " lowerRight_X_Max:" + getLowerRightXMax()
					+ " lowerRight_Y_Min:" + getLowerRightYMin()
					+ " lowerRight_Y_Max:" + getLowerRightYMax()
					+ "]";
		}

		return result;
	}
}

/** The following values indicate whether the decode window will be shown and, if so,
 * <br>how the decode window will be displayed.
 */
public enum DecodeWindowShowMode{
	/** Do not show the decode window. */
	DECODE_WINDOW_SHOW_WINDOW_DISABLED(0),
	/** Show the decode window in white. */
	DECODE_WINDOW_SHOW_WINDOW_WHITE(1),
	/** Show the decode window in black. */
	DECODE_WINDOW_SHOW_WINDOW_BLACK(2);
	
	private final int value;
	private static final Map<Integer, DecodeWindowShowMode> BY_VALUE;
	
	static {
		final Map<Integer, DecodeWindowShowMode> map = new HashMap<Integer, DecodeWindowShowMode>();
		final DecodeWindowShowMode[] values = DecodeWindowShowMode.values();
		for (final DecodeWindowShowMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	private DecodeWindowShowMode(int value) {
		this.value = value;
	}
	
	static DecodeWindowShowMode fromValue(int value) {
		return BY_VALUE.get(value);
	}	

	int getValue() {
		return value;
	}
}

/** Used to indicate the current window select mode.
 */
public enum DecodeWindowMode {
	/** Decode window disabled. */
	DECODE_WINDOW_MODE_DISABLED(0),
	/** Aimer decode window. */
	DECODE_WINDOW_MODE_AIMER(1),
	/** Field-of-View decode window. */
	DECODE_WINDOW_MODE_FIELD_OF_VIEW(2),
	/** Sub-image decode window. */
	DECODE_WINDOW_MODE_SUB_IMAGE(3);
	
	private final int value;
	private final static Map<Integer, DecodeWindowMode> BY_VALUE;
	
	static {
		final Map<Integer, DecodeWindowMode> map
			= new HashMap<Integer, DecodeWindowMode>();
		final DecodeWindowMode[] values = DecodeWindowMode.values();
		for (final DecodeWindowMode value : values) {
			map.put(value.getValue(), value);
		}
		BY_VALUE = Collections.unmodifiableMap(map);
	}
	
	DecodeWindowMode(int value) {
		this.value = value;
	}
	
	static DecodeWindowMode fromValue(int value) {
		return BY_VALUE.get(value);
	}
	
	int getValue() {
		return value;
	}
}

}

public static final class ImageAttributes {
	private final ScanStatus attributes;
	
	public ImageAttributes() {
		// A new ScanStatus for getLastImage to pass to the decoder; the getters read whatever it
		// then holds.
		this.attributes = new ScanStatus();
	}

	public ImageAttributes(int sizeOfImage, int exposureValue, int gainValue, int illuminationValue, int illuminationMaxValue) {
		this();
		// Attributes are kept in ScanStatus fields: count is the image size, type the exposure,
		// left the gain, bottom the illumination and right its maximum. top is read and written
		// only by the clip accessors, and this constructor leaves it as ScanStatus created it.
		attributes.count = sizeOfImage;
		attributes.type = exposureValue;
		attributes.left = gainValue;
		attributes.bottom = illuminationValue;
		attributes.right = illuminationMaxValue;
	}

	/** Obtains the imager exposure value.
	 * @return Imager exposure value.
	 */
	public int getExposureValue() {
		return attributes.type;
	}

	/** Sets the illumination clip value.
	 * @param illuminationClipValue illumination clip value.
	 */
	void setIlluminationClipValue(int illuminationClipValue) {
		attributes.top = illuminationClipValue;
	}

	/** Obtains the imager gain value.
	 * @return Imager gain value.
	 */
	public int getGainValue() {
		return attributes.left;
	}

	/** Obtains the illumination clip value.
	 * @return illumination clip value.
	 */
	int getIlluminationClipValue() {
		return attributes.top;
	}

	/** Obtains the illumination maximum value.
	 * @return illumination maximum value.
	 */
	public int getIlluminationMaxValue() {
		return attributes.right;
	}

	/** Obtains the illumination value.
	 * @return Illumination value.
	 */
	public int getIlluminationValue() {
		return attributes.bottom;
	}
	
	/** Obtains the size of the image.
	 * @return image size
	 */
	public int getImageSize() {
		return attributes.count;
	}
	
	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "ImageAttributes:[ "
					+ "imageSize:" + getImageSize()
					+ " exposureValue:" + getExposureValue()
					+ " gainValue:" + getGainValue()
					+ " illuminationValue:" + getIlluminationValue()
					+ " illuminationMaxValue:" + getIlluminationMaxValue()
					+ " illuminationClipValue:" + getIlluminationClipValue()
					+ "]";
		}

		return result;
	}
}

public static final class IQImagingProperties {
	private final IQImagingRecord properties;

	public IQImagingProperties(int aspectRatio, int xOffset, int yOffset
			, int width, int height
			, int resolution
			, int format) {
		this.properties = new IQImagingRecord();
		this.properties.aspectRatio = aspectRatio;
		this.properties.xOffset = xOffset;
		this.properties.yOffset = yOffset;
		this.properties.width = width;
		this.properties.height = height;
		this.properties.resolution = resolution;
		this.properties.format = format;
		// reserved is always -1 for objects built by this constructor; there is no setter for it.
		this.properties.reserved = -1;
		
	}

	public int getAspectRatio() {
		return properties.aspectRatio;
	}

	public int getFormat() {
		return properties.format;
	}

	public int getHeight() {
		return properties.height;
	}

	int getReserved() {
		return properties.reserved;
	}

	public int getResolution() {
		return properties.resolution;
	}

	public int getWidth() {
		return properties.width;
	}

	public int getXOffset() {
		return properties.xOffset;
	}

	public int getYOffset() {
		return properties.yOffset;
	}

	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "IQImagingProperties:[ "
					+ "aspectRatio:" + getAspectRatio()
					+ " xOffset:" + getXOffset()
					+ " yOffset:" + getYOffset()
					+ " width:" + getWidth()
					+ " height:" + getHeight()
					+ " resolution:" + getResolution()
					+ " format:" + getFormat()
					+ " reserved:" + getReserved()
					+ "]";
		}

		return result;
	}
	
	/** The IQ image format constants.
	 */
	public enum IQImageFormat {
		/** Raw binary image. */
		RAW_BINARY(0),
		/** Raw gray scale image. */
		RAW_GRAY(1);
		
		private final static Map<Integer, IQImageFormat> BY_VALUE;
		private final int value;
		
		static {
			Map<Integer, IQImageFormat> map = new HashMap<Integer, IQImageFormat>();

			IQImageFormat[] values = IQImageFormat.values();
			for (IQImageFormat value : values) {
				map.put(value.getValue(), value);
			}

			BY_VALUE = Collections.unmodifiableMap(map);
		}
		
		private IQImageFormat(int value) {
			this.value = value;
		}
		
		int getValue() {
			return value;
		}
		
		static IQImageFormat fromValue (int value) {
			return BY_VALUE.get(value);
		}
	}
}

public static final class ImagerProperties {

	private final ImagerPropertiesRecord properties;
	
	ImagerProperties() {
		// Package-private: only getImagerProperties creates these, then hands the empty record to
		// the decoder to fill.
		this.properties = new ImagerPropertiesRecord();
	}
	
	/** Obtain the type of aiming pattern.
	 * @return aimer type
	 */
	public int getAimerType() {
		return properties.aimerType;
	}
	
	/** Obtain the color of the aiming pattern.
	 * @return aimer color
	 */
	public int getAimerColor() {
		return properties.aimerColor;
	}
	
	/** Obtain the rotation.
	 * @return rotation
	 */
	public int getRotation() {
		return properties.rotation;
	}
	
	/** Obtain the engine ID.
	 */
	public DecoderTypes.EngineID getEngineID() {
		// Returns null for an engine id with no EngineID constant, and toString then prints
		// "null".
		return DecoderTypes.EngineID.fromValue(properties.engineID);
	}
	
	/** Obtain the bits per pixel of the image.
	 */
	public int getBitsPerPixel() {
		return properties.bitsPerPixel;
	}
	
	/** Obtain the X offset of the aiming pattern.
	 * @return AimerXOffset
	 */
	public int getAimerXOffset() {
		return properties.aimerXOffset;
	}
	
	/** Obtain the Y offset of the aiming pattern.
	  * @return AimerYOffset
	  */
	public int getAimerYOffset() {
		return properties.aimerYOffset;
	}
	
	/** Obtain number of columns in the image.
	 */
	public int getColumns() {
		return properties.columns;
	}
	
	/** Obtain number of rows in the image.
	 */
	public int getRows() {
		return properties.rows;
	}
	
	/** Obtain the size value of the properties.
	 */
	public int getSize() {
		return properties.size;
	}

	/** Obtain the color format of the image.
	 */
	public int getColorFormat() {
		return properties.colorFormat;
	}
	
	/** Obtain the Y depth of the image.
	 */
	public int getYDepth() {
		return properties.yDepth;
	}
	
	/** Obtain the number of buffers.
	 */
	public int getNumberBuffers() {
		return properties.numberBuffers;
	}
	
	/** Obtain the PSOC major revision number.
	 */
	public int getPSOCMajorRev() { 
		return properties.psocMajorRev;
	}
	
	/** Obtain the PSOC minor revision number.
	 */
	public int getPSOCMinorRev() {
		return properties.psocMinorRev;
	}
	
	/** Obtain the illumination color.
	 */
	public int getIlluminationColor() {
		return properties.illuminationColor;
	}
	
	/** Obtain the engine serial number.
	 */
	public String getEngineSerialNumber() {
		return properties.engineSerialNumber;
	}
	
	/** Obtain the firmware engine ID.
	 */	
	public int getFirmwareEngineID() {
		return properties.firmwareEngineID;
	}
	
	/** Obtain the engine part number.
	 */
	public String getEnginePartNumber() {
		return properties.enginePartNumber;
	}
	
	/** Obtain the engine optics.
	 */
	public int getOptics() {
		return properties.optics;
	}

	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "ImagerProperties:[ "
					+ "size:" + getSize()
					+ " engineID:" + getEngineID()
					+ " rows:" + getRows()
					+ " columns:" + getColumns()
					+ " bitsPerPixel:" + getBitsPerPixel()
					+ " rotation:" + getRotation()
					+ " aimerXOffset:" + getAimerXOffset()
					+ " aimerYOffset:" + getAimerYOffset()
					+ " yDepth:" + getYDepth()
					+ " colorFormat:" + getColorFormat()
					+ " numberBuffers:" + getNumberBuffers()
					+ " psocMajorRev:" + getPSOCMajorRev()
					+ " psocMinorRev:" + getPSOCMinorRev()
					+ " engineSerialNumber:" + getEngineSerialNumber()
					+ " firmwareEngineID:" + getFirmwareEngineID()
					+ " aimerType:" + getAimerType()
					+ " aimerColor:" + getAimerColor()
					+ " illuminationColor:" + getIlluminationColor()
					+ " optics:" + getOptics()
					+ " enginePartNumber:" + getEnginePartNumber()
					+ "]";
		}

		return result;
	}

}

public static final class DecodeOptions {
	private final DecodeOptionsRecord options;
	
	public DecodeOptions(int videoReverse, int decAttemptLimit, int multiReadCount) {
		// Only these three fields are set. The other fields that getDecodeOptions and toString
		// read keep whatever DecodeOptionsRecord starts with until the decoder fills them.
		this.options = new DecodeOptionsRecord();
		this.options.videoReverse = videoReverse;
		this.options.decAttemptLimit = decAttemptLimit;
		this.options.multiReadCount = multiReadCount;
	}

	int getCallbackWaitTimeout() {
		return options.callbackWaitTimeout;
	}

	int getDecodeMode() {
		return options.decodeMode;
	}

	int getLinearRange() {
		return options.linearRange;
	}

	int getSearchLimit() {
		return options.searchLimit;
	}

	public int getDecAttemptLimit() {
		return options.decAttemptLimit;
	}

	public int getMultiReadCount() {
		return options.multiReadCount;
	}

	int getPrintWeight() {
		return options.printWeight;
	}

	/** The video reverse mode.
	 * @return videoReverse
	 */
	public int getVideoReverse() {
		return options.videoReverse;
	}

	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "DecodeOptions:[ "
					+ "printWeight:" + getPrintWeight()
					+ " DecodeMode:" + getDecodeMode()
					+ " LinearRange:" + getLinearRange()
					+ " videoReverse:" + getVideoReverse()
					+ " decAttemptLimit:" + getDecAttemptLimit()
					+ " SearchLimit:" + getSearchLimit()
					+ " CallbackWaitTimeout:" + getCallbackWaitTimeout()
					+ " multiReadCount:" + getMultiReadCount()
					+ " ]";
		}

		return result;
	}
}

public static final class DecodeResult {
	/**
	 * The getters read BarcodeRecord fields: type is the AIM ID, subtype the AIM modifier, label
	 * the text, payload the bytes and checksum the code ID. waitForDecodeTwo passes this record to
	 * the decoder, so the getters report what the last call left in it.
	 */
	private final BarcodeRecord result;
	
	public DecodeResult() {
		result = new BarcodeRecord();
	}

	public byte getAimId() {
		return result.type;
	}

	public byte getAimModifier() {
		return result.subtype;
	}
	
	public String getBarcodeData() {
		return result.label;
	}
	
	public byte[] getByteBarcodeData() {
		return result.payload;
	}
	
	public byte getCodeId() {
		return result.checksum;
	}

	public int getLength() {
		return result.length;
	}
	
	@Override
	public String toString() {
		String result;
		if(!Logger.isDebug()) {
			result = super.toString();
		} else {
			result = "DecodeResult:[ "
					+ "barcodeData:" + getBarcodeData()
					+ " codeId:" + getCodeId()
					+ " aimId:" + getAimId()
					+ " aimModifier:" + getAimModifier()
					+ " length:" + getLength()
					+ " byteBarcodeData:" + getByteBarcodeData()
					+ " ]";
		}

		return result;
	}

}

public static final class SymbologyConfig {
	
	private final ScanResult config;
	
	/** Creates a SymbologyConfig for the given symbology.
		 * @param symbologyId 
		 */
		SymbologyConfig(DecoderFacade.DecoderTypes.SymbologyId symbologyId) {
			super();
			// Only the symbology id is set here. Mask, flags and lengths stay at the ScanResult
			// initial values until the decoder fills them.
			this.config = new ScanResult(symbologyId.getValue());
		}


		/** Creates a SymbologyConfig with zero minimum and maximum length.
		 * @param symbologyId 
		 * @param mask 
		 * @param flags 
		 */
		public SymbologyConfig(
				DecoderFacade.DecoderTypes.SymbologyId symbologyId,
			    Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> mask,
			    Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> flags) {
			// Minimum and maximum length are both passed as 0.
			this(symbologyId, mask, flags, 0, 0);
		}

		/** Creates a SymbologyConfig.
		 * @param symbologyId 
		 * @param mask 
		 * @param flags 
		 * @param minLength 
		 * @param maxLength 
		 */
		public SymbologyConfig(
				DecoderFacade.DecoderTypes.SymbologyId symbologyId,
			    Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> mask,
			    Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> flags,
				int minLength,
				int maxLength) {
			super();
			this.config = new ScanResult(symbologyId.getValue());
			int maskBits = 0;
			int flagBits = 0;
			for (final DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag maskValue : mask) {
				maskBits |= maskValue.getValue();
			}
			// The mask is kept in width, the flags in status, minLength in offset and maxLength in
			// height; the symbology value is passed to the ScanResult constructor and read back
			// from code. Example: mask {SYM_MASK_FLAGS, SYM_MASK_MAX_LEN} gives width 0x5, and
			// flags {SYMBOLOGY_ENABLE, SYMBOLOGY_CHECK_ENABLE} give status 0x3. An empty set gives
			// 0, and a null set throws NullPointerException in the loop.
			this.config.width = maskBits;
			for (final DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag flag : flags) {
				flagBits |= flag.getValue();
			}
			this.config.status = flagBits;
			this.config.offset = minLength;
			this.config.height = maxLength;
		}

		/** Returns a new set of the flags that are set.
		 * @return flags
		 */
		public Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> getFlags() {
			// A new, modifiable set is returned each time, so changes to it do not reach
			// config.status.
			final Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> flags = new HashSet<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag>();
			final int flagBits = this.config.status;
			for (final DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag flag : DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag.values()) {
				// Every constant is tested, including the mask entries and any that share bits. So
				// status 0x3 yields SYMBOLOGY_ENABLE, SYMBOLOGY_CHECK_ENABLE, SYM_MASK_FLAGS and
				// SYM_MASK_MIN_LEN, and bit 0x00200000 yields both
				// SYMBOLOGY_UPCA_TRANSLATE_TO_EAN13 and SYMBOLOGY_AUS_POST_ALPHANUMERIC_C_TABLE. A
				// multi-bit constant such as SYMBOLOGY_RSX_ENABLE_MASK appears only when all its
				// bits are set.
				if ((flag.getValue() & flagBits) == flag.getValue()) {
					flags.add(flag);
				}
			}
			return flags;
		}

		/** Returns a new set of the mask values that are set.
		 * @return Set of mask flags
		 */
		public Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> getMask() {
			final int maskBits = this.config.width;
			final Set<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag> mask = new HashSet<DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag>();
			// Only the three single-bit mask constants are tested, so SYM_MASK_ALL never appears
			// in the result. A width of 0x7 yields those three entries, and unrelated bits in
			// width are ignored.
			for (final DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag flag : new DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag[] { 
					DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag.SYM_MASK_FLAGS,
					DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag.SYM_MASK_MIN_LEN,
					DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag.SYM_MASK_MAX_LEN }) {
				if ((flag.getValue() & maskBits) == flag.getValue()) {
					mask.add(flag);
				}
			}
			return mask;
		}

		/** Decoder maxLength access.
		 * @return maxLength
		 */
		public int getMaxLength() {
			return this.config.height;
		}

		/** Decoder minLength access.
		 * @return minLength
		 */
		public int getMinLength() {
			return this.config.offset;
		}

		/** Get the config's symbology.
		 * @return the symbology ID
		 */
		public DecoderFacade.DecoderTypes.SymbologyId getSymbologyId() {
			// Returns null if code holds a value that no SymbologyId constant has.
			return DecoderFacade.DecoderTypes.SymbologyId.fromValue(this.config.code);
		}
	
    @Override
    public String toString() {
    	String result;
    	if (!Logger.isDebug()) {
    		result = super.toString();
    }    else {
    	// The mask and flags sets are rebuilt on every call, so the same bits may be listed under
    	// more than one name.
    	result = " SymbologyConfig:[ " 
    			+ "symID:" + getSymbologyId()
    			+ " Mask:" + getMask()
    			+ " flags" + getFlags()
    			+ " minLength:" + getMinLength()
    			+ " maxLength:" + getMaxLength()
    			+ "]";
    }
    
    return result;
    }
}

}
