/*
 * Province and city list response; version identifies the list version.
 */
package com.almetor.footballapp.model;

import java.util.List;

public class ProvinceCityListRespEntity extends BaseEntity {

    public String version;
    public List<ProvinceCityEntity> list;
}
