/*
 * Manages one interstitial ad that every activity of this class shares through static fields. When
 * no network ad is ready, it falls back to a house-ad activity. loadAdInterstitial must run first:
 * it latches _pub.ShowPublicity() into _bShowPublicity, resets _bPublicityShowed and starts the
 * load. The guarded show methods then check those flags, so each load is displayed at most once
 * through them. The finish-app variants close the activity after the ad or the fallback screen,
 * and onActivityResult handles the fallback's return. The task variant tells its caller, through a
 * TaskCompletionSource, whether an ad was shown and then closed.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.fentaza.leositesbase_lib.activity.BaseInterstitialAd;

import java.util.Random;

public class BaseActivityInterstitialAdMob extends BaseActivityAdMob
{
    /**
     * Static, so the same ad object and its loaded state outlive any one instance. It is created
     * lazily in loadAdInterstitial and set back to null when the first finish-app path closes the
     * ad.
     */
    private static InterstitialAd _interstitial = null;
    /**
     * Snapshot of _pub.ShowPublicity() from the last loadAdInterstitial call. It stays false until
     * that method runs, so no show method displays anything before then.
     */
    private static boolean _bShowPublicity = false;
    /**
     * Set just before show() and cleared by loadAdInterstitial, so each load allows one display
     * through the guarded show methods.
     */
    private static boolean _bPublicityShowed = false;

    /**
     * Read only when the shared ad object is first created. It must therefore be set before the
     * first loadAdInterstitial call, and later changes do not reach an existing ad.
     */
    private String _adUnitId = "";

    public void SetAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public InterstitialAd getInterstitial() {
        return _interstitial;
    }


    public void loadAdInterstitial(Context context)
    {
        // The flag and the reset are written even when _pub.ShowPublicity() is false, so a later
        // show call sees false and completes or finishes without showing.
        _bShowPublicity = _pub.ShowPublicity();
        _bPublicityShowed = false;
        if (_pub.ShowPublicity()) {
            if (_interstitial == null) {
                // Built with the application context, so the static ad does not hold on to this
                // activity.
                _interstitial = new InterstitialAd(getApplicationContext());
                _interstitial.setAdUnitId(_adUnitId);
            }

            // Any exception from building or sending the request is caught and ignored, which
            // leaves the ad unloaded so the show methods take their not-loaded branches.
            try {
                Bundle extras = new Bundle();
                // Passes a maximum content rating to the AdMob adapter as network extras for this
                // request.
                extras.putString("max_ad_content_rating", "T");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                _interstitial.loadAd(adRequest);
            } catch (Exception ex) {

            }
        }
    }


    /**
     * Completes the task with true only when a shown ad is closed. It completes with false when
     * the flag is off, there is no ad, the ad is not loaded, the ad was already shown since the
     * last load, or the listener reports a load failure.
     */
    public void showInterstitial(final TaskCompletionSource<Boolean> interstitialCompletition)
    {
        if (_bShowPublicity && _interstitial != null) {
            if (_interstitial.isLoaded()) {
                if (!_bPublicityShowed) {
                    // The listener is replaced on each display, so only the latest caller's task
                    // is completed by these callbacks.
                    _interstitial.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            // trySetResult is used in callbacks because the task may already be
                            // complete; it returns false there, whereas setResult would throw.
                            interstitialCompletition.trySetResult(true);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            interstitialCompletition.trySetResult(false);
                        }
                    });
                    _bPublicityShowed = true;
                    _interstitial.show();
                } else {
                    interstitialCompletition.setResult(false);

                }
            } else {
                interstitialCompletition.setResult(false);

            }
        } else {
            interstitialCompletition.setResult(false);

        }
    }

    /**
     * Static variant with no callback: it shows the ad when allowed and loaded, without checking
     * or setting _bPublicityShowed.
     */
    public static void showInterstitial()
    {
        if (_bShowPublicity && _interstitial != null) {
            if (_interstitial.isLoaded()) {
                _interstitial.show();
            }
        }
    }

    /**
     * Decides how the activity ends. A loaded, unshown ad is shown and the activity finishes when
     * it closes; an already-shown ad means finish at once. An unloaded or missing ad opens the
     * fallback screen, and when the flag is off the activity finishes at once.
     */
    public void showInterstitialAndFinishApp(final LoadInterstitialOfflineListener listener)
    {
        if (_bShowPublicity)
        {
            if (_interstitial != null && _interstitial.isLoaded())
            {
                if (!_bPublicityShowed)
                {
                    _interstitial.setAdListener(new AdListener() {
                        public void onAdClosed()
                        {
                            finish();
                            // Dropping the shared ad makes the next loadAdInterstitial build a
                            // fresh one with the current ad unit id.
                            _interstitial = null;
                        }
                    });
                    _bPublicityShowed = true;
                    _interstitial.show();
                }
                else
                {
                    finish();
                }
            }
            else
            {
                loadAlternativeAd(listener);
            }
        } else {
            finish();
        }
    }

    /**
     * Same decision order, but the caller's AdListener takes over the close event. This path
     * therefore finishes the activity itself only when the ad was already shown or the flag is
     * off.
     */
    public void showInterstitialAndFinishApp(final AdListener listener, final LoadInterstitialOfflineListener listenerOffline)
    {
        if (_bShowPublicity)
        {
            if (_interstitial != null && _interstitial.isLoaded())
            {
                if (!_bPublicityShowed)
                {
                    _interstitial.setAdListener(listener);
                    _bPublicityShowed = true;
                    _interstitial.show();
                }
                else
                {
                    finish();
                }
            }
            else
            {
                loadAlternativeAd(listenerOffline);
            }
        }
        else
        {
            finish();
        }
    }


    /**
     * False when no ad has been created yet; otherwise the ad's own loaded state.
     */
    public boolean isInterstitialLoaded()
    {
        if (_interstitial != null)
            return _interstitial.isLoaded() ;
        return false;
    }

    /**
     * Stored by loadAlternativeAd and read in onActivityResult. A null listener makes the activity
     * finish when the fallback screen returns.
     */
    private LoadInterstitialOfflineListener listener;
    /**
     * Request code that marks results coming back from the fallback ad screen.
     */
    private int AD_INTERSTITIAL = 999;

    private void loadAlternativeAd(LoadInterstitialOfflineListener listener)
    {
        this.listener = listener;
        Intent intent = new Intent(this, BaseInterstitialAd.class);

        // nextInt(5) yields 0 to 4, so pos runs from 1 to 5 and each value matches exactly one
        // case below; for example, a draw of 0 becomes case 1.
        int pos = new Random().nextInt(5) + 1;
        // Each case fills the same six extra keys with one promotion's colour, title, message,
        // image id and two store links.
        switch (pos)
        {
            case 3:
                intent.putExtra("COLOR", "#E0B338");
                intent.putExtra("TITLE_AD","Dólar Colombia");
                intent.putExtra("MESSAGE_AD","Encuentra la información actualizada del valor del dolar y la tasa representativa del mercado en Colombia.");
                // getIdentifier looks the drawable up by name in this app's package and returns 0
                // when no such resource exists.
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_dolar","drawable",getPackageName()));
                intent.putExtra("URL_1","market://details?id=com.example.dolarhoy");
                intent.putExtra("URL_2","https://play.google.com/store/apps/details?id=com.example.dolarhoy");
                break;

            case 2:
                intent.putExtra("COLOR", "#D27B34");
                intent.putExtra("TITLE_AD", "Taximetro GPS");
                intent.putExtra("MESSAGE_AD", "Calcula la tarifa de taxi en tu ciudad para que te cobren lo que es justo. Permite configurar los parametros de la ciudad y compartir el viaje con amigos.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_taximetro", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.example.taximetrogps");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.example.taximetrogps");
                break;

            case 4:
                intent.putExtra("COLOR", "#BF3B70");
                intent.putExtra("TITLE_AD", "Embarazo Semana a Semana");
                intent.putExtra("MESSAGE_AD", "Encuentra los mejores consejos e información semana por semanas para ti y tu bebé durante el embarazo.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_embarazo", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.example.embarazosemanaasemana");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.example.embarazosemanaasemana");
                break;

            case 1:
                intent.putExtra("COLOR", "#7A8A91");
                intent.putExtra("TITLE_AD", "Velocímetro GPS");
                intent.putExtra("MESSAGE_AD", "Ideal para medir velocidad, calcular distancias, tiempos de recorrido, altitud, calorias quemadas, mapas de rutas y mucho más. Puede usarse con vehículos, bicicleta o a pie.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_velocimetro", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.example.speedometer");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.example.speedometer");
                break;

            case 5:
                intent.putExtra("COLOR", "#E8A054");
                intent.putExtra("TITLE_AD", "Ejercicios Caseros");
                intent.putExtra("MESSAGE_AD", "Ejercitate, trabaja todo tu cuerpo y ponte en forma. Ejercicios y rutinas rápidas para realizar en la comodidad de tu casa.");
                intent.putExtra("IMAGE_ID_AD", getResources().getIdentifier("ad_full_ejercicios", "drawable", getPackageName()));
                intent.putExtra("URL_1", "market://details?id=com.example.homeworkouts");
                intent.putExtra("URL_2", "https://play.google.com/store/apps/details?id=com.example.homeworkouts");
                break;
        }

        // Started for a result so that the return arrives in onActivityResult tagged with
        // AD_INTERSTITIAL.
        startActivityForResult(intent, AD_INTERSTITIAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the fallback screen's return is handled here, and its result code and data are
        // ignored. Every other request goes to the superclass.
        if (requestCode == AD_INTERSTITIAL)
        {
            if (listener == null) {
                finish();
            } else {
                listener.closeOffline();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Callback for when the fallback ad screen has returned; an implementer decides what happens
     * in place of finishing the activity.
     */
    public interface LoadInterstitialOfflineListener
    {
        void closeOffline();
    }
}
