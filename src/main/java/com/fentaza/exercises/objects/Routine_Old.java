/*
 * Navigates a routine's exercises by URL, where each exercise is addressed as "exercise" followed
 * by its id. It builds the http URL of the neighbouring exercise or of the routine itself. The
 * repetition counters decide whether the ends of the list wrap around. The navigation methods only
 * read _completedRepetitions, so callers advance it through addToCompletedRepetitions.
 * setEjercicios must be called before any navigation method.
 */
package com.fentaza.exercises.objects;

import java.util.List;

public class Routine_Old
{
    private String _url;
    private String _titulo;
    private String _texto;
    private String _imagen;
    private long _descanso;
    private List<ExerciseRoutine> _ejercicios;
    private int _repetitions;
    /**
     * Passes finished so far; compared with _repetitions at the last exercise and checked at the
     * first.
     */
    private int _completedRepetitions;

    public String getUrl()
    {
        return _url;
    }
    public String getTitulo()
    {
        return _titulo;
    }
    public String getTexto()
    {
        return _texto;
    }
    public String getImagen()
    {
        return _imagen;
    }
    public long getDescanso()
    {
        return _descanso;
    }
    public List<ExerciseRoutine> getEjercicios()
    {
        return _ejercicios;
    }
    public int getRepetitions()
    {
        return _repetitions;
    }

    public void setUrl(String value)
    {
        _url = value;
    }
    public void setTitulo(String value)
    {
        _titulo = value;
    }
    public void setTexto(String value)
    {
        _texto = value;
    }
    public void setImagen(String value)
    {
        _imagen = value;
    }
    public void setDescanso(long value)
    {
        _descanso = value;
    }
    public void setEjercicios(List<ExerciseRoutine> value)
    {
        _ejercicios = value;
    }
    public void setRepetitions(int value)
    {
        _repetitions = value;
    }

    public Routine_Old()
    {
        _repetitions = 1;   // Por defecto una repetición
        _completedRepetitions = 0;
    }

    public void addToCompletedRepetitions(int repetitions)
    {
        _completedRepetitions += repetitions;
    }

    /**
     * Returns the first entry whose "exercise"+id equals url exactly, or null if none matches.
     */
    public ExerciseRoutine getCurrentExerciseRoutine(String url)
    {
        int exercisesCount = _ejercicios.size();

        for (int i = 0; i < exercisesCount; i++)
        {
            if (url.equals("exercise" + _ejercicios.get(i).getId()))
                return _ejercicios.get(i);
        }

        return null;
    }

    public String getPreviousExerciseUrl(String url)
    {
        String urlPrevious = "";
        int exercisesCount = _ejercicios.size();
        int i;

        for (i = 0; i < exercisesCount; i++)
        {
            if (url.equals("exercise" + _ejercicios.get(i).getId()))
                break;
        }
        if (i >= exercisesCount)
            i = -1;

        if (i >= 0)
        {
            // At the first exercise, if a pass has already been completed, it goes back to the
            // last exercise with previousrepeat set; otherwise it returns the routine's own URL.
            if (i == 0)
            {   // Primer ejercicio: volver al routine o a la repetición anterior
                if (_completedRepetitions > 0)
                    urlPrevious = "http://exercise" + _ejercicios.get(exercisesCount - 1).getId() + "?r=true&previousrepeat=true";
                else
                    urlPrevious = "http://" + getUrl();
            }
            else
                urlPrevious = "http://exercise" + _ejercicios.get(i - 1).getId() + "?r=true";
        }

        return urlPrevious;
    }

    /**
     * Mirrors getPreviousExerciseUrl and likewise returns an empty string for an unknown url.
     */
    public String getFollowingExerciseUrl(String url)
    {
        String urlFollowing = "";
        int exercisesCount = _ejercicios.size();
        int i;

        for (i = 0; i < exercisesCount; i++)
        {
            if (url.equals("exercise" + _ejercicios.get(i).getId()))
                break;
        }
        if (i >= exercisesCount)
            i = -1;

        if (i >= 0)
        {
            if (i == exercisesCount-1)
            {   // Último ejercicio: ir al routine o a repetir
                // Wraps to the first exercise while another pass remains. With _repetitions 3 and
                // one pass completed, 3 > 2 starts a new repeat; with two completed, 3 > 3 is
                // false and the routine URL is returned.
                if (_repetitions > (_completedRepetitions + 1))
                    urlFollowing = "http://exercise" + _ejercicios.get(0).getId() + "?r=true&newrepeat=true";
                else
                    urlFollowing = "http://" + getUrl();
            }
            else
                urlFollowing = "http://exercise" + _ejercicios.get(i + 1).getId() + "?r=true";
        }

        return urlFollowing;
    }
}
