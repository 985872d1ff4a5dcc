package com.norrelor.embarazosemanaasemana;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.facebook.internal.FacebookInitProvider;
import com.fentaza.exercises.database.FirebaseManagerLib;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.norrelor.embarazosemanaasemana.activities.LoginActivity;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app starts from its manifest (Robolectric creates the Application), a
 * screen is reached from the launcher as a user would, and the process-wide singletons are cleared
 * after each test, because Robolectric keeps static fields from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    /** A phone starts the manifest's providers with the app; Robolectric does not: this one sets up the Facebook SDK. */
    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DataBaseManagerLocal.class, FirebaseManager.class, FirebaseManagerLib.class,
                AppDatabase.class, AppExecutors.class, util.AuthManager.class, base.BaseActivityInterstitialAdMob.class,
                FirebaseAuth.class, FirebaseFirestore.class, FirebaseStorage.class, FirebaseDatabase.class,
                androidx.core.app.JobIntentService.class, com.norrelor.embarazosemanaasemana.widgets.PregnancyWidget.class}) {
            clear(c, null);
        }
    }

    private static void clear(Class<?> c, Object instance) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) != (instance == null)) continue;
            f.setAccessible(true);
            Object v = f.get(instance);
            if (v instanceof Map) ((Map<?, ?>) v).clear();
            else if (v instanceof Collection) ((Collection<?>) v).clear();
            else if (Modifier.isFinal(f.getModifiers())) {
                if (v != null && v.getClass() == c) clear(c, v);
            } else if (!f.getType().isPrimitive()) f.set(instance, null);
            else if (f.getType() == boolean.class) f.setBoolean(instance, false);
        }
    }

    /** Starts the launcher activity of the manifest and returns the activity it goes on to. */
    protected Activity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launcher);
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) fail("the launcher did not go on");
        return startActivity(next);
    }

    /** From the launcher to the home screen, then a tap on one of its tiles; returns the screen it opens. */
    protected Activity openFromHome(int tileId) throws Exception {
        Activity home = launch();
        home.findViewById(tileId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("the tile opened nothing", next);
        return startActivity(next);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    protected <T extends Activity> T startActivity(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the settings row of a key, as the preference list does. */
    protected static void tap(PreferenceFragment prefs, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = prefs.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == prefs.findPreference(key)) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller that built an activity, to move it through its lifecycle. */
    protected static ActivityController<?> controller(Activity activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Runs the main looper and waits until the app's database thread has run what was queued. */
    protected void settle() throws Exception {
        // A few rounds, as database work and main-thread work queue each other.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            AppExecutors.getInstance().diskIO().execute(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the device a validated connection (Robolectric's network has none), as the sync and the sign-in services check. */
    protected void online() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /**
     * Signs a new user (Ana, ana@mail.com, password secret1) in through the sign-in screens, opened
     * as a tile opens them for a signed-out user: terms, email, new account, then sign in with it.
     */
    protected void signIn() throws Exception {
        login(R.id.terms1View, R.id.emailButton, R.id.emailView, "ana@mail.com", R.id.button,
                R.id.nameView, "Ana", R.id.passwordView, "secret1", R.id.button,
                R.id.terms1View, R.id.emailButton, R.id.button, R.id.passwordView, "secret1", R.id.buttonSignIn);
    }

    /** Signs Ana in again once her account exists: the email leads straight to the password. */
    protected void signInAgain() throws Exception {
        login(R.id.terms1View, R.id.emailButton, R.id.emailView, "ana@mail.com", R.id.button, R.id.passwordView, "secret1", R.id.buttonSignIn);
    }

    private void login(Object... steps) throws Exception {
        Activity login = startActivity(new Intent(context, LoginActivity.class));
        for (int i = 0; i < steps.length; i++) {
            View view = login.findViewById((Integer) steps[i]);
            if (i + 1 < steps.length && steps[i + 1] instanceof String) ((TextView) view).setText((String) steps[++i]);
            else view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the sign-in screen did not close", login.isFinishing());
    }
}
