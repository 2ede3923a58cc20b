/*
 * Builds the Seri backend calls: each method formats a URL from ApiUrls.getBaseUrl() plus a fixed
 * path and any ids, picks an HTTP method, and hands both to the inherited request() along with a
 * Type built with Gson's TypeToken. Results and failures come back only through the two callbacks,
 * typed as BaseResponse<T> and VolleyError. No method keeps state between calls, and the base URL
 * is read again on every call. Methods that send data take the body as a ready-made string and
 * pass it on unchanged, and methods without one pass null.
 */
package com.jaltalin.seri.models.api;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jaltalin.common.activities.BaseActivity;
import com.jaltalin.common.api.ApiService;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.seri.models.dtos.GroupDto;
import com.jaltalin.seri.models.dtos.LeaderboardDto;
import com.jaltalin.seri.models.dtos.PrizeDto;
import com.jaltalin.seri.models.dtos.SeriDto;
import com.jaltalin.seri.models.dtos.SeriListDto;
import com.jaltalin.seri.models.dtos.SeriStatsHolderDto;
import com.jaltalin.seri.models.dtos.UserStatsDto;
import com.jaltalin.seri.models.dtos.UserStatsHolderDto;
import com.jaltalin.seri.models.urls.ApiUrls;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Callers choose T per instance, and every success callback is typed BaseResponse<T>, whatever
 * Type a method hands to request().
 */
public class SeriApi<T> extends ApiService<T> {

    /**
     * The activity argument is not used; the call goes to the process-wide SessionManager
     * instance, passing null for the first and last arguments and true in the middle.
     */
    public void handleSessionExpired(BaseActivity activity) {
        SessionManager.getInstance().autoLogin(null, true, null);
    }

    public void getSeriList(ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        // Every GET in this class passes null as the body and false, false as the last two
        // arguments; only the Type, the URL and the seventh argument change between them.
        Type type = new TypeToken<SeriListDto>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seri/list"), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void getSeri(int seriId, boolean auth, long day, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<SeriDto>(){}.getType();
        // With day > 0 the day is appended: auth true, seriId 7, day 3 gives
        // "<base>api/seri/auth/7/3". With day 0 the format has three specifiers, Formatter
        // ignores the extra argument, and the result is "<base>api/seri/7".
        request(
                String.format(day > 0 ? "%s%s/%s/%s" : "%s%s/%s", ApiUrls.getBaseUrl(), auth ? "api/seri/auth" : "api/seri", seriId, day), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Sends the body with PUT to api/response; deleteResponse uses the same path with DELETE.
     */
    public void submitResponse(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<Object>(){}.getType();
        // Both response calls pass true in the sixth argument, while submitLifeResponse, on a
        // sub-path of the same endpoint, and the other write calls pass false.
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/response"), Request.Method.PUT,
                t, null, body, true, 0, false, false,
                callback, errorCallback
        );
    }

    public void deleteResponse(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<Object>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/response"), Request.Method.DELETE,
                t, null, body, true, 0, false, false,
                callback, errorCallback
        );
    }

    public void getGlobalSeriStats(int seriId, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<SeriStatsHolderDto>(){}.getType();
        // The fixed path already ends in a slash, so the format has no separator before the id:
        // seriId 9 gives "<base>api/seri/stats/global/9".
        request(
                String.format("%s%s%s", ApiUrls.getBaseUrl(), "api/seri/stats/global/", seriId), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Sends the body with POST to api/response/life, a sub-path of the endpoint that
     * submitResponse and deleteResponse use.
     */
    public void submitLifeResponse(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<Object>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/response/life"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void getSeriStats(int seriId, boolean isUser, int id, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        // The path ends in a slash so seriId follows it directly: isUser true, seriId 12, id 5
        // gives "<base>api/seri/stats/user/12/5".
        String isUserString = isUser ? "api/seri/stats/user/" : "api/seri/stats/group/";
        // The user and the group variant are both read as UserStatsHolderDto.
        Type type = new TypeToken<UserStatsHolderDto>(){}.getType();
        request(
                String.format("%s%s%s/%s", ApiUrls.getBaseUrl(), isUserString, seriId, id), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * order and page go straight into the path, and %s turns a null order into the text "null".
     * For example, groupId 4, order "points", page 2 and loose true give
     * "<base>api/leaderboard/4/points/2?uptrend=true"; with loose false the query is left out.
     */
    public void getLeaderboard(int groupId, String order, int page, boolean loose, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<LeaderboardDto>(){}.getType();
        // This call passes 1 in the seventh argument, getPrizeList passes 2, and every other call
        // passes 0.
        request(
                String.format("%s%s%s/%s/%s%s", ApiUrls.getBaseUrl(), "api/leaderboard/", groupId, order, page, loose ? "?uptrend=true" : ""), Request.Method.GET,
                type, null, null, false, 1, false, false,
                callback, errorCallback
        );
    }

    public void getPrizeList(int seriId, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        // The anonymous TypeToken subclass keeps the element type, so the Type is
        // ArrayList<PrizeDto> and not the raw ArrayList a class literal would give. For example,
        // seriId 3 gives "<base>api/prize/list/3".
        Type type = new TypeToken<ArrayList<PrizeDto>>(){}.getType();
        request(
                String.format("%s%s%s", ApiUrls.getBaseUrl(), "api/prize/list/", seriId), Request.Method.GET,
                type, null, null, false, 2, false, false,
                callback, errorCallback
        );
    }

    /**
     * No id goes into the URL; the same api/serigroup path creates a group with PUT and removes
     * one with DELETE.
     */
    public void getGroup(ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<GroupDto>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/serigroup"), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void registerAccount(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        // new TypeToken<T>(){} captures the class's type variable T itself, not the type argument
        // a caller chose, because that argument is erased at run time; the account and user calls
        // below build their Type the same way.
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seriaccount/register"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * byEmail picks the path: true gives "<base>api/seriaccount/validateEmail" and false gives
     * "<base>api/seriaccount/validatePhone". The same body is sent either way.
     */
    public void validateContact(String body, boolean byEmail, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), byEmail ? "api/seriaccount/validateEmail" : "api/seriaccount/validatePhone"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void getGroupParticipants(int seriId, int groupId, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        // The TypeToken keeps the list's element type, so the participants come back as
        // ArrayList<UserStatsDto>.
        Type type = new TypeToken<ArrayList<UserStatsDto>>(){}.getType();
        // seriId and groupId become path segments: seriId 5, groupId 3 gives ".../participants/5/3".
        request(
                String.format("%s%s/%s/%s", ApiUrls.getBaseUrl(), "api/seri/stats/group/participants", seriId, groupId), Request.Method.GET,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void setCulture(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seriuser/setculture"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Sends a POST with a null body, so the request carries no value and repeated calls send
     * identical requests.
     */
    public void toggleGdprPromo(ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seriuser/togglegdprpromo"), Request.Method.POST,
                t, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Like validateContact, byEmail chooses between two paths, but no body is sent: false gives
     * "<base>api/seriaccount/resendvalidationphone".
     */
    public void resendValidation(boolean byEmail, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), byEmail ? "api/seriaccount/resendvalidationemail" : "api/seriaccount/resendvalidationphone"), Request.Method.POST,
                t, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }

    public void changePassword(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seriaccount/changepassword"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Has the same shape as changePassword: a POST with the caller's body and a T-typed reply,
     * differing only in the path.
     */
    public void resetPassword(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/seriaccount/resetpassword"), Request.Method.POST,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Uses the same path as getGroup and deleteGroup; here the method is PUT and the caller's body
     * is sent.
     */
    public void createGroup(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/serigroup"), Request.Method.PUT,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * Sends the body with PUT to api/serigroup/participation, and the reply is typed with the
     * class's T.
     */
    public void joinGroup(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type t = new TypeToken<T>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/serigroup/participation"), Request.Method.PUT,
                t, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * The body goes out with DELETE, and unlike the other write calls that send a body, the reply
     * is typed as GroupDto.
     */
    public void kickPlayer(String body, ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<GroupDto>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/serigroup/kick"), Request.Method.DELETE,
                type, null, body, false, 0, false, false,
                callback, errorCallback
        );
    }

    /**
     * DELETE on api/serigroup with no body; the reply is typed as GroupDto, as in kickPlayer.
     */
    public void deleteGroup(ResponseCallback<BaseResponse<T>> callback, ResponseCallback<VolleyError> errorCallback) {
        Type type = new TypeToken<GroupDto>(){}.getType();
        request(
                String.format("%s%s", ApiUrls.getBaseUrl(), "api/serigroup"), Request.Method.DELETE,
                type, null, null, false, 0, false, false,
                callback, errorCallback
        );
    }
}
