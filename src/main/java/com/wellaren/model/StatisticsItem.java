package com.wellaren.model;

/**
 * One row of the statistics card.
 */
public class StatisticsItem {
    public String label;
    public String value;
}
