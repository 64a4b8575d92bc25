package com.syritor.mqtt;

import java.util.ArrayList;

/**
 * Holds a topic and its item list. The list is kept by reference, not copied. Subtitle,
 * description and summary stay null, and selected stays false, until their setters are called.
 */
public class MqttPublishData {
String topic,subtitle,description,summary;
ArrayList<String> items;
boolean selected;

    public MqttPublishData(String topic, ArrayList<String> items) {
        this.topic = topic;
        this.items= items;

    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getTopic() {
        return topic;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
