package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.PurchasingListResEntity;

/**
 * Paged purchasing list callback, plus the result of deleting a purchaser.
 */
public interface PurchasingCallback extends ListCallback<PurchasingListResEntity> {

    void onDeleteSuccess(int position);

    void onDeleteError(BaseEntity entity);
}
