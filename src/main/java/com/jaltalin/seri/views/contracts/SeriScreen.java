package com.jaltalin.seri.views.contracts;

/**
 * Base contract that every seri screen extends. Sub-interfaces only add screen-specific calls on
 * top of these.
 */
public interface SeriScreen {

    /**
     * type picks the SeriDialogs dialog; the two Runnables are the actions of its two buttons.
     */
    void showOptions(int type, Runnable onConfirm, Runnable onCancel);

    void openLeaderboard(int seriId, String seriName, int seriPlayersCount, int groups, boolean isFinished, int lives);

    void showDialog(int type, String param, Runnable onConfirm, Runnable onCancel);

    void showConfirm(int type, String param, String name,
                     int life, int place, Runnable onConfirm, Runnable onCancel);

    void showPrompt(int type, String param, String name,
                    int life, Runnable onConfirm, Runnable onCancel);

    void showChoice(int type, String param, String name,
                    Runnable onConfirm, Runnable onCancel);

    void showDetails(int colorType, String title, String message,
                     String confirmButton, String cancelButton, Runnable onConfirm, Runnable onCancel);

    /**
     * Opens the verification screen; each flag tells whether that contact is already verified.
     */
    void openVerification(boolean phoneVerified, boolean emailVerified);

    void openArticle(String articleId);

    void finishWithResult(int resultCode);

    void sendMailTo(String address);

    void close();

    void openRules();

    void finishLoggedIn();

    void openLogin();

    void showConfigurationError();
}
