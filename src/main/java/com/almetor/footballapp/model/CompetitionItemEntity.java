/*
 * One match entry holding its names, teams, logos, score, times and place, with isShow as an int
 * flag and dtime as a long timestamp.
 */
package com.almetor.footballapp.model;

import java.io.Serializable;

public class CompetitionItemEntity extends BaseItemEntity implements Serializable {

    public String  id,name,team1,logo1,team2,logo2,score,ftime,place; //比赛信息
    public int isShow;
    public long dtime;

}
