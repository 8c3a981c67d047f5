package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.BaseEntity;

/**
 * onStart fires before the request. onResult receives the entity, or null on failure.
 */
public interface ResultCallback<T extends BaseEntity> {

    void onStart();

    void onResult(T entity);

}
