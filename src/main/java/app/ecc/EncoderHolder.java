package app.ecc;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

/**
 * Holds one Reed-Solomon instance built over the QR code GenericGF field; no other state.
 */
public final class EncoderHolder {

    /**
     * Lớp thực hiện Reed-Solomon
     */
    private final ReedSolomonEncoder encoder;

    public EncoderHolder() {
        this.encoder = new ReedSolomonEncoder(
                GenericGF.QR_CODE_FIELD_256
        );
    }
}
