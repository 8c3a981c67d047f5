/*
 * Ticket sale strategy: seat-selection flag, purchase limit, names, and start and end times.
 */
package com.almetor.footballapp.model;

public class StrategyEntity extends BaseEntity {
    public int allowSelectSeat;
    public long endTime;
    public int limit;
    public String name;
    public String stageName;
    public long startTime;

}
