/*
 * Supplies ProfileImporter's lazy MMKV store, opening the instance with a fixed ID in mode 2, the
 * library's multi-process mode.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

public final class MmkvProvider extends Lambda implements Function0 {
    public static final MmkvProvider INSTANCE = new MmkvProvider();

    public MmkvProvider() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        MMKV mmkv = MMKV.mmkvWithID(StringDecoder.decode("", ""), 2);
        return mmkv;
    }
}
