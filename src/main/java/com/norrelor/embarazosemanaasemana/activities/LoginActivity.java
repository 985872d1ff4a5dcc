package com.norrelor.embarazosemanaasemana.activities;

import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.ixrivik.auth.BaseLoginActivity;
import com.ixrivik.auth.LoginCompleteListener;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.db.FirestoreManager;

/**
 * The app's sign-in screen. Once signed in, the user's data is migrated from the old node or read
 * back from the account (profile, alarms, kicks, photos), and the screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseLoginActivity implements LoginCompleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours of the email, account, sign-in and restore screens, read as each one is built.
        setAtributos(-1, R.drawable.button_enabled, getPackageName(), ContextCompat.getColor(this, R.color.colorAccent), false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getAllData() {
        TaskCompletionSource<Boolean> sourceSync = new TaskCompletionSource<>();
        new FirestoreManager(this).migrateData(sourceSync);
        // Whatever the sync reports, the user is signed in, so the screen closes.
        sourceSync.getTask().addOnCompleteListener(task -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
