/*
 * Fetches all translations with null params, records the download count, and stores the
 * translations for the current conference with Translation.create.
 */
package com.galvotor.core.jobs;

import com.galvotor.api.bean.TranslationBean;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.models.Translation;

import java.util.ArrayList;

public class SyncTranslationsJob extends SyncJob {

    public SyncTranslationsJob(AndroidConfiguration config) {
        super(config);
    }

    @Override
    public void sync() throws Exception {
        ArrayList<TranslationBean> beans = getClient().getTranslations(null);

        // The count is set before storing, so it is recorded even if Translation.create throws.
        mSyncResult.setDownloadCount(beans.size());

        Translation.create(getContext(), getConferenceId(), beans);
    }
}
