package com.almetor.footballapp.model;

/**
 * 球队信息
 */
public class TeamEntity {
    /**
     * 球队名
     */
    public String name;
    /**
     * 球队logo
     */
    public String url;

}
