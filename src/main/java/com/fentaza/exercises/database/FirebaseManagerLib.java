/*
 * Keeps one in-app purchase for the signed-in user in step between Firebase Realtime Database and
 * the default SharedPreferences. The first initializeInstance call stores the context that both
 * static methods read preferences through, so it must run before savePurchase or validatePurchase.
 * savePurchase writes order id, product id, formatted purchase time and token under
 * user_data/<firebaseUserId>/purchase. validatePurchase reads that node back, rebuilds the
 * expiration from purchaseDate and sets or clears the premium flags by purchaseValidated. Both
 * create the shared root reference on demand and, once their result is handled, take the database
 * offline and drop the reference, so the next call builds it afresh.
 */
package com.fentaza.exercises.database;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import android.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fentaza.fentaza_exercises_lib.R;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.solovyev.android.checkout.Purchase;

public class FirebaseManagerLib {

  private static final String TAG = FirebaseManagerLib.class.getName();
  /**
   * Set by initializeInstance; getInstance throws until then, but the static purchase methods do
   * not go through it.
   */
  private static FirebaseManagerLib instance;
  /**
   * Captured by the first initializeInstance call only; savePurchase and validatePurchase get
   * preferences, the toast text and the dialog through it, so it must be set before either runs.
   */
  private static Context context;
  /**
   * Root database reference shared by both methods: created when null, then set back to null in
   * their callbacks after goOffline.
   */
  private static DatabaseReference reference;

  /**
   * Only the first call has effect; a later call keeps the original instance and context.
   */
  public static synchronized void initializeInstance(Context context) {
    if (instance == null) {
      instance = new FirebaseManagerLib();
      FirebaseManagerLib.context = context;
    }
  }

  public static synchronized FirebaseManagerLib getInstance() {

    if (instance == null) {
      throw new IllegalStateException(
          FirebaseManagerLib.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
    }
    return instance;
  }

  public static void savePurchase(Purchase p) {
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String firebaseUserId = preferences.getString("firebaseUserId", "");
    if (reference == null) {
      reference = FirebaseDatabase.getInstance().getReference();
    }
    // Without a stored firebaseUserId there is no node to write to, so nothing is sent and no
    // preference changes.
    if (!firebaseUserId.isEmpty()) {
      Calendar calendarInitDate = Calendar.getInstance();
      calendarInitDate.setTimeInMillis(p.time);

      // Adding one YEAR to the purchase time moves only the year and keeps month, day and time;
      // this value is stored locally only if the write succeeds.
      Calendar expirationDate = Calendar.getInstance();
      expirationDate.setTimeInMillis(p.time);
      expirationDate.add(Calendar.YEAR, 1);

      // Fixed pattern with Locale.US so validatePurchase can parse this string back with the
      // identical pattern.
      final String parseDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
      SimpleDateFormat sdf = new SimpleDateFormat(parseDateFormat, Locale.US);

      String purchaseDate = sdf.format(calendarInitDate.getTime());

      final SharedPreferences.Editor editor = preferences.edit();
      HashMap<String, Object> purchaseMap = new HashMap<>();
      purchaseMap.put("orderId", p.orderId);
      purchaseMap.put("productId", p.sku);
      purchaseMap.put("purchaseDate", purchaseDate);
      purchaseMap.put("purchaseToken", p.token);
      // setValue replaces the whole purchase node with these four fields; the listener runs once
      // the server confirms or rejects the write.
      reference.child("user_data").child(firebaseUserId).child("purchase").setValue(purchaseMap,
          new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
              // On success the expiration and noAdsYear flag are saved; on failure only the raw
              // purchase data is kept in preferences under dataPurchase.
              if (databaseError == null) {
                Log.e(TAG, "Sync con FIREBASE (PURCHASE) success!");
                editor.putLong("expirationNoAdsYear", expirationDate.getTimeInMillis());
                editor.putBoolean("noAdsYear", true);
                editor.commit();
              } else {
                Log.e(TAG, "Sync FIREBASE (PURCHASE) failed: " + databaseError.getMessage());
                editor.putString("dataPurchase", p.data);
                editor.commit();
              }

              // Runs after either outcome: disconnects and clears reference so the next call
              // recreates it.
              DatabaseReference.goOffline();
              reference = null;
            }
          });
    }
  }

  /**
   * Reads the user's purchase node once and updates preferences from its purchaseDate and
   * purchaseValidated children.
   */
  public static void validatePurchase() {
    final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    String firebaseUserId = preferences.getString("firebaseUserId", "");
    if (reference == null) {
      reference = FirebaseDatabase.getInstance().getReference();
    }
    if (!firebaseUserId.isEmpty()) {
      DatabaseReference purchaseQuery = reference.child("user_data").child(firebaseUserId).child("purchase");
      purchaseQuery.addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
          // An absent or childless node changes no preferences but still reaches the goOffline
          // below.
          if (snapshot.hasChildren()) {
            final SharedPreferences.Editor editor = preferences.edit();
            for (DataSnapshot ds : snapshot.getChildren()) {
              // Rebuilds the expiration as purchaseDate plus one year, the same value savePurchase
              // stores on success; if parsing fails, expirationDate keeps the current time, so
              // expiration becomes one year from now.
              if (ds.getKey().equals("purchaseDate")) {
                final String parseDateFormat = "yyyy-MM-dd HH:mm:ss.SSS";
                SimpleDateFormat sdf = new SimpleDateFormat(parseDateFormat, Locale.US);
                String dateStart = ds.getValue(String.class);
                Calendar expirationDate = Calendar.getInstance();
                try {
                  expirationDate.setTime(sdf.parse(dateStart));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
                expirationDate.add(Calendar.YEAR, 1);
                editor.putLong("expirationNoAdsYear", expirationDate.getTimeInMillis());
              }
              if (ds.getKey().equals("purchaseValidated")) {
                // true sets the three premium flags, shows a toast and turns off publicity in the
                // app; false removes those flags and the expiration and shows an error dialog.
                if (ds.getValue(Boolean.class)) {
                  editor.putBoolean("purchaseValidated", true);
                  editor.putBoolean("isPremiumFirebase", true);
                  editor.putBoolean("noAdsYear", true);
                  Toast.makeText(context, context.getText(R.string.paymentFound), Toast.LENGTH_LONG).show();
                  ((FentazaBaseApp) context.getApplicationContext()).setShowPublicity(false);
                } else {
                  editor.remove("noAdsYear");
                  editor.remove("isPremiumFirebase");
                  editor.remove("purchaseValidated");
                  // apply() writes the removals at once; the commit() after the branches writes
                  // whatever else the editor still holds.
                  editor.remove("expirationNoAdsYear").apply();
                  AlertDialog.Builder builder;
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                  } else {
                    builder = new AlertDialog.Builder(context);
                  }
                  builder.setTitle("Error en la compra")
                      .setMessage(
                          "No se pudo verificar la compra. Si su producto no se activo, por favor reenvie el correo " +
                              "enviado por google con el numero de orden al correo support@shop.example.\n" +
                              "Cualquier inquietud puede contactarnos al 555 0100")
                      .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                      })
                      .setIcon(android.R.drawable.ic_dialog_alert)
                      .show();

                }
              }
              // Commits after each child, so every child's changes are written before the next
              // child is read.
              editor.commit();
            }
          }
          // Reached for any snapshot, empty or not, so the connection is always dropped after a
          // read, as in savePurchase.
          DatabaseReference.goOffline();
          reference = null;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
      });
    }
  }
}
