/*
 * News list callback that adds start and loaded events for top and notice entities, plus start and
 * item events for a competition entity, each carrying a background flag.
 */
package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.NewsListResEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.model.NewsTopResEntity;

public interface NewsCallback extends ListCallback<NewsListResEntity> {

    void onTopStart(boolean background);

    void onTopLoaded(NewsTopResEntity entity, boolean background);

    void onNoticeStart(boolean background);

    void onNoticeLoaded(NewsNoticeResEntity entity, boolean background);

    void onItemStart(boolean background);

    void onCompetitionItem(CompetitionItemEntity entity, boolean background);

}
