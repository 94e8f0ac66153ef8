/*
 * Public-field symptom entry: id, name and description text.
 */
package com.velnenex.calendar.model;

/**
 * Symptom description read from the symptom assets.
 */
public class SympDescModel {
    public int id;
    public String name;
    public String desc;
}
