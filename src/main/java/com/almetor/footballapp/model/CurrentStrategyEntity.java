/*
 * Response wrapping the single currently active ticket strategy as a StrategyEntity.
 */
package com.almetor.footballapp.model;

public class CurrentStrategyEntity extends BaseEntity {

	public StrategyEntity strategy;

}
