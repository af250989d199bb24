/*
 * An edit text that re-applies emoji spans from the point of every text change and reports a
 * released back key before the input method handles it. setText, onMeasure and setGravity catch
 * ArrayIndexOutOfBoundsException, replace the content with its plain string, which drops all
 * spans, and try again.
 */
package com.tormelin.component.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnBackKeyClickListener {
        void onBackKeyClick();
    }

    public OnBackKeyClickListener listener;

    public void setOnBackKeyClickListener(OnBackKeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // start is where the change began; EmojiManager re-parses only from there or from the
        // start of a span it touched.
        EmojiManager.getInstance(getContext()).handleEditTextOnTextChanged(this, text, start);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException ex) {
            // The one-argument setText comes back through this override with a plain String.
            setText(text.toString());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException ex) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException ex) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Fires only on key-up, so once per press, and the event still goes to super for default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onBackKeyClick();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
