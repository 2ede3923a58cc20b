/*
 * Fills a RecyclerView row from a RuleDto whose title, picture and message are resource IDs rather
 * than text. The holder keeps nothing between binds, so each bind sets every view again.
 */
package com.jaltalin.seri.views.holders.rules;

import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.seri.models.dtos.RuleDto;
import com.jaltalin.seri.presenters.RuleListener;

/**
 * One rule: title, picture and message. An enabled rule (the support rule) makes the e-mail
 * address in its message tappable.
 */
public class RuleHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;
    private ImageView imageView;
    private TextView messageTextView;

    public RuleHolder(View view, RuleListener listener) {
        super(view);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        messageTextView = (TextView) view.findViewById(R.id.tv_message);
    }

    public void bind(RuleDto rule) {
        // setText with an int treats it as a string resource ID, so getTitleResource and
        // getMsgResource must return valid string resources or the lookup throws.
        titleTextView.setText(rule.getTitleResource());
        imageView.setImageResource(rule.getImageResource());
        // Set before the text, so the links are made (or not) by setText on every bind.
        messageTextView.setAutoLinkMask(rule.isEnabled() ? Linkify.EMAIL_ADDRESSES : 0);
        messageTextView.setText(rule.getMsgResource());
    }
}
