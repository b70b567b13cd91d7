/*
 * Stand-in for the RadioRealButton library, which no registry serves: a row of RadioRealButtons
 * of which one is selected; a click (performClick too) selects the button and reports it.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class RadioRealButtonGroup extends LinearLayout {

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }

    private OnClickedButtonListener onClickedButtonListener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener listener) {
        this.onClickedButtonListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioRealButton) {
                child.setOnClickListener(v -> select((RadioRealButton) v));
            }
        }
    }

    private void select(RadioRealButton button) {
        int position = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = child == button;
            child.setSelected(selected);
            // Colors here are fixed in code, and the attributes passed to the constructor are
            // never read; the library takes its selector and checked text colors from the group's
            // XML attributes.
            child.setBackgroundColor(selected ? Color.rgb(0x1b, 0x5e, 0x20) : Color.TRANSPARENT);
            if (child instanceof RadioRealButton) {
                ((RadioRealButton) child).setTextColor(selected ? Color.WHITE : Color.rgb(0x1b, 0x5e, 0x20));
            }
            if (selected) position = i;
        }
        if (onClickedButtonListener != null) {
            onClickedButtonListener.onClickedButton(button, position);
        }
    }
}
