/*
 * Shows three exercise levels loaded from DatabaseHelperExcel; each button opens
 * RoutineDetailActivity with a title, the matching routine and position 1. Pressing back either
 * shows a rating prompt, once the entry count read while online equals 5, or an interstitial ad
 * before leaving.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.fentaza.exercises.db.DatabaseHelperExcel;
import com.fentaza.exercises.models.Rutina;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.exercises.RoutineDetailActivity;

import java.util.List;

public class ExerciseActivity extends BaseActivity {

	private static final String TAG = "ExerciseActivity";

	private DatabaseHelperExcel db;    //obj db
	/**
	 * Entry count read from util.Utils; it is refreshed only while online, so offline it keeps its
	 * previous value, starting at 0.
	 */
	private int calificacion;

	List<Rutina> mRoutines;

	Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetAdUnitId(getString(R.string.admob_interstitial));
		setContentView(R.layout.activity_exercise);
		mToolbar = findViewById(R.id.toolbarLollipop);
		db = new DatabaseHelperExcel(this, util.Utils.getVersionCode(this));
		init();
	}

	private void init() {
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// DATA
		mRoutines = db.getRutinasEmbarazo();

		// ADS
		loadAd((LinearLayout) findViewById(R.id.lytFrgMain));

		findViewById(R.id.menuBasic).setOnClickListener(v -> menuBasic());
		findViewById(R.id.menuMedium).setOnClickListener(v -> menuMedium());
		findViewById(R.id.menuHigh).setOnClickListener(v -> menuHigh());

		loadAdInterstitial(this);
	}

	void menuBasic() {
		Intent intent = new Intent(this, RoutineDetailActivity.class);
		// The title joins the localized exercise label and the routine name with a space.
		intent.putExtra("TITLE", getString(R.string.home_exercise) + " " +  mRoutines.get(0).getName());
		intent.putExtra("ROUTINE", mRoutines.get(0));
		intent.putExtra("POSITION", 1);
		startActivity(intent);
	}

	void menuMedium() {
		Intent intent = new Intent(this, RoutineDetailActivity.class);
		intent.putExtra("TITLE", getString(R.string.home_exercise) + " " +  mRoutines.get(1).getName());
		intent.putExtra("ROUTINE", mRoutines.get(1));
		intent.putExtra("POSITION", 1);
		startActivity(intent);
	}

	void menuHigh() {
		Intent intent = new Intent(this, RoutineDetailActivity.class);
		intent.putExtra("TITLE", getString(R.string.home_exercise) + " " +  mRoutines.get(2).getName());
		intent.putExtra("ROUTINE", mRoutines.get(2));
		intent.putExtra("POSITION", 1);
		startActivity(intent);
	}

	//------------------- METODOS INTERNOS DE LA APP -------------------

	/**
	 * comprobar internet
	 *
	 * @param context ..
	 * @return true- si hay
	 */
	public boolean isOnline(ExerciseActivity context) {
		// Ignores its parameter and checks the active network of this activity; no active network
		// counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		if (!isOnline(this)) {
			Log.e(TAG, "Sin conexion");
		} else {
			calificacion = util.Utils.getcountEntry(this);
		}

		// SHOW INTERSTITIAL
		if (calificacion == 5) {
			if (!util.Utils.isRate(ExerciseActivity.this)) {
				// The resources are looked up by name at runtime, so these string and drawable
				// names must exist in the app's resources.
				util.Utils.showRate(this, 1, getResources().getIdentifier("rate.title.1", "string", getPackageName()),
						getResources().getIdentifier("calificacion_1", "drawable", getPackageName()), getString(getResources().getIdentifier("store_page", "string", getPackageName())),
						getString(getResources().getIdentifier("store_page_in", "string", getPackageName())), super::onBackPressed);
			} else {
				super.onBackPressed();
			}
		} else {
			if (ExerciseActivity.this.isInterstitialLoaded()) {
				// On API 26 the interstitial is skipped and the screen simply closes.
				if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
					showInterstitialAndFinishApp(null);
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		}
	}
}
