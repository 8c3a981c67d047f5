/*
 * Response holding the banner ad list and its lastModified timestamp.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 新闻头部广告信息
 */
public class NewsAdResEntity extends BaseEntity {
    public ArrayList<NewsAdItemEntity> list;
    public long lastModified;
}
