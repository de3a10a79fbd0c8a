/*
 * Declares the Retrofit endpoints of the app's backend; every one is a POST that returns an RxJava
 * Observable of a response bean. Nine of the ten methods send an Authorization header;
 * appVersionUpdate is the exception and takes its whole address at call time through @Url rather
 * than a path under the base URL. The five write calls (login, userEdit, feedback, recordCreate,
 * recordDelete) also send a signature header together with a timestamp form field. Methods marked
 * @FormUrlEncoded send their @Field values as a form body, while logout, my, recordList and
 * qiNiuToken send headers only.
 */
package com.soldalix.netspeedmanager.utils.retrofit;

import com.soldalix.netspeedmanager.bean.AppVersionBean;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.bean.MyBean;
import com.soldalix.netspeedmanager.bean.QiNiuCallbackData;
import com.soldalix.netspeedmanager.bean.RecordListBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface RetrofitService {

    //app版本更新
    @FormUrlEncoded
    @POST
    Observable<AppVersionBean> appVersionUpdate(@Url String url, @Field("appType") String appType);

    //登录
    @FormUrlEncoded
    @POST("login")
    Observable<LoginCallbackData> login(@Header("Authorization") String Authorization, @Header("signature") String signature, @Field("openid") String openid,
                                        @Field("avatar") String avatar, @Field("nickname") String nickname, @Field("timestamp") String timestamp);

    //退出登录
    @POST("logout")
    Observable<BaseCallbackData> logout(@Header("Authorization") String Authorization);

    //编辑用户
    @FormUrlEncoded
    @POST("user/edit")
    Observable<BaseCallbackData> userEdit(@Header("Authorization") String Authorization, @Header("signature") String signature,
                                          @Field("key") String key, @Field("value") String value, @Field("timestamp") String timestamp);

    //我的
    @POST("my")
    Observable<MyBean> my(@Header("Authorization") String Authorization);

    //意见反馈
    @FormUrlEncoded
    @POST("feedback")
    Observable<BaseCallbackData> feedback(@Header("Authorization") String Authorization, @Header("signature") String signature,
                                          @Field("content") String content, @Field("timestamp") String timestamp);

    //保存网络状态记录
    @FormUrlEncoded
    @POST("record/create")
    Observable<BaseCallbackData> recordCreate(@Header("Authorization") String Authorization, @Header("signature") String signature, @Field("name") String name,
                                              @Field("download") String download, @Field("upload") String upload, @Field("delayed") String delayed, @Field("timestamp") String timestamp);

    //删除网络状态记录
    @FormUrlEncoded
    @POST("record/delete")
    Observable<BaseCallbackData> recordDelete(@Header("Authorization") String Authorization, @Header("signature") String signature,
                                              @Field("id") int id, @Field("timestamp") String timestamp);

    //获取网络状态记录列表
    @POST("record/list")
    Observable<RecordListBean> recordList(@Header("Authorization") String Authorization);

    //获取七牛云上传Token
    @POST("qiniu/token")
    Observable<QiNiuCallbackData> qiNiuToken(@Header("Authorization") String Authorization);

}
