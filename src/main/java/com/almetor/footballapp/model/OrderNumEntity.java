/*
 * Response carrying the user's order count.
 */
package com.almetor.footballapp.model;

public class OrderNumEntity extends BaseEntity {
    public int count;//订单数量
}
