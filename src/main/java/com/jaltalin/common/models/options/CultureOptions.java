/*
 * The field name clt is the key written into the body; it stays null until setCulture runs.
 */
package com.jaltalin.common.models.options;

/**
 * Set-culture request body; the culture goes under the same key as in UserDto.
 */
@SuppressWarnings("unused")
public class CultureOptions {
    String clt;

    public void setCulture(String culture) {
        this.clt = culture;
    }
}
