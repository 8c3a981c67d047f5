/*
 * Loads the ticket strategy list for the signed-in user and reports it to a ListCallback together
 * with a page number and a refresh flag. The page number is kept locally: loadFirstPage resets it
 * and loadNextPage advances it. It is not rolled back when a load fails.
 */
package com.almetor.footballapp.manager;

import android.content.Context;

import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.TicketListResEntity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketListManager extends BaseManager {

    private Context context;
    private ListCallback<TicketListResEntity> callback;

    /**
     * The last page number reported, 0 before any load.
     */
    private int pageNo = 0;
    private Call<TicketListResEntity> ticketCall;

    public TicketListManager(Context context, ListCallback<TicketListResEntity> callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The request sends only the token. The number reaches the callback only: loadFirstPage
     * starts it again at 1, and each loadNextPage reports one more.
     */
    private void loadTickets(final boolean refresh) {
        this.pageNo = this.pageNo + 1;
        callback.onLoadStart(pageNo, refresh);
        Map<String, String> map = new HashMap<>();
        map.put("token", UserManager.getAccessToken());
        ticketCall = RetrofitClient.createService(ApiService.class).getTicketStrategy(map);
        ticketCall.enqueue(new Callback<TicketListResEntity>() {
            @Override
            public void onFailure(Call<TicketListResEntity> call, Throwable t) {
                // pageNo stays advanced after a failure. If page 2 fails, the next loadNextPage
                // reports 3.
                callback.onError(null, pageNo, refresh);
            }

            @Override
            public void onResponse(Call<TicketListResEntity> call, Response<TicketListResEntity> response) {
                if (response != null && response.body() != null) {
                    if (response.body().success()) {
                        callback.onSuccess(response.body(), pageNo, refresh);
                    } else {
                        callback.onError(response.body(), pageNo, refresh);
                    }
                } else {
                    callback.onError(null, pageNo, refresh);
                }
            }
        });
    }

    public void refresh() {
        loadFirstPage();
    }

    public void loadFirstPage() {
        pageNo = 0;
        // loadFirstPage passes refresh false, while loadNextPage passes true.
        loadTickets(false);
    }

    @Override
    public void cancel() {
        // The cancel is skipped when no load has started or the call is already cancelled.
        if (ticketCall != null && !ticketCall.isCanceled())
            ticketCall.cancel();
    }

    public void loadNextPage() {
        loadTickets(true);
    }
}
