/*
 * Provides null-tolerant emptiness checks for collections and arrays, plus sums over numeric
 * collections. The sums read each element through doubleValue and throw if the collection itself
 * is null.
 */
package cn.obvetro.speedtest.stsdk.util;

import java.util.Collection;

/**
 * 集合相关工具
 * 
 */
public class CollectionUtils {

    /**
     * 集合是否为空
     * <p>
     * 当集合为null时也返回true
     * 
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() <= 0;
    }

    /**
     * 数组是否为空
     * <p>
     * 当参数为null时也返回true
     * 
     */
    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length <= 0;
    }

    /**
     * 求和
     * 
     * @param collection 数字集合
     */
    public static <T extends Number> double sumDouble(Collection<T> collection) {
        double sumDouble = 0;
        for (Number num : collection) {
            sumDouble += num.doubleValue();
        }
        return sumDouble;
    }

    /**
     * 求和
     * 
     * @param collection 数字集合
     */
    public static <T extends Number> float sumFloat(Collection<T> collection) {
        float sumFloat = 0;
        for (Number num : collection) {
            // The compound assignment narrows the double sum back to float after each addition, so
            // precision is lost at every step, not just once at the end.
            sumFloat += num.doubleValue();
        }
        return sumFloat;
    }
}
