/*
 * Saves and loads ApplicationSettings as a JSON string in shared preferences through
 * SharingPreferents, with one Jackson ObjectMapper per manager. getSettings falls back to the
 * defaults and writes them back whenever the stored text cannot be parsed.
 */
package com.meltenia.mycampervan.setting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.tools.SharingPreferents;

public class SettingsManager {

    private SharingPreferents sharingPreferents;
    private ActivityBase activityBase;
    private ObjectMapper objectMapper;

    public SettingsManager(ActivityBase activityBase) {
        this.activityBase = activityBase;
        this.sharingPreferents = SharingPreferents.getInstance(activityBase);
        this.objectMapper = new ObjectMapper();
    }

    public void saveSettings(ApplicationSettings newSettings) {
        try {
            String conf = this.objectMapper.writeValueAsString(newSettings);
            this.sharingPreferents.setApplicationSettings(conf);
        } catch (JsonProcessingException e) {
            // A serialisation failure is shown to the user instead of being thrown, and nothing is
            // written in that case.
            ErrorController.showError(activityBase, ErrorController.ErrorType.GENERIC_ERROR);
        }
    }

    public ApplicationSettings getSettings() {
        ApplicationSettings app = ApplicationSettings.createDefaultSettings();
        try {
            String strConf = sharingPreferents.getApplicationSettings();
            // When the stored text fails to parse, the defaults built above are kept and saved, so
            // the next call reads valid JSON.
            app =  objectMapper.readValue(strConf, ApplicationSettings.class);
        } catch (JsonProcessingException e) {
            this.saveSettings(app);
        }
        return app;
    }
}
