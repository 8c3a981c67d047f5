/*
 * Notice list response, built the same way as the news list.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 新闻列表实体
 */
public class NewsNoticeResEntity extends BaseEntity {
    public ArrayList<NewsItemEntity> list;
    public long lastModified;
}
