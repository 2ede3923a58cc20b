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

    void showRound(int correctText, String answerText, int currentProgress, int maxProgress, boolean readOnly, int delay);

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
     * Enables or disables the screen's controls; the second flag chooses the delayed variant.
     */
    void setControlsEnabled(boolean state, boolean delayed);

    void showError(String message);

    void finishWithResult(int progress);

    void showMessage(String message);

    void hideLoading();

    /**
     * Pairs with hideLoading; callers are expected to balance the two.
     */
    void showLoading();

    void showEmpty();

    void closeScreen();

    void refresh();
}
