/*
 * Response entity that carries a single integer app or channel id along with the inherited ret and
 * msg fields.
 */
package com.almetor.footballapp.model;

/**
 * app配置id，渠道id
 */
public class AppIdEntity extends BaseEntity {
    public int appId;

}
