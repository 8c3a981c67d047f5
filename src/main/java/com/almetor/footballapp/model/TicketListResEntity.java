/*
 * Response wrapping the ticket item list.
 */
package com.almetor.footballapp.model;

import java.util.List;

public class TicketListResEntity extends BaseEntity {
    public List<TicketItemEntity> list;
}
