/*
 * Keeps the leading run of news menu items with a positive order.
 */
package com.almetor.footballapp.utils;

import com.almetor.footballapp.model.MenuItemEntity;
import com.almetor.footballapp.model.MenuListResEntity;

import java.util.ArrayList;

/**
 * 资讯模块帮助类
 */
public class MenuUtils {

    /**
     * 过滤无效的模块，遇到第一个 order 不大于 0 的模块即停止
     */
    public static ArrayList<MenuItemEntity> filterValidMenus(MenuListResEntity menuListEntity) {
        // The entity itself must be non-null; only a null or empty list is handled, and gives an
        // empty result.
        ArrayList<MenuItemEntity> result = new ArrayList<>();

        if (!ListUtils.isEmpty(menuListEntity.list)) {
            for (MenuItemEntity item : menuListEntity.list) {
                if (item.order > 0) {
                    result.add(item);
                } else {
                    // Stopping at the first non-positive order means orders 3, 1, 0, 5 return only
                    // the first two items.
                    break;
                }
            }
        }

        return result;
    }
}
