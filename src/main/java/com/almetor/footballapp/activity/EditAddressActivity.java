/*
 * Lets the user enter a shipping address, either a new one or an existing one passed in through
 * intent extras, and saves it with the server. onCreate binds the views, sets up the toolbar and
 * state view, then loads the province-to-city list, sending the cached list version. A non-empty
 * reply is grouped into cityMap and cached together with its version; an empty list falls back to
 * the cached map. Only after that data arrives does initSpinners build both spinners and copy the
 * extras into the fields, with a nonzero addressId marking edit mode. saveAddress validates the
 * form and sends it through addAddress or updateAddress, and onDestroy cancels whichever calls are
 * still held.
 */
package com.almetor.footballapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.login.LoginManager;
import com.almetor.footballapp.api.ApiService;
import com.almetor.footballapp.api.RetrofitClient;
import com.almetor.footballapp.utils.PhoneUtils;
import com.almetor.footballapp.utils.GsonUtils;
import com.almetor.footballapp.utils.ListUtils;
import com.almetor.footballapp.utils.NetworkUtils;
import com.almetor.footballapp.utils.SpUtils;
import com.almetor.footballapp.utils.ToastUtils;
import com.almetor.footballapp.utils.UserManager;
import com.almetor.footballapp.model.AddressEntity;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.ProvinceCityEntity;
import com.almetor.footballapp.model.ProvinceCityListRespEntity;
import com.almetor.footballapp.widget.CommonStateView;
import com.almetor.footballapp.widget.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑地址
 */

public class EditAddressActivity extends BaseActivity {


    //编辑收货地址空提示
    private TextView nameEmptyTip; //收货人姓名
    private TextView phoneEmptyTip; //收货人手机号码
    private TextView addressEmptyTip; //收货地址
    private TextView postEmptyTip; //邮政编码

    /**
     * Set visible only after a successful province-city response, whether the spinners are then
     * built from fresh or cached data.
     */
    private View editLayout;
    private EditText receiveNameEdit; //收货人姓名
    private EditText receivePhoneEdit; //收货人手机号码
    private EditText receiveAddressEdit; //收货人详细地址
    private EditText receivePostEdit; // 收货人邮政编码

    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private CommonStateView stateView;

    /**
     * These hold the intent's values in edit mode. The province spinner listener also reads city
     * to pick the city to select, and for a new address city is set to the default city.
     */
    private String name;
    private String phone;
    private String province;
    private String city;
    private String detail;
    private String code;
    /**
     * 0 means a new address. Any other value, read from the "id" extra, makes saveAddress call
     * updateAddress, which sends it as addressId.
     */
    private long addressId;

    /**
     * Shared by addAddress and updateAddress; the latest request is kept so onDestroy can cancel
     * it.
     */
    private Call<BaseEntity> addressCall;
    private Call<ProvinceCityListRespEntity> provinceCall;

    /**
     * Maps each province name to its cities in response order, either built in loadProvinces or
     * restored from the cached JSON.
     */
    private Map<String, List<String>> cityMap;
    /**
     * Spinner positions index these lists. provinceList follows cityMap's key order and cityList
     * holds the selected province's cities, so saveAddress can turn both selected positions back
     * into names.
     */
    private List<String> provinceList = new ArrayList<>();
    private List<String> cityList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        bindViews();
        initPage();
    }

    private void initPage() {
        initToolbar();
        initStateView();
        loadProvinces();
    }

    /**
     * With an activity context, the result returns to that activity under requestCode. Any other
     * context needs FLAG_ACTIVITY_NEW_TASK to start an activity and gets no result back, so
     * requestCode goes unused there.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * The extra keys match those read in initSpinners, and entity.address travels as "detail". The
     * "id" extra is what initSpinners checks to enter edit mode.
     */
    public static void startForEdit(Context context, AddressEntity entity, int requestCode) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra("id", entity.id);
        intent.putExtra("name", entity.name);
        intent.putExtra("phone", entity.phone);
        intent.putExtra("province", entity.province);
        intent.putExtra("city", entity.city);
        intent.putExtra("detail", entity.address);
        intent.putExtra("code", entity.code);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


    private void addAddress(final String name, final String phone, final String detail, final String code, final String province, final String city) {
        // When offline, only a toast is shown and no request is made. Otherwise the loading view
        // stays up until either callback hides it.
        if (!NetworkUtils.isNetworkAvailable(EditAddressActivity.this)) {
            ToastUtils.showToast(EditAddressActivity.this, getString(R.string.net_error));
        } else {
            showLoading();
            Map<String, String> map = new HashMap<>();
            map.put("token", UserManager.getAccessToken());
            map.put("name", name);
            map.put("province", province);
            map.put("city", city);
            map.put("address", detail);
            map.put("code", code);
            map.put("phone", phone);
            // Stored in addressCall so onDestroy can cancel it if the screen closes before the
            // reply.
            addressCall = RetrofitClient.createService(ApiService.class)
                    .addAddress(map);
            addressCall.enqueue(new Callback<BaseEntity>() {
                @Override
                public void onFailure(Call<BaseEntity> call, Throwable t) {
                    hideLoading();
                    ToastUtils.showToast(EditAddressActivity.this, getString(R.string.add_address_failed));
                }

                @Override
                public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                    hideLoading();
                    // A reply without a body is treated as failure, the same as a network failure.
                    if (response == null || response.body() == null) {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.add_address_failed));
                    } else if (response.body().success()) {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.add_address_success));
                        // On success, the address list screen is opened and this one closes,
                        // without setting a result for the caller.
                        ShowAddrActivity.start(EditAddressActivity.this,0);
                        finish();
                    } else {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.add_address_failed));
                    }
                }
            });
        }
    }


    private void updateAddress(final String name, final String phone, final String address, final String code, final String province, final String city) {
        if (!NetworkUtils.isNetworkAvailable(EditAddressActivity.this)) {
            ToastUtils.showToast(EditAddressActivity.this, getString(R.string.net_error));
        } else {
            showLoading();
            Map map = new HashMap<>();
            map.put("token", UserManager.getAccessToken());
            // addressId is sent as text; saveAddress calls this method only when addressId is
            // nonzero.
            map.put("addressId", addressId + "");
            map.put("name", name);
            map.put("province", province);
            map.put("city", city);
            map.put("address", address);
            map.put("code", code);
            map.put("phone", phone);
            addressCall = RetrofitClient.createService(ApiService.class)
                    .updateAddress(map);
            addressCall.enqueue(new Callback<BaseEntity>() {
                @Override
                public void onFailure(Call<BaseEntity> call, Throwable t) {
                    hideLoading();
                    ToastUtils.showToast(EditAddressActivity.this, getString(R.string.update_address_failed));
                }

                @Override
                public void onResponse(Call<BaseEntity> call, Response<BaseEntity> response) {
                    hideLoading();
                    if (response == null || response.body() == null) {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.update_address_failed));
                    } else if (response.body().success()) {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.update_address_success));
                        // The edited values go back with result code 2 under the keys startForEdit
                        // uses, with the detail text again under "detail".
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("detail", address);
                        intent.putExtra("code", code);
                        intent.putExtra("phone", phone);
                        setResult(2, intent);
                        finish();
                    } else if(response.body().ret == -1000) {
                        LoginManager.getInstance().logoutFromServer(-1);
                        finish();
                    } else {
                        ToastUtils.showToast(EditAddressActivity.this, getString(R.string.update_address_failed));
                    }
                }
            });
        }
    }


    private void initToolbar() {
        ToolBarView toolbar = (ToolBarView) findViewById(R.id.edit_address_toolbar);
        toolbar.setCenterTitleTxt(getString(R.string.edit_address));
        toolbar.setClickListener(new ToolBarView.ToolBarListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
            @Override
            public void onCenterClick() {
            }
            @Override
            public void onRightClick() {
            }
        });
    }

    private void initStateView() {
        stateView.setPageFrom(0);
        stateView.setErrorListener(new CommonStateView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry only refetches the province-city list. When offline, it just shows a toast
                // and keeps the current page state.
                if (NetworkUtils.isNetworkAvailable(EditAddressActivity.this)) {
                    loadProvinces();
                } else {
                    ToastUtils.showToast(EditAddressActivity.this, getString(R.string.net_not_available));
                }
            }
        });
    }


    private void bindViews() {
        stateView = (CommonStateView) findViewById(R.id.edit_address_state_view);
        editLayout = findViewById(R.id.edit_layout);
        nameEmptyTip = (TextView) findViewById(R.id.name_empty_tip);
        phoneEmptyTip = (TextView) findViewById(R.id.phone_empty_tip);
        addressEmptyTip = (TextView) findViewById(R.id.address_empty_tip);
        postEmptyTip = (TextView) findViewById(R.id.post_empty_tip);

        //收货人信息
        receiveNameEdit = (EditText) findViewById(R.id.et_receive_name);
        receivePhoneEdit = (EditText) findViewById(R.id.et_receive_phone);
        receiveAddressEdit = (EditText) findViewById(R.id.et_receive_address);
        receivePostEdit = (EditText) findViewById(R.id.et_receive_post);

        // Each field gets its own watcher instance that holds that field, so afterTextChanged
        // knows which input changed.
        receiveNameEdit.addTextChangedListener(new ReceiveTextWatcher(receiveNameEdit));
        receivePhoneEdit.addTextChangedListener(new ReceiveTextWatcher(receivePhoneEdit));
        receiveAddressEdit.addTextChangedListener(new ReceiveTextWatcher(receiveAddressEdit));
        receivePostEdit.addTextChangedListener(new ReceiveTextWatcher(receivePostEdit));

        provinceSpinner = (Spinner) findViewById(R.id.spinner_province);
        citySpinner = (Spinner) findViewById(R.id.spinner_city);
    }

    private void loadProvinces() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // When offline, this sets the same page state as a failed request without making the
            // call, which leaves the retry listener as the way to try again.
            stateView.setPageState(3);
        } else {
            stateView.setPageState(1);
            // The stored version, "0" before anything has been saved, is sent to the server. An
            // empty list in the reply is taken as the signal to use the cached map.
            String version = SpUtils.getString("address_version", "0");
            Map<String, String> map = new HashMap<>();
            map.put("version", version);
            provinceCall = RetrofitClient.createService(ApiService.class)
                    .getAllProvinceCities(map);
            provinceCall.enqueue(new Callback<ProvinceCityListRespEntity>() {
                @Override
                public void onFailure(Call<ProvinceCityListRespEntity> call, Throwable t) {
                    stateView.setPageState(3);
                }

                @Override
                public void onResponse(Call<ProvinceCityListRespEntity> call, Response<ProvinceCityListRespEntity> response) {
                    // This state is set for any response, even one that then fails the body checks
                    // below.
                    stateView.setPageState(0);
                    if (response == null || response.body() == null) {
                        ToastUtils.showToast(EditAddressActivity.this, "获取省市地址失败!");
                    } else if (response.body().success()) {
                        editLayout.setVisibility(View.VISIBLE);
                        if (ListUtils.isEmpty(response.body().list)) {
                            // An empty list restores the map that an earlier load saved under
                            // "addressMap".
                            cityMap = GsonUtils.fromJson(SpUtils.getString("addressMap", ""), Map.class);
                        } else {
                            List<ProvinceCityEntity> tmpList = response.body().list;
                            cityMap = new HashMap<String, List<String>>();
                            // Entries are grouped by province in arrival order. For example,
                            // (P1,C1), (P1,C2), (P2,C3) gives P1 mapped to [C1, C2] and P2 mapped
                            // to [C3].
                            for (ProvinceCityEntity ent : tmpList) {
                                if (cityMap.containsKey(ent.province)) {
                                    cityMap.get(ent.province).add(ent.city);
                                } else {
                                    List<String> tmpCity = new ArrayList<String>();
                                    tmpCity.add(ent.city);
                                    cityMap.put(ent.province, tmpCity);
                                }
                            }
                            // The version and the whole grouped map are saved together, so a later
                            // load sends this version and can fall back to this map.
                            SpUtils.putString("address_version", response.body().version);
                            SpUtils.putString("addressMap", GsonUtils.toJson(cityMap));
                        }
                        // The spinners are built only on this success path, after cityMap has been
                        // set.
                        initSpinners();
                    } else {
                        ToastUtils.showToast(EditAddressActivity.this, "获取省市地址失败!");
                    }
                }
            });
        }

    }

    private void initSpinners() {
        // Province names are appended in the map's iteration order, and that order fixes the
        // spinner positions used everywhere else.
        for (String proName : cityMap.keySet()) {
            provinceList.add(proName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditAddressActivity.this, android.R.layout.simple_spinner_item, provinceList.toArray(new String[provinceList.size()]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        provinceSpinner.setAdapter(adapter);
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a province replaces cityList and rebuilds the city adapter, so city
                // positions always refer to the selected province's list.
                cityList = cityMap.get(provinceList.get(position));
                ArrayAdapter<String> tmpAdapter = new ArrayAdapter<String>(EditAddressActivity.this, android.R.layout.simple_spinner_item, cityList.toArray(new String[cityList.size()]));
                tmpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                citySpinner.setAdapter(tmpAdapter);
                // This restores the saved city (or a new address's default) whenever its province
                // is selected; a province without it starts at its first city.
                citySpinner.setSelection(Math.max(cityList.indexOf(city), 0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // On the first call, cityList is still the initial empty list, so the city spinner starts
        // empty until the province listener fills it.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(EditAddressActivity.this, android.R.layout.simple_spinner_item, cityList.toArray(new String[cityList.size()]));
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);
        Intent intent = getIntent();
        if (intent != null) {
            // The extras are applied only here, after the lists exist, because the selections are
            // looked up by name in provinceList and cityMap.
            addressId = intent.getLongExtra("id", 0);
            if (addressId != 0) {
                name = intent.getStringExtra("name");
                phone = intent.getStringExtra("phone");
                province = intent.getStringExtra("province");
                city = intent.getStringExtra("city");
                detail = intent.getStringExtra("detail");
                code = intent.getStringExtra("code");
                receiveNameEdit.setText(name != null ? name : "");
                receivePhoneEdit.setText(phone != null ? phone : "");
                receiveAddressEdit.setText(detail != null ? detail : "");
                receivePostEdit.setText(code != null ? code : "");
                // Both selections are found by name, so they depend on the saved province and city
                // appearing in the loaded map.
                provinceSpinner.setSelection(provinceList.indexOf(province));
                citySpinner.setSelection(cityMap.get(province).indexOf(city));
            } else {
                // A new address defaults to 广东省 and 广州市. The province listener replaces the city
                // adapter and reselects city, so city names the default too.
                city = "广州市";
                // cityList is pointed at the default province's cities so the index below comes
                // from that list.
                cityList = cityMap.get("广东省");
                provinceSpinner.setSelection(provinceList.indexOf("广东省"));
                citySpinner.setSelection(cityList.indexOf("广州市"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each call is cancelled only if it was made and has not already been cancelled.
        if (addressCall != null && !addressCall.isCanceled()) {
            addressCall.cancel();
        }
        if (provinceCall != null && !provinceCall.isCanceled()) {
            provinceCall.cancel();
        }
    }

    public void saveAddress(View v) {
        // Fields are checked in screen order, and only the first empty one shows its tip while the
        // rest are hidden. For example, an empty phone and an empty postcode show just the phone
        // tip.
        if (TextUtils.isEmpty(receiveNameEdit.getText())) {
            nameEmptyTip.setVisibility(View.VISIBLE);
            phoneEmptyTip.setVisibility(View.GONE);
            addressEmptyTip.setVisibility(View.GONE);
            postEmptyTip.setVisibility(View.GONE);
            return;
        } else if (TextUtils.isEmpty(receivePhoneEdit.getText())) {
            nameEmptyTip.setVisibility(View.GONE);
            phoneEmptyTip.setVisibility(View.VISIBLE);
            addressEmptyTip.setVisibility(View.GONE);
            postEmptyTip.setVisibility(View.GONE);
            return;
        } else if (TextUtils.isEmpty(receiveAddressEdit.getText())) {
            nameEmptyTip.setVisibility(View.GONE);
            phoneEmptyTip.setVisibility(View.GONE);
            addressEmptyTip.setVisibility(View.VISIBLE);
            postEmptyTip.setVisibility(View.GONE);
            return;
        } else if (TextUtils.isEmpty(receivePostEdit.getText())) {
            nameEmptyTip.setVisibility(View.GONE);
            phoneEmptyTip.setVisibility(View.GONE);
            addressEmptyTip.setVisibility(View.GONE);
            postEmptyTip.setVisibility(View.VISIBLE);
            return;
        }
        // All tips are cleared before the format checks below, which may show one again.
        nameEmptyTip.setVisibility(View.GONE);
        phoneEmptyTip.setVisibility(View.GONE);
        addressEmptyTip.setVisibility(View.GONE);
        postEmptyTip.setVisibility(View.GONE);
        String receiveName = receiveNameEdit.getText().toString();
        String receivePhone = receivePhoneEdit.getText().toString();
        String receiveAddress = receiveAddressEdit.getText().toString();
        String receivePost = receivePostEdit.getText().toString();

        // Positions are turned back into names through the same lists the adapters were built
        // from. The province listener keeps cityList in step with the selected province.
        String provinceStr = provinceList.get(provinceSpinner.getSelectedItemPosition());
        String cityStr = cityList.get(citySpinner.getSelectedItemPosition());

        //收货手机验证
        if (!PhoneUtils.isMobile(receivePhone)) {
            // The phone tip view is reused with the format error text; the watcher sets it back to
            // the empty-field text when the field is cleared.
            phoneEmptyTip.setText(getString(R.string.error_phone));
            phoneEmptyTip.setVisibility(View.VISIBLE);
            return;
        } else if (receivePost.length() != 6) {
            postEmptyTip.setText(getString(R.string.post_error));
            postEmptyTip.setVisibility(View.VISIBLE);
            return;
        }
        // addressId, set in initSpinners, picks update for an existing address and add otherwise.
        // Both methods take the detail text as their third argument.
        if (addressId != 0) {
            updateAddress(receiveName, receivePhone, receiveAddress, receivePost, provinceStr, cityStr);
        } else {
            addAddress(receiveName, receivePhone, receiveAddress, receivePost, provinceStr, cityStr);
        }
    }

    /**
     * Keeps the field it was attached to, so one class serves all four inputs.
     */
    class ReceiveTextWatcher implements TextWatcher {
        private EditText editText;

        public ReceiveTextWatcher(EditText et) {
            editText = et;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the edited field's tip can be shown, and only when that field is now empty; the
            // other three branches hide their tips. For example, typing in the phone field while
            // the name tip is visible hides the name tip, even if the name is still empty.
            if (R.id.et_receive_name == editText.getId() && TextUtils.isEmpty(receiveNameEdit.getText())) {
                nameEmptyTip.setVisibility(View.VISIBLE);
            } else {
                nameEmptyTip.setVisibility(View.GONE);
            }
            if (R.id.et_receive_phone == editText.getId() && TextUtils.isEmpty(receivePhoneEdit.getText())) {
                // The text is reset because saveAddress may have left the format error text in
                // this view.
                phoneEmptyTip.setText(getString(R.string.phone_empty));
                phoneEmptyTip.setVisibility(View.VISIBLE);
            } else {
                phoneEmptyTip.setVisibility(View.GONE);
            }
            if (R.id.et_receive_address == editText.getId() && TextUtils.isEmpty(receiveAddressEdit.getText())) {
                addressEmptyTip.setVisibility(View.VISIBLE);
            } else {
                addressEmptyTip.setVisibility(View.GONE);
            }
            if (R.id.et_receive_post == editText.getId() && TextUtils.isEmpty(receivePostEdit.getText())) {
                postEmptyTip.setText(getString(R.string.post_empty));
                postEmptyTip.setVisibility(View.VISIBLE);
            } else {
                postEmptyTip.setVisibility(View.GONE);
            }
        }
    }
}
