package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;

/**
 * onLoadStart fires before the request. onResult receives the entity, or null on failure.
 */
public interface ResultCallback<T extends BaseEntity> {

    void onLoadStart();

    void onResult(T entity);

}
