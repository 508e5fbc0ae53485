/*
 * A plain holder for the parts of a notification: title, content text, expanded big text, small
 * icon id, priority and content PendingIntent. It has a getter and setter for each part and no
 * checks on any value.
 */
package com.belsarix.dao;

import android.app.PendingIntent;

public class Notification {

    /**
     * The fields are package-private, so code in com.belsarix.dao can also set them without the
     * setters.
     */
    int smallIcon;
    int priority;
    PendingIntent contentIntent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    String title;
    String contentText;
    String bigText;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public String getBigText() {
        return bigText;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }
}
