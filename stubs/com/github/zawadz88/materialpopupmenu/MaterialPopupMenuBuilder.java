// Stand-in for the material-popup-menu library (not served, not rebuilt): collects sections of custom-layout items.
package com.github.zawadz88.materialpopupmenu;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class MaterialPopupMenuBuilder {

    private int style;
    private int dropDownVerticalOffset;
    private int dropDownHorizontalOffset;
    private int fixedContentWidthInPx;
    private final List<SectionHolder> sections = new ArrayList<>();

    public void setStyle(int style) {
        this.style = style;
    }

    public void setDropDownVerticalOffset(int dropDownVerticalOffset) {
        this.dropDownVerticalOffset = dropDownVerticalOffset;
    }

    public void setDropDownHorizontalOffset(int dropDownHorizontalOffset) {
        this.dropDownHorizontalOffset = dropDownHorizontalOffset;
    }

    public void setFixedContentWidthInPx(int fixedContentWidthInPx) {
        this.fixedContentWidthInPx = fixedContentWidthInPx;
    }

    public void section(Function1<SectionHolder, Unit> init) {
        SectionHolder section = new SectionHolder();
        init.invoke(section);
        sections.add(section);
    }

    public MaterialPopupMenu build() {
        return new MaterialPopupMenu(style, dropDownHorizontalOffset, dropDownVerticalOffset,
                fixedContentWidthInPx, new ArrayList<>(sections));
    }

    /**
     * The library's sections also take a title and plain label items, but this stub's section
     * holds only custom items.
     */
    public static class SectionHolder {

        final List<CustomItemHolder> items = new ArrayList<>();

        public void customItem(Function1<CustomItemHolder, Unit> init) {
            CustomItemHolder item = new CustomItemHolder();
            init.invoke(item);
            items.add(item);
        }
    }

    public static class CustomItemHolder {

        int layoutResId;
        Function0<Unit> callback;
        Function1<View, Unit> viewBoundCallback;

        public void setLayoutResId(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public void setCallback(Function0<Unit> callback) {
            this.callback = callback;
        }

        public void setViewBoundCallback(Function1<View, Unit> viewBoundCallback) {
            this.viewBoundCallback = viewBoundCallback;
        }
    }
}
