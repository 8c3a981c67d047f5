/*
 * Update-check response: hasUpdate together with updateType tells whether and how to update, and
 * downUrl gives the package.
 */
package com.almetor.footballapp.model;

/**
 * 版本信息
 */
public final class VersionInfoEntity extends BaseEntity {

    /**
     * 是否有更新
     */
    public boolean hasUpdate;

    /**
     * 版本更新类型  1可更新，2各户强制更新
     */
    public int updateType;

    /**
     * Build number of the offered version, to compare with the installed versionCode.
     */
    public int versionCode;

    /**
     * 版本名称
     */
    public String versionName;

    /**
     * 版本说明
     */
    public String versionDescription;

    /**
     * 版本更新说明
     */
    public String updateDecription;

    /**
     * 包URL地址
     */
    public String downUrl;

    /**
     * 发布时间
     */
    public String publishTime;

}
