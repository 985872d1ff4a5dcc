/*
 * Drives a home-screen pregnancy widget whose content the static UpdateServices.buildUpdate
 * rebuilds from default SharedPreferences. On an update request, onUpdate enqueues UpdateServices
 * once and sets a repeating three-hour alarm that starts it again. It then pushes a full update to
 * each widget, showing one of three containers according to the widget's width in cells.
 * UpdateServices runs in the foreground with notification id 4 and sends buildUpdate's result to
 * every instance as a partial update, so the container that updateUI chose stays in place. A
 * resize goes through onAppWidgetOptionsChanged to the same updateUI.
 */
package com.norrelor.embarazosemanaasemana.widgets;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.Splash;
import com.norrelor.embarazosemanaasemana.helpers.Utils;

public class PregnancyWidget extends AppWidgetProvider {
    /**
     * Holds the framework's widget-enabled action string. Here it only tags the intent that
     * onUpdate sends to UpdateServices, and onHandleWork never reads the action.
     */
    public static final String PREGNANCY_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_ENABLED";
    /**
     * Action put on the Splash intent that buildUpdate attaches to the widget's outer layout.
     */
    private static final String OPEN_CLICKED = "openAppPregnancyClick";
    /**
     * Job id passed to enqueueWork; JobIntentService expects the same id for every enqueue of a
     * given service class.
     */
    static final int JOB_ID_WIDGET = 1000;

    /**
     * Static, so every UpdateServices instance shares the one NotificationManager once getManager
     * has filled it.
     */
    private static NotificationManager manager = null;
    private static final String TAG = "WidgetEmbarazo";

    /**
     * Repeat period of the update alarm: 10800000 ms is 3 hours.
     */
    long interval = 10800000;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if ("openAppPregnancyClick".equals(intent.getAction()))
        {
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // The same intent serves the immediate enqueue and the alarm, so both requests look alike
        // to the service.
        final Intent startSrv = new Intent(context, UpdateServices.class);
        startSrv.setAction(PregnancyWidget.PREGNANCY_WIDGET_UPDATE);
        // On O and later the alarm must start the service as a foreground service, and
        // UpdateServices.onCreate meets that by calling startForeground. Request code 0 and flags
        // 0 give every onUpdate an equal PendingIntent.
        final PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, startSrv, 0)
                : PendingIntent.getService(context, 0, startSrv, 0);

        //Start Service
        UpdateServices.startService(context, startSrv);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the equal PendingIntent first leaves a single alarm schedule however often
        // onUpdate runs. The new ELAPSED_REALTIME alarm counts from boot, does not wake a sleeping
        // device, and is first due at the current time, then every interval.
        alarmManager.cancel(pendingIntent);

        //Alarm Manager Set Repeating
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), interval, pendingIntent);

        int appWidgetId;
        // Before Jelly Bean no options bundle exists, so this loop does nothing and the widgets
        // get only the service's partial update.
        for (int widgetId : appWidgetIds) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                appWidgetId = widgetId;
                Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                // For example, a minWidth of 250 dp gives 3 cells, which selects lytWidget2 in
                // updateUI.
                int effectiveNumCellsWidth = getCellsForSize(minWidth);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int effectiveNumCellsHeight = getCellsForSize(minHeight);

                // The three containers' visibility is set on UpdateServices.buildUpdate's texts
                // and images, so this full update holds both.
                updateUI(context, effectiveNumCellsWidth, appWidgetManager, appWidgetId);
                Log.e("App Widget", "Updating UI for the 1st time placement");
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int minWidth =  newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int effectiveNumCellsWidth = getCellsForSize(minWidth);
        updateUI(context, effectiveNumCellsWidth, appWidgetManager, appWidgetId);
    }

    /**
     * Shows exactly one of the three containers. 1 or 2 cells show lytWidget1, 3 or 4 show
     * lytWidget2, and 5 or more show lytWidget3. getCellsForSize never returns less than 1, so the
     * default case only sees 6 and up.
     */
    private void updateUI(Context context, int effectiveCells, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Get the layout for the App Widget
        RemoteViews views = UpdateServices.buildUpdate(context);
        switch (effectiveCells) {
            case 1:
                views.setViewVisibility(R.id.lytWidget1, View.VISIBLE);
                views.setViewVisibility(R.id.lytWidget2, View.GONE);
                views.setViewVisibility(R.id.lytWidget3, View.GONE);
                break;
            case 2:
                views.setViewVisibility(R.id.lytWidget1, View.VISIBLE);
                views.setViewVisibility(R.id.lytWidget2, View.GONE);
                views.setViewVisibility(R.id.lytWidget3, View.GONE);
                break;
            case 3:
                views.setViewVisibility(R.id.lytWidget1, View.GONE);
                views.setViewVisibility(R.id.lytWidget2, View.VISIBLE);
                views.setViewVisibility(R.id.lytWidget3, View.GONE);
                break;
            case 4:
                views.setViewVisibility(R.id.lytWidget1, View.GONE);
                views.setViewVisibility(R.id.lytWidget2, View.VISIBLE);
                views.setViewVisibility(R.id.lytWidget3, View.GONE);
                break;
            case 5:
                views.setViewVisibility(R.id.lytWidget1, View.GONE);
                views.setViewVisibility(R.id.lytWidget2, View.GONE);
                views.setViewVisibility(R.id.lytWidget3, View.VISIBLE);
                break;
            default:
                views.setViewVisibility(R.id.lytWidget1, View.GONE);
                views.setViewVisibility(R.id.lytWidget2, View.GONE);
                views.setViewVisibility(R.id.lytWidget3, View.VISIBLE);
                break;
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns one less than the smallest n from 2 upward for which 70 * n - 30 is at least size.
     * For size 250, n = 2 gives 110 and n = 3 gives 180, both below 250; n = 4 gives 250, which is
     * not below 250, so the loop stops and the method returns 3. Any size up to 110, including 0
     * from a missing option, returns 1.
     */
    private static int getCellsForSize(int size) {
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
    /**
     * Refreshes every widget instance. Its onStartCommand override also lets the alarm start it
     * directly.
     */
    public static class UpdateServices extends JobIntentService {
        static void startService(Context context, Intent intent) {
            enqueueWork(context, UpdateServices.class, JOB_ID_WIDGET, intent);
        }
        @Override
        protected void onHandleWork(Intent intent) {
            final RemoteViews widgetViews = buildUpdate(this);
            final ComponentName widget = new ComponentName(this, PregnancyWidget.class);
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(widget), widgetViews);
            stopSelf();
            stopForeground(true);
        }

        /**
         * The foreground notification uses id 4, apart from the reminders' 1, the contraction
         * service's 2 and the reminder service's 3, so none replaces another and stopping this
         * service takes no reminder away. On O and later it is kept quiet with channel importance
         * MIN and VISIBILITY_SECRET.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String chaneel_id = "widget_update";
                int importance = NotificationManager.IMPORTANCE_MIN;
                NotificationChannel mChannel = new NotificationChannel(chaneel_id, this.getString(R.string.app_name), importance);

                Notification.Builder builder2;
                mChannel.setShowBadge(false);
                builder2 = new Notification.Builder(this, chaneel_id)
                        .setSmallIcon(getApplicationInfo().icon)
                        .setVisibility(Notification.VISIBILITY_SECRET);
                // The channel is registered before startForeground posts the notification, because
                // on O and later posting to a channel id that does not exist fails.
                getManager().createNotificationChannel(mChannel);
                Notification mNotification = builder2.build();
                startForeground(4, mNotification);
            } else {
                builder = new NotificationCompat.Builder(this);
                builder.setPriority(Notification.PRIORITY_MIN);
                Notification mNotification = builder.build();
                startForeground(4, mNotification);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Starts that arrive here, such as the alarm's, run the work at once on the main
            // thread instead of through the job queue. START_STICKY asks the system to recreate
            // the service after it is killed, possibly with a null intent.
            onHandleWork(intent);
            return START_STICKY;
        }

        private NotificationManager getManager() {
            if (manager ==null) {
                manager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
            }
            return(manager);
        }

        private static RemoteViews buildUpdate(Context context) {
            // Static, so the provider and the service build identical views. themeWidget picks the
            // images, and dueDate and babyName pick the texts.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_widget_2x);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Intent i = new Intent(context, Splash.class);
            i.setAction(OPEN_CLICKED);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and
            // refreshes its contents, so a tap on lytWidgetOut opens Splash with OPEN_CLICKED.
            views.setOnClickPendingIntent(R.id.lytWidgetOut, PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
            // themeWidget is stored as a string. Values 1 to 6 select wg_bebe_1 to wg_bebe_6 for
            // all three sizes, and any other integer falls back to 1. A value that is not an
            // integer makes parseInt throw NumberFormatException.
            switch (Integer.parseInt(preferences.getString("themeWidget", "1"))) {
                case 1:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_1);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_1);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_1);
                    break;
                case 2:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_2);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_2);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_2);
                    break;
                case 3:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_3);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_3);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_3);
                    break;
                case 4:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_4);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_4);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_4);
                    break;
                case 5:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_5);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_5);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_5);
                    break;
                case 6:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_6);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_6);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_6);
                    break;
                default:
                    views.setImageViewResource(R.id.imgWidget2x, R.drawable.wg_bebe_1);
                    views.setImageViewResource(R.id.imgWidget3x, R.drawable.wg_bebe_1);
                    views.setImageViewResource(R.id.imgWidget4x, R.drawable.wg_bebe_1);
                    break;
            }

            String texto1;
            String texto2;
            String babyDueDate = preferences.getString("dueDate", "");
            String babyName = preferences.getString("babyName", "");
            // An empty name becomes the localized default. Either way the name later passes
            // through Html.fromHtml, so any tags inside it render as markup.
            if (babyName.isEmpty())
                babyName = context.getResources().getString(R.string.yourbaby);
            if (babyDueDate.isEmpty()) {
                views.setViewVisibility(R.id.mesWidget3x, View.GONE);
                views.setViewVisibility(R.id.mesWidget4x, View.GONE);
                views.setTextViewText(R.id.txtWidgetTitle2x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                views.setTextViewText(R.id.txtWidgetTitle3x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                views.setTextViewText(R.id.txtWidget3x, Html.fromHtml(context.getResources().getString((R.string.widget_check_message))));
                views.setTextViewText(R.id.txtWidgetTitle4x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                views.setTextViewText(R.id.txtWidget4x, Html.fromHtml(context.getResources().getString((R.string.widget_check_message))));
            } else {
                int babyWeeek = Utils.getWeeksDueDate(babyDueDate);
                int babyDay = Utils.getDaysWeeksDueDate(babyDueDate);
                // Week 1 to 39 shows the countdown and week 40 or more the congratulation. Week 0
                // or below shows the same check texts as a missing date but leaves the month
                // labels' visibility unchanged.
                if (babyWeeek > 0) {
                    if (babyWeeek < 40) {
                        // Counts down to the end of week 39. Week 30, day 3 gives daysLeft 4 and
                        // weeksLeft 9, shown as 9 weeks and 4 days. A count of 1 switches to the
                        // singular string.
                        int daysLeft = 7 - babyDay;
                        if (daysLeft == 1)
                            texto2 = "<b>" + 1 + "</b> " + context.getResources().getString(R.string.home_day);
                        else
                            texto2 = "<b>" + daysLeft + "</b> " + context.getResources().getString(R.string.home_days);

                        int weeksLeft = 39 - babyWeeek;
                        if (weeksLeft == 1)
                            texto1 = "<b>" + 1 + "</b> " + context.getResources().getString(R.string.home_week);
                        else
                            texto1 = "<b>" + weeksLeft + "</b> " + context.getResources().getString(R.string.home_weeks);
                        // Integer division by 4: weeks 1 to 3 give month 0 and hide the labels,
                        // and week 30 gives month 7. The label text is set in both cases.
                        int babyMonth = (babyWeeek / 4);
                        String month;
                        if (babyMonth < 1) {
                            views.setViewVisibility(R.id.mesWidget3x, View.GONE);
                            views.setViewVisibility(R.id.mesWidget4x, View.GONE);
                            month = context.getResources().getString(R.string.mes) + " " + babyMonth;
                        } else {
                            views.setViewVisibility(R.id.mesWidget3x, View.VISIBLE);
                            views.setViewVisibility(R.id.mesWidget4x, View.VISIBLE);
                            month = context.getResources().getString(R.string.mes) + " " + babyMonth;
                        }
                        views.setTextViewText(R.id.mesWidget3x, month);
                        views.setTextViewText(R.id.mesWidget4x, month);
                        views.setTextViewText(R.id.txtWidgetTitle2x, Html.fromHtml("<b>" + context.getResources().getString(R.string.home_week) + " " + babyWeeek + ". " + context.getResources().getString(R.string.home_day) + " " + babyDay + "</b>"));
                        views.setTextViewText(R.id.txtWidgetTitle3x, Html.fromHtml("<b>" + context.getResources().getString(R.string.home_week) + " " + babyWeeek + ". " + context.getResources().getString(R.string.home_day) + " " + babyDay + "</b>"));
                        views.setTextViewText(R.id.txtWidgetTitle4x, Html.fromHtml("<b>" + context.getResources().getString(R.string.home_week) + " " + babyWeeek + ". " + context.getResources().getString(R.string.home_day) + " " + babyDay + "</b>"));
                        // In week 39 weeksLeft is 0, so only the days text is shown.
                        if (babyWeeek == 39) {
                            views.setTextViewText(R.id.txtWidget3x, Html.fromHtml(babyName + " " + context.getResources().getString(R.string.widget_bornin) + " " + texto2));
                            views.setTextViewText(R.id.txtWidget4x, Html.fromHtml(babyName + " " + context.getResources().getString(R.string.widget_bornin) + " " + texto2));
                        } else {
                            views.setTextViewText(R.id.txtWidget3x, Html.fromHtml(babyName + " " + context.getResources().getString(R.string.widget_bornin) + " " + texto1 + " " + context.getResources().getString(R.string.home_and) + " " + texto2));
                            views.setTextViewText(R.id.txtWidget4x, Html.fromHtml(babyName + " " + context.getResources().getString(R.string.widget_bornin) + " " + texto1 + " " + context.getResources().getString(R.string.home_and) + " " + texto2));
                        }
                    } else {
                        views.setTextViewText(R.id.txtWidgetTitle2x, Html.fromHtml(context.getResources().getString((R.string.widget_congratulations))));
                        views.setTextViewText(R.id.txtWidgetTitle3x, Html.fromHtml(context.getResources().getString((R.string.widget_congratulations))));
                        views.setTextViewText(R.id.txtWidget3x, Html.fromHtml(babyName + " " + context.getResources().getString((R.string.widget_congratulations_message))));
                        views.setTextViewText(R.id.txtWidgetTitle4x, Html.fromHtml(context.getResources().getString((R.string.widget_congratulations))));
                        views.setTextViewText(R.id.txtWidget4x, Html.fromHtml(babyName + " " + context.getResources().getString((R.string.widget_congratulations_message))));
                        views.setViewVisibility(R.id.mesWidget3x, View.GONE);
                        views.setViewVisibility(R.id.mesWidget4x, View.GONE);
                    }
                } else {
                    views.setTextViewText(R.id.txtWidgetTitle2x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                    views.setTextViewText(R.id.txtWidgetTitle3x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                    views.setTextViewText(R.id.txtWidget3x, Html.fromHtml(context.getResources().getString((R.string.widget_check_message))));
                    views.setTextViewText(R.id.txtWidgetTitle4x, Html.fromHtml(context.getResources().getString((R.string.widget_check))));
                    views.setTextViewText(R.id.txtWidget4x, Html.fromHtml(context.getResources().getString((R.string.widget_check_message))));
                }
            }
            // The caller picks a full update, which replaces the widget's views, or a partial one,
            // which merges these actions into them.
            return views;
        }
    }
}
