/*
 * Stand-in for the RadioRealButton library, which no registry serves: a button of a
 * RadioRealButtonGroup, written from this app's calls.
 */
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class RadioRealButton extends AppCompatTextView {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
