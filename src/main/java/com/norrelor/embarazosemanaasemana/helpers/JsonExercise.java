/*
 * Holds an exercise record of one current level plus a list of finished level sessions, and
 * serializes it to JSON by hand-built string concatenation. jsonInitExercise makes a fresh
 * document for a level number, while getCurrentLevelJsonString and toJson serialize the stored
 * objects. The private helpers getJsonSession and getLevelSessions build the comma-separated array
 * bodies those two methods wrap. getTotalSeries and getLevelTop turn session values into totals
 * and a best total. The setters must fill currentLevel and levelSessions before serializing, since
 * the serializers dereference both.
 */
package com.norrelor.embarazosemanaasemana.helpers;

import com.norrelor.embarazosemanaasemana.models.CurrentLevel;
import com.norrelor.embarazosemanaasemana.models.LevelSession;
import com.norrelor.embarazosemanaasemana.models.Session;

import java.util.ArrayList;

public class JsonExercise {
    private CurrentLevel currentLevel;
    private ArrayList<LevelSession> levelSessions;

    public CurrentLevel getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(CurrentLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public ArrayList<LevelSession> getLevelSessions() {
        return levelSessions;
    }

    public void setLevelSessions(ArrayList<LevelSession> levelSessions) {
        this.levelSessions = levelSessions;
    }


    /**
     * Start structure Json
     * @return initialize current level
     */
    public String jsonInitExercise(int level){
        // The level goes out as a quoted string, sync starts false, and both session arrays start
        // empty, matching the shape toJson writes.
        String json = "{\"currentLevel\": {"
                + "\"id\": \"" + String.valueOf(level)
                + "\",\"sync\": false"
                + ",\"sessions\": []}"
                + ",\"levelSessions\": []}";
        return json;
    }

    /**
     * extract CurrentLevel structure
     * @return String Json of CurrentLevel data
     */
    public String getCurrentLevelJsonString(){
        // Wraps only the current level in its own object and leaves levelSessions out, unlike
        // toJson.
        String jsonCurrent = "{\"currentLevel\": {" +
                "\"id\": \"" + String.valueOf(getCurrentLevel().getId()) + "\""
                +",\"sync\":" + getCurrentLevel().isSync()
                +",\"sessions\": [" + getJsonSession(getCurrentLevel().getSessions())
                +"]"
                +"}}";
        return jsonCurrent;
    }

    /**
     * Json structure complete
     * @return json complete for all data
     */
    public String toJson(){
        // Built without the outer brace so it can be joined to the levelSessions part below into
        // one object.
        String jsonCurrent = "\"currentLevel\": {" +
                "\"id\": \"" + String.valueOf(getCurrentLevel().getId()) + "\""
                +",\"sync\":" + getCurrentLevel().isSync()
                +",\"sessions\": [" + getJsonSession(getCurrentLevel().getSessions())
                +"]"
                +"}";
        // The closing brace here ends the whole object opened on the next line.
        String jsonLevelSessions = ",\"levelSessions\": [" + getLevelSessions(getLevelSessions()) +"]}";
        String json = "{" + jsonCurrent + jsonLevelSessions;
        return json;
    }

    /**
     * Extract string data for Session structure
     */
    private String getJsonSession(ArrayList<Session> sessions){
        // An empty list yields an empty string, giving "sessions": [] in the caller.
        String json = "";
        int ctrl = 0;
        for( Session ses : sessions ){
            // The counter puts a comma before every element but the first, so three sessions give
            // a,b,c with no trailing comma.
            if(ctrl != 0)
                json +=",";
            json += "{\"date\":\"" + ses.getFecha() + "\",\"value\":\"" + String.valueOf(ses.getValue()) + "\""
                    +",\"idDia\":\"" + String.valueOf(ses.getIdDia()) +"\"}";
            ctrl++;

        }
        return json;
    }

    /**
     * Extract string data for LevelSession
     */
    private String getLevelSessions(ArrayList<LevelSession> levelSessions){
        String json = "";
        int ctrl = 0;
        for(LevelSession levelSession :  levelSessions ){
            if(ctrl != 0)
                json +=",";
            // Each level carries its own sessions array, serialized by the same getJsonSession
            // helper.
            json += "{\"levelID\":\"" + String.valueOf(levelSession.getLevelID()) + "\""
                    +",\"sync\":" + levelSession.isSync()
                    +",\"sessions\": [" + getJsonSession(levelSession.getSessions())
                    +"]}";
            ctrl++;
        }
        return json;
    }

    /**
     * Sums the value of every session, and an empty list gives 0.
     */
    public int getTotalSeries(ArrayList<Session> sessions){
        int total = 0;
        for(Session ses : sessions){
            total = total + ses.getValue();
        }
        return total;
    }
    /**
     * Returns the largest session total over all levels, starting from 0; for example, totals 3, 7
     * and 5 give 7, and an empty list gives 0.
     */
    public int getLevelTop(ArrayList<LevelSession> levelSessions){
        int today = 0;
        for(LevelSession levelSession : levelSessions){
           // The total is computed twice for the winning level, once to compare and once to store.
           if( today < getTotalSeries(levelSession.getSessions())){
                today = getTotalSeries(levelSession.getSessions());
           }
        }
        return today;
    }



}
