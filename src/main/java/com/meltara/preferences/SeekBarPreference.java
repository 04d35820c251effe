/*
 * Edits one integer between a minimum and a maximum read from XML attributes, inside a dialog. The
 * constructor reads the message, suffix, default, min, max and an optional label for the lowest
 * value. onCreateDialogView builds a message, a large value label and a row of left chevron, seek
 * bar and right chevron, and loads the persisted value; onBindDialogView then sets the slider
 * relative to minValue. Progress changes update the value label, and showDialog sends the positive
 * button to onClick, which stores progress plus minValue, persists it and notifies change
 * listeners. currentValue holds the absolute value, while the slider holds currentValue minus
 * minValue.
 */
package com.meltara.preferences;

import app.colorpicker.ColorSliderListener;
import app.colorpicker.LongClickMenuListener;
import app.colorpicker.SeekBarLayout;
import app.colorpicker.ViewClickListener;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public final Context context;
    public final String dialogMessage;
    public final String suffix;
    /**
     * Shown instead of the number when progress is 0, that is when the value equals minValue; null
     * turns this off.
     */
    public final String nullText;
    public final int defaultValue;
    public final int minValue;
    /**
     * Number of slider steps, max minus min: max 100 and min 10 give 90, so progress 0..90 maps to
     * values 10..100; max falls back to 100 when absent.
     */
    public final int range;
    /**
     * Absolute value, not slider progress; onClick and onCreateDialogView load it, and
     * onBindDialogView converts it to progress.
     */
    public int currentValue = 0;

    public TextView valueView;
    public TextView messageView;
    public SeekBarLayout seekLayout;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        String namespace = "http://schemas.android.com/apk/res/android";

        // Each text attribute may be a resource reference or a literal; a zero resource id means a
        // literal, read as the raw string, which is null when the attribute is absent.
        int dialogMessageId = attrs.getAttributeResourceValue(namespace, "dialogMessage", 0);
        if (dialogMessageId == 0)
            dialogMessage = attrs.getAttributeValue(namespace, "dialogMessage");
        else
            dialogMessage = context.getString(dialogMessageId);

        int suffixId = attrs.getAttributeResourceValue(namespace, "text", 0);
        if (suffixId == 0)
            suffix = attrs.getAttributeValue(namespace, "text");
        else
            suffix = context.getString(suffixId);

        defaultValue = attrs.getAttributeIntValue(namespace, "defaultValue", 0);
        // The minimum comes from the app's own namespace, while the maximum and default come from
        // the android namespace.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "min", 0);
        range = attrs.getAttributeIntValue(namespace, "max", 100) - minValue;

        // nulltext is read with no namespace, so it is written unprefixed in XML; without it
        // nullText stays null.
        int nullTextId = attrs.getAttributeResourceValue(null, "nulltext", 0);
        nullText = nullTextId != 0 ? NotificationUtils.getStringSafe(context, nullTextId) : null;
    }

    @Override
    public final void onBindDialogView(View view) {
        // Runs after onCreateDialogView, so these values replace the max and progress set there,
        // with progress as an offset from minValue.
        super.onBindDialogView(view);
        seekLayout.setMax(range);
        seekLayout.setProgress(currentValue - minValue);
    }

    @Override
    public final void onClick(View v) {
        // The value is stored only when the preference persists; otherwise the dialog just closes
        // and currentValue is left as it was.
        if (shouldPersist()) {
            currentValue = (seekLayout.getProgress() + minValue);
            persistInt(seekLayout.getProgress() + minValue);
            callChangeListener(seekLayout.getProgress() + minValue);
        }
        // This listener replaces the button's default handler (see showDialog), so the dialog has
        // to be dismissed here.
        AlertDialog dialog = ((AlertDialog)getDialog());
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public final View onCreateDialogView() {
        // Sizes are dp converted to pixels: 8dp outer padding here, and below a 1dp unit, giving
        // 8dp row margins and 2dp chevron padding.
        int padding = NotificationUtils.dpToPx(context,8);
        LinearLayout.LayoutParams params;
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(padding,padding,padding,padding);

        messageView = new TextView(context);
        messageView.setPadding(padding,0,padding,0);
        // Without a dialogMessage the message view is hidden so it takes no space.
        if (dialogMessage != null)
            messageView.setText(dialogMessage);
        else
            NotificationUtils.setVisibilityById(messageView, -1, null, View.GONE);
        mainLayout.addView(messageView);

        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        // One line at 25dp, cut off with an ellipsis when a long suffix does not fit.
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        valueView.setMaxLines(1);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mainLayout.addView(valueView,params);

        mainLayout.setLayoutParams(params);

        SeekBarLayout sliderLayout = new SeekBarLayout(context);
        ViewClickListener clickListener = new ViewClickListener(0, sliderLayout);
        LongClickMenuListener longClickListener = new LongClickMenuListener(0);
        sliderLayout.unit = NotificationUtils.dpToPx(context, 1);
        // Without a touchscreen the seek bar is disabled below, which leaves the chevrons to
        // change the value.
        sliderLayout.hasTouchscreen = context.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
        sliderLayout.setOrientation(LinearLayout.VERTICAL);
        sliderLayout.labelView = new TextView(context);
        int rowMargin = sliderLayout.unit * 8;
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        sliderLayout.addView(sliderLayout.labelView);
        sliderLayout.labelView.setLayoutParams(labelParams);
        sliderLayout.labelView.setPadding(0, 0, 0, 0);
        sliderLayout.labelView.setGravity(Gravity.CENTER);
        // The slider's own label stays hidden; valueView shows the value instead.
        sliderLayout.labelView.setVisibility(View.GONE);

        LinearLayout buttonRow = new LinearLayout(context);
        ViewGroup.MarginLayoutParams rowParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        rowParams.setMargins(rowMargin, 0, rowMargin, 0);
        buttonRow.setLayoutParams(rowParams);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        sliderLayout.decreaseButton = new ImageButton(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        sliderLayout.decreaseButton.setLayoutParams(buttonParams);
        // These ids must match the array passed to setClickListeners below, or the chevrons get no
        // listeners.
        sliderLayout.decreaseButton.setId(10001);
        int decreasePadding = sliderLayout.unit * 2;
        sliderLayout.decreaseButton.setPadding(decreasePadding, decreasePadding, decreasePadding, decreasePadding);
        sliderLayout.decreaseButton.setImageResource(R.drawable.baseline_chevron_left_24);
        sliderLayout.decreaseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        // With weightSum 1, and the seek bar at zero width with weight 1, the bar fills all space
        // left between the two chevrons.
        buttonRow.setWeightSum(1.0F);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);

        sliderLayout.seekBar = new SeekBar(context);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        seekParams.weight = 1.0F;
        sliderLayout.seekBar.setLayoutParams(seekParams);
        // These read the slider layout's own fields; range and currentValue are applied further
        // down and again in onBindDialogView.
        sliderLayout.seekBar.setMax(sliderLayout.max);
        sliderLayout.seekBar.setProgress(sliderLayout.progress);
        sliderLayout.seekBar.setEnabled(sliderLayout.hasTouchscreen);
        sliderLayout.seekBar.setOnSeekBarChangeListener(new ColorSliderListener(sliderLayout, 1));

        sliderLayout.increaseButton = new ImageButton(context);
        sliderLayout.increaseButton.setLayoutParams(buttonParams);
        sliderLayout.increaseButton.setId(10002);
        sliderLayout.increaseButton.setScaleType(ImageView.ScaleType.FIT_XY);
        int increasePadding = sliderLayout.unit * 2;
        sliderLayout.increaseButton.setPadding(increasePadding, increasePadding, increasePadding, increasePadding);
        sliderLayout.increaseButton.setImageResource(R.drawable.baseline_chevron_right_24);

        buttonRow.addView(sliderLayout.decreaseButton);
        buttonRow.addView(sliderLayout.seekBar);
        buttonRow.addView(sliderLayout.increaseButton);
        sliderLayout.addView(buttonRow);
        // Attach the click and long-click listeners to the two chevron buttons by id
        NotificationUtils.setClickListeners(sliderLayout, new int[]{10001, 10002}, clickListener, longClickListener);

        seekLayout = sliderLayout;
        // Progress changes reported by the layout come back to onProgressChanged, which keeps
        // valueView in step.
        sliderLayout.setOnSeekBarChangeListener(this);
        params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        mainLayout.addView(seekLayout,params);

        // The value is reloaded each time the dialog is built, falling back to the XML
        // defaultValue when nothing is stored.
        if (this.shouldPersist())
            currentValue = getPersistedInt(defaultValue);

        // Clamp so the value is never below minValue: a stored 3 with min 5 becomes 5.
        if (currentValue < minValue)
            currentValue = minValue;
        seekLayout.setMax(range);
        seekLayout.setProgress(currentValue);
        return mainLayout;
    }

    @Override
    public final void onProgressChanged(SeekBar view, int progress, boolean fromTouch) {
        // Example: min 10, progress 5 and suffix "ms" give "15 ms", while a one-character suffix
        // "%" is joined with no space, giving "15%".
        String text = String.valueOf(minValue + progress);
        if (nullText != null && progress == 0)
            valueView.setText(nullText);
        else
            valueView.setText(suffix == null ? text : text.concat((suffix.length() > 1 ? " " : "") + suffix));
    }

    @Override
    public final void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Stores the absolute value, as onBindDialogView expects. Restoring without persistence
        // gives 0, and a non-restored default must be an Integer.
        currentValue = restore ?
                shouldPersist() ?
                        getPersistedInt(this.defaultValue)
                        : 0
                : (Integer)defaultValue;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {}

    @Override
    public final void showDialog(Bundle state) {
        // super.showDialog creates and shows the dialog, so getDialog and its positive button are
        // only available after this call.
        super.showDialog(state);
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
    }
}
