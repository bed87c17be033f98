/*
 * Exposes GET and POST entry points that choose between the inherited asynchronous and synchronous
 * execution methods, passing the method name, parameters, headers, config and listener straight
 * through. The shorter overloads fill the missing headers and config with null, which always leads
 * to the synchronous path.
 */
package com.chuanglan.sdk.net;

import com.chuanglan.alivedetected.BaseNetClient;
import com.chuanglan.alivedetected.RequestMethod;

import java.util.Map;

/**
 * 网络请求客户端，继承BaseNetClient对象，完成网络请求
 */
public class NetClient extends BaseNetClient {

    public NetClient(String url) {
        super(url);

    }

    public void get(final Map<String, Object> params,final NetListener netListener){
        get(params,null,null,netListener);
    }


    public void get(final Map<String, Object> params, final NetConfig netConfig, final NetListener netListener){
        get(params,null,netConfig,netListener);
    }

    /**
     * get请求
     * @param params 请求参数集合
     * @param headers 请求头参数集合
     * @param netConfig 请求配置
     * @param netListener 回调
     */
    public void get(final Map<String, Object> params,final Map<String, Object> headers, final NetConfig netConfig, final NetListener netListener){
        // Only a non-null config with asynchronousRequest set takes the asynchronous branch; a
        // null config, as from the two shorter overloads, or the default false flag runs
        // synchronously.
        if(netConfig !=null && netConfig.isAsynchronousRequest()){
            asynchronousExecution(RequestMethod.GET.name(),params,headers,netConfig,netListener);
        }else{
            synchronousExecution(RequestMethod.GET.name(),params,headers,netConfig,netListener);
        }
    }

    public void post(final Map<String, Object> params,final NetListener netListener){
        post(params,null,null,netListener);
    }

    public void post(final Map<String, Object> params, final NetConfig netConfig, final NetListener netListener){
        post(params,null,netConfig,netListener);
    }

    /**
     * post请求
     * @param params post请求参数
     * @param headers 请求头参数集合
     * @param netConfig 请求配置
     * @param netListener 回调
     */
    public void post(final Map<String, Object> params,final Map<String, Object> headers, final NetConfig netConfig, final NetListener netListener){
        // Same rule as get: a null config or asynchronousRequest left false selects
        // synchronousExecution.
        if(netConfig !=null && netConfig.isAsynchronousRequest()){
            asynchronousExecution(RequestMethod.POST.name(),params,headers,netConfig,netListener);
        }else{
            synchronousExecution(RequestMethod.POST.name(),params,headers,netConfig,netListener);
        }
    }

    /**
     * Unlike post, this ignores asynchronousRequest and always calls the inherited
     * synchronousPost, passing returnArrayJson through.
     */
    public void syncPost(final Map<String, Object> params, final Map<String, Object> headers, final NetConfig netConfig, final NetListener netListener, boolean returnArrayJson) {

        synchronousPost(params,headers,netConfig,netListener,returnArrayJson);
    }




}
