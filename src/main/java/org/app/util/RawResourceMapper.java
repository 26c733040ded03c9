/*
 * Maps a raw file name to a raw resource ID; every name, PIAN_TOU or not, yields R.raw.piantou.
 */
package org.app.util;

import com.dm.cyzz.qihu.R;

/**
 * 原始名资源ID映射类
 */
public class RawResourceMapper {

	/**
     * 该方法的作用是返回原始名所对应的原始资源ID。
     */
    public static int getRawResId(String rawFile) {
        int rawId = R.raw.piantou;

        if("PIAN_TOU".equals(rawFile)) {
            return rawId;
        }
        return rawId;
    }
}
