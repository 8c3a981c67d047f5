/*
 * Menu response: list holds every item, and showList holds the items to display.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 菜单列表
 */
public class MenuListResEntity extends BaseEntity {
    public ArrayList<MenuItemEntity> list;
    public ArrayList<MenuItemEntity> showList;
}
