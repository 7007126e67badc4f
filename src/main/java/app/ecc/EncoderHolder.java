package app.ecc;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.c_2;

/**
 * Holds one Reed-Solomon instance built over the GenericGF field named m; no other state.
 */
public final class EncoderHolder {

    /**
     * Lớp thực hiện Reed-Solomon
     */
    private final c_2 encoder;

    public EncoderHolder() {
        this.encoder = new c_2(
                GenericGF.m
        );
    }
}
