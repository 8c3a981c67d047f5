/*
 * Response wrapping a list of competition statistics rows and lastModified.
 */
package com.almetor.footballapp.model;

import java.util.List;

public class CompetitionCountResEntity extends BaseEntity {
    public List<CompetitionCountItemEntity> list;
    public long lastModified;
}
