/*
 * Joins the values with no separator before hashing, so only the joined text matters: ab with c
 * signs the same as a with bc.
 */
package cn.obvetro.speedtest.stsdk.sign;

import cn.obvetro.speedtest.stsdk.util.Md5Utils;

/**
 * 签名: 各参数值依次拼接后的 md5
 */
public class SignUtils {

    public static String sign(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(value);
        }
        return Md5Utils.stringMd5(builder.toString());
    }
}
