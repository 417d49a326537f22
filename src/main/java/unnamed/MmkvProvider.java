package unnamed;

import com.tencent.mmkv.MMKV;

public final class MmkvProvider extends ArityLambda implements ValueFactory {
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
