/*
 * Shows an update prompt with a version title, an HTML description, an update button and a skip
 * button, and reports taps to an UpdateListener set by the host. newInstance packs an urgency flag
 * and the build info as JSON. onCreate parses that JSON into a BuildInfoDto. onCreateView falls
 * back to the server config's build info when none was passed, fills in the texts, decides whether
 * skip is shown and hides the update button for builds already at the store.
 */
package com.jaltalin.common.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jaltalin.common.AppResources;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.json.JsonParser;
import com.jaltalin.common.models.BuildInfoDto;
import com.google.gson.reflect.TypeToken;

public class UpdateFragment extends Fragment
{
    /**
     * Both callbacks run only while a listener is set; a tap with no listener does nothing.
     */
    public interface UpdateListener
    {
        void onUpdateClicked();
        void onSkipClicked();
    }

    /**
     * This is set through setListener and is not kept in the arguments, so a recreated fragment
     * has no listener until the host sets it again.
     */
    private UpdateListener listener;
    private boolean urgentUpdate = false;
    private BuildInfoDto buildInfo = null;

    public boolean isUrgentUpdate()
    {
        return urgentUpdate;
    }

    public void setListener(UpdateListener listener)
    {
        this.listener = listener;
    }

    // True while the fragment is on screen: added and not on its way out.
    public boolean isShowing()
    {
        return isAdded() && !isRemoving();
    }

    /**
     * Return an instance of the UpdateFragment
     *
     * @param urgentUpdate if the need is MANDATORY
     * @param buildInfo the build info serialized as JSON
     * @return the created Fragment
     */
    public static UpdateFragment newInstance(boolean urgentUpdate, String buildInfo)
    {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        // The JSON travels under the "ErrorData" key; onCreate reads it back with the same key.
        args.putBoolean("UrgentUpdate", urgentUpdate);
        args.putString("ErrorData", buildInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            urgentUpdate = getArguments().getBoolean("UrgentUpdate", false);
            String data = getArguments().getString("ErrorData");

            // When the JSON is null or empty, parsing is skipped and buildInfo stays null, so
            // onCreateView falls back to the server config.
            if(AppHelper.isNotEmpty(data))
            {
                buildInfo = JsonParser.getInstance().fromJson(data, new TypeToken<BuildInfoDto>(){}.getType());
            }
        }
    }

    /**
     * Creates the fragments view
     *
     * @param inflater the layout inflater
     * @param container the parent view
     * @param savedInstanceState the saved state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(AppResources.layout.fragment_update, container, false);

        CardView updateBtn = v.findViewById(AppResources.id.cv_update_required_btn);

        TextView tvTitle = v.findViewById(AppResources.id.tv_update_title);
        TextView tvMessage = v.findViewById(AppResources.id.tv_update_message);
        // The fallback applies only when nothing was parsed and a server config exists. If both
        // are missing, buildInfo stays null and the texts keep their layout defaults.
        if(buildInfo == null && ConfigManager.getInstance().getServerConfig() != null)
        {
            buildInfo = ConfigManager.getInstance().getServerConfig().getBuildInfo();
        }

        if(buildInfo != null)
        {
            // The title is the localized heading, a space, then the version, for example
            // "<heading> 2.3.1".
            String title = String.format("%s %s", AppHelper.getString(AppResources.string.update___whats_new_title), buildInfo.getCurrentVersion());
            tvTitle.setText(title);

            // An empty or null update article is replaced by the default update message string.
            String description = AppHelper.isNotEmpty(buildInfo.getUpdateArticle()) ? buildInfo.getUpdateArticle() : AppHelper.getString(AppResources.string.update___default_update_message);
            // API 24 and newer use the overload that takes a mode flag; older releases only have
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                tvMessage.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                tvMessage.setText(Html.fromHtml(description));
            }
        }

        Button btnSkip = v.findViewById(AppResources.id.btn_skip);

        updateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onUpdateClicked();
                }
            }
        });

        // Skip is visible only when shouldForceUpdate is true and the update is not urgent. For
        // example, force true and urgent false gives VISIBLE; urgent true gives GONE; force false
        // gives GONE whatever the urgency.
        int visibility = (!ConfigManager.getInstance().shouldForceUpdate() || urgentUpdate) ? View.GONE : View.VISIBLE;
        btnSkip.setVisibility(visibility);
        btnSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onSkipClicked();
                }
            }
        });

        // This runs after the click listener is attached, so a store build only hides the update
        // button; the listener stays on it.
        if (buildInfo != null && buildInfo.isAtStore())
        {
            updateBtn.setVisibility(View.GONE);
        }

        return v;
    }

}
