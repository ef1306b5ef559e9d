/*
 * Robolectric tests of DecoderFacade that drive it with real symbols: ZXing encodes a QR or Code
 * 128 into a BitMatrix, show() turns it into an 8-bit gray frame handed over with setLastImage,
 * and waitForDecode either decodes that frame or throws a DecoderException carrying a ResultCode.
 * Setup connects the library and resets symbology defaults before each test. Other tests write
 * exposure, decode-window and symbology settings and read them back. The last test checks that
 * engine errors surface as result codes, including after disconnecting.
 */
package com.quarevel.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarevel.barcode.DecoderFacade.DecoderException;
import com.quarevel.barcode.DecoderFacade.DecoderException.ResultCode;
import com.quarevel.barcode.DecoderFacade.DecoderTypes.SymbologyFlags.SymbologyFlag;
import com.quarevel.barcode.DecoderFacade.DecoderTypes.SymbologyId;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecoderFacadeTest {

    private final DecoderFacade facade = DecoderFacade.getInstance();

    /**
     * Runs before every test so each one starts connected and with default symbology settings,
     * rather than depending on what another test enabled or disabled.
     */
    @Before
    public void connect() throws Exception {
        facade.connectDecoderLibrary();
        facade.setSymbologyDefaultsAll();
    }

    /** Hands the imager an 8-bit gray frame of the code: black modules on white. */
    private void show(BitMatrix code) throws DecoderException {
        int w = code.getWidth();
        int h = code.getHeight();
        byte[] frame = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index y * w + x, so in a 200-wide frame the pixel at (3, 1) lands at
                // 203; a set module becomes 0 (black) and an unset one 255, which the cast stores
                // as the byte -1.
                frame[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        facade.setLastImage(frame, w, h);
    }

    private static BitMatrix qr(String text) throws Exception {
        // ZXing returns a matrix at least 200 by 200 pixels, quiet zone included, so the frame is
        // at least 40,000 bytes.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    private static BitMatrix code128(String text) {
        // Wide and short, as a 1D code needs; ZXing pads the bars to at least 300 by 80 pixels.
        return new Code128Writer().encode(text, BarcodeFormat.CODE_128, 300, 80);
    }

    /**
     * Asserts that waiting up to timeout ms throws a DecoderException and hands back its result
     * code, so tests can compare codes rather than catch exceptions themselves.
     */
    private ResultCode failure(int timeout) {
        return assertThrows(DecoderException.class, () -> facade.waitForDecode(timeout))
                .getResultCode();
    }

    @Test
    public void aQrAndACode128DecodeToTheirText() throws Exception {
        // The text is 34 ASCII characters, which is why the length read back is 34.
        show(qr("WIFI:S:speedbox;T:WPA;P:12345678;;"));
        facade.waitForDecode(1000);
        assertEquals("WIFI:S:speedbox;T:WPA;P:12345678;;", facade.getBarcodeData());
        assertEquals(34, facade.getBarcodeLength());
        // The AIM symbology letter: 'Q' for QR here and 'C' for Code 128 below.
        assertEquals('Q', facade.getBarcodeAimID());
        assertEquals(SymbologyId.SYM_QR.getValue(), facade.getBarcodeCodeID());

        show(code128("SN-20240042"));
        // waitForDecodeTwo fills a caller-owned DecodeResult instead of the facade's own getters;
        // the raw bytes must decode as UTF-8 to the same text.
        DecoderFacade.DecodeResult result = new DecoderFacade.DecodeResult();
        facade.waitForDecodeTwo(1000, result);
        assertEquals("SN-20240042", result.getBarcodeData());
        assertEquals('C', result.getAimId());
        assertEquals("SN-20240042", new String(result.getByteBarcodeData(), "UTF-8"));
    }

    @Test
    public void aDisabledSymbologyOrALengthOutOfRangeDoesNotDecode() throws Exception {
        show(qr("00:1A:2B:3C:4D:5E"));
        // The frame stays loaded after disabling QR, so the failed wait and the later successful
        // one both read the same image without showing it again.
        facade.disableSymbology(SymbologyId.SYM_QR);
        assertEquals(ResultCode.RESULT_ERR_NODECODE, failure(500));
        facade.enableSymbologyAll();
        facade.waitForDecode(500);
        assertEquals("00:1A:2B:3C:4D:5E", facade.getBarcodeData());

        show(code128("SN-20240042"));
        // The mask selects which parts of the config are applied: the flags and both length
        // limits.
        Set<SymbologyFlag> all = EnumSet.of(SymbologyFlag.SYM_MASK_FLAGS,
                SymbologyFlag.SYM_MASK_MIN_LEN, SymbologyFlag.SYM_MASK_MAX_LEN);
        facade.setSymbologyConfig(new DecoderFacade.SymbologyConfig(SymbologyId.SYM_CODE128, all,
                EnumSet.of(SymbologyFlag.SYMBOLOGY_ENABLE), 1, 8));
        // "SN-20240042" has 11 characters, above the maximum of 8 set just above, so Code 128
        // stays enabled but the symbol is rejected.
        assertEquals(ResultCode.RESULT_ERR_NODECODE, failure(500));
    }

    @Test
    public void settingsReadBackAsSet() throws Exception {
        DecoderFacade.ExposureTypes.ExposureSettings exposure =
                new DecoderFacade.ExposureTypes.ExposureSettings();
        exposure.setFixedExposure(500);
        exposure.setFixedGain(2);
        exposure.setMaxExposure(7874);
        exposure.setTargetValue(125);
        exposure.setConformImage(true);
        facade.setExposureSettings(exposure);
        DecoderFacade.ExposureTypes.ExposureSettings read = facade.getExposureSettings();
        assertEquals(500, read.getFixedExposure());
        assertEquals(2, read.getFixedGain());
        assertEquals(7874, read.getMaxExposure());
        assertEquals(125, read.getTargetValue());
        assertTrue(read.isConformImage());
        // The percentile was never set, so it must read back as 0.
        assertEquals(0, read.getTargetPercentile());

        facade.setDecodeWindow(new DecoderFacade.DecodeWindowTypes.DecodeWindow(10, 20, 300, 200));
        DecoderFacade.DecodeWindowTypes.DecodeWindow window = facade.getDecodeWindow();
        assertEquals(10, window.getUpperLeftX());
        assertEquals(20, window.getUpperLeftY());
        assertEquals(300, window.getLowerRightX());
        assertEquals(200, window.getLowerRightY());

        Set<SymbologyFlag> all = EnumSet.of(SymbologyFlag.SYM_MASK_FLAGS,
                SymbologyFlag.SYM_MASK_MIN_LEN, SymbologyFlag.SYM_MASK_MAX_LEN);
        // Enables Code 39 with check-digit transmit and full ASCII, lengths 4 to 32.
        facade.setSymbologyConfig(new DecoderFacade.SymbologyConfig(SymbologyId.SYM_CODE39, all,
                EnumSet.of(SymbologyFlag.SYMBOLOGY_ENABLE, SymbologyFlag.SYMBOLOGY_CHECK_TRANSMIT,
                        SymbologyFlag.SYMBOLOGY_ENABLE_FULLASCII), 4, 32));
        DecoderFacade.SymbologyConfig config = facade.createSymbologyConfig(SymbologyId.SYM_CODE39);
        assertTrue(config.getFlags().containsAll(EnumSet.of(SymbologyFlag.SYMBOLOGY_ENABLE,
                SymbologyFlag.SYMBOLOGY_CHECK_TRANSMIT, SymbologyFlag.SYMBOLOGY_ENABLE_FULLASCII)));
        // CHECK_ENABLE was not passed, so it must read back as unset.
        assertTrue(!config.getFlags().contains(SymbologyFlag.SYMBOLOGY_CHECK_ENABLE));
        assertEquals(4, config.getMinLength());
        assertEquals(32, config.getMaxLength());
        // Disabling must clear only the enable flag; the next assertion checks that the minimum
        // length of 4 survives.
        facade.disableSymbology(SymbologyId.SYM_CODE39);
        assertTrue(!facade.createSymbologyConfig(SymbologyId.SYM_CODE39).getFlags()
                .contains(SymbologyFlag.SYMBOLOGY_ENABLE));
        assertEquals(4, facade.createSymbologyConfig(SymbologyId.SYM_CODE39).getMinLength());
    }

    @Test
    public void engineErrorsReachTheCallerWithTheirResultCode() throws Exception {
        // A new BitMatrix has no modules set, so the frame is all white and holds nothing to
        // decode.
        show(new BitMatrix(120, 120));
        assertEquals(ResultCode.RESULT_ERR_NODECODE, failure(200));
        // Upper-left (300, 200) lies below and to the right of lower-right (10, 20), which the
        // engine must reject as a bad region.
        assertEquals(ResultCode.RESULT_ERR_BADREGION, assertThrows(DecoderException.class,
                () -> facade.setDecodeWindow(
                        new DecoderFacade.DecodeWindowTypes.DecodeWindow(300, 200, 10, 20)))
                .getResultCode());

        // After disconnecting, both a plain query and a decode wait must fail with NOTCONNECTED
        // rather than time out.
        facade.disconnectDecoderLibrary();
        assertEquals(ResultCode.RESULT_ERR_NOTCONNECTED,
                assertThrows(DecoderException.class, facade::getEngineID).getResultCode());
        assertEquals(ResultCode.RESULT_ERR_NOTCONNECTED, failure(200));
    }
}
