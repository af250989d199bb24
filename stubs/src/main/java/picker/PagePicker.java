// Replacement for picker.PagePicker, the page picker of the chapter list (a wheel picker builder in the shape of
// Android-PickerView's OptionsPickerBuilder), which is not in the tree and which no registry here serves. build() gives a
// picker that shows, over the decor view, a bottom sheet with a title, cancel and confirm and one wheel of labels
// (a NumberPicker); confirm hands the chosen index to the listener, cancel or a tap outside closes it.
package picker;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

public class PagePicker {
    /** Called on confirm with the chosen index of each wheel (only the first is used) and the confirm view. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View view);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title = "";
    private String confirmText = "OK";
    private String cancelText = "Cancel";
    private int wheelTextSize = 15;
    private int selectedTextSize = 18;
    private int subTextSize = 13;
    private int confirmColor = Color.BLUE;
    private int cancelColor = Color.GRAY;
    private int backgroundColor = Color.WHITE;
    private int wheelBackgroundColor = Color.WHITE;
    private int wheelTextColor = Color.DKGRAY;
    private int dividerColor = Color.LTGRAY;
    private int selectedColor = Color.BLACK;
    private int subTextColor = Color.GRAY;
    private ViewGroup decorView;

    public PagePicker(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public PagePicker setTitle(String title) { this.title = title; return this; }
    public PagePicker setConfirmText(String text) { this.confirmText = text; return this; }
    public PagePicker setCancelText(String text) { this.cancelText = text; return this; }
    public PagePicker setWheelTextSize(int sp) { this.wheelTextSize = sp; return this; }
    public PagePicker setSelectedTextSize(int sp) { this.selectedTextSize = sp; return this; }
    public PagePicker setSubTextSize(int sp) { this.subTextSize = sp; return this; }
    public PagePicker setConfirmColor(int color) { this.confirmColor = color; return this; }
    public PagePicker setCancelColor(int color) { this.cancelColor = color; return this; }
    public PagePicker setBackgroundColor(int color) { this.backgroundColor = color; return this; }
    public PagePicker setWheelBackgroundColor(int color) { this.wheelBackgroundColor = color; return this; }
    public PagePicker setWheelTextColor(int color) { this.wheelTextColor = color; return this; }
    public PagePicker setDividerColor(int color) { this.dividerColor = color; return this; }
    public PagePicker setSelectedColor(int color) { this.selectedColor = color; return this; }
    public PagePicker setSubTextColor(int color) { this.subTextColor = color; return this; }
    public PagePicker setDecorView(ViewGroup decorView) { this.decorView = decorView; return this; }

    public PickerView build() {
        return new PickerView();
    }

    /** The built picker: give it the labels, the index to start at, then show it. */
    public class PickerView {
        private final FrameLayout root;
        private final NumberPicker wheel;

        PickerView() {
            root = new FrameLayout(context);
            root.setBackgroundColor(0x80000000);
            root.setClickable(true);
            root.setOnClickListener(v -> dismiss());

            LinearLayout sheet = new LinearLayout(context);
            sheet.setOrientation(LinearLayout.VERTICAL);
            sheet.setBackgroundColor(backgroundColor);
            sheet.setClickable(true);

            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            TextView cancel = text(cancelText, cancelColor, subTextSize + 2);
            cancel.setOnClickListener(v -> dismiss());
            TextView titleView = text(title, selectedColor, subTextSize + 4);
            titleView.setGravity(Gravity.CENTER);
            TextView confirm = text(confirmText, confirmColor, subTextSize + 2);
            bar.addView(cancel);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            bar.addView(confirm);
            sheet.addView(bar);

            View divider = new View(context);
            divider.setBackgroundColor(dividerColor);
            sheet.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            wheel = new NumberPicker(context);
            wheel.setBackgroundColor(wheelBackgroundColor);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setWrapSelectorWheel(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                wheel.setTextColor(wheelTextColor);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, wheelTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            sheet.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            confirm.setOnClickListener(v -> {
                dismiss();
                if (listener != null) listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
            });

            root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        private TextView text(String value, int color, int sp) {
            TextView view = new TextView(context);
            view.setText(value);
            view.setTextColor(color);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            view.setPadding(pad, pad, pad, pad);
            return view;
        }

        public void setPicker(List<String> labels) {
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(Math.max(0, labels.size() - 1));
            wheel.setDisplayedValues(labels.isEmpty() ? null : labels.toArray(new String[0]));
        }

        public void setSelectOptions(int index) {
            wheel.setValue(Math.max(wheel.getMinValue(), Math.min(index, wheel.getMaxValue())));
        }

        public void show() {
            if (decorView != null && root.getParent() == null) {
                decorView.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        public boolean isShowing() {
            return root.getParent() != null;
        }

        public void dismiss() {
            if (root.getParent() instanceof ViewGroup) ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
