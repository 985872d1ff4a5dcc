/*
 * Shows an about screen built from values a subclass supplies through the setters: logo or name,
 * description, version, credits, links, and buttons to share the app, open the developer's store
 * page, rate it and close. onCreate reads every field once, so the setters must run before it, for
 * example in a subclass's onCreate before it calls super. Text sizes are derived from the screen
 * height. Some rows are hidden depending on which values were given, on the company value and on
 * the integer resource named appID.
 */
package base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fentaza.leositesbase_lib.R;

public class BaseAboutUs extends AppCompatActivity {

    /**
     * Fractions of the display height in pixels. On a screen 1920 pixels tall the title becomes
     * 1920 × 0.04 = 76.8 px and body text 1920 × 0.03 = 57.6 px.
     */
    private final static float TITLE_SCALE = 0.04f;
    private final static float TEXT_SCALE = 0.03f;

    /**
     * Static, so the sizes computed by the most recently created instance are shared by every
     * instance of the class.
     */
    private static float TEXT_SIZE_TEXT;
    private static float TEXT_SIZE_TITLE;
    /**
     * Zero means no logo, and onCreate then shows the app name text instead.
     */
    private int splashLogo = 0;
    private int appID;
    private String appName;
    private String description;
    private String version;
    private String developedBy;
    private String strUrl;
    private String share;
    private String projects;
    private String rateUs;
    private String close;
    private int backgorundClose = 0;
    private int backgroundClose;
    private String shareAppSubject;
    private String shareAppMsg;
    private String shareUsing;
    private String storeUrl;
    private String storeUrlWeb;
    private String company = "ExampleCompany";

    private ImageView imgSplashLogo;
    private ImageView btnShare;
    private ImageView btnProjects;
    private ImageView btnRateUs;
    private Button btnClose;
    private TextView txtAppName;
    private TextView txtDescription;
    private TextView txtVersion;
    private TextView txtDevelopedBy;
    private TextView txtFentaza;
    private TextView txtUrl;
    private TextView txtShare;
    private TextView txtProjects;
    private TextView txtRateUs;
    private LinearLayout wrapperShare;
    private LinearLayout linearLayoutprojects;

    private FirebaseAnalytics mFirebaseAnalytics;

    public void setSplashLogo(int val) {
        splashLogo = val;
    }

    public void setAppName(String appN) {
        appName = appN;
    }

    public void setDescription(String val) {
        description = val;
    }

    public void setVersion(String val) {
        version = val;
    }

    public void setDevelopedBy(String val) {
        developedBy = val;
    }

    public void setStrUrl(String val) {
        strUrl = val;
    }

    public void setShare(String val) {
        share = val;
    }

    public void setProjects(String val) {
        projects = val;
    }

    public void setRateUs(String val) {
        rateUs = val;
    }

    public void setClose(String val) {
        close = val;
    }

    public void setBackgroundClose(int val) {
        backgroundClose = val;
    }

    public void setShareAppSubject(String val) {
        shareAppSubject = val;
    }

    public void setShareUsing(String val) {
        shareUsing = val;
    }

    public void setShareAppMsg(String val) {
        shareAppMsg = val;
    }

    public void setStoreUrl(String val) {
        storeUrl = val;
    }

    public void setStoreUrlWeb(String val) {
        storeUrlWeb = val;
    }

    public void setCompany(String val) {
        company = val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Requesting no title bar must happen before the content view is set, which is why it
        // comes ahead of setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13; older devices use getHeight. Both branches give the
        // height in pixels.
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(size);
            TEXT_SIZE_TITLE = size.y * TITLE_SCALE;
            TEXT_SIZE_TEXT = size.y * TEXT_SCALE;
        } else {
            TEXT_SIZE_TITLE = display.getHeight() * TITLE_SCALE;
            TEXT_SIZE_TEXT = display.getHeight() * TEXT_SCALE;
        }

        // The integer is looked up by name at run time through getIdentifier. The host app must
        // define an integer resource called appID, or getInteger receives id 0 and throws
        // Resources.NotFoundException.
        appID = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));

        this.imgSplashLogo = findViewById(R.id.imgSplashLogo);
        this.btnShare = findViewById(R.id.btnShare);
        this.btnProjects = findViewById(R.id.btnProjects);
        this.btnRateUs = findViewById(R.id.btnRateUs);
        this.btnClose = findViewById(R.id.btnClose);
        // Only a nonzero resource id replaces the button's background; otherwise the layout's own
        // background stays.
        if (backgroundClose != 0)
            this.btnClose.setBackgroundResource(backgroundClose);

        this.txtAppName = findViewById(R.id.txtAppName);
        this.txtDescription = findViewById(R.id.txtIndependent);
        this.txtVersion = findViewById(R.id.txtVersionApp);
        this.txtDevelopedBy = findViewById(R.id.txtDeveloped);
        this.txtFentaza = findViewById(R.id.txtFentaza);
        this.txtUrl = findViewById(R.id.txtUrl);
        this.txtShare = findViewById(R.id.txtShare);
        this.txtProjects = findViewById(R.id.txtProjects);
        this.txtRateUs = findViewById(R.id.txtRateUs);

        this.wrapperShare = findViewById(R.id.wrapperShareApp);
        this.linearLayoutprojects = findViewById(R.id.linearLayoutprojects);

        // While company still holds its initial value, the site link row is hidden.
        if (company.compareTo("ExampleCompany") == 0) {
            this.txtUrl.setVisibility(View.GONE);
        }

        if (splashLogo != 0) {
            imgSplashLogo.setImageResource(splashLogo);
            txtAppName.setVisibility(View.GONE);
        } else {
            imgSplashLogo.setVisibility(View.GONE);
            txtAppName.setText(appName);
            txtAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_TITLE);
        }

        // A null description hides the row instead of showing empty text.
        if (description != null)
            txtDescription.setText(description);
        else
            txtDescription.setVisibility(View.GONE);

        // The whole company text is underlined, from index 0 to its length, so it reads as a link.
        SpannableString contentFentaza = new SpannableString(company);
        contentFentaza.setSpan(new UnderlineSpan(), 0, company.length(), 0);
        this.txtFentaza.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_TEXT);
        this.txtFentaza.setText(contentFentaza);
        this.txtFentaza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("http://company.example"));
                startActivity(it);
            }
        });

        // strUrl is read for its length here even when the row was hidden above, so setStrUrl must
        // have been called with a non-null value.
        SpannableString contentUrl = new SpannableString(strUrl);
        contentUrl.setSpan(new UnderlineSpan(), 0, strUrl.length(), 0);
        this.txtUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_TEXT);
        this.txtUrl.setText(contentUrl);
        this.txtUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // The link opens the same string the view displays.
                it.setData(Uri.parse(contentUrl.toString()));
                startActivity(it);
            }
        });

        this.txtVersion.setText(version);
        this.txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_TEXT);
        this.txtDevelopedBy.setText(developedBy);
        this.txtDevelopedBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE_TEXT);

        this.txtShare.setText(share);
        this.txtProjects.setText(projects);
        // For this appID value, the projects button, its label and its container are hidden. The
        // share row's weight sum is set to 2 so layout weights are divided over the items still
        // shown.
        if( appID == 4 ) {
            this.wrapperShare.setWeightSum(2);
            this.txtProjects.setVisibility(View.GONE);
            this.btnProjects.setVisibility(View.GONE);
            this.linearLayoutprojects.setVisibility(View.GONE);
        }
        this.txtRateUs.setText(rateUs);
        this.btnClose.setText(close);

        // The chooser title comes from shareUsing, and the subject and body come from the share
        // setters.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, shareAppSubject);
                share.putExtra(Intent.EXTRA_TEXT, shareAppMsg);
                startActivity(Intent.createChooser(share, shareUsing));
            }
        });

        btnProjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Starting the market-scheme intent throws when no store app handles it, so the
                // catch retries with the web address of the same developer page.
                try {
                    intent.setData(Uri.parse("market://dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(intent);
                }
            }
        });

        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the projects button: storeUrl is tried first, and storeUrlWeb is
                // used only when no activity can handle it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(storeUrl));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrlWeb)));
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
