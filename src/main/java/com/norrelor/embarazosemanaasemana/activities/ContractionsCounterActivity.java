/*
 * Runs a contraction timer: the start button times a contraction, the stop area ends it and starts
 * a rest timer, and an intensity dialog saves each contraction to the local database and refreshes
 * the list. contraction(1) and contraction(2) switch between contracting (state 1) and resting
 * (state 2). They keep the phase, start time, finish time and a counting flag in
 * PreferenceEmbarazoManager. When the user leaves while counting, onBackPressed can hand the
 * timers to ContractionBackgroundService. onResume stops that service and rebuilds both
 * chronometers from the stored times. stopContraction and resetContractions end the session; reset
 * also deletes the stored contractions.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivityInterstitialAdMob;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.models.Contraction;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.adapters.ContractionsAdapter;
import com.norrelor.embarazosemanaasemana.helpers.PreferenceEmbarazoManager;
import com.norrelor.embarazosemanaasemana.services.ContractionBackgroundService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ContractionsCounterActivity
		extends BaseActivityInterstitialAdMob {
	ImageButton mStartButton;
	ImageButton mStopButton;
	ImageButton mResetButton;
	Chronometer mTimeStart;
	Chronometer mCounterTimeRest;
	TextView mRestTitle;
	RecyclerView mRecyclerView;
	RelativeLayout mWrapperStart;
	RelativeLayout mWrapperStop;
	List<Contraction> mData;
	ContractionsAdapter adapter;
	Date mDateStart;
	Date mDateFinish;
	Contraction mContraction;
	/**
	 * Current phase: 1 while a contraction is being timed, 2 while resting; it is passed to the
	 * background service and decides what stopContraction does.
	 */
	int state = 1;
	/**
	 * True while a counting session is active; onBackPressed uses it to choose between leaving
	 * directly and offering background counting.
	 */
	Boolean countStart = false;
	PreferenceEmbarazoManager preferenceEmbarazoManager;
	PreferenceExerciseManager preferenceExerciseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contractions_counter);

		// CHANGE THE STATUS BAR COLOR
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.colorPrimaryDark));
		}
		NotificationManager manager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted when the screen opens.
		manager.cancelAll();
		SetAdUnitId(getString(R.string.admob_interstitial));
		preferenceExerciseManager = new PreferenceExerciseManager(ContractionsCounterActivity.this);
		preferenceEmbarazoManager = new PreferenceEmbarazoManager(ContractionsCounterActivity.this);

		Toolbar mToolbar = findViewById(R.id.toolbarLollipop);
		mToolbar.setTitle(getString(R.string.home_contracciones));
		setSupportActionBar(mToolbar);
		getFragmentManager();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		/* Link those objects with their respective id's that
           we have given in .XML file*/
		mStartButton = findViewById(R.id.startButton);
		mRestTitle = findViewById(R.id.rest);
		mCounterTimeRest = findViewById(R.id.counterTotal);
		mResetButton = findViewById(R.id.resetButton);
		mResetButton.setVisibility(View.GONE);
		mStopButton = findViewById(R.id.stopButton);
		mStopButton.setVisibility(View.GONE);
		mStopButton.setOnClickListener(v -> stopContraction());
		mResetButton.setOnClickListener(view -> resetContractions());
		mRecyclerView = findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mWrapperStart = findViewById(R.id.wrapperStart);
		mWrapperStop = findViewById(R.id.wrapperStop);
		mTimeStart = findViewById(R.id.timeStart);
		mTimeStart.setBase(SystemClock.elapsedRealtime());
		mContraction = new Contraction();
		// Resets the contraction chronometer and saves the start time in wall-clock milliseconds,
		// so onResume can rebuild the elapsed time after the activity was left.
		mStartButton.setOnClickListener(v -> {
			mTimeStart.setBase(SystemClock.elapsedRealtime());
			mDateStart = new Date();
			preferenceEmbarazoManager.setTimeContractionStart(mDateStart.getTime());
			contraction(1);
		});
		// showDialogIntensity only queues a dialog, so contraction(2) runs first and sets the
		// duration before the user's intensity choice saves mContraction.
		mWrapperStop.setOnClickListener(v -> {
			mCounterTimeRest.setBase(SystemClock.elapsedRealtime());
			mDateFinish = new Date();
			showDialogIntensity();
			contraction(2);
		});

		searchData();
		//ADS

		loadAd((ViewGroup) findViewById(R.id.lytFrgMain));
		loadAdInterstitial(this);
	}

	/**
	 * Ends the counting session. If the stored phase is "contracting", it asks for confirmation
	 * first and then closes the record. Otherwise it only resets the UI and clears the counting
	 * flag.
	 */
	private void stopContraction() {
		Date dateDuration = new Date();
		Date dateIntervale = new Date();
		if (preferenceEmbarazoManager.getStateContractionStart() == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ContractionsCounterActivity.this);
			builder.setMessage(getString(R.string.contraction_exit_count));
			builder.setPositiveButton(getString(R.string.button_yes),
					(dialog, id) -> {
						if (isInterstitialLoaded()) {
							if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
								showInterstitial();
							}
						}
						dateDuration.setTime(dateIntervale.getTime() - preferenceEmbarazoManager.getTimeContractionDuration());
						mDateFinish = new Date();
						// The stored "duration" preference holds the previous contraction's finish
						// timestamp, not a length, so mDateFinish is rebuilt from it.
						mDateFinish.setTime(preferenceEmbarazoManager.getTimeContractionDuration());
						mDateStart = new Date();
						if (preferenceEmbarazoManager.getTimeContractionStart() != 0) {
							mDateStart.setTime(preferenceEmbarazoManager.getTimeContractionStart());
							// Interval in seconds from the previous finish to this start. For
							// example, a finish at 10:00:00 and a start at 10:05:30 give 330.
							mContraction.setIntervale((int) ((mDateStart.getTime() - mDateFinish.getTime()) / 1000));
							mContraction.setState(0);
						}
						// When resting, the record was already saved by the stop tap, so only the
						// list is reloaded. Otherwise the intensity dialog saves the open
						// contraction.
						if (state == 2) {
							searchData();
						} else {
							showDialogIntensity();
						}

						// contraction(2) sets countStart and starts the rest chronometer, so the
						// resets below must follow it to really end the session. This also keeps
						// the stop button hidden when the intensity dialog's callback runs.
						contraction(2);
						mTimeStart.stop();
						mTimeStart.setBase(SystemClock.elapsedRealtime());
						mCounterTimeRest.stop();
						mCounterTimeRest.setBase(SystemClock.elapsedRealtime());
						countStart = false;
						mStopButton.setVisibility(View.GONE);
						mStartButton.setVisibility(View.VISIBLE);
						mWrapperStart.setVisibility(View.VISIBLE);
						mWrapperStop.setVisibility(View.GONE);
						preferenceEmbarazoManager.setCounterContraction(false);
						preferenceEmbarazoManager.setTimeContractionStart(0);
					});
			builder.setNegativeButton(getString(R.string.button_no),
					(dialog, id) -> {

					});
			builder.show();
		} else {

			countStart = false;
			mStopButton.setVisibility(View.GONE);
			mStartButton.setVisibility(View.VISIBLE);
			mWrapperStart.setVisibility(View.VISIBLE);
			mWrapperStop.setVisibility(View.GONE);
			mTimeStart.stop();
			mTimeStart.setBase(SystemClock.elapsedRealtime());
			mCounterTimeRest.stop();
			mCounterTimeRest.setBase(SystemClock.elapsedRealtime());
			preferenceEmbarazoManager.setCounterContraction(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(getApplication().getPackageName(),"Entra de servicio");
		// A running ContractionBackgroundService means the user left while counting. The service
		// is stopped, and the timers are restored from the stored preference times.
		if (isMyServiceRunning(ContractionBackgroundService.class)) {
			mStopButton.setVisibility(View.VISIBLE);
			mResetButton.setVisibility(View.VISIBLE);
			stopService(new Intent(ContractionsCounterActivity.this,
					ContractionBackgroundService.class));
			countStart = true;

			Date date_duration = new Date();
			Date date_int = new Date();
			if (preferenceEmbarazoManager.getStateContractionStart() == 1) {
				// Moves the chronometer base back by the time since the stored start. For example,
				// a start 60,000 ms ago gives base = elapsedRealtime() - 60000, and the timer
				// shows 01:00.
				date_duration.setTime(date_int.getTime() - preferenceEmbarazoManager.getTimeContractionStart());
				mTimeStart.setBase(SystemClock.elapsedRealtime()
						- date_duration.getTime());

				// When the activity was recreated, mDateStart is gone, so it is rebuilt from the
				// preference and contraction(1) opens the record again.
				if (mDateStart == null) {
					mDateStart = new Date(preferenceEmbarazoManager.getTimeContractionStart());
					contraction(1);
				} else {
					state = 1;
					mTimeStart.start();
					mWrapperStart.setVisibility(View.GONE);
					mWrapperStop.setVisibility(View.VISIBLE);
					mCounterTimeRest.stop();
				}
			} else if (preferenceEmbarazoManager.getStateContractionStart() == 2) {
				// Resting: the rest chronometer is restored from the stored finish timestamp in
				// the same way.
				date_duration.setTime(date_int.getTime() - preferenceEmbarazoManager.getTimeContractionDuration());
				mDateFinish = new Date();
				mDateFinish.setTime(preferenceEmbarazoManager.getTimeContractionDuration());
				mCounterTimeRest.setBase(SystemClock.elapsedRealtime()
						- date_duration.getTime());
				contraction(2);
			}
			// Only acts on the "stop" action of the launching intent when the background service
			// was running.
			if (getIntent().getAction() != null) {
				if (getIntent().getAction().equals("stop")) {
					stopContraction();
				}
			}

		}

	}

	/**
	 * After confirmation, stops both timers, clears the in-memory list, the current record and the
	 * stored contractions, and then rebuilds the adapter.
	 */
	public void resetContractions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ContractionsCounterActivity.this);
		builder.setMessage(getString(R.string.contraction_reset_count));
		builder.setPositiveButton(getString(R.string.button_yes),
				(dialog, id) -> {
					mTimeStart.stop();
					countStart = false;
					mCounterTimeRest.stop();
					preferenceEmbarazoManager.setCounterContraction(false);
					mTimeStart.setBase(SystemClock.elapsedRealtime());
					mCounterTimeRest.setBase(SystemClock.elapsedRealtime());
					mWrapperStart.setVisibility(View.VISIBLE);
					mWrapperStop.setVisibility(View.GONE);
					mResetButton.setVisibility(View.GONE);
					mStopButton.setVisibility(View.GONE);
					mDateStart = null;
					mDateFinish = null;
					mData.clear();
					mContraction = new Contraction();
					DataBaseManagerLocal.getDataBaseLocal().deleteContractions();
					adapter.notifyDataSetChanged();
					// searchData shows the reset button again only if the database still returns
					// rows.
					searchData();
				});
		builder.setNegativeButton(getString(R.string.button_no), (dialog, id) -> {

		});
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_week, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow goes through onBackPressed, so it gets the same background-counting
				// prompt.
				this.onBackPressed();
				break;

			case R.id.info:
				AlertDialog.Builder builder = new AlertDialog.Builder(ContractionsCounterActivity.this);
				builder.setTitle(R.string.info_title).setMessage(R.string.contraction_dialog_content);
				builder.setPositiveButton(getResources().getString(R.string.info_ok), (dialog, id) -> {

				});
				builder.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Compares class names against ActivityManager.getRunningServices; returns false when the
	 * manager is unavailable.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (null != manager) {
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onBackPressed() {
		// Not counting: when this is the only activity in the task, the home screen is opened
		// before closing so the user does not leave the app.
		if (!countStart) {
			if (isTaskRoot()) {
				startActivity(new Intent(ContractionsCounterActivity.this,
						HomeActivity.class));
			}
			super.onBackPressed();
		} else {
			Intent intent = new Intent(ContractionsCounterActivity.this,
					ContractionBackgroundService.class);

			// The chronometer bases and the phase go to the service as extras.
			intent.putExtra("time_duraction", mCounterTimeRest.getBase());
			intent.putExtra("time_start", mTimeStart.getBase());
			intent.putExtra("contraction_state", state);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ContractionsCounterActivity.this);
			builder.setTitle(getResources()
					.getString(R.string.contraction_warning_title));
			builder.setMessage(getResources().getString(
					R.string.contraction_exit));
			builder.setPositiveButton(getString(R.string.button_yes),
					(dialog, id) -> {
						// The service is started only while the counting flag is set and no
						// instance is running; on API 26 and above it must be started as a
						// foreground service.
						if (preferenceEmbarazoManager.isCounterContraction()) {
							Toast.makeText(getApplication(),
									getString(R.string.contraction_toast_continue_count), Toast.LENGTH_SHORT).show();
							if (!isMyServiceRunning(ContractionBackgroundService.class)) {
								if (Build.VERSION.SDK_INT >= 26) {
									startForegroundService(intent);
								} else {
									startService(intent);
								}
							}
						}
						if (isInterstitialLoaded()) {
							// On API 26 the interstitial is skipped and home is opened directly.
							if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
								showInterstitialAndFinishApp(null);
								startActivity(new Intent (this, HomeActivity.class));
							} else {
								startActivity(new Intent(this, HomeActivity.class));
							}
						} else {
							startActivity(new Intent(this, HomeActivity.class));
						}
					});
			builder.setNegativeButton(getString(R.string.button_no_thanks),
					(dialog, id) -> {
						if (isInterstitialLoaded()) {
							if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
								showInterstitialAndFinishApp(null);
							} else {
								startActivity(new Intent(this, HomeActivity.class));
							}
						} else {
							startActivity(new Intent(this, HomeActivity.class));
						}
					});
			builder.setNeutralButton(getResources()
					.getString(R.string.cancel), (dialog, id) -> {

			});
			builder.show();
		}
	}

	/**
	 * Reloads contractions from the database, reverses the returned order and replaces the
	 * adapter. Each call builds a fresh list, so mData is replaced rather than updated.
	 */
	private void searchData() {
		mData = DataBaseManagerLocal.getDataBaseLocal().getMyContractions();
		Collections.reverse(mData);
		if (mData.size() > 0) {
			mResetButton.setVisibility(View.VISIBLE);
		}

		adapter = new ContractionsAdapter(getApplicationContext(), mData);
		mRecyclerView.setAdapter(adapter);

	}

	/**
	 * 1 begins a contraction and fills the record's identity, date, hour and interval; 2 ends it,
	 * records its duration and starts the rest timer.
	 */
	private void contraction(int result) {
		countStart = true;
		if (result == 1) {
			state = 1;
			mTimeStart.start();
			preferenceEmbarazoManager.setStateContractionStart(state);
			preferenceEmbarazoManager.setCounterContraction(true);
			mWrapperStart.setVisibility(View.GONE);
			mWrapperStop.setVisibility(View.VISIBLE);
			SimpleDateFormat formatterDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
			SimpleDateFormat formatterHour = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			// Falls back to the current time when no start date is set.
			Date currentLocDate = mDateStart != null ? mDateStart : Calendar.getInstance().getTime();
			String dateFormatter = formatterDate.format(currentLocDate);
			String hourFormatter = formatterHour.format(currentLocDate);
			mContraction.setUuid(UUID.randomUUID().toString());
			mContraction.setDate(dateFormatter);
			mContraction.setHour(hourFormatter);
			// With a previous finish, the interval from that finish is stored with state 0. The
			// very first contraction on an empty list gets state 1 and no interval.
			if (mDateFinish != null) {
				mContraction.setIntervale((int) ((mDateStart.getTime() - mDateFinish.getTime()) / 1000));
				mContraction.setState(0);
			} else if (mData.size() == 0) {
				mContraction.setState(1);
			}
			mCounterTimeRest.stop();
		} else if (result == 2) {
			state = 2;
			mWrapperStart.setVisibility(View.VISIBLE);
			mWrapperStop.setVisibility(View.GONE);
			mTimeStart.stop();
			preferenceEmbarazoManager.setStateContractionStart(state);
			mCounterTimeRest.start();

			// The finish time is saved so that onResume and stopContraction can rebuild the rest
			// timer and the interval.
			preferenceEmbarazoManager.setTimeContractionDuration(mDateFinish.getTime());
			// Whole seconds since the chronometer base; for example, 45,500 ms elapsed is stored
			// as 45.
			int seconds = (int) ((SystemClock.elapsedRealtime() - mTimeStart.getBase()) / 1000);
			mContraction.setduration(seconds);
		}
	}

	/**
	 * A non-cancelable list dialog; the chosen index becomes the intensity and the record is saved
	 * at that moment.
	 */
	public void showDialogIntensity() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.contraction_alert_title))
				.setCancelable(false)
				.setItems(R.array.contraction_intensity,
						(dialog, which) -> {
							mContraction.setIntensity(which);
							DataBaseManagerLocal.getDataBaseLocal().addContraction(mContraction);
							adapter.notifyDataSetChanged();
							searchData();
							mResetButton.setVisibility(View.VISIBLE);
							if (countStart)
								mStopButton.setVisibility(View.VISIBLE);
						});

		builder.show();
	}

}
