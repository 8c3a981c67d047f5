/*
 * Shows the user's shipping address. On creation it fetches the address list with the stored
 * access token and displays the first entry's name, phone and combined address. An empty list
 * sends the user to EditAddressActivity instead, and a ret of -1000 logs the user out; both close
 * this page. The edit link passes the shown fields to EditAddressActivity. When that page returns
 * result code 2, the returned fields replace what is displayed. CommonStateView shows loading,
 * error and normal states and retries the fetch on request.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.AddressEntity;
import com.almetor.footballapp.model.ShowAddrResEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowAddrActivity extends BaseActivity implements View.OnClickListener {

  private TextView nameView;
  private TextView phoneView;
  private TextView addressView;
  private TextView editView;
  private ToolBarView toolbar;
  /**
   * Id of the displayed entry, sent to the edit page; null until the list has loaded.
   */
  private Long addressId;
  private String receiverName;
  private String phone;
  private String province;
  private String city;
  private String detail;
  private String postalCode;
  private LinearLayout addressListView;
  /**
   * Request code for the edit page; onActivityResult matches on it.
   */
  private int requestCode = 1;
  private Call<ShowAddrResEntity> addressCall;
  private CommonStateView stateView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_addr);
    initViews();
    loadData();
  }

  private void initViews() {
    addressListView = (LinearLayout) findViewById(R.id.ll_address_list);
    stateView = (CommonStateView) findViewById(R.id.address_state_view);
    nameView = (TextView) findViewById(R.id.tv_show_addr_name);
    phoneView = (TextView) findViewById(R.id.tv_show_addr_phone);
    addressView = (TextView) findViewById(R.id.tv_show_addr);
    editView = (TextView) findViewById(R.id.tv_show_addr_edit);
    editView.setOnClickListener(this);
    toolbar = (ToolBarView) findViewById(R.id.activity_show_addr_toolbar);
    toolbar.setCenterTitleTxt(getString(R.string.receive_address));
    toolbar.setClickListener(new ToolBarView.ToolBarListener() {
      @Override
      public void onLeftClick() {
        ShowAddrActivity.this.finish();
      }

      @Override
      public void onRightIconClick() {

      }

      @Override
      public void onRightTextClick() {

      }
    });
  }

  /**
   * The caller's requestCode is separate from the requestCode field, which only governs the edit
   * page.
   */
  public static void start(Context context, int requestCode) {
    Intent starter = new Intent(context, ShowAddrActivity.class);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(starter, requestCode);
    } else {
      starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(starter);
    }
  }

  private void loadData() {
    initStateView();
    loadAddress();
  }

  private void initStateView() {
    stateView.setPageFrom(0);
    stateView.setErrorListener(new CommonStateView.OnRetryListener() {
      @Override
      public void onRetry() {
        // Retry checks the network first, so a tap while offline only shows a toast and does not
        // switch the view to loading.
        if (NetworkUtils.isNetworkAvailable(ShowAddrActivity.this)) {
          loadAddress();
        } else {
          ToastUtils.showShortToast(ShowAddrActivity.this, getString(R.string.net_not_available));
        }
      }
    });
  }

  //加载收货地址
  private void loadAddress() {
    if (!NetworkUtils.isNetworkAvailable(ShowAddrActivity.this)) {
      // 3: 网络错误
      stateView.setPageState(3);
    } else {
      // 1: 加载中
      stateView.setPageState(1);
      Map<String, String> params = new HashMap<>();
      // The request carries only the access token from UserManager.
      params.put("token", UserManager.getAccessToken());
      ApiService apiService = RetrofitClient.createService(ApiService.class);
      addressCall = apiService.getAddressList(params);
      addressCall.enqueue(new Callback<ShowAddrResEntity>() {
        @Override
        public void onFailure(Call<ShowAddrResEntity> call, Throwable t) {
          // A failure switches to the same state used for no network, and also shows a toast.
          stateView.setPageState(3);
          ToastUtils.showShortToast(ShowAddrActivity.this, getString(R.string.net_error));
        }

        @Override
        public void onResponse(Call<ShowAddrResEntity> call, Response<ShowAddrResEntity> response) {
          // 0: 正常显示
          stateView.setPageState(0);
          if (response == null || response.body() == null) {
            ToastUtils.showShortToast(ShowAddrActivity.this, "获取收货地址失败");
            return;
          }
          if (response.body().success()) {
            //有收货地址
            if (!ListUtils.isEmpty(response.body().list)) {
              addressListView.setVisibility(View.VISIBLE);
              List<AddressEntity> list = response.body().list;
              if (!list.isEmpty()) {
                // Only the first address is shown, even when the list holds several.
                AddressEntity addressEntity = list.get(0);
                receiverName = addressEntity.name;
                phone = addressEntity.phone;
                province = addressEntity.province;
                // A null city becomes an empty string so the joined address does not contain the
                // text "null"; the other parts have no such guard.
                city = addressEntity.city == null ? "" : addressEntity.city;
                detail = addressEntity.address;
                postalCode = addressEntity.code;

                nameView.setText(receiverName);
                phoneView.setText(phone);
                // The parts are joined with no separator except the comma before the postal code,
                // so parts P, C, D with code 12 give "PCD,12".
                String address = province + city + detail + "," + postalCode;
                addressView.setText(address);

                addressId = addressEntity.id;
              }
            } else {
              //没有收货地址，跳到添加地址页面
              EditAddressActivity.start(ShowAddrActivity.this, 0);
              finish();
            }
          } else {
            // A ret of -1000 triggers logoutFromServer with -1 and closes the page; any other
            // failure only shows a toast.
            if (response.body().ret == -1000) {
              LoginManager.getInstance().logoutFromServer(-1);
              finish();
            } else {
              ToastUtils.showShortToast(ShowAddrActivity.this, "获取收货地址失败");
            }
          }
        }
      });
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 2 for the edit request updates the display, and data is read without a null
    // check. Unlike the load path, a missing city here is not replaced by an empty string, and
    // addressId is left unchanged.
    if (requestCode == this.requestCode && resultCode == 2) {
      addressListView.setVisibility(View.VISIBLE);
      receiverName = data.getStringExtra("name");
      phone = data.getStringExtra("phone");
      province = data.getStringExtra("province");
      city = data.getStringExtra("city");
      detail = data.getStringExtra("detail");
      postalCode = data.getStringExtra("code");

      nameView.setText(receiverName);
      phoneView.setText(phone);
      String address = province + city + detail + "," + postalCode;
      addressView.setText(address);
    }
  }

  @Override
  public void onClick(View v) {
    UiEventCollector.callOnClick(v);
    switch (v.getId()) {
      case R.id.tv_show_addr_edit:
        Intent intent = new Intent(ShowAddrActivity.this, EditAddressActivity.class);
        // The current fields go to the edit page as extras under the same keys onActivityResult
        // reads back, plus the id.
        intent.putExtra("id", addressId);
        intent.putExtra("name", receiverName);
        intent.putExtra("phone", phone);
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("detail", detail);
        intent.putExtra("code", postalCode);
        startActivityForResult(intent, requestCode);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling the list request keeps its callback from opening the edit page or logging out for
    // a closed page.
    if (addressCall != null && !addressCall.isCanceled()) {
      addressCall.cancel();
    }
  }
}
