package com.jaltalin.seri.views.contracts;

/**
 * Base contract that every seri screen extends. Sub-interfaces only add screen-specific calls on
 * top of these.
 */
public interface SeriScreen {

    /**
     * The two Runnables are the actions for the two offered options.
     */
    void showOptions(int titleId, Runnable first, Runnable second);

    void openLeaderboard(int seriId, String seriName, int seriPlayersCount, int groups, boolean isFinished, int lives);

    void showDialog(int messageId, String title, Runnable onConfirm, Runnable onCancel);

    void showConfirm(int messageId, String positiveButtonText, String negativeButtonText,
                     int firstValue, int secondValue, Runnable first, Runnable second);

    void showPrompt(int messageId, String positiveButtonText, String negativeButtonText,
                    int bet, Runnable onAccept, Runnable onDecline);

    void showChoice(int messageId, String positiveButtonText, String negativeButtonText,
                    Runnable first, Runnable second);

    void showDetails(int postMessage, String selections, String typeText,
                     String positiveButtonText, String negativeButtonText, Runnable first, Runnable second);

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
