/*
 * Reads routine and exercise XML with a pull parser, including readers that target Routine_Old and
 * a SparseArray: routine titles keyed by id, one routine's title and text, and the rest, repeat
 * count and timed exercise list for either Routine_Old or Routine. Each method advances from the
 * parser's current event to END_DOCUMENT and keeps the item being built in local variables. It
 * sets fields from element text via nextText on START_TAG and, where items are collected, commits
 * them on the closing tag. Calls share no state, but each drains its parser, so a second read of a
 * document needs a new parser.
 */
package com.fentaza.exercises;

import android.util.SparseArray;

import com.fentaza.exercises.objects.Exercise;
import com.fentaza.exercises.objects.ExerciseRoutine;
import com.fentaza.exercises.objects.Routine;
import com.fentaza.exercises.objects.Routine_Old;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReadXmlFile_Old {
	
	
	 
	/**
	 * For Routine names
	 */
	public SparseArray<String>readRoutines(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // The SparseArray is made only on START_DOCUMENT, so the parser must begin at the document
	    // start. Ids are the keys, so two routines with the same id leave only the later title.
	    int iEventType = parser.getEventType();
	    SparseArray<String> lRoutine = null;
	    String title = "";
	    int iId = 0;
	    	    
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.START_DOCUMENT:
            	lRoutine = new SparseArray<String>();
            	break;
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("rutina")) {
                	// A routine enters the map only with a non-zero id and a non-empty title.
                	if (iId != 0 && !title.equals("")) {
                		lRoutine.put(iId, title);
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	title = "";
                	iId = 0;
                } else if (iId == 0 || title.equals("")){
                	if (nombre.equals("id")) {
                		// parseInt on a non-numeric id throws NumberFormatException and ends the
                		// read.
                		iId = Integer.parseInt(parser.nextText());
                	} else if (nombre.equals("titulo")) {
                		title = parser.nextText();
                	}
                }
                break;
              }
        	iEventType = parser.next();
        }
        return lRoutine;
	}
	
	public ArrayList<Routine>readAllRoutines(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Builds one Routine per rutina from its id, title, text and image. The parser must be at
	    // START_DOCUMENT, since the list is created on that event.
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
                	// Only id and title are required; a routine without texto or img is still
                	// added with an empty string in that field.
                	if (iId != 0 && !title.equals("")) {
                		lRoutine.add(new Routine(iId, title, subTitle, urlImage));
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	// Clearing all four fields at each opening rutina stops one routine's values
                	// from leaking into the next.
                	title = "";
                	subTitle = "";
                	urlImage = "";
                	iId = 0;
                } else if (iId == 0 || title.equals("") || subTitle.equals("") || urlImage.equals("")) {
                	// Once all four fields are filled, later children are ignored until another
                	// rutina opens. nextText leaves the parser on the child's END_TAG and next()
                	// steps past it, so that tag never reaches the END_TAG branch.
                	if (nombre.equals("id")) {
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
	
	/**
	 * This read the title and text of a routine.
	 */
	public Routine_Old readRoutineHeader(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Each opening rutina starts a new Routine_Old, so with several routines the last one is
	    // returned. titulo and texto outside a rutina are ignored, and null comes back when no
	    // rutina exists.
	    int iEventType = parser.getEventType();
	    Routine_Old routine = null;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	routine = new Routine_Old();
                }  else if (routine != null){
                 	 if(nombre.equals("titulo")) {
                		 routine.setTitulo(parser.nextText());
                 	 } else if(nombre.equals("texto")) {
                 		routine.setTexto(parser.nextText());
                	 }
                }
                break;
              }
        	iEventType = parser.next();
        }
        return routine;
	}
	
	/**
	 * This read the list of exercises in a specific routine.
	 */
	public Routine_Old readMoreDataRoutine(Routine_Old routine, XmlPullParser parser) throws XmlPullParserException, IOException {
	    // routine is filled in place and returned; it must be non-null, as the opening rutina and
	    // the final setEjercicios use it without a check.
	    int iEventType = parser.getEventType();
	    List<ExerciseRoutine> lExercisesRoutine = null;
	    long lTime = 0;
	    int iId = 0;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("ejercicio")) {
                	// Exercises with id 0 are dropped, and a missing tiempo leaves time 0; the
                	// time is cast from long to int.
                	if (iId != 0) {
                		lExercisesRoutine.add(new ExerciseRoutine(iId, (int)lTime));
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	// A routine lacking descanso therefore ends with rest 0.
                	routine.setDescanso(0l);
                } else if (lExercisesRoutine == null && routine != null) {
                	if (nombre.equals("descanso")) {
                		// Rest becomes (value + 1) * 1000; for example, 5 becomes 6000.
                		routine.setDescanso((Long.parseLong(parser.nextText()) + 1l) * 1000l);
                	} else if (nombre.equals("repeticiones")) {
                		routine.setRepetitions(Integer.parseInt(parser.nextText()));
                	} else if (nombre.equals("ejercicios")) {
                		lExercisesRoutine = new ArrayList<ExerciseRoutine>();
                	}
                } else if (lExercisesRoutine != null){
                	if (nombre.equals("ejercicio")) {
                		lTime = 0;
                		iId = 0;
                	} else if (iId == 0 || lTime == 0){
                		if (nombre.equals("id")) {
                    		iId = Integer.parseInt(parser.nextText());
                    	} else if (nombre.equals("tiempo")) {
                    		// Converted like descanso, so a tiempo of 0 becomes 1000.
                    		lTime = (Long.parseLong(parser.nextText()) + 1l) * 1000l;
                    	} 
                	} 
                }
                break;
              }
        	iEventType = parser.next();
        }
        
        // A document without ejercicios leaves the routine's exercise list null.
        routine.setEjercicios(lExercisesRoutine);
        return routine;
	}
	
	/**
	 * This read the list of exercises in a specific routine.
	 */
	public Routine readMoreDataRoutine(Routine routine, XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Overload for Routine that walks the events in the same way, but stores the repeat count
	    // with setReplays and the list with setExercisesRoutine.
	    int iEventType = parser.getEventType();
	    List<ExerciseRoutine> lExercisesRoutine = null;
	    long lTime = 0;
	    int iId = 0;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("ejercicio")) {
                	if (iId != 0) {
                		lExercisesRoutine.add(new ExerciseRoutine(iId, (int)lTime));
                	}
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("rutina")) {
                	routine.setDescanso(0l);
                } else if (lExercisesRoutine == null && routine != null) {
                	if (nombre.equals("descanso")) {
                		// For example, a descanso of 0 gives 1000, so the document's value is
                		// shifted up by one before scaling.
                		routine.setDescanso((Long.parseLong(parser.nextText()) + 1l) * 1000l);
                	} else if (nombre.equals("repeticiones")) {
                		routine.setReplays(Integer.parseInt(parser.nextText()));
                	} else if (nombre.equals("ejercicios")) {
                		lExercisesRoutine = new ArrayList<ExerciseRoutine>();
                	}
                } else if (lExercisesRoutine != null){
                	if (nombre.equals("ejercicio")) {
                		lTime = 0;
                		iId = 0;
                	} else if (iId == 0 || lTime == 0){
                		if (nombre.equals("id")) {
                    		iId = Integer.parseInt(parser.nextText());
                    	} else if (nombre.equals("tiempo")) {
                    		lTime = (Long.parseLong(parser.nextText()) + 1l) * 1000l;
                    	} 
                	} 
                }
                break;
              }
        	iEventType = parser.next();
        }
        
        // Without an ejercicios element the list passed on is null.
        routine.setExercisesRoutine(lExercisesRoutine);
        return routine;
	}
	
	public ArrayList<ExerciseRoutine> readExercisesType(XmlPullParser parser) throws XmlPullParserException, IOException {
	    // Returns one ExerciseRoutine per ejercicio carrying only its id. The list appears at
	    // ejercicios, so it is null when that tag is absent.
	    int iEventType = parser.getEventType();
	    ArrayList<ExerciseRoutine> lExercises = null;
	    ExerciseRoutine exe = null;
        while (iEventType != XmlPullParser.END_DOCUMENT){
        	switch (iEventType) {
            case XmlPullParser.END_TAG:
                if(parser.getName().equals("ejercicio")) {
                	// exe is added even when it is null, which happens for an ejercicio that had
                	// no id.
                	lExercises.add(exe);
                }
                break;
            case XmlPullParser.START_TAG:
                String nombre = parser.getName().trim();
                if (nombre.equals("ejercicio")) {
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
	    // Every opening ejercicio replaces the Exercise being filled, so the result holds the last
	    // ejercicio's values; null is returned if none opens.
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
                		// "1" sets changeSide true, any other integer sets it false, and text that
                		// is not an integer throws.
                		exercise.setChangeSide(Integer.parseInt(parser.nextText()) == 1 ? true : false);
                	} else if(nombre.equals("startTxt")) {
                		exercise.setStartTxt(parser.nextText());
                	}  else if(nombre.equals("switchTxt")) {
                		exercise.setChangeTxt(parser.nextText());
                	}
                }
                break;
              }
        	iEventType = parser.next();
        }
        return exercise;
	}
}
