/*
 * Treats a null list the same as a list of size zero.
 */
package com.almetor.footballapp.utils;

import java.util.List;

/**
 * 列表帮助类
 *
 */
public class ListUtils {
    public static <T> boolean isEmpty(List<T> list) {
        if (null != list) {
            return list.size() == 0;
        } else {
            return true;
        }
    }
}
