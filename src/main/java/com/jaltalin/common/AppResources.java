/*
 * Lets code reach resource ids through named nested classes grouped by kind, each field taken from
 * the generated R class. Callers read a constant and then resolve it through a Context lookup.
 * GsonRequest, for one, passes Strings.product to AppHelper.getString for its product name and its
 * User-Agent header. Nothing here holds state or runs logic. If a resource is renamed or removed,
 * the matching field here must change too, or its reference to R stops compiling.
 */
package com.jaltalin.common;

import com.betano.strike.R;

/**
 * Static facade from resource names to the app's resource ids: each member is the R entry of the
 * same name. Some kinds are reached under two spellings (Strings/string, Ids/id, Layouts/layout).
 */
public final class AppResources {

    /**
     * The private constructor keeps the facade from being instantiated; only its nested static
     * fields are meant to be read.
     */
    private AppResources() {
    }

    /**
     * Every field here is an int id, not text, so getting the string needs a lookup such as
     * AppHelper.getString. The names keep the resource's own spelling, triple underscores
     * included, so the field to use is found by copying the resource name exactly.
     */
    public static final class Strings {
        public static final int app_name = R.string.app_name;
        public static final int betslip___error_balance = R.string.betslip___error_balance;
        public static final int generic___cancel = R.string.generic___cancel;
        public static final int generic___download_action = R.string.generic___download_action;
        public static final int generic___error_connectivity = R.string.generic___error_connectivity;
        public static final int generic___no_caps = R.string.generic___no_caps;
        public static final int generic___settings_button = R.string.generic___settings_button;
        public static final int generic___yes_caps = R.string.generic___yes_caps;
        public static final int gproject_id = R.string.gproject_id;
        public static final int kaizenbet____restart_app_message = R.string.kaizenbet____restart_app_message;
        public static final int location_broadcast_intent = R.string.location_broadcast_intent;
        public static final int maintenance___not_available_under_attack = R.string.maintenance___not_available_under_attack;
        public static final int product = R.string.product;
        public static final int seamless_update___enable_uknown_sources_message = R.string.seamless_update___enable_uknown_sources_message;
        public static final int seamless_update___install_new_version = R.string.seamless_update___install_new_version;
        public static final int seamless_update___install_update_popup_message = R.string.seamless_update___install_update_popup_message;
        public static final int seamless_update___uknown_sources_title = R.string.seamless_update___uknown_sources_title;
        public static final int seamless_update___update_browser_message = R.string.seamless_update___update_browser_message;
        public static final int seamless_update___update_download = R.string.seamless_update___update_download;
        public static final int settings___restart_device_for_language = R.string.settings___restart_device_for_language;
        public static final int splash___country_of_residence = R.string.splash___country_of_residence;
        public static final int splash___residence_location_not_determined = R.string.splash___residence_location_not_determined;
    }

    /**
     * Holds the update screen's strings apart from Strings. Each name sits in only one of the two
     * classes, so a caller must pick the class that lists it or the code will not compile.
     */
    public static final class string {
        public static final int update___default_update_message = R.string.update___default_update_message;
        public static final int update___whats_new_title = R.string.update___whats_new_title;
    }

    /**
     * View ids, which only resolve to a view through findViewById on an inflated layout that
     * contains them.
     */
    public static final class id {
        public static final int btn_skip = R.id.btn_skip;
        public static final int container = R.id.container;
        public static final int cv_update_required_btn = R.id.cv_update_required_btn;
        public static final int iv_toolbar_logo = R.id.iv_toolbar_logo;
        public static final int text1 = R.id.text1;
        public static final int toolbar = R.id.toolbar;
        public static final int tv_country_ban_text = R.id.tv_country_ban_text;
        public static final int tv_country_ban_title = R.id.tv_country_ban_title;
        public static final int tv_maintenance_text = R.id.tv_maintenance_text;
        public static final int tv_maintenance_title = R.id.tv_maintenance_title;
        public static final int tv_update_message = R.id.tv_update_message;
        public static final int tv_update_title = R.id.tv_update_title;
    }

    /**
     * Also taken from R.id, like the id class, but an id listed in one of the two is not reachable
     * through the other.
     */
    public static final class Ids {
        public static final int sb_loading_progress = R.id.sb_loading_progress;
        public static final int tv_progress = R.id.tv_progress;
    }

    /**
     * Layout ids for inflating the three fragments named here; the single other layout sits in
     * Layouts.
     */
    public static final class layout {
        public static final int fragment_country_ban = R.layout.fragment_country_ban;
        public static final int fragment_maintenance = R.layout.fragment_maintenance;
        public static final int fragment_update = R.layout.fragment_update;
    }

    public static final class Layouts {
        public static final int loading_floating = R.layout.loading_floating;
    }

    /**
     * Animation resource ids, kept under the lowercase spelling with no capitalised counterpart.
     */
    public static final class anim {
        public static final int slide_up_in_over_other = R.anim.slide_up_in_over_other;
        public static final int slide_down_out_over_other = R.anim.slide_down_out_over_other;
    }

    /**
     * Color resource ids; getting the actual color value needs a lookup through a Context or its
     * Resources.
     */
    public static final class Colors {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int primaryTintColor = R.color.primaryTintColor;
        public static final int darkTextColor = R.color.darkTextColor;
    }

    /**
     * Drawable ids for the sport icons. Most names end in 12, while winter_sports and
     * generic_sport do not, and the last entry is a logo drawable rather than a sport.
     */
    public static final class SportIcons {
        public static final int soccer12 = R.drawable.soccer12;
        public static final int basketball12 = R.drawable.basketball12;
        public static final int tennis12 = R.drawable.tennis12;
        public static final int volley12 = R.drawable.volley12;
        public static final int beachvolley12 = R.drawable.beachvolley12;
        public static final int baseball12 = R.drawable.baseball12;
        public static final int americamfootball12 = R.drawable.americamfootball12;
        public static final int icehockey12 = R.drawable.icehockey12;
        public static final int formula12 = R.drawable.formula12;
        public static final int motogp12 = R.drawable.motogp12;
        public static final int speedway12 = R.drawable.speedway12;
        public static final int polo12 = R.drawable.polo12;
        public static final int handball12 = R.drawable.handball12;
        public static final int running12 = R.drawable.running12;
        public static final int swimming12 = R.drawable.swimming12;
        public static final int pingpong12 = R.drawable.pingpong12;
        public static final int box12 = R.drawable.box12;
        public static final int mma12 = R.drawable.mma12;
        public static final int futsal12 = R.drawable.futsal12;
        public static final int cycling12 = R.drawable.cycling12;
        public static final int darts12 = R.drawable.darts12;
        public static final int cricket12 = R.drawable.cricket12;
        public static final int beachsoccer12 = R.drawable.beachsoccer12;
        public static final int rugby12 = R.drawable.rugby12;
        public static final int pool12 = R.drawable.pool12;
        public static final int badminton12 = R.drawable.badminton12;
        public static final int horse12 = R.drawable.horse12;
        public static final int snooker12 = R.drawable.snooker12;
        public static final int golf12 = R.drawable.golf12;
        public static final int cards12 = R.drawable.cards12;
        public static final int chess12 = R.drawable.chess12;
        public static final int esports12 = R.drawable.esports12;
        public static final int entertainment12 = R.drawable.entertainment12;
        public static final int politics12 = R.drawable.politics12;
        public static final int winter_sports = R.drawable.winter_sports;
        public static final int olympics12 = R.drawable.olympics12;
        public static final int generic_sport = R.drawable.generic_sport;
        public static final int ic_kaizenbet_logo_negative = R.drawable.ic_kaizenbet_logo_negative;
    }
}
