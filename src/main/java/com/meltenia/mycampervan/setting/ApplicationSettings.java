package com.meltenia.mycampervan.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.meltenia.mycampervan.common.C;

/**
 * Parcelable so it can travel as an Intent extra, and a Jackson bean for stored JSON. Jackson
 * needs the public no-arg constructor and matching getter/setter pairs; renaming either side
 * changes the stored JSON key.
 */
// Parcelable's default getStability() has no setter: stored, it made every read fail.
@JsonIgnoreProperties({"stability"})
public class ApplicationSettings implements Parcelable {

    private int fontSizeLevel = C.DEFAULT_FONT_SIZE_LEVEL;
    private boolean isControlWeightEnabled = false;
    private int caravanUnladenWeight = C.DEFAULT_WEIGHT;
    private int caravanMaxAuthorizedWeight = C.DEFAULT_WEIGHT;

    public ApplicationSettings() {}

    /**
     * Must read fields in exactly the order writeToParcel writes them. The boolean travels as one
     * byte, where any non-zero value means true.
     */
    protected ApplicationSettings(Parcel in) {
        fontSizeLevel = in.readInt();
        isControlWeightEnabled = in.readByte() != 0;
        caravanUnladenWeight = in.readInt();
        caravanMaxAuthorizedWeight = in.readInt();
    }

    public static final Creator<ApplicationSettings> CREATOR = new Creator<ApplicationSettings>() {
        @Override
        public ApplicationSettings createFromParcel(Parcel in) {
            return new ApplicationSettings(in);
        }

        @Override
        public ApplicationSettings[] newArray(int size) {
            return new ApplicationSettings[size];
        }
    };

    public int getFontSizeLevel() {
        return fontSizeLevel;
    }

    public void setFontSizeLevel(int fontSizeLevel) {
        this.fontSizeLevel = fontSizeLevel;
    }

    public boolean isControlWeightEnabled() {
        return isControlWeightEnabled;
    }

    public void setControlWeightEnabled(boolean controlWeightEnabled) {
        isControlWeightEnabled = controlWeightEnabled;
    }

    public int getCaravanUnladenWeight() {
        return caravanUnladenWeight;
    }

    public void setCaravanUnladenWeight(int caravanUnladenWeight) {
        this.caravanUnladenWeight = caravanUnladenWeight;
    }

    public int getCaravanMaxAuthorizedWeight() {
        return caravanMaxAuthorizedWeight;
    }

    public void setCaravanMaxAuthorizedWeight(int caravanMaxAuthorizedWeight) {
        this.caravanMaxAuthorizedWeight = caravanMaxAuthorizedWeight;
    }

    /**
     * Sets the same values as the field initializers, so both places must change together.
     */
    public static ApplicationSettings createDefaultSettings() {
        ApplicationSettings app = new ApplicationSettings();
        app.setFontSizeLevel(C.DEFAULT_FONT_SIZE_LEVEL);
        app.setControlWeightEnabled(false);
        app.setCaravanUnladenWeight(C.DEFAULT_WEIGHT);
        app.setCaravanMaxAuthorizedWeight(C.DEFAULT_WEIGHT);
        return app;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fontSizeLevel);
        dest.writeByte((byte) (isControlWeightEnabled ? 1 : 0));
        dest.writeInt(caravanUnladenWeight);
        dest.writeInt(caravanMaxAuthorizedWeight);
    }
}
