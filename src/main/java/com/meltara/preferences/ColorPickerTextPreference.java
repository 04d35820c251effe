/*
 * Stores a packed color string as a preference, shows it as a split-color swatch in the row's
 * widget frame, and edits it in a ColorPickerDialog that opens on click. NotificationUtils reads
 * the string by index: the swatch uses its first two colors, and the dialog loads four colors and
 * three integers from it. XML attributes read at construction decide which dialog controls appear.
 * While the dialog is showing, its state is saved inside a SavedState, and the dialog is rebuilt
 * with that bundle on restore.
 */
package com.meltara.preferences;

import app.colorpicker.CheckBoxListener;
import app.colorpicker.ColorPickerDialog;
import app.colorpicker.SavedState;
import app.colorpicker.ColorSliderListener;
import app.colorpicker.HexTextWatcher;
import unnamed.TransparencyDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;

public class ColorPickerTextPreference extends Preference implements Preference.OnPreferenceClickListener {
    public View view;
    /**
     * Current packed string. It is also the fallback passed to getPersistedString, so a preference
     * with nothing persisted starts from this value.
     */
    public String value = "#FF000000";
    /**
     * Display density, set in initAttrs. It turns dp sizes into pixels for the swatch, its padding
     * and the checkerboard.
     */
    public float density = 0;
    public boolean alphaSlider = false;
    public boolean boldText = true;
    public boolean borderSlider = true;
    public boolean borderColor = true;
    public boolean thinText = true;
    public int borderMax = 8;
    /**
     * Most recent dialog built by showDialog. onSaveInstanceState checks it to decide whether
     * there is dialog state to keep.
     */
    public ColorPickerDialog dialog;
	@Override public final Object onGetDefaultValue(TypedArray a, int index) { return a.getString(index); }
	/**
	 * With restoreValue the persisted string is read, falling back to value. Otherwise the XML
	 * default from onGetDefaultValue is applied and, through setValue, persisted.
	 */
	@Override public final void onSetInitialValue(boolean restoreValue, Object defaultValue) { setValue(restoreValue? getPersistedString(value) : (String)defaultValue); }
	/**
	 * Only a SavedState carries dialog state. Its wrapped super state goes to Preference, then a
	 * new dialog is built and given the saved bundle.
	 */
	@Override public final void onRestoreInstanceState(Parcelable state) { if (state == null || !(state instanceof SavedState)) { super.onRestoreInstanceState(state); return; } SavedState s = (SavedState)state; super.onRestoreInstanceState(s.getSuperState()); showDialog(s.state); }
	/**
	 * When no dialog is showing, the plain super state is returned, so nothing reopens after
	 * restore.
	 */
	@Override public final Parcelable onSaveInstanceState() { Parcelable parcel = super.onSaveInstanceState(); if (dialog == null || !dialog.isShowing()) { return parcel; } SavedState parcelSavedState = new SavedState(parcel); parcelSavedState.state = dialog.onSaveInstanceState(); return parcelSavedState; }
	/**
	 * Returning false leaves the click to the preference's normal handling after the dialog is
	 * opened.
	 */
	@Override public final boolean onPreferenceClick(Preference pref) { showDialog(null); return false; }
	public ColorPickerTextPreference(Context context) { super(context); initAttrs(context, null); }
	public ColorPickerTextPreference(Context context, AttributeSet attrs) { super(context, attrs); initAttrs(context, attrs); }
	public ColorPickerTextPreference(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); initAttrs(context, attrs); }
	/**
	 * Attributes are read with a null namespace, so they are unprefixed in the XML. thinText
	 * defaults to whatever boldText resolved to, so turning off boldText also hides the thin box
	 * unless thinText is given. Without attrs the field defaults stay.
	 */
	public final void initAttrs(Context context, AttributeSet attrs) { Resources res = context.getResources(); density = res.getDisplayMetrics().density; setOnPreferenceClickListener(this); if (attrs != null) { alphaSlider = attrs.getAttributeBooleanValue(null, "alphaSlider", false); boldText = attrs.getAttributeBooleanValue(null, "boldText", true); thinText = attrs.getAttributeBooleanValue(null, "thinText", boldText); borderSlider = attrs.getAttributeBooleanValue(null, "borderSlider", true); borderColor = attrs.getAttributeBooleanValue(null, "borderColor", true); borderMax = attrs.getAttributeIntValue(null, "borderMax", 8); } }
	/**
	 * Persists first, then redraws the swatch and notifies the change listener. The listener's
	 * return value is ignored, so the new value is kept even if it returns false.
	 */
	public final void setValue(String colors) { if (this.isPersistent()) persistString(colors); this.value = colors; updatePreview(); try { getOnPreferenceChangeListener().onPreferenceChange(this, colors); } catch(NullPointerException e) {} }
	/**
	 * Keeps the bound row so later setValue calls can redraw the swatch in it. updatePreview
	 * replaces every child of widget_frame with a 31 dp square over a checkerboard, which is 62 px
	 * at density 2. Its loop visits each pair (x,y) and (y,x) once. Pixels below the diagonal get
	 * color 0, and the diagonal and everything above it get color 1.
	 */
	@Override public final void onBindView(View view) { super.onBindView(view); this.view = view; updatePreview(); }
	// Swatch split along the diagonal: one triangle in each of the first two colors
	public final void updatePreview() { if (view == null) return; ImageView swatch = new ImageView(getContext()); LinearLayout widgetFrame = view.findViewById(android.R.id.widget_frame); if (widgetFrame == null) return; widgetFrame.setVisibility(View.VISIBLE); widgetFrame.setPadding(widgetFrame.getPaddingLeft(), widgetFrame.getPaddingTop(), (int)(8 * density), widgetFrame.getPaddingBottom()); final int count = widgetFrame.getChildCount(); if (count > 0) { widgetFrame.removeViews(0, count); } widgetFrame.addView(swatch);  widgetFrame.setMinimumWidth(0); Drawable bg = new TransparencyDrawable((int)(5 * density), false, false); swatch.setBackgroundDrawable(bg); int swatchSize = (int) (31*density); int darkThemeColor = NotificationUtils.getColorFromList(0, value); int lightThemeColor = NotificationUtils.getColorFromList(1, value); Bitmap bitmap = Bitmap.createBitmap(swatchSize, swatchSize, Bitmap.Config.ARGB_8888); int width = bitmap.getWidth(); int height=bitmap.getHeight(); for (int x=0; x<width; x++) { for (int y=x; y<height; y++) { bitmap.setPixel(x, y, (y > x ? darkThemeColor : lightThemeColor)); if (x != y) bitmap.setPixel(y, x, (y > x ? lightThemeColor : darkThemeColor)); } } swatch.setImageBitmap(bitmap); }
	/**
	 * Builds a new dialog on each call, fills it from value and the XML flags, and shows it. A
	 * non-null state is a bundle produced by the dialog's own onSaveInstanceState.
	 */
	@SuppressWarnings("deprecation")
	public final void showDialog(Bundle state) {
		Context context = getContext();
		int theme = NotificationUtils.isDarkMode(context)? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light;
		dialog = new ColorPickerDialog(context, theme);
		// Provisional maximum, replaced by the borderMax attribute after the visibility settings.
		dialog.borderMax = 8;
		dialog.selectedPanel = 0;
		dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
		// Must run before setContentView, because Android only accepts window features before
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stored value packs the panel colors, outlines and text options
		dialog.lightPanelColor = NotificationUtils.getColorFromList(0, value);
		dialog.darkPanelColor = NotificationUtils.getColorFromList(1, value);
		dialog.lightPanelOutline = NotificationUtils.getColorFromList(2, value);
		dialog.darkPanelOutline = NotificationUtils.getColorFromList(3, value);
		// Indices 4 to 6 are read as integers. A positive value at 4 or 6 checks the bold or thin
		// box below.
		dialog.outlineWidth = NotificationUtils.getIntFromList(4, value);
		dialog.borderWidth = NotificationUtils.getIntFromList(5, value);
		dialog.shadowWidth = NotificationUtils.getIntFromList(6, value);
		dialog.setContentView(dialog.view = ((LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_color_text_picker, null));
		dialog.setTitle(R.string.dialog_color_picker);
		dialog.setCanceledOnTouchOutside(false);
		dialog.colorPicker = (ColorPickerView) dialog.view.findViewById(R.id.color_picker_view);
		dialog.lightPanel = (ColorPickerTextPanelView) dialog.view.findViewById(R.id.light_color_panel);
		dialog.darkPanel = (ColorPickerTextPanelView) dialog.view.findViewById(R.id.dark_color_panel);
		dialog.previewPanel = (ColorPickerTextPanelView) dialog.view.findViewById(R.id.border_color_panel);
		dialog.boldTextCheckBox = (CheckBox) dialog.view.findViewById(R.id.boldtext);
		dialog.thinTextCheckBox = (CheckBox) dialog.view.findViewById(R.id.thintext);
		(dialog.borderSeekBar = (SeekBar) dialog.view.findViewById(R.id.borderseekbar)).setProgress(dialog.borderWidth);
		dialog.borderSeekBar.setMax(dialog.borderMax);
		// Hidden here. The borderSlider flag sets its final visibility further down.
		dialog.borderSeekBar.setVisibility(View.GONE);
		// selectedPanel is 0 in dark mode and 1 otherwise. It picks which panel's color seeds the
		// picker and whose outline the border panel shows.
		if (!NotificationUtils.isDarkMode(dialog.getContext())) { dialog.selectedPanel = 1; }
		dialog.thinTextCheckBox.setChecked(dialog.shadowWidth > 0);
		// The index tells the shared CheckBoxListener which box it serves: 0 for thin, 1 for bold.
		dialog.thinTextCheckBox.setOnCheckedChangeListener(new CheckBoxListener(dialog, 0));
		dialog.boldTextCheckBox.setChecked(dialog.outlineWidth > 0);
		dialog.boldTextCheckBox.setOnCheckedChangeListener(new CheckBoxListener(dialog, 1));
		((LinearLayout) dialog.lightPanel.getParent()).setPadding(Math.round(dialog.colorPicker.getDrawingOffset()), 0, Math.round(dialog.colorPicker.getDrawingOffset()), 0);
		// The dialog itself handles clicks on the three panels and the OK button, as well as color
		// changes from the picker.
		dialog.lightPanel.setOnClickListener(dialog);
		dialog.darkPanel.setOnClickListener(dialog);
		dialog.previewPanel.setOnClickListener(dialog);
		dialog.view.findViewById(R.id.ok).setOnClickListener(dialog);
		dialog.colorPicker.setOnColorPickerChangedListener(dialog);
		dialog.lightPanel.setColor(dialog.lightPanelColor);
		dialog.darkPanel.setColor(dialog.darkPanelColor);
		dialog.lightPanel.setOutlineColor(dialog.lightPanelOutline);
		dialog.darkPanel.setOutlineColor(dialog.darkPanelOutline);
		dialog.previewPanel.setBorderWidth(0);
		dialog.lightPanel.setBackgroundColor(-1609560048);
		dialog.darkPanel.setBackgroundColor(-1593835521);
		dialog.lightPanel.setBorderColor(-521138160);
		dialog.darkPanel.setBorderColor(-521138160);
		dialog.previewPanel.setBorderColor(-535760880);
		dialog.previewPanel.setText(R.string.border);
		dialog.lightPanel.setText(R.string.darkmode);
		dialog.darkPanel.setText(R.string.lightmode);
		dialog.colorPicker.updateColor(dialog.selectedPanel == 0 ? dialog.lightPanelColor : dialog.darkPanelColor, true);
		dialog.previewPanel.setColor((dialog.selectedPanel == 0 ? dialog.lightPanel : dialog.darkPanel).getOutlineColor());
		dialog.refreshPanels();
		dialog.borderSeekBar.setOnSeekBarChangeListener(new ColorSliderListener(dialog, 0));
		// Gives the dialog a reference back to this preference.
		dialog.preference = this;
		dialog.colorPicker.setAlphaSliderVisible(alphaSlider);
		NotificationUtils.setVisibilityById(dialog.view, -1, new int[]{R.id.borderseekbar, R.id.borderseekbar_desc}, borderSlider?View.VISIBLE:View.GONE);
		dialog.previewPanel.setVisibility(borderColor?View.VISIBLE:View.GONE);
		if (dialog.boldTextCheckBox != null) { dialog.boldTextCheckBox.setVisibility(boldText?View.VISIBLE:View.GONE); }
		if (dialog.thinTextCheckBox != null) { dialog.thinTextCheckBox.setVisibility(thinText?View.VISIBLE:View.GONE); }
		dialog.borderMax = borderMax;
		// Max is set before progress because SeekBar clamps progress to its max. With borderWidth
		// 10 and borderMax 12, the earlier max of 8 left the progress at 8, and this restores 10.
		if (dialog.borderSeekBar != null) { dialog.borderSeekBar.setMax(dialog.borderMax); dialog.borderSeekBar.setProgress(dialog.borderWidth); }
		dialog.hexEdit = (EditText)dialog.view.findViewById(R.id.colorvalue);
		// Filled before the length filter and the watcher are attached, so this first text goes
		// through neither.
		dialog.updateHexText(dialog.colorPicker.getColor());
		// "#AARRGGBB" with alpha, "#RRGGBB" without
		dialog.hexEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(dialog.colorPicker.getAlphaSliderVisible() ? 9 : 7)});
		dialog.hexEdit.addTextChangedListener(new HexTextWatcher(dialog));
		// Applied after all the defaults, so the saved bundle overrides what was loaded from
		// value, and before show.
		if (state != null) { dialog.onRestoreInstanceState(state); }
		dialog.show();
	}
}
