/*
 * Stores cookies as text. encode runs Java serialization on this wrapper, whose writeObject writes
 * the cookie's fields one by one, and turns the bytes into hex. decode reverses both steps, and
 * readObject rebuilds the HttpCookie. Both return null when the stream step fails.
 */
package com.jaltalin.common.helpers.cookies;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Turns an HttpCookie into a hex string for PersistentCookieStore's preferences, and back.
 */
public class SerializableHttpCookie implements Serializable {
    private static final String TAG = "SerializableHttpCookie";
    /**
     * Changing this value makes strings saved earlier fail to decode, and decode reports that as
     * null.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Transient, so default serialization skips it; writeObject and readObject carry its fields
     * instead.
     */
    private transient HttpCookie cookie;

    public String encode(HttpCookie cookie) {
        // The cookie is kept on this instance because writeObject reads it from the field during
        // serialization.
        this.cookie = cookie;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream outputStream = new ObjectOutputStream(os);
            outputStream.writeObject(this);
            outputStream.close();
        } catch (IOException e) {
            Log.d(TAG, "IOException in encodeCookie", e);
            return null;
        }
        StringBuilder sb = new StringBuilder(os.size() * 2);
        for (byte element : os.toByteArray()) {
            // Masking gives 0 to 255, and the leading zero keeps two digits per byte: 10 becomes
            // "0a" and -1 becomes "ff".
            int v = element & 0xff;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    public HttpCookie decode(String encodedCookie) {
        int len = encodedCookie.length();
        // Each pair of hex digits gives one byte, so "0aff" becomes the bytes 10 and -1.
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(encodedCookie.charAt(i), 16) << 4) + Character.digit(encodedCookie.charAt(i + 1), 16));
        }
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableHttpCookie) objectInputStream.readObject()).cookie;
        } catch (IOException | ClassNotFoundException e) {
            Log.d(TAG, "Exception in decodeCookie", e);
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        out.writeBoolean(cookie.isHttpOnly());
    }

    /**
     * Reads in exactly the order writeObject wrote: name and value, then comment, comment URL,
     * domain, max age, path, port list, version and the three flags. Any change to one side must
     * be made on the other.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        cookie.setHttpOnly(in.readBoolean());
    }
}
