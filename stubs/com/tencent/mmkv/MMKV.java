// Stand-in for MMKV (com.tencent:mmkv), whose native library is built for Android only.
package com.tencent.mmkv;

public class MMKV {
    public static MMKV mmkvWithID(String id, int mode) {
        return new MMKV();
    }
}
