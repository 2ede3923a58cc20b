/*
 * Maps a sport code string to an icon constant from AppResources.SportIcons with one exact-match
 * string switch. It returns -1 for an empty id and generic_sport for any code not listed.
 */
package com.jaltalin.common.helpers;

import com.jaltalin.common.AppResources;

public class SportMapper{

    public static int getSportIcon(String sportId){
        // Ids that AppHelper.isNotEmpty rejects return -1 before reaching the switch, which would
        // throw NullPointerException on a null String. The -1 lets callers tell a missing id apart
        // from an unknown one, which gets generic_sport instead.
        if (!AppHelper.isNotEmpty(sportId)) return -1;

        // Matching uses String.equals, so it is case-sensitive: "FOOT" returns soccer12 but "foot"
        // falls through to the default.
        switch (sportId){
            case "FOOT":
                return AppResources.SportIcons.soccer12;
            case "BASK":
                return AppResources.SportIcons.basketball12;
            case "TENN":
                return AppResources.SportIcons.tennis12;
            case "VOLL":
                return AppResources.SportIcons.volley12;
            case "BCHV":
                return AppResources.SportIcons.beachvolley12;
            case "BASE":
                return AppResources.SportIcons.baseball12;
            case "AMFO":
                return AppResources.SportIcons.americamfootball12;
            case "ICEH":
                return AppResources.SportIcons.icehockey12;
            case "FRM1":
                return AppResources.SportIcons.formula12;
            // Two codes share one icon here: both "MOTO" and "MOGP" fall through to motogp12.
            case "MOTO":
            case "MOGP":
                return AppResources.SportIcons.motogp12;
            case "SPED":
                return AppResources.SportIcons.speedway12;
            case "WTPL":
                return AppResources.SportIcons.polo12;
            case "HAND":
                return AppResources.SportIcons.handball12;
            case "ATHL":
                return AppResources.SportIcons.running12;
            case "SWIM":
                return AppResources.SportIcons.swimming12;
            case "TABL":
                return AppResources.SportIcons.pingpong12;
            case "BOXI":
                return AppResources.SportIcons.box12;
            case "MMAF":
                return AppResources.SportIcons.mma12;
            case "FUTS":
                return AppResources.SportIcons.futsal12;
            case "CYCL":
                return AppResources.SportIcons.cycling12;
            case "DART":
                return AppResources.SportIcons.darts12;
            case "CRIC":
                return AppResources.SportIcons.cricket12;
            case "BCHS":
                return AppResources.SportIcons.beachsoccer12;
            // Likewise "RUGU" and "RUGL" both return rugby12.
            case "RUGU":
            case "RUGL":
                return AppResources.SportIcons.rugby12;
            case "POOL":
                return AppResources.SportIcons.pool12;
            case "BADM":
                return AppResources.SportIcons.badminton12;
            case "HORS":
                return AppResources.SportIcons.horse12;
            case "SNOO":
                return AppResources.SportIcons.snooker12;
            case "GOLF":
                return AppResources.SportIcons.golf12;
            case "POKE":
                return AppResources.SportIcons.cards12;
            case "CHES":
                return AppResources.SportIcons.chess12;
            case "ESPO":
                return AppResources.SportIcons.esports12;
            // This code and "Olmp" are mixed case and must arrive exactly so; "ENTR" would get
            // generic_sport, not entertainment12.
            case "Entr":
                return AppResources.SportIcons.entertainment12;
            case "PLTC":
                return AppResources.SportIcons.politics12;
            case "WINT":
                return AppResources.SportIcons.winter_sports;
            case "Olmp":
                return AppResources.SportIcons.olympics12;
            // Any non-empty code not listed, such as "XXXX", gets generic_sport rather than -1.
            default:
                return AppResources.SportIcons.generic_sport;
        }
    }
}
