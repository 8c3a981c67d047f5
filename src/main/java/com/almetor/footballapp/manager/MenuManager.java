/*
 * Holds a context, a callback and an empty menu item list; load calls refresh, whose body is
 * empty, so no request is made and no callback fires.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.model.MenuItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MenuManager extends BaseManager {

    private List<MenuItemEntity> menuItems;
    private Context context;
    private ObjectCallback callback;

    public MenuManager(Context context, ObjectCallback callback) {
        this.context = context;
        this.callback = callback;
        this.menuItems = new ArrayList<>();
    }

    // 空实现，不做任何处理
    private void refresh() {
    }

    public void load() {
        refresh();
    }

}
