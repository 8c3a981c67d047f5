/*
 * Response holding the user's saved delivery addresses.
 */
package com.almetor.footballapp.model;

import java.util.List;

/**
 * 地址列表实体类
 */
public class ShowAddrResEntity  extends BaseEntity {

    public List<AddressEntity> list;
}
