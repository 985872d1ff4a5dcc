/*
 * Pulls routine and exercise data out of XML documents with a pull parser, one method per kind of
 * document: a list of routine headers, the name of one routine by id, a routine's rest, repeat
 * count and timed exercise list, a bare list of exercise ids, one exercise's display fields, and a
 * challenge with nested levels and days. Each method starts from the parser's current event and
 * loops until END_DOCUMENT, except getRoutineName, which may stop sooner. Each keeps the item
 * being built in local variables and sets its fields on START_TAG from the element text read with
 * nextText; the collecting methods commit items on the matching END_TAG. Calls share no state, but
 * each one drains its parser, so reading a document a second time needs a new parser.
 */
package com.fentaza.exercises;

import com.fentaza.exercises.objects.DayChallenge;
import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.ExerciseChallenge;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.LevelChallenge;
import com.fentaza.exercises.objects.Routine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXmlFile {
	
	public ArrayList<Routine>readAllRoutines(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // The list is created only on the START_DOCUMENT event, so the parser must still be at the
	    // start of the document when this is called; otherwise lRoutine stays null.
	    int iEventType = parser.getEventType();
	    ArrayList<Routine> lRoutine = null;
	    String title = "";
	    String subTitle = "";
	    String urlImage = "";
	    int iId = 0;
	    	    
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.START_DOCUMENT:
            	lRoutine = new ArrayList<Routine>();
            	break;
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("rutina")) {
                	// A routine is kept only with a non-zero id and a non-empty title, while
                	// subtitle and image may stay empty; a rutina with id 0 or without titulo is
                	// dropped.
                	if (iId != 0 && !title.equals("")) {
                		lRoutine.add(new Routine(iId, title, subTitle, urlImage));
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	// Clearing all four fields at each opening rutina keeps one routine's values
                	// from carrying into the next.
                	title = "";
                	subTitle = "";
                	urlImage = "";
                	iId = 0;
                } else if (iId == 0 || title.equals("") || subTitle.equals("") || urlImage.equals("")) {
                	// While any of the four fields is still unset, each recognised child
                	// overwrites its field; once all four hold values, further children are
                	// skipped until the next rutina. nextText leaves the parser on the child's
                	// END_TAG and the following next() steps past it, so those closing tags never
                	// reach the END_TAG branch.
                	if (nombre.equals("id")) {
                		// Integer.parseInt throws NumberFormatException on an empty or non-numeric
                		// id, which ends the whole read.
                		iId = Integer.parseInt(parser.nextText());
                	} else if (nombre.equals("titulo")) {
                		title = parser.nextText();
                	} else if (nombre.equals("texto")) {
                		subTitle = parser.nextText(); 
                	} else if (nombre.equals("img")) {
                		urlImage = parser.nextText(); 
                	}
                }
                break;
              }
        	iEventType = parser.next();
        }
        return lRoutine;
	}
	
	public String getRoutineName(XmlPullParser parser, int iIdRutina) throws XmlPullParserException, IOException {
	    int iEventType = parser.getEventType();
	    boolean endRead = false;
	    String title = "";
	    int iId = 0;
	    	    
        // The loop ends at the first closing rutina whose id matched and whose title is non-empty,
        // leaving the parser there. The title returned is the one read inside that same block,
        // because both fields reset at each opening rutina.
        while (!endRead && iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("rutina")) {
                	if (iId != 0 && !title.isEmpty()) {
                		endRead = true;
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	title = "";
                	iId = 0;
                } else if (nombre.equals("id")) {
                	// Only a matching id is stored. For example, when searching for 3, a block
                	// with id 2 keeps iId at 0 and is passed over, while id 3 sets iId to 3. An
                	// iIdRutina of 0 can never end the read, so the result is "".
                	int iIdtmp = Integer.parseInt(parser.nextText());
               		if (iIdtmp == iIdRutina) {
               			iId = iIdtmp;
               		}
                } else if (nombre.equals("titulo")) {
                	title = parser.nextText();
                } 
                break;
              }
        	iEventType = parser.next();
        }
        // Routine not found in the document
        if (!endRead) {
        	return "";
        }
        return title;
	}

	public Routine readMoreDataRoutine(Routine routine, XmlPullParser parser) throws XmlPullParserException, IOException {
	    // The given routine is filled in place and returned. It must be non-null, since
	    // setDescanso on the opening rutina and the final setExercisesRoutine both call it
	    // directly.
	    int iEventType = parser.getEventType();
	    List<ExerciseRoutine> lExercisesRoutine = null;
	    long lTime = 0;
	    int iId = 0;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("ejercicio")) {
                	// An exercise is committed only with a non-zero id, and its time stays 0 when
                	// no tiempo was read; the long time is narrowed to int. ejercicio elements
                	// must sit inside ejercicios, because the list exists only after that tag.
                	if (iId != 0) {
                		lExercisesRoutine.add(new ExerciseRoutine(iId, (int)lTime));
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	// A routine with no descanso element therefore ends with rest 0 instead of
                	// whatever the object held before.
                	routine.setDescanso(0l);
                } else if (lExercisesRoutine == null && routine != null) {
                	if (nombre.equals("descanso")) {
                		// Rest is stored as (value + 1) * 1000; for example, a descanso of 10
                		// becomes 11000.
                		routine.setDescanso((Long.parseLong(parser.nextText()) + 1l) * 1000l);
                	} else if (nombre.equals("repeticiones")) {
                		routine.setReplays(Integer.parseInt(parser.nextText()));
                	} else if (nombre.equals("ejercicios")) {
                		lExercisesRoutine = new ArrayList<ExerciseRoutine>();
                	}
                } else if (lExercisesRoutine != null){
                	if (nombre.equals("ejercicio")) {
                		// Each opening ejercicio clears id and time. Inside it, id and tiempo
                		// overwrite their values only while either is still 0.
                		lTime = 0;
                		iId = 0;
                	} else if (iId == 0 || lTime == 0){
                		if (nombre.equals("id")) {
                    		iId = Integer.parseInt(parser.nextText());
                    	} else if (nombre.equals("tiempo")) {
                    		// Uses the rest conversion: a tiempo of 29 becomes 30000, which the
                    		// commit above casts to int.
                    		lTime = (Long.parseLong(parser.nextText()) + 1l) * 1000l;
                    	} 
                	} 
                }
                break;
              }
        	iEventType = parser.next();
        }
        
        // If the document has no ejercicios element, the routine receives a null list.
        routine.setExercisesRoutine(lExercisesRoutine);
        return routine;
	}
	
	public ArrayList<ExerciseRoutine> readExercisesType(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Collects one ExerciseRoutine per ejercicio, built from its id alone; the list is created
	    // at the ejercicios tag and stays null without it.
	    int iEventType = parser.getEventType();
	    ArrayList<ExerciseRoutine> lExercises = null;
	    ExerciseRoutine exe = null;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("ejercicio")) {
                	// The current exe is added as it is, so an ejercicio without an id adds a null
                	// entry.
                	lExercises.add(exe);
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("ejercicio")) {
                	// exe is reset for each ejercicio, and the exe == null guard below means only
                	// the first id inside an ejercicio is used.
                	exe = null;
                } else if (exe == null && nombre.compareTo("rutina") != 0){
                	if (nombre.equals("id")) {
                		exe = new ExerciseRoutine(Integer.parseInt(parser.nextText()));
                	} else if(nombre.equals("ejercicios")) {
                    	lExercises = new ArrayList<ExerciseRoutine>();
                    }
                }
                break;
              }
        	iEventType = parser.next();
        }
        return lExercises;
	}
	
	public Exercise readExercise(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // A new Exercise is made at every opening ejercicio, so with several in one document the
	    // returned object holds the last one's fields. Tags before the first ejercicio are
	    // ignored, and null is returned when none opens.
	    int iEventType = parser.getEventType();
	    Exercise exercise = null;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("ejercicio")) {
                	exercise = new Exercise();
                } else if (exercise != null){
                	if (nombre.equals("titulo")) {
                		exercise.setTitulo(parser.nextText());
                	} else if (nombre.equals("texto")) {
                		exercise.setTexto(parser.nextText());
                	} else if (nombre.equals("img")) {
                		exercise.setImagen(parser.nextText());
                	} else if(nombre.equals("switch")) {
                		// switch is parsed as an integer: 1 sets changeSide true, any other number
                		// sets it false, and non-numeric text throws.
                		exercise.setChangeSide(Integer.parseInt(parser.nextText()) == 1 ? true : false);
                	} else if(nombre.equals("startTxt")) {
                		exercise.setStartTxt(parser.nextText());
                	} else if(nombre.equals("switchTxt")) {
                		exercise.setChangeTxt(parser.nextText());
                	}
                }
                break;
              }
        	iEventType = parser.next();
        }
        return exercise;
	}
	
	public ExerciseChallenge readExerciseChallenge (XmlPullParser parser, String exerciseName) throws XmlPullParserException, IOException {
	    // Builds a three-level tree in which the exercise holds levels and each level holds days.
	    // Each object is created on its opening tag and attached to its parent on its closing tag:
	    // dia into lDays, dias onto the level, nivel into lLevels and lLevels onto the exercise.
	    // Elements must nest in that order.
	    int iEventType = parser.getEventType();
	    ExerciseChallenge exercise = null;
	    // lLevels is created once here and set to null at the first closing ejercicio, so levels
	    // are gathered for one ejercicio per document.
	    ArrayList<LevelChallenge> lLevels = new ArrayList<LevelChallenge>();
	    ArrayList<DayChallenge> lDays = null;
	    DayChallenge day = null;
	    LevelChallenge level = null;
        
	    while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
            	String nombre = parser.getName();
            	if (nombre.equals("dia")) {
            		lDays.add(day);
            		day = null;
            	} else if (nombre.equals("dias")) {
            		level.setDias(lDays);
            		lDays = null;
            	} else if (nombre.equals("nivel")) {
            		lLevels.add(level);
            		level = null;
            	} else if (nombre.equals("ejercicio")) {
            		exercise.setNiveles(lLevels);
            		lLevels = null;
            	}
                break;
            case XmlPullParser.START_TAG:
                String strNombre = parser.getName().trim();
                if (strNombre.equals("ejercicio")) {
                	// The exercise name comes from the caller, not from the document.
                	exercise = new ExerciseChallenge(exerciseName);
                } else if (exercise != null){
                	if (strNombre.equals("imagen")) {
                		exercise.setImagen(parser.nextText());
                	} else if (strNombre.equals("nivel")) {
                		level = new LevelChallenge();
                	} else if (strNombre.equals("id")) {
                		// id applies to the current level and idDia to the current day, so an id
                		// element must appear inside a nivel.
                		level.setId(Integer.valueOf(parser.nextText()));
                	} else if(strNombre.equals("color")) {
                		level.setColor(parser.nextText());
                	} else if(strNombre.equals("premium")) {
                		// Only the exact text "1" marks a level as premium; anything else,
                		// including " 1", gives false.
                		level.setIsPremium(parser.nextText().equals("1") ? true : false);
                	} else if(strNombre.equals("limInferior")) {
                		level.setLimiteInferior(Integer.valueOf(parser.nextText()));
                	} else if(strNombre.equals("limSuperior")) {
                		level.setLimiteSuperior(Integer.valueOf(parser.nextText()));
                	} else if(strNombre.equals("dias")) {
                		lDays = new ArrayList<DayChallenge>();
                		lDays.clear();
                	} else if(strNombre.equals("dia")) {
                		day = new DayChallenge();
                	} else if(strNombre.equals("idDia")) {
                		day.setId(Integer.valueOf(parser.nextText()));
                	} else if(strNombre.equals("repeticiones")) {
                		String strstmp = parser.nextText();
                		// The text is split on a literal dollar sign, escaped because split takes
                		// a regex, and must hold at least three parts. For example, "10$30$60"
                		// gives repetitions "10", intermediate rest "30" and rest "60".
                		String[] strs = strstmp.split("\\$");
                		day.setRepeticiones(strs[0]);
                		day.setDescansoIntermedio(strs[1]);
                		day.setDescanso(strs[2]);
                	}
                }
                break;
              }
        	iEventType = parser.next();
        }
        return exercise;
	}
	
	
}
