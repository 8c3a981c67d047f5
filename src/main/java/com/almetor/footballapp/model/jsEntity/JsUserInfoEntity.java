/*
 * Holds only a public access token string, with no methods or validation.
 */
package com.almetor.footballapp.model.jsEntity;

/**
 * 与JS交互的对象
 */
public class JsUserInfoEntity {

    public String accessToken;
}
