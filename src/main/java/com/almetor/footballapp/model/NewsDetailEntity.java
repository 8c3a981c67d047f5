/*
 * Full article response: body content, publish time, source name and title.
 */
package com.almetor.footballapp.model;

public class NewsDetailEntity extends BaseEntity {
    public String content;
    public String publishTime;
    public String sourceName;
    public String title;

}
