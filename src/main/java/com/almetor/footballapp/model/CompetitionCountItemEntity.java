/*
 * One row of competition statistics: player name, team, score, goals, rank and round.
 */
package com.almetor.footballapp.model;

public class CompetitionCountItemEntity extends BaseItemEntity {
	public String name;
	public String team;
	public String score;
	public String goal;
	public String rank;
	public String round;
}
