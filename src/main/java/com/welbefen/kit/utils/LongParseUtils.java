/*
 * Converts a string to a long, returning -1 for null or for any text Long.parseLong rejects, so
 * "-1" and "abc" give the same result.
 */
package com.welbefen.kit.utils;

/**
 * 字符串转换为长整型的工具
 *
 */
public final class LongParseUtils {
    /**
     * 防止实例化
     */
    private LongParseUtils() {
        throw new RuntimeException();
    }

    /**
     * 将字符串转换为长整型
     * @param str 需要转换的字符串
     * @return 转换成功的长整型或者默认值 -1
     */
    public static long parseLongOrDefault(String str) {
        if(str == null) return -1;
        long result = -1;
        try{
            result = Long.parseLong(str);
        }catch (NumberFormatException e){
        }finally {
            return result;
        }
    }
}
