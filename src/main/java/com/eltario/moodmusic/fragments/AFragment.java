/*
 * Base fragment that gives subclasses the application object, a cached preferences file and
 * locale, and API headers and result checks that hand off to Helper.
 */
package com.eltario.moodmusic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eltario.moodmusic.AnApplication;
import com.eltario.moodmusic.models.api.Res;
import com.eltario.moodmusic.utils.ConstantHolder;
import com.eltario.moodmusic.utils.Helper;

import java.util.Locale;
import java.util.Map;

public class AFragment extends Fragment implements ConstantHolder {

    private SharedPreferences settings;

    private Locale locale;

    public AFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs an attached activity. Returns null when the application is not an AnApplication, so
     * callers that chain on the result depend on that class.
     */
    protected AnApplication getMyApp() {
        if (getActivity().getApplication() instanceof AnApplication) {
            return (AnApplication) getActivity().getApplication();
        }
        return null;
    }

    /**
     * The preferences file is opened on the first call and reused after that, so the fragment must
     * be attached to an activity at that first call.
     */
    protected SharedPreferences getSettings() {
        if (settings != null) {
            return settings;
        }
        settings = getActivity().getSharedPreferences("moodmusic-preferences", Context.MODE_PRIVATE);
        return settings;
    }

    /**
     * The locale is read from the configuration on the first call and then kept, so a later locale
     * change is not seen by this instance.
     */
    protected Locale getLocale() {
        if (locale != null) {
            return locale;
        }

        locale = getResources().getConfiguration().locale;
        return locale;
    }

    protected boolean isSuccessResFromMyApi(Res res) {
        return Helper.isSuccessResFromMyApi(res);
    }

    protected boolean isUnAuthorized(Res res) {
        return Helper.isUnAuthorized(res);
    }

    /**
     * Headers are built from the activity together with the cached preferences and locale above.
     */
    protected Map<String, String> getMyApiHeaders() {
        return Helper.getMyApiHeaders(getActivity(), getSettings(), getLocale(), false);
    }
}
