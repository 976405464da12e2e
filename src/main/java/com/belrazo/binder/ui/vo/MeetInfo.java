package com.belrazo.binder.ui.vo;

import java.util.Date;

/**
 * A meet as the scheduling screens edit it: its topic, agenda, start and end, repeat rule, and
 * whether to put it in the device's calendar and to record it.
 */
public class MeetInfo {
    private String name;
    private String agenda;
    private Date startTime;
    private Date endTime;
    private String rrule;
    private boolean addToCalendar;
    private boolean autoRecord;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public boolean isAddToCalendar() {
        return addToCalendar;
    }

    public void setAddToCalendar(boolean addToCalendar) {
        this.addToCalendar = addToCalendar;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }
}
