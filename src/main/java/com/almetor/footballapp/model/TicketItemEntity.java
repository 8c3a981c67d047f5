/*
 * Ticket list row using the same fields as StrategyEntity: seat selection, limit, names and time
 * window.
 */
package com.almetor.footballapp.model;

public class TicketItemEntity extends BaseItemEntity {

    public int allowSelectSeat;
    public long endTime;
    public int limit;
    public String name;
    public String stageName;
    public long startTime;
}
