/*
 * Response holding the team list of names and logos.
 */
package com.almetor.footballapp.model;

import java.util.List;

/**
 * 球队列表
 */
public class TeamResEntity extends BaseEntity {
    public List<TeamEntity> list;
}
