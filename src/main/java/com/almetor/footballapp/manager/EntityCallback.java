/*
 * Result callback specialised to BaseEntity, taken by PurchasingManager.
 */
package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;

public interface EntityCallback extends ResultCallback<BaseEntity> {
}
