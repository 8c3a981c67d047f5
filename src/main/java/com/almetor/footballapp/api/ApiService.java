package com.almetor.footballapp.api;

import com.almetor.footballapp.model.AppIdEntity;
import com.almetor.footballapp.model.BaseEntity;
import com.almetor.footballapp.model.CheckUserNameEntity;
import com.almetor.footballapp.model.CompetitionCountResEntity;
import com.almetor.footballapp.model.CompetitionItemEntity;
import com.almetor.footballapp.model.CompetitionListResEntity;
import com.almetor.footballapp.model.CurrentStrategyEntity;
import com.almetor.footballapp.model.LoginEntity;
import com.almetor.footballapp.model.MenuListResEntity;
import com.almetor.footballapp.model.NewsDetailEntity;
import com.almetor.footballapp.model.NewsListResEntity;
import com.almetor.footballapp.model.NewsNoticeResEntity;
import com.almetor.footballapp.model.NewsTopResEntity;
import com.almetor.footballapp.model.OrderNumEntity;
import com.almetor.footballapp.model.ProvinceCityListRespEntity;
import com.almetor.footballapp.model.PurchasingListResEntity;
import com.almetor.footballapp.model.ShowAddrResEntity;
import com.almetor.footballapp.model.TeamResEntity;
import com.almetor.footballapp.model.TicketListResEntity;
import com.almetor.footballapp.model.UserInfoEntity;
import com.almetor.footballapp.model.VersionInfoEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 网络请求接口
 */
public interface ApiService {

    // 显示地址列表
    @GET("uc/address/list.do")
    Call<ShowAddrResEntity> getAddressList(@QueryMap Map<String, String> params);

    // 修改收货地址
    @GET("uc/address/update.do")
    Call<BaseEntity> updateAddress(@QueryMap Map<String, String> params);

    // 添加收货地址
    @GET("uc/address/add.do")
    Call<BaseEntity> addAddress(@QueryMap Map<String, String> params);

    // 获取检查更新的应用id
    @GET("app/getUpdateAppId.do")
    Call<AppIdEntity> getUpdateAppId();

    // 获取检查更新版本信息
    @GET("app/update.do")
    Call<VersionInfoEntity> checkAppUpdate(@QueryMap Map<String, String> params);

    // 新闻公告详情
    @GET("app/billbord.do")
    Call<NewsDetailEntity> getBillboard(@QueryMap Map<String, String> params);

    // 公告列表
    @GET("app/billbordList.do")
    Call<NewsNoticeResEntity> getBillboardList(@QueryMap Map<String, String> params);

    // 获取赛事积分榜
    @GET("app/scoreRank.do")
    Call<CompetitionCountResEntity> getScoreRank();

    // 获取赛事射手榜
    @GET("app/shooterRank.do")
    Call<CompetitionCountResEntity> getShooterRank();

    // 获取最近赛事
    @GET("app/getRecentlyGame.do")
    Call<CompetitionItemEntity> getRecentlyGame();

    // 赛事列表
    @GET("app/gameList.do")
    Call<CompetitionListResEntity> getGameList(@QueryMap Map<String, String> params);

    // 赛事球队列表
    @GET("app/teamList.do")
    Call<TeamResEntity> getTeamList();

    // 资讯模块列表
    @GET("app/topMenu.do")
    Call<MenuListResEntity> getTopMenu();

    // 顶部焦点图
    @GET("app/topNews.do")
    Call<NewsTopResEntity> getTopNews(@QueryMap Map<String, String> params);

    //资讯列表
    @GET("app/homeNews.do")
    Call<NewsListResEntity> getHomeNews(@QueryMap Map<String, String> params);

    // 登录
    @POST("uc/app/login.do")
    @FormUrlEncoded
    Call<LoginEntity> login(@FieldMap Map<String, String> params);

    // 检测用户是否存在
    @GET("uc/isUserExist.do")
    Call<CheckUserNameEntity> isUserExist(@QueryMap Map<String, String> params);

    // 验证码
    @GET("uc/getCaptcha.do")
    Call<BaseEntity> getCaptcha(@QueryMap Map<String, String> params);

    // 注册
    @POST("uc/register.do")
    @FormUrlEncoded
    Call<BaseEntity> register(@FieldMap Map<String, String> params);

    // 获取用户信息
    @POST("uc/userInfo.do")
    @FormUrlEncoded
    Call<UserInfoEntity> getUserInfo(@FieldMap Map<String, String> params);

    // 重置密码
    @GET("uc/resetPwd.do")
    Call<BaseEntity> resetPwd(@QueryMap Map<String, String> params);

    // 票卷列表
    @GET("ticket/strategy")
    Call<TicketListResEntity> getTicketStrategy(@QueryMap Map<String, String> params);

    // 购票条件接口
    @GET("ticket/buyConfig.do")
    Call<PurchasingListResEntity> getBuyConfig(@QueryMap Map<String, String> params);

    // 添加购票人
    @POST("ticket/addBuyer.do")
    @FormUrlEncoded
    Call<BaseEntity> addBuyer(@FieldMap Map<String, String> params);

    // 删除购票人
    @GET("ticket/delBuyer.do")
    Call<BaseEntity> deleteBuyer(@QueryMap Map<String, String> params);

    // 绑定账号
    @POST("uc/bind.do")
    @FormUrlEncoded
    Call<BaseEntity> bindUser(@FieldMap Map<String, String> params);

    // 修改密码
    @GET("uc/updatePwd.do")
    Call<BaseEntity> updatePwd(@QueryMap Map<String, String> params);

    // 获取待付款订单数量
    @GET("ticket/order/toPayOrderCount.do")
    Call<OrderNumEntity> getToPayOrderCount(@QueryMap Map<String, String> params);

    // 获取当前策略
    @GET("ticket/currentStrategy")
    Call<CurrentStrategyEntity> getCurrentStrategy();

    // 获取所有省市列表
    @GET("uc/address/all")
    Call<ProvinceCityListRespEntity> getAllProvinceCities(@QueryMap Map<String, String> params);
}
