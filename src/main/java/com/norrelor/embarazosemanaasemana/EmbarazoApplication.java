/*
 * Application start-up in a fixed order: base class setup, the default Firebase app, the
 * FirebaseManager singleton, then the local database singleton, whose helper receives the app's
 * version code.
 */
package com.norrelor.embarazosemanaasemana;

import com.google.firebase.FirebaseApp;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.DatabaseHelperLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import util.Utils;

public class EmbarazoApplication extends FentazaBaseApp {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        FirebaseManager.initializeInstance(this);
        DataBaseManagerLocal.initializeInstance(new DatabaseHelperLocal(this, Utils.getVersionCode(this)));
    }

}
