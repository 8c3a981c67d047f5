/*
 * Paged-load callback: a start event, then error or success, each with page number and background
 * flag.
 */
package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;

public interface ListCallback<T extends BaseEntity> {

    void onLoadStart(int page, boolean background);

    public void onError(BaseEntity entity, int page, boolean background);

    public void onSuccess(BaseEntity entity, int page, boolean background);
}
