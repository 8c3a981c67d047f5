/*
 * List callback fixed to competition list results, adding no methods of its own.
 */
package com.almetor.footballapp.manager;

import com.almetor.footballapp.model.CompetitionListResEntity;

public interface CompetitionListCallback extends ListCallback<CompetitionListResEntity> {
}
