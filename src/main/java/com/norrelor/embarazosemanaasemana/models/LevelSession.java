/*
 * Holds one level's list of sessions with a sync flag, and turns them into JSON text by plain
 * string concatenation. getLevelSessionStringJson writes the level fields itself and hands the
 * array body to getJsonSession.
 */
package com.norrelor.embarazosemanaasemana.models;

import java.util.ArrayList;

public class LevelSession {

        int levelID;
        boolean sync;
        ArrayList<Session> sessions;

        public LevelSession(int levelID, ArrayList<Session> sessions, boolean sync) {
            this.levelID = levelID;
            this.sync = sync;
            this.sessions = sessions;
        }

        public int getLevelID() {
            return levelID;
        }

        public void setLevelID(int levelID) {
            this.levelID = levelID;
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

        public void setSessions(ArrayList<Session> sessions) {
            this.sessions = sessions;
        }

        public String getLevelSessionStringJson(){
            String levelSessionObject = "{\"levelID\":";
            // levelID is written as a quoted string while sync stays a bare boolean; levelID 3,
            // sync true and an empty list give {"levelID":"3","sync":true,"sessions": []}.
            levelSessionObject += "\"" + getLevelID() + "\"";
            levelSessionObject += ",\"sync\":" + isSync();
            levelSessionObject += ",\"sessions\": [" + getJsonSession(getSessions()) + "]}";
            return levelSessionObject;
        }

        /**
         * Puts a comma before every entry but the first, so the output fits between the brackets;
         * an empty list gives an empty string, and a null list throws NullPointerException. Each
         * Session's own levelID is not written.
         */
        private String getJsonSession(ArrayList<Session> sessions){
            String jsonSession = "";
            int cont = 0;
            for(Session session : sessions){
                if(cont != 0)
                    jsonSession += ",";
                jsonSession += "{\"date\":";
                jsonSession += "\"" + session.getFecha() + "\"";
                // value and idDia are quoted too, so a value of 5 comes out as "5", not 5.
                jsonSession += ",\"value\":\"" + session.getValue() + "\"";
                jsonSession += ",\"idDia\":\"" + session.getIdDia() + "\"";
                jsonSession += "}";
                cont++;
            }
            return jsonSession;
        }
    }
