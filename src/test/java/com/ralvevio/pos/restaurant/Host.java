package com.ralvevio.pos.restaurant;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/** What the system does at an app's start that Robolectric leaves to the test: it creates the manifest's providers. */
public final class Host {
    private Host() {
    }

    public static void startProviders(Application app) throws Exception {
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
    }
}
