package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.PurchasingListResEntity;

/**
 * Paged purchasing list callback, plus a page-start hook and the result of a single request.
 */
public interface PurchasingCallback extends ListCallback<PurchasingListResEntity> {

    void onPageStart(int page);

    void onError(BaseEntity entity);
}
