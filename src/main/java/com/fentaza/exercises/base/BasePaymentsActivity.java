package com.fentaza.exercises.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fentaza.exercises.utilPurchase.IabHelper;
import com.fentaza.exercises.utilPurchase.IabResult;
import com.fentaza.exercises.utilPurchase.Inventory;
import com.fentaza.exercises.utilPurchase.Purchase;
import com.fentaza.exercises.utilPurchase.PurchaseUtil;
import com.fentaza.fentaza_exercises_lib.R;

/**
 * Subclasses must call the setters before this onCreate runs, because onCreate and initPayments
 * read those fields straight away.
 */
@SuppressWarnings("unused")
public class BasePaymentsActivity extends AppCompatActivity{

    private static final String TAG = "BasePaymentsActivity";

    /**
     * The two request codes let onActivityResult tell the login result apart from the purchase
     * flow result.
     */
    private static final int LOGIN_REQUEST = 8080;

    // Código de petición para el flujo de compra
    private static final int RC_REQUEST = 10001;

    //Llave pública para la facturación integrada
    private String _publicKey;

    //URL del servicio web de validación de compras
    private String _urlWS;

    //Namespace del servicio web
    private String _namespaceWS;
    //Soap action del servicio web
    private String _soapActionWS;

    //Identificador del producto a comprar
    private String _productSkuPublicity;

    //Identificador de la aplicación
    private int _appID;

    //Clase para la actividad principal
    public Class<?> _homeClass;
    //Clase para la actividad de login
    public Class<?> _signInClass;

    // The helper object
    IabHelper mHelper;

    public void setAppID(int appID) {
        _appID = appID;
    }

    public void setHomeClass(Class<?> _homeClass) {
        this._homeClass = _homeClass;
    }

    public void setSignInClass(Class<?> _signInClass) {
        this._signInClass = _signInClass;
    }

    public void setUrlWS(String urlWS) {
        this._urlWS = urlWS;
    }

    public void setNamespaceWS(String namespaceWS){
        this._namespaceWS = namespaceWS;
    }

    public void setSoapActionWS(String soapActionWS) {
        this._soapActionWS = soapActionWS;
    }

    public void setProductSkuPublicity(String productSkuPublicity) {
        this._productSkuPublicity = productSkuPublicity;
    }

    public void setPublicKey(String publicKey) {
        _publicKey = publicKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        //Si no tiene publicidad pasamos
        if (!prefs.getBoolean("noAdsYear", false)){

            //Si no está logado vamos a la actividad de login
            if (!prefs.getBoolean("isAuthenticated", false)) {
                Intent intSignIn = new Intent(BasePaymentsActivity.this, _signInClass);
                startActivityForResult(intSignIn, LOGIN_REQUEST);
            } else {
                //Lanzamos la inicialización de la aplicación
                initPayments();
            }
        } else {
            //Ya tiene la publicidad quitada: avisamos y cerramos
            new AlertDialog.Builder(BasePaymentsActivity.this).setMessage(R.string.noAds)
                    .setPositiveButton(R.string.sClose, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }

    }

    /**
     * Creates a new helper on every call, either from onCreate or after a successful login.
     */
    private void initPayments(){

        mHelper = new IabHelper(this, _publicKey);

        // Start setup. This is async and the UI will be notified when setup is done.
        mHelper.startSetup(result -> {
            Log.d(TAG, "Setup finished.");

            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                Log.d(TAG, "Problem setting up in-app billing: " + result);
                finish();
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                finish();
                return;
            }

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "Setup successful. Querying inventory.");
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(TAG, "Error querying inventory. Another async operation in progress.");
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                finish();
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                finish();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // An owned and verified purchase goes straight to server validation and consumption.
            // Without one, the purchase screen is offered.
            Purchase premiumPurchase = inventory.getPurchase(_productSkuPublicity);
            if (premiumPurchase != null &&
                    PurchaseUtil.verifyDeveloperPayload(premiumPurchase, getApplicationContext())) {
                //Lanzamos la función para contactar con nuestro server y comprobar compra
                PurchaseUtil purchaseUtil = new PurchaseUtil(getApplicationContext(), BasePaymentsActivity.this,
                        _homeClass, _appID, mHelper, getString(R.string.validatingPayment), getString(R.string.paymentError), getString(R.string.validatedPayment),
                        false);
                purchaseUtil.consumeProduct(premiumPurchase, _urlWS, _namespaceWS, _soapActionWS);
            } else {
                //Mostramos la pantalla para comprar el premium
                buyItem();
            }

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                finish();
                return;
            }

            // Any failure, or a payload that fails verification, closes the activity.
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                finish();
                return;
            }
            if (!PurchaseUtil.verifyDeveloperPayload(purchase, getApplicationContext())) {
                finish();
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only the configured SKU is validated; other SKUs fall through with nothing done.
            if (purchase.getSku().equals(_productSkuPublicity)) {
                //Lanzamos la función para contactar con nuestro server y comprobar compra
                PurchaseUtil purchaseUtil = new PurchaseUtil(getApplicationContext(), BasePaymentsActivity.this,
                        _homeClass, _appID, mHelper, getString(R.string.validatingPayment), getString(R.string.paymentError), getString(R.string.validatedPayment),
                        false);
                purchaseUtil.consumeProduct(purchase, _urlWS, _namespaceWS, _soapActionWS);
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (mHelper != null) {
                // Set to null so any billing callback that arrives later sees no helper and
                // finishes.
                mHelper.dispose();
                mHelper = null;
            }
        }catch (Exception ex){
            //Se ignoran los errores al liberar el helper
        }

    }

    private void buyItem() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // The purchase is launched only for an authenticated user. The stored userId is sent as
        // the payload, or "NO_USER" when none is stored.
        if (prefs.getBoolean("isAuthenticated", false)){
            try {
                mHelper.launchPurchaseFlow(this, _productSkuPublicity, RC_REQUEST,
                        mPurchaseFinishedListener, prefs.getString("userId", "NO_USER"));
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
            }
        }


    }

    /**
     * Recuperamos la imagen del profile
     * @return imagen
     */
    public Bitmap getImageUser(){

        //Obtenemos la imagen (si tiene)
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The profile image is stored as Base64 text, and empty means no image. The result is null
        // when there is no image or the bytes can't be decoded.
        String encodedImage = prefs.getString("imgUser", "");

        //Bitmap
        Bitmap photo = null;

        //Comprobar si tiene imagen el usuario
        if (!encodedImage.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(encodedImage, Base64.DEFAULT);
            photo = BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        return photo;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (requestCode == LOGIN_REQUEST) {

            // A cancelled or failed login closes the activity.
            if (resultCode != Activity.RESULT_OK) {
                finish();
                return;
            }

            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());

            //Si ya tiene anuncios quitados al año no volvemos a lanzar nada
            if (prefs.getBoolean("noAdsYear", false)) {
                finish();
                return;
            }

            //Seguimos con la inicialización
            initPayments();

        } else if ((requestCode == RC_REQUEST)) {

            if (mHelper == null) {
                finish();
                return;
            }

            // handleActivityResult returns false for a result it doesn't recognise, which is then
            // passed to the default handling.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }

        }

    }
}
