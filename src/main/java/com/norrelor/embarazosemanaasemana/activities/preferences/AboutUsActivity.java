/*
 * An About screen that gives a base About-us activity its localized texts (app name, credits,
 * links, share and store strings) and a version label built from the installed package's version
 * name. Every setter runs before the base class's onCreate.
 */
package com.norrelor.embarazosemanaasemana.activities.preferences;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import base.BaseAboutUs;

import com.norrelor.embarazosemanaasemana.R;

public class AboutUsActivity extends BaseAboutUs {

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setAppName(getString(R.string.app_name));
        setDevelopedBy(getString(R.string.developed));
        setStrUrl(getString(R.string.url));
        setShare(getString(R.string.share));
        setProjects(getString(R.string.projects));
        setRateUs(getString(R.string.rateUs));
        setClose(getString(R.string.sClose));

        // The label gets a space and the package's versionName appended. If the package lookup
        // throws, the stack trace is printed and the bare label is used.
        String version = getString(R.string.version);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += " " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setVersion(version);
        setShareUsing(getString(R.string.share_using));
        setShareAppSubject(getString(R.string.app_name));
        setShareAppMsg(getString(R.string.share_app_msg));
        setStoreUrlWeb(getString(R.string.store_page));
        setStoreUrl(getString(R.string.store_page_in));


        // Called last so that every value above is already set when the base class's creation
        // logic runs.
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
