/*
 * Public-field counters for the life-style summary, with the score alongside.
 */
package com.velnenex.calendar.model;

/**
 * Life-style summary: days recorded and how many of them had each good habit.
 */
public class LifeWayModel {
    public int recordDays;
    public int breakfastDays;
    public int fruitDays;
    public int drinkDays;
    public int sportDays;
    public int sanbuDays;
    public int poopDays;
    public int score;
}
