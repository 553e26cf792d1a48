/*
 * Records, for an owner id, the app version name and the current time in milliseconds as a
 * MetaInfo, and writes it through the repository without waiting for or reporting the outcome.
 */
package com.meltenia.mycampervan.service;

import com.meltenia.mycampervan.BuildConfig;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.MetaInfo;
import com.meltenia.mycampervan.repository.MetaInfoRepository;

public class MetaInfoService extends BaseService {
    private MetaInfoRepository metaInfoRepository;


    public MetaInfoService (){
        metaInfoRepository = Get.metaInfoRepository();
    }

    public void updateMetaInfo(String ownerId){

        MetaInfo metaInfo = createMetaInfo(ownerId);

        // No error handler is given, so a failed write goes unreported.
        makeAsync(metaInfoRepository.addMetaInfo(metaInfo)).subscribe();
    }

    private MetaInfo createMetaInfo(String ownerId){

        return MetaInfo.MetaInfoBuilder.aMetaInfo()
                .withId(ownerId)
                .withVersionApp(BuildConfig.VERSION_NAME)
                .withLastMoment(System.currentTimeMillis())
                .build();
    }
}
