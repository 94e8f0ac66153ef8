/*
 * Plain bean for one milestone. It holds its timeline id, content text and level, each with a
 * getter and setter.
 */
package com.velnenex.calendar.model;

public class MilestoneModel {
    private int timeline_id;
    private String content;
    private int level;

    public int getTimeline_id() {
        return timeline_id;
    }

    public void setTimeline_id(int timeline_id) {
        this.timeline_id = timeline_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
