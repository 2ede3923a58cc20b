package com.jaltalin.seri.views.contracts;

/**
 * Text screen; header, body and footer are set separately.
 */
public interface SeriTextScreen extends SeriScreen {

    void showTextLoading();

    void showTextEmpty();

    void showTextError();

    void showTextContent();

    void showTextRefresh();

    void setHeader(String articleText);

    void setBody(String bodyText);

    void setFooter(String authorText);
}
