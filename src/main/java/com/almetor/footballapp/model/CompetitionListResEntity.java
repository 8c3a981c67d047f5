/*
 * Paged match list response: total, pageNo and pageSize describe the page held in list.
 */
package com.almetor.footballapp.model;

import java.util.List;

public class CompetitionListResEntity extends BaseEntity {
    public int total, pageNo, pageSize;
    public List<CompetitionItemEntity> list;
    public long lastModified;
}
