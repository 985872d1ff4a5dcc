/*
 * Puts a banner ad into a caller-given ViewGroup. It falls back to a local image when there is no
 * network, when building or loading the AdMob view throws, or when the ad fails to load before any
 * success. Anything is shown only if the application object reports that publicity is enabled. The
 * bLoaded flag and the _adView and _imgView references are shared by the load methods, the ad
 * callbacks and Destroy; Destroy removes both views and clears the flag so loading can start over.
 * The class also offers a static MD5 hex helper.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.Utils;

public class PublicityAdMob extends AdListener {
    private Context _context;
    private final Utils _ut;
    protected AdView _adView = null;
    private FentazaBaseApp _appContext;
    private ImageView _imgView = null;
    /**
     * Becomes true once an ad has loaded or the fallback image has been added. It blocks repeat
     * loads and stops a later load failure from adding the image.
     */
    Boolean bLoaded = false;
    private ViewGroup _layout;

    public PublicityAdMob(Activity context, ViewGroup target) {
        this._ut = new Utils(context);
        this._layout = target;
        this._context = context;
        _appContext = (FentazaBaseApp) context.getApplicationContext();
    }

    public void LoadPublicity() {

        if (ShowPublicity()) {
            // Both checks matter. _adView is set before the ad has loaded, so a second call during
            // loading is rejected by the null check. An image fallback leaves _adView null, so
            // that case is rejected by bLoaded.
            if (!bLoaded && _adView == null) {
                if (_ut.bNetwork) {
                    try {
                        _adView = _ut.obtainAdMobAd(_appContext.getAdMobAd());
                        //Listener
                        _adView.setAdListener(this);
                        _layout.addView(_adView);
                        //Cargando la publicidad
                        Bundle extras = new Bundle();
                        // Passed to the AdMob adapter as a network extra that caps the content
                        // rating of served ads.
                        extras.putString("max_ad_content_rating", "T");
                        AdRequest adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        _adView.loadAd(adRequest);
                    } catch (Exception | ExceptionInInitializerError e) {
                        // The catch also covers ExceptionInInitializerError, which is an Error
                        // rather than an Exception, so a failing static setup inside the ad code
                        // still ends in the image fallback.
                        loadAlternativeAd();
                    }
                } else {
                    _imgView = _ut.obtainImg(_appContext);
                    _layout.addView(_imgView);
                    bLoaded = true;
                }
            }
        }
    }

    public void LoadPublicityNative(String adMobAd, int scale, int scaleY) {
        if (ShowPublicity() && _ut.bNetwork  && !bLoaded) {
            try {
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "T");
                // The flag is set before the request, so onAdFailedToLoad sees it as true and no
                // image replaces a failed ad on this path. If anything here throws, no fallback
                // runs.
                bLoaded = true;
                _adView = _ut.obtainAdMobAdNativeSize(adMobAd, scale, scaleY);
                //Listener
                _adView.setAdListener(this);
                _layout.addView(_adView);
                //Cargando la publicidad
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                _adView.loadAd(adRequest);
            } catch (Exception e) {
            }
        }
    }

    public boolean ShowPublicity() {
        return this._appContext.getShowPublicity();
    }

    public void Resume() {
        if (_adView != null)
            _adView.resume();
    }

    public void Pause() {
        if (_adView != null)
            _adView.pause();
    }

    public void Destroy() {
        if (_adView != null) {
            _adView.removeAllViews();
            _layout.removeView(_adView);
            _adView.destroy();
            _adView = null;
        }
        if (_imgView != null) {
            _layout.removeView(_imgView);
            _imgView = null;
        }
        // Cleared last so that a following LoadPublicity call passes its guard and builds a fresh
        // view.
        bLoaded = false;
    }

    @Override
    public void onAdLoaded() {
        bLoaded = true;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if(!bLoaded )
            loadAlternativeAd();
    }

    /**
     * The ad view is removed and destroyed first so the layout never holds both the ad and the
     * image.
     */
    private void loadAlternativeAd() {
        if (_adView != null) {
            _layout.removeView(_adView);
            _adView.destroy();
            _adView = null;
        }
        _imgView = _ut.obtainImg(_appContext);
        _layout.addView(_imgView);
        bLoaded = true;
    }

    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0–255. Byte 0x0A gives "a", padded
                // to "0a", so a 16-byte digest always yields 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
