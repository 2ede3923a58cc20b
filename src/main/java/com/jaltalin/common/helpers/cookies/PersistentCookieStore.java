package com.jaltalin.common.helpers.cookies;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps cookies in memory as a map from effective URI to a set of cookies, and mirrors them to the
 * "cookieStore" preferences under keys "uri|name". Only cookies named "kaizen" are written, so
 * every other cookie is lost when the store is rebuilt. Public methods are synchronized, and the
 * private helpers assume that lock is held.
 */
public class PersistentCookieStore implements CookieStore
{
    private static final String TAG = "a";

    private Map<URI, Set<HttpCookie>> cookieMap;
    private SharedPreferences        prefs;

    /**
     * Constructs a persistent cookie store.
     * 
     * @param context application's context
     */
    public PersistentCookieStore(Context context)
    {
        prefs = context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);

        // Load any previously stored cookies into the store
        loadFromPrefs();
    }

    /**
     * Load cookies from SharedPreferences into an in-memory store
     */
    private void loadFromPrefs()
    {
        cookieMap = new HashMap<URI, Set<HttpCookie>>();

        // Get previously persisted cookies
        Map<String, String> cookiePrefs = (Map<String, String>) prefs.getAll();
        // Every value is read as a String, which holds while entries are only written through
        // putString below. Splitting with a limit of 2 means only the first "|" separates the URI
        // from the name.
        for (Map.Entry<String, String> entry : cookiePrefs.entrySet())
        {

            // Build the cookie object; keys are stored as "uri|cookieName"
            String[] uriAndCookieName = entry.getKey().split("\\|", 2);

            URI uri;
            try
            {
                uri = new URI(uriAndCookieName[0]);
                HttpCookie cookie = new SerializableHttpCookie().decode(entry.getValue());

                // Save the cookie in our store
                Set<HttpCookie> setCookie = cookieMap.get(uri);
                if (setCookie == null)
                {
                    setCookie = new HashSet<HttpCookie>();
                    cookieMap.put(uri, setCookie);
                }

                setCookie.add(cookie);
            }
            catch (URISyntaxException e)
            {
                // This should never happen since we save the URI via the real object!
                Log.w(TAG, e);
            }

        }
    }

    /**
     * Adds a cookie to this store.
     * 
     * @param uri URI this cookie is associated with
     * @param cookie Cookie to add to the cookie store
     */
    @Override
    public synchronized void add(URI uri, HttpCookie cookie)
    {
        // Normalized here so a cookie that has a domain is filed under the same key however the
        // request was addressed.
        uri = getEffectiveUri(uri, cookie);

        // Save cookie in local store
        Set<HttpCookie> setCookie = cookieMap.get(uri);
        if (setCookie == null)
        {
            setCookie = new HashSet<HttpCookie>();
            cookieMap.put(uri, setCookie);
        }

        // Remove any old cookie and add this fresh one in
        setCookie.remove(cookie);
        // HashSet.add keeps an existing equal element, and HttpCookie equality ignores value and
        // expiry. The remove above is what lets a new value or expiry replace the old one.
        setCookie.add(cookie);

        // Only the "kaizen" cookie is persisted
        if (cookie.getName().equals("kaizen"))
        {
            persistCookie(uri, cookie);
        }
    }

    private static URI getEffectiveUri(URI uri, HttpCookie cookie)
    {
        // If the cookie has a domain set, construct URI from its domain and path
        if (cookie.getDomain() != null)
        {
            String domain = cookie.getDomain();
            if (domain.charAt(0) == '.')
                domain = domain.substring(1);

            try
            {
                String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
                String path = cookie.getPath() == null ? "/" : cookie.getPath();
                // With a host given, this constructor needs a path starting with "/". Any other
                // cookie path throws here and falls back to the request URI.
                uri = new URI(scheme, domain, path, null);
            }
            catch (URISyntaxException e)
            {
                Log.w(TAG, e);
            }
        }

        return uri;
    }

    private void persistCookie(URI uri, HttpCookie cookie)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(uri.toString() + "|" + cookie.getName(), new SerializableHttpCookie().encode(cookie));
        // apply writes asynchronously, so the change reaches disk after this method returns.
        editor.apply();
    }

    /**
     * Get all the cookies for a specific URI in this store.
     * 
     * @param uri URI to return cookies for
     * @return a <tt>List</tt> of cookies for the given URI
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri)
    {
        return getCookiesForUri(uri);
    }

    /**
     * Get all the Cookies in this store.
     * 
     * @return a <tt>List</tt> of all cookies
     */
    @Override
    public synchronized List<HttpCookie> getCookies()
    {
        // A cookie can appear more than once, because each stored URI is matched against all
        // stored URIs and one may cover another's host and path.
        List<HttpCookie> cookies = new ArrayList<>();
        for (URI uri : cookieMap.keySet())
            cookies.addAll(getCookiesForUri(uri));

        return cookies;
    }

    /**
     * Get all the cookies for a specific URI in this store.
     * 
     * @param uri URI to return cookies for
     * @return a <tt>List</tt> of cookies for the given URI
     */
    private List<HttpCookie> getCookiesForUri(URI uri)
    {
        // Get all URIs that match and add each cookie into matching cookies
        List<HttpCookie> matchingCookies = new ArrayList<>();
        // A stored URI matches when its host equals the request host or is a parent domain of it,
        // and its path is a prefix ending at a "/" boundary. Expired cookies are dropped from the
        // returned list.
        for (URI storedUri : cookieMap.keySet())
        {
            if (domainMatches(storedUri.getHost(), uri.getHost()))
            {
                // An empty request path, as in "http://host", is the root path "/".
                if (pathMatches(storedUri.getPath(), uri.getPath().isEmpty() ? "/" : uri.getPath()))
                {
                    matchingCookies.addAll(cookieMap.get(storedUri));
                }
            }
        }

        // Clean up cookies that have expired
        if (!matchingCookies.isEmpty())
        {
            List<HttpCookie> expiredCookies = new ArrayList<>();
            Iterator<HttpCookie> it = matchingCookies.iterator();
            while (it.hasNext())
            {
                HttpCookie cookie = it.next();
                if (cookie.hasExpired())
                {
                    expiredCookies.add(cookie);
                    it.remove();
                }
            }

            if (!expiredCookies.isEmpty())
            {
                removeExpiredCookies(uri, expiredCookies);
            }
        }

        return matchingCookies;
    }

    /**
     * The leading dot stops partial-label matches: "example.com" matches "a.example.com" but not
     * "badexample.com".
     */
    private boolean domainMatches(String uriDomain, String host)
    {
        // Domain matches if they're equal
        if (host.equals(uriDomain))
            return true;

        // Or if the host is a subdomain of uriDomain
        if (host.endsWith("." + uriDomain))
            return true;

        return false;
    }

    /**
     * With uriPath "/a", the paths "/a" and "/a/b" match but "/ab" does not, and "/a/" matches
     * "/a/b". Equality is tested first, so the last clause only sees a longer path, and its
     * substring is never empty.
     */
    private boolean pathMatches(String uriPath, String path)
    {
        return (path.equals(uriPath) || // Paths are equal
                (path.startsWith(uriPath) && uriPath.endsWith("/")) || // Or uriPath
                                                                       // ends with slash
                (path.startsWith(uriPath) && path.substring(uriPath.length()).charAt(0) == '/'));
    }

    /**
     * Each expired cookie is removed from the set of every stored URI that holds it, and from
     * the preferences under that stored URI's key.
     */
    private void removeExpiredCookies(URI uri, List<HttpCookie> expiredCookies)
    {
        // Remove from memory and prefs
        SharedPreferences.Editor editor = prefs.edit();
        for (HttpCookie cookie : expiredCookies)
        {
            for (Map.Entry<URI, Set<HttpCookie>> entry : cookieMap.entrySet())
            {
                if (entry.getValue().remove(cookie))
                    editor.remove(entry.getKey().toString() + "|" + cookie.getName());
            }
        }
        editor.apply();

    }

    /**
     * Get all URIs that have cookies in this store.
     * 
     * @return a <tt>List</tt> of URIs
     */
    @Override
    public synchronized List<URI> getURIs()
    {
        return new ArrayList<>(cookieMap.keySet());
    }

    /**
     * Remove a cookie from store
     * 
     * @param uri the <tt>URI</tt> this cookie associated with
     * @param cookie the cookie to remove
     * @return true if this store contained the specified cookie
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie)
    {
        // The exact key is looked up without normalizing, so pass a URI as returned by getURIs.
        Set<HttpCookie> setCookie = cookieMap.get(uri);
        boolean removed = setCookie != null && setCookie.remove(cookie);

        // Remove it from prefs if successfully removed from our store
        if (removed)
        {
            deleteCookiePref(uri, cookie);
        }

        return removed;
    }

    private void deleteCookiePref(URI uri, HttpCookie cookie)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(uri.toString() + "|" + cookie.getName());
        editor.apply();

    }

    /**
     * Removes all of the cookies in this store.
     * 
     * @return always true
     */
    @Override
    public synchronized boolean removeAll()
    {
        // Empties both memory and preferences, so nothing is reloaded on the next construction.
        cookieMap.clear();
        clearPrefs();
        return true;
    }

    private void clearPrefs()
    {
        prefs.edit().clear().apply();
    }
}
