/*
 * Plain holder for one notification: its id, title, message, arrival time and read flag, all
 * stored as strings. The four-argument constructor, used when a message arrives, marks it unread
 * with "0". The empty constructor is filled through setters when NotisFragment reads rows back
 * from nots_tb.
 */
package com.symeren.apps.mmmnig;

public class NotisMe
{
    /**
     * These mirror the nid, nMsg, ntime, ntitle and nread columns of nots_tb; nread holds "0" for
     * unread and "1" for read.
     */
    String notId,notMsg,notTime,notTitle,notRead;

    public String getNotRead() {
        return notRead;
    }

    public void setNotRead(String notRead) {
        this.notRead = notRead;
    }

    public NotisMe(String notId, String notTitle, String notMsg, String notTime) {
        setNotId(notId);
        setNotTitle(notTitle);
        setNotMsg(notMsg);
        setNotTime(notTime);
        setNotRead("0");
    }

    public NotisMe() {
    }

    public String getNotId() {
        return notId;
    }

    public void setNotId(String notId) {
        this.notId = notId;
    }

    public String getNotMsg() {
        return notMsg;
    }

    public void setNotMsg(String notMsg) {
        this.notMsg = notMsg;
    }

    public String getNotTime() {
        return notTime;
    }

    public void setNotTime(String notTime) {
        this.notTime = notTime;
    }

    public String getNotTitle() {
        return notTitle;
    }

    public void setNotTitle(String notTitle) {
        this.notTitle = notTitle;
    }
}
