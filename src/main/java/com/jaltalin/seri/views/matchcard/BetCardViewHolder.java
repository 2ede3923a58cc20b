/*
 * Binds one two-answer question card in a list: bind casts the StageBase to QuestionStage, keeps
 * it in selection, and fills in the text, sport icon, odds, a split popularity bar and the answer
 * styling from it. isUnsettled() picks between two display states: when false the card shows the
 * start time and lock state and keeps answers pickable; when true it shows a settlement label or
 * lost-life row and marks the correct, picked or wrong answers. The click handlers are set once in
 * the constructor and read whichever selection the latest bind stored, so bind must run before any
 * tap. Answer taps reach SeriPresenter.submitAnswer only while the question is open; otherwise the
 * card shakes.
 */
package com.jaltalin.seri.views.matchcard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.SportMapper;
import com.jaltalin.seri.models.dialogs.CustomTypefaceSpan;
import com.jaltalin.seri.models.items.QuestionStage;
import com.jaltalin.seri.models.items.StageBase;
import com.jaltalin.seri.presenters.SeriPresenter;
import com.jaltalin.seri.views.holders.history.HistoryHolder;
import com.jaltalin.seri.views.listeners.BindListenerCompact;

/**
 * Keeps every child view as a field so bind can restyle a recycled holder without repeating
 * findViewById lookups.
 */
@SuppressWarnings("FieldCanBeLocal")
public class BetCardViewHolder extends HistoryHolder implements BindListenerCompact {

    /**
     * Presenter that receives submitted answers and the info requests from the lock icon and the
     * lost-life row.
     */
    private SeriPresenter listener;

    /**
     * Model from the most recent bind; every click handler reads it, so it changes whenever the
     * holder is recycled onto another item.
     */
    private QuestionStage selection;

    private TextView percentOneText;
    private ImageView sportIcon;
    private TextView eventNameText;
    private TextView percentTwoText;
    private TextView questionText;
    private TextView startTimeText;
    private ImageView lockedIcon;
    private FrameLayout answerOneLayout;
    private FrameLayout answerTwoLayout;
    private TextView answerOneText;
    private TextView answerTwoText;
    private ImageView correctOneIcon;
    private ImageView correctTwoIcon;
    private LinearLayout progressHolder;
    private TextView oddOneText;
    private TextView oddTwoText;
    private LinearLayout correctHolder;
    private TextView settledText;
    private LinearLayout lostLifeHolder;
    private LinearLayout timeHolder;

    public BetCardViewHolder(View itemView, SeriPresenter listener) {
        super(itemView);

        this.listener = listener;

        percentOneText = itemView.findViewById(R.id.tv_progress);
        sportIcon = itemView.findViewById(R.id.iv_sport);
        eventNameText = itemView.findViewById(R.id.tv_event_name);
        percentTwoText = itemView.findViewById(R.id.tv_progress_negative);
        questionText = itemView.findViewById(R.id.tv_question);
        startTimeText = itemView.findViewById(R.id.tv_start_time);
        lockedIcon = itemView.findViewById(R.id.iv_locked);
        answerOneLayout = itemView.findViewById(R.id.fl_answer_one);
        answerTwoLayout = itemView.findViewById(R.id.fl_answer_two);
        answerOneText = itemView.findViewById(R.id.tv_answer_one);
        answerTwoText = itemView.findViewById(R.id.tv_answer_two);
        correctOneIcon = itemView.findViewById(R.id.iv_correct_one);
        correctTwoIcon = itemView.findViewById(R.id.iv_correct_two);
        progressHolder = itemView.findViewById(R.id.ll_progress_holder);
        oddOneText = itemView.findViewById(R.id.tv_odd_one);
        oddTwoText = itemView.findViewById(R.id.tv_odd_two);
        correctHolder = itemView.findViewById(R.id.ll_correct_holder);
        settledText = itemView.findViewById(R.id.tv_settled);
        lostLifeHolder = itemView.findViewById(R.id.ll_lost_life);
        timeHolder = itemView.findViewById(R.id.ll_time_holder);

        // The lost-life row is visible only when the settlement status is 3, so in practice this
        // tap comes only from that state.
        lostLifeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSeriInfo();
            }
        });

        // The click on the Question card
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open question draws attention to its answers with a pulse, while a closed one
                // rejects the tap with a shake.
                if (selection.isOpen()) {
                    pulse();
                } else {
                    shake(v);
                }
            }
        });

        // Tapping the first answer submits answer index 0's id for the bound question.
        answerOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canAnswer(itemView)) return;

                // Both answer layouts are disabled at once so a second tap cannot send another
                // submission before the card is rebound; bind sets both back to clickable.
                v.setClickable(false);
                answerTwoLayout.setClickable(false);

                // The last argument is true when the tapped answer is already the stored user
                // response, for example index 0 here.
                listener.submitAnswer(
                    getAdapterPosition(),
                    selection.getQuestion().getId(),
                    selection.getQuestion().getAnswers().get(0).getId(),
                    selection.getUserResponseIndex() == 0);
            }
        });

        // Mirrors the first answer's handler for answer index 1, disabling answerOneLayout
        // instead.
        answerTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canAnswer(itemView)) return;

                v.setClickable(false);
                answerOneLayout.setClickable(false);

                listener.submitAnswer(
                    getAdapterPosition(),
                    selection.getQuestion().getId(),
                    selection.getQuestion().getAnswers().get(1).getId(),
                    selection.getUserResponseIndex() == 1);
            }
        });

        lockedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the question's lock status together with the user's current response
                // index, which is -1 when nothing has been answered.
                listener.showLockInfo(selection.getQuestion().getLockStatus(), selection.getUserResponseIndex());
            }
        });
    }

    /**
     * Acts as the gate for both answer taps: it returns false and shakes the whole card when the
     * question is not open.
     */
    private boolean canAnswer(View itemView) {
        if(!selection.isOpen()) {
            shake(itemView);
            return false;
        }
        return true;
    }

    /**
     * Slides the view horizontally from -2% to +2% of its own width with no vertical movement.
     */
    private void shake(View itemView) {
        Animation shake = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.02f,
                                                 Animation.RELATIVE_TO_SELF, 0.02f,
                                                 Animation.RELATIVE_TO_SELF, 0.0f,
                                                 Animation.RELATIVE_TO_SELF, 0.0f);
        shake.setDuration(50);
        // A repeat count of 3 plays the 50 ms move four times, so the shake lasts about 200 ms.
        shake.setRepeatCount(3);
        itemView.startAnimation(shake);
    }

    private void pulse() {
        // Scales from 90% to 110% about the view's centre, because both pivots are 0.5 relative to
        // self.
        Animation scale = new ScaleAnimation(0.9f, 1.1f, 0.90f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(400);
        scale.setInterpolator(new BounceInterpolator());
        // The same Animation instance runs on both answer layouts, so they pulse in step.
        answerOneLayout.startAnimation(scale);
        answerTwoLayout.startAnimation(scale);
    }

    @Override
    public void bind(StageBase key) {
        super.bind(key);
        // The cast assumes this holder is only bound to QuestionStage items; any other StageBase
        // subtype throws ClassCastException.
        selection = (QuestionStage)key;

        questionText.setText(selection.getTitle());

        // SportMapper returns -1 when it has no icon, and then the icon is removed from the layout
        // rather than left blank.
        if(SportMapper.getSportIcon(selection.getQuestion().getSportId()) != -1) {
            sportIcon.setVisibility(View.VISIBLE);
            sportIcon.setImageResource(SportMapper.getSportIcon(selection.getQuestion().getSportId()));
        } else { sportIcon.setVisibility(View.GONE); }

        // Answers are read by fixed index 0 and 1 throughout, so every question bound here must
        // have at least two answers.
        answerOneText.setText(selection.getQuestion().getAnswers().get(0).getTitle());
        answerTwoText.setText(selection.getQuestion().getAnswers().get(1).getTitle());
        eventNameText.setText(selection.getQuestion().getEventName() != null ? selection.getQuestion().getEventName() : "");

        // Restores clickability, since an earlier answer tap on this recycled holder may have
        // disabled both layouts.
        answerOneLayout.setClickable(true); answerTwoLayout.setClickable(true);

        // The odds label is hidden when the odds are empty, but its text is still built below, so
        // a hidden label may hold a prefix followed by a space.
        oddOneText.setVisibility(AppHelper.isNotEmpty(selection.getQuestion().getAnswers().get(0).getOdds()) ? View.VISIBLE : View.GONE);
        oddTwoText.setVisibility(AppHelper.isNotEmpty(selection.getQuestion().getAnswers().get(1).getOdds()) ? View.VISIBLE : View.GONE);
        // The leading space keeps the grey prefix and the white bold value apart in the spanned
        // text.
        oddOneText.setText(buildOddsText(AppHelper.getString(R.string.seri___odd), " "+selection.getQuestion().getAnswers().get(0).getOdds()));
        oddTwoText.setText(buildOddsText(AppHelper.getString(R.string.seri___odd), " "+selection.getQuestion().getAnswers().get(1).getOdds()));

        // With isUnsettled() false, the card shows the time row, and the lock icon and start-time
        // colour follow whether the question is open.
        if(!selection.isUnsettled()) {
            timeHolder.setVisibility(View.VISIBLE);
            lockedIcon.setVisibility(selection.isOpen()? View.GONE : View.VISIBLE);
            startTimeText.setTextColor(selection.isOpen()? AppHelper.getColor(R.color.selectionColor) : AppHelper.getColor(R.color.textDisabled));
            startTimeText.setText(selection.getSubtitle());
            settledText.setVisibility(View.GONE);
            lostLifeHolder.setVisibility(View.GONE);
        } else {
            // With isUnsettled() true, the time row is hidden and the question's settlement status
            // picks the badge; a status outside 0 to 4 matches no case and leaves the badge and
            // lost-life row as they were.
            timeHolder.setVisibility(View.GONE);
            switch (selection.getQuestion().getSettlementStatus()) {
                // For status 0 the badge reads settled only when the two answers carry different
                // settlement statuses; when they are equal it is styled as void.
                case 0:
                    settledText.setVisibility(View.VISIBLE);
                    lostLifeHolder.setVisibility(View.GONE);
                    if (selection.getQuestion().getAnswers().get(0).getSettlementStatus() != selection.getQuestion().getAnswers().get(1).getSettlementStatus()) {
                        ((GradientDrawable) (settledText.getBackground())).setColor(AppHelper.getColor(R.color.settledBackground));
                        settledText.setText(R.string.seri___settled);
                    } else {
                        settledText.setVisibility(View.VISIBLE);
                        lostLifeHolder.setVisibility(View.GONE);
                        ((GradientDrawable) (settledText.getBackground())).setColor(AppHelper.getColor(R.color.voidBackground));
                        settledText.setText(R.string.seri___void);
                    }
                    break;
                case 1:
                    settledText.setVisibility(View.VISIBLE);
                    lostLifeHolder.setVisibility(View.GONE);
                    ((GradientDrawable) (settledText.getBackground())).setColor(AppHelper.getColor(R.color.wonBackground));
                    settledText.setText(R.string.seri___won);
                    break;
                case 2:
                    settledText.setVisibility(View.VISIBLE);
                    lostLifeHolder.setVisibility(View.GONE);
                    ((GradientDrawable) (settledText.getBackground())).setColor(AppHelper.getColor(R.color.lostBackground));
                    settledText.setText(R.string.seri___lost);
                    break;
                // Status 3 replaces the badge with the tappable lost-life row.
                case 3:
                    settledText.setVisibility(View.GONE);
                    lostLifeHolder.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    settledText.setVisibility(View.VISIBLE);
                    lostLifeHolder.setVisibility(View.GONE);
                    ((GradientDrawable) (settledText.getBackground())).setColor(AppHelper.getColor(R.color.voidBackground));
                    settledText.setText(R.string.seri___void);
                    break;
            }
        }

        // Check if the first percentage is an X.5 number and if so, round the first answer up and the second one down
        if(selection.getQuestion().getAnswers().get(0).getPopularityPercentage() - Math.floor(selection.getQuestion().getAnswers().get(0).getPopularityPercentage()) == 0.5) {
            // This mutates the model, so later binds see whole numbers. Example: 62.5 and 37.5
            // become 63 and 37, which add up to 100, whereas Math.round alone would give 63 and
            // 38. The second value is floored even when it has no .5 fraction, so 37.4 also
            // becomes 37.
            selection.getQuestion().getAnswers().get(0).setPopularityPercentage(Math.ceil(selection.getQuestion().getAnswers().get(0).getPopularityPercentage()));
            selection.getQuestion().getAnswers().get(1).setPopularityPercentage(Math.floor(selection.getQuestion().getAnswers().get(1).getPopularityPercentage()));
        }

        long resultOne = Math.round(selection.getQuestion().getAnswers().get(0).getPopularityPercentage());
        long resultTwo = Math.round(selection.getQuestion().getAnswers().get(1).getPopularityPercentage());

        // A segment of 25% or less shows no label, which keeps text out of narrow segments;
        // exactly 25 is also hidden.
        percentOneText.setText(selection.getQuestion().getAnswers().get(0).getPopularityPercentage() > 25 ? resultOne+"%" : "");
        percentTwoText.setText(selection.getQuestion().getAnswers().get(1).getPopularityPercentage() > 25 ? resultTwo+"%" : "");

        LinearLayout.LayoutParams percentOneParams = (LinearLayout.LayoutParams)percentOneText.getLayoutParams();
        // The raw percentages become layout weights, so for 63 and 37 the two segments take 63%
        // and 37% of the bar's width.
        percentOneParams.weight = (float)selection.getQuestion().getAnswers().get(0).getPopularityPercentage();
        percentOneText.setLayoutParams(percentOneParams);

        // Above 75% the label moves to the outer edge of its segment with 16dp of padding. Otherwise
        // it is centred with no padding.
        percentOneText.setGravity(selection.getQuestion().getAnswers().get(0).getPopularityPercentage() > 75? Gravity.LEFT : Gravity.CENTER);
        percentOneText.setPadding(selection.getQuestion().getAnswers().get(0).getPopularityPercentage() > 75? AppHelper.dpToPx(16) : 0, 0, 0, 0);

        percentTwoText.setGravity(selection.getQuestion().getAnswers().get(1).getPopularityPercentage() > 75? Gravity.RIGHT : Gravity.CENTER);
        // The second label mirrors the first: above 75% it aligns right with 16 dp of right
        // padding.
        percentTwoText.setPadding(0, 0, selection.getQuestion().getAnswers().get(1).getPopularityPercentage() > 75? AppHelper.dpToPx(16) : 0, 0);

        LinearLayout.LayoutParams percentTwoParams = (LinearLayout.LayoutParams)percentTwoText.getLayoutParams();
        percentTwoParams.weight = (float)selection.getQuestion().getAnswers().get(1).getPopularityPercentage();
        percentTwoText.setLayoutParams(percentTwoParams);

        if(selection.isUnsettled()) {
            // Statuses 4 and 0 grey out both answers and dim the content to half alpha, whether or
            // not the user answered.
            if (selection.getQuestion().getSettlementStatus() == 4 || selection.getQuestion().getSettlementStatus() == 0) { // Void and settled cases
                answerOneLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                answerTwoLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                answerOneText.setTextColor(AppHelper.getColor(R.color.textDisabled));
                answerTwoText.setTextColor(AppHelper.getColor(R.color.textDisabled));
                correctHolder.setVisibility(View.VISIBLE);
                // A correct index of -2 removes both ticks; otherwise the tick that does not match
                // is INVISIBLE rather than GONE, so it still keeps its space and the visible tick
                // stays under its own answer.
                correctOneIcon.setVisibility(selection.getCorrectAnswerIndex() == -2?
                        View.GONE : selection.getCorrectAnswerIndex() == 0 ?
                        View.VISIBLE : View.INVISIBLE);
                correctTwoIcon.setVisibility(selection.getCorrectAnswerIndex() == -2?
                        View.GONE : selection.getCorrectAnswerIndex() == 1 ?
                        View.VISIBLE : View.INVISIBLE);
                setContentAlpha(0.5f);

            } else {
                // An unanswered question greys both answers but still shows which one was correct;
                // unlike the branch above it does not check for -2, so that index hides both ticks
                // as INVISIBLE.
                if (selection.getUserResponseIndex() == -1) { // Didn't answer a question
                    answerOneLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                    answerTwoLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                    answerOneText.setTextColor(AppHelper.getColor(R.color.textDisabled));
                    answerTwoText.setTextColor(AppHelper.getColor(R.color.textDisabled));
                    correctHolder.setVisibility(View.VISIBLE);
                    correctOneIcon.setVisibility(selection.getCorrectAnswerIndex() == 0 ?
                            View.VISIBLE : View.INVISIBLE);
                    correctTwoIcon.setVisibility(selection.getCorrectAnswerIndex() == 1 ?
                            View.VISIBLE : View.INVISIBLE);

                } else { // Default case
                    correctHolder.setVisibility(View.GONE);
                    // Only the user's chosen answer keeps white text, and every other answer is
                    // greyed.
                    answerOneText.setTextColor(selection.getUserResponseIndex() == 0? AppHelper.getColor(R.color.white) : AppHelper.getColor(R.color.textDisabled));
                    answerTwoText.setTextColor(selection.getUserResponseIndex() == 1? AppHelper.getColor(R.color.white) : AppHelper.getColor(R.color.textDisabled));

                    if (selection.getUserResponseIndex() == 0) {
                        // The picked answer is drawn as correct only for status 1; status 2, 3 or
                        // any other value draws it as wrong.
                        answerOneLayout.setBackground(AppHelper.getDrawable(
                                selection.getQuestion().getSettlementStatus() == 1 ?
                                        R.drawable.shape_correct_answer : R.drawable.shape_wrong_answer));
                    } else {
                        answerOneLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                    }

                    if (selection.getUserResponseIndex() == 1) {
                        answerTwoLayout.setBackground(AppHelper.getDrawable(
                                selection.getQuestion().getSettlementStatus() == 1 ?
                                        R.drawable.shape_correct_answer : R.drawable.shape_wrong_answer));
                    } else {
                        answerTwoLayout.setBackground(AppHelper.getDrawable(R.drawable.shape_disabled_answer));
                    }
                }

                // Every path through bind sets the alpha, so a recycled holder that was dimmed at
                // 0.5 is restored here.
                setContentAlpha(1.0f);
            }
        } else {
            // Precedence is: the picked answer is highlighted first, then an open question shows
            // the open shape, and otherwise the answer is disabled. The text colour below follows
            // the same order.
            answerOneLayout.setBackground(selection.getUserResponseIndex() == 0? AppHelper.getDrawable(R.drawable.shape_picked_answer) : selection.isOpen()? AppHelper.getDrawable(R.drawable.shape_open_answer) : AppHelper.getDrawable(R.drawable.shape_disabled_answer));
            answerTwoLayout.setBackground(selection.getUserResponseIndex() == 1? AppHelper.getDrawable(R.drawable.shape_picked_answer) : selection.isOpen()? AppHelper.getDrawable(R.drawable.shape_open_answer) : AppHelper.getDrawable(R.drawable.shape_disabled_answer));
            answerOneText.setTextColor(selection.getUserResponseIndex() == 0 || selection.isOpen()? AppHelper.getColor(R.color.white) : AppHelper.getColor(R.color.textDisabled));
            answerTwoText.setTextColor(selection.getUserResponseIndex() == 1 || selection.isOpen()? AppHelper.getColor(R.color.white) : AppHelper.getColor(R.color.textDisabled));
            setContentAlpha(1.0f);

            correctHolder.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the text from two ranges of equal structure: the prefix in grey regular type, then
     * the value in white bold type. Both fonts are loaded again on each call.
     */
    private SpannableString buildOddsText(String prefix, String value) {
        Typeface regular = Typeface.create(ResourcesCompat.getFont(itemView.getContext(), R.font.alegreya_sans_regular), Typeface.NORMAL);
        Typeface bold = Typeface.create(ResourcesCompat.getFont(itemView.getContext(), R.font.alegreya_sans_bold), Typeface.NORMAL);

        SpannableString content = new SpannableString(prefix+value);
        content.setSpan(new ForegroundColorSpan(AppHelper.getColor(R.color.textDisabled)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span's family argument is passed as an empty string, so only the Typeface object
        // decides how the text is drawn.
        content.setSpan(new CustomTypefaceSpan("", regular), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The value range runs from the end of the prefix to the end of the combined string, so
        // the leading space is drawn white and bold too.
        content.setSpan(new ForegroundColorSpan(Color.WHITE), prefix.length(), (prefix+value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setSpan(new CustomTypefaceSpan("", bold),prefix.length(), (prefix+value).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return content;
    }

    /**
     * Fades the question text, the event name and the popularity bar together, while the answer
     * layouts keep full opacity.
     */
    private void setContentAlpha(float alpha) {
        questionText.setAlpha(alpha);
        eventNameText.setAlpha(alpha);
        progressHolder.setAlpha(alpha);
    }
}
