/*
 * Date helper that counts the whole days between two dates.
 */
package com.fentaza.exercises.utilsExercises;

import java.util.Date;

public class utils {


    public static int  numeroDiasEntreDosFechas(Date fechainicial, Date fechafinal){
        int dias=0;
        long fechainicialMs=fechainicial.getTime();
        long fechafinalMs=fechafinal.getTime();
        long diferencia=fechafinalMs-fechainicialMs;
        // Long division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
        double dias_mili = Math.floor(diferencia / (1000 * 60 * 60 * 24));
        dias = ((int)dias_mili);
        return dias;
    }

}
