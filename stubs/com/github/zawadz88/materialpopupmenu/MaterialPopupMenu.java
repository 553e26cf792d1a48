// Stand-in for the material-popup-menu library (not served, not rebuilt): a plain PopupWindow listing the custom items.
package com.github.zawadz88.materialpopupmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MaterialPopupMenu {

    // Sorted ascending, as obtainStyledAttributes requires.
    private static final int[] BACKGROUND_ATTRS = {
            android.R.attr.background, android.R.attr.popupBackground};

    private final int style;
    private final int dropDownHorizontalOffset;
    private final int dropDownVerticalOffset;
    private final int fixedContentWidthInPx;
    private final List<MaterialPopupMenuBuilder.SectionHolder> sections;

    private PopupWindow popupWindow;
    private Function0<Unit> onDismissListener;

    MaterialPopupMenu(int style, int dropDownHorizontalOffset, int dropDownVerticalOffset,
            int fixedContentWidthInPx, List<MaterialPopupMenuBuilder.SectionHolder> sections) {
        this.style = style;
        this.dropDownHorizontalOffset = dropDownHorizontalOffset;
        this.dropDownVerticalOffset = dropDownVerticalOffset;
        this.fixedContentWidthInPx = fixedContentWidthInPx;
        this.sections = sections;
    }

    public void show(Context context, View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        Context themedContext = style != 0 ? new ContextThemeWrapper(context, style) : context;
        LayoutInflater inflater = LayoutInflater.from(themedContext);

        LinearLayout content = new LinearLayout(themedContext);
        content.setOrientation(LinearLayout.VERTICAL);

        for (MaterialPopupMenuBuilder.SectionHolder section : sections) {
            // Only custom items exist here, inflated one under another in a plain LinearLayout,
            // and sections show no titles, which the library can show.
            for (MaterialPopupMenuBuilder.CustomItemHolder item : section.items) {
                View itemView = inflater.inflate(item.layoutResId, content, false);
                if (item.viewBoundCallback != null) {
                    item.viewBoundCallback.invoke(itemView);
                }
                itemView.setOnClickListener(v -> {
                    if (item.callback != null) {
                        item.callback.invoke();
                    }
                    // Every tap dismisses the popup, whereas the library lets an item keep it open
                    // through its dismissOnSelect setting.
                    dismiss();
                });
                content.addView(itemView);
            }
        }

        int width = fixedContentWidthInPx > 0
                ? fixedContentWidthInPx : ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow window = new PopupWindow(content, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(styleBackground(context));
        window.setOnDismissListener(() -> {
            if (popupWindow == window) {
                popupWindow = null;
            }
            if (onDismissListener != null) {
                onDismissListener.invoke();
            }
        });
        popupWindow = window;
        window.showAsDropDown(anchor, dropDownHorizontalOffset, dropDownVerticalOffset);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOnDismissListener(Function0<Unit> onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private Drawable styleBackground(Context context) {
        Drawable background = null;
        if (style != 0) {
            TypedArray a = context.obtainStyledAttributes(style, BACKGROUND_ATTRS);
            background = a.getDrawable(1);
            if (background == null) {
                background = a.getDrawable(0);
            }
            a.recycle();
        }
        return background != null ? background : new ColorDrawable(Color.TRANSPARENT);
    }
}
