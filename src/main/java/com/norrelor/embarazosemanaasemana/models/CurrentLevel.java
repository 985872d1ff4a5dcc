package com.norrelor.embarazosemanaasemana.models;

import java.util.ArrayList;

/**
 * The level a challenge is on, its sessions so far and whether it is synced.
 */
public class CurrentLevel {

    int id;
    boolean sync;
    ArrayList<Session> sessions;

    public CurrentLevel(int id, ArrayList<Session> sessions) {
        this.id = id;
        this.sessions = sessions;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public ArrayList<Session> getSessions() {
        return sessions;
    }
}
