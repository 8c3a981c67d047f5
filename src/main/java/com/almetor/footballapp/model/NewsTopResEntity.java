/*
 * Headline list response with lastModified.
 */
package com.almetor.footballapp.model;

import java.util.ArrayList;

/**
 * 新闻头条列表
 */
public class NewsTopResEntity extends BaseEntity {
    public ArrayList<NewsTopItemEntity> list;
    public long lastModified;
}
