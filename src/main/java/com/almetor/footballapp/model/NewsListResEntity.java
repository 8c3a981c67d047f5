/*
 * Response with a page of news items and lastModified.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 新闻列表实体
 */
public class NewsListResEntity extends BaseEntity {
    public ArrayList<NewsItemEntity> list;
    public long lastModified;
}
