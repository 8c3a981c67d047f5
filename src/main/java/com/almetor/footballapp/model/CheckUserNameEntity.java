/*
 * Username-availability response; isExist is 1 when the name is taken.
 */
package com.almetor.footballapp.model;

public class CheckUserNameEntity extends BaseEntity {
    /**
     * 是否被使用:0,否;1,是
     */
    public int isExist;

}
